/*
 * Posts status 2 through the controller once the connection manager reports that the disconnect
 * has finished.
 */
package com.dramevik.sunyard;

import com.reader.listener.ReaderListeners;

class DisconnectListener implements ReaderListeners.OnDisconnectListener {
    final DeviceController owner;

    DisconnectListener(DeviceController owner) {
        this.owner = owner;
    }


    @Override
    public void onDisconnected() {
        owner.postStatus(2, "Device disconnect successfully");
    }
}
