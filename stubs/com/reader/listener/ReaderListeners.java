// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.listener;

public final class ReaderListeners {
    public interface OnConnectListener {
        void onConnected();

        void onConnectFailed(int code, String message);
    }

    public interface OnDisconnectListener {
        void onDisconnected();
    }
}
