// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.core.exception;

public class DeviceException extends Exception {
    private final int code;

    public DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
