// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.engine;

import com.reader.device.ReaderDevice;

public class ReaderEngine {
    private ReaderDevice device;

    public void bindDevice(ReaderDevice device) {
        this.device = device;
    }
}
