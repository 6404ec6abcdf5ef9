/*
 * Carries one card-info outcome (code, message, data) and, when run, hands it to the controller's
 * cardInfoCallback, which is read at run time and must be non-null.
 */
package com.dramevik.sunyard;

class CardInfoResultNotifier implements Runnable {
    final DeviceController owner;
    final int code;
    final String message;
    final String data;

    CardInfoResultNotifier(DeviceController owner, int code, String message, String data) {
        this.owner = owner;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public void run() {
        owner.cardInfoCallback.onCardInfo(code, message, data);
    }
}
