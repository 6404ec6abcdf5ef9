// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.device;

import com.reader.crypto.util.CryptoUtil;

public class LoadKeyCommand extends ReaderCommand {
    public LoadKeyCommand(byte index, CryptoUtil.Mode mode, byte[] key) {
        super(index, mode, key);
    }
}
