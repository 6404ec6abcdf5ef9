// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.reader.listener.ReaderListeners;

/**
 * One manager per application context keeps a connected flag; connect sets it for any valid
 * Bluetooth address, opening no link.
 */
public class ConnectionManager {
    private static ConnectionManager instance;
    private final Context app;
    private volatile boolean connected;

    private ConnectionManager(Context app) {
        this.app = app;
    }

    /** One manager per app. */
    public static synchronized ConnectionManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new ConnectionManager(app);
        }
        return instance;
    }

    public void connect(String address, String name, ReaderListeners.OnConnectListener listener) {
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            connected = true;
            listener.onConnected();
        } else {
            listener.onConnectFailed(-1, "Invalid Bluetooth address: " + address);
        }
    }

    public void disconnect(ReaderListeners.OnDisconnectListener listener) {
        connected = false;
        listener.onDisconnected();
    }

    public boolean isConnected() {
        return connected;
    }
}
