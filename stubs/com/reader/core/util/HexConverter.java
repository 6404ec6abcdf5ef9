// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.core.util;

import java.util.HexFormat;

public final class HexConverter {
    public static byte[] convert(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    public static String convert(byte[] data) {
        return HexFormat.of().withUpperCase().formatHex(data);
    }
}
