// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.crypto.util;

import java.util.HexFormat;

public final class CryptoUtil {
    public enum Mode { ECB }

    public static String encode(byte[] data) {
        return HexFormat.of().withUpperCase().formatHex(data);
    }
}
