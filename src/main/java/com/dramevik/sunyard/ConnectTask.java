/*
 * When run, registers the controller's state receiver first, then starts connecting to the device.
 */
package com.dramevik.sunyard;

class ConnectTask implements Runnable {
    final DeviceController owner;

    ConnectTask(DeviceController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.registerStateReceiver();
        owner.connectToDevice();
    }
}
