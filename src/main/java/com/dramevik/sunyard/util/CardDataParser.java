package com.dramevik.sunyard.util;

import com.reader.crypto.util.CryptoUtil;

public class CardDataParser {
    /** The read-card reply after its 2-byte header, as upper-case hex, ending with a line break. */
    public static String parseCardData(byte[] reply) {
        return CryptoUtil.encode(reply).substring(4) + "\n";
    }

    /** The read-result reply, rendered as parseCardData renders the read-card reply. */
    public static String parseResultData(byte[] reply) {
        return parseCardData(reply);
    }
}
