/*
 * Relays the connection manager's connect outcome to the controller as status 1 on success, or as
 * 2 with the library's message on failure; the failure code is not forwarded.
 */
package com.dramevik.sunyard;

import com.reader.listener.ReaderListeners;

class ConnectListener implements ReaderListeners.OnConnectListener {
    final DeviceController owner;

    ConnectListener(DeviceController owner) {
        this.owner = owner;
    }


    @Override
    public void onConnected() {
        this.owner.postStatus(1, "Device connected successfully");
    }


    @Override
    public void onConnectFailed(int code, String message) {
        owner.postStatus(2, message);
    }

}
