// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.device;

public class ReadCardCommand extends ReaderCommand {
    public ReadCardCommand(byte flags, byte slot, byte[] data) {
        super(flags, slot, data);
    }
}
