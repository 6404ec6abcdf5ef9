/*
 * Passes on to the controller only a Bluetooth adapter change to STATE_OFF, as status 2; other
 * states are ignored.
 */
package com.dramevik.sunyard;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothStateReceiver extends BroadcastReceiver {
    final DeviceController owner;

    BluetoothStateReceiver(DeviceController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR, never STATE_OFF.
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
            owner.postStatus(2, "Bluetooth disconnected");
        }
    }
}
