/*
 * Receives a card read's outcome as code, message and read data.
 */
package com.dramevik.sunyard.callback;

public interface CardReadCallback {
    void onCardRead(int code, String message, String data);
}
