// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.device.exception;

public class CardStatusException extends Exception {
    private final int status;

    public CardStatusException(int status) {
        super("Card status " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
