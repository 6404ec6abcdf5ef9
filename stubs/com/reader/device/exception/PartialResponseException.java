// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.device.exception;

public class PartialResponseException extends Exception {
    private final byte[] data;

    public PartialResponseException(byte[] data) {
        super("Partial response");
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
