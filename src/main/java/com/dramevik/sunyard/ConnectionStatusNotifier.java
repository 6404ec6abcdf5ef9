/*
 * Hands one connection status, code and message, to the controller's connectionCallback when run;
 * that field is read then, not at construction.
 */
package com.dramevik.sunyard;

class ConnectionStatusNotifier implements Runnable {
    final DeviceController owner;
    final int code;
    final String message;

    ConnectionStatusNotifier(DeviceController owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        owner.connectionCallback.onConnectionStatus(code, message);
    }
}
