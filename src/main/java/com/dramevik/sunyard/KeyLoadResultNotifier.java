/*
 * Delivers one key-load code and message to the controller's keyLoadCallback when run; that field
 * is read at run time and must be non-null.
 */
package com.dramevik.sunyard;

class KeyLoadResultNotifier implements Runnable {
    final DeviceController owner;
    final int code;
    final String message;

    KeyLoadResultNotifier(DeviceController owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        owner.keyLoadCallback.onKeyLoad(code, message);
    }
}
