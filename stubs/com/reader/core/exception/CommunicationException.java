// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.core.exception;

public class CommunicationException extends Exception {
    public CommunicationException(String message) {
        super(message);
    }
}
