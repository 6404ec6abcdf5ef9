/*
 * Receives a card-info request's outcome as code, message and data.
 */
package com.dramevik.sunyard.callback;

public interface CardInfoCallback {
    void onCardInfo(int code, String message, String data);
}
