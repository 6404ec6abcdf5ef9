/*
 * Receives the outcome of a key load as a code and message.
 */
package com.dramevik.sunyard.callback;

public interface KeyLoadCallback {
    void onKeyLoad(int code, String message);
}
