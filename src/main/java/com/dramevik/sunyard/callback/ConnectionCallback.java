/*
 * Receives connection status changes as a code and a message.
 */
package com.dramevik.sunyard.callback;

public interface ConnectionCallback {
    void onConnectionStatus(int code, String message);
}
