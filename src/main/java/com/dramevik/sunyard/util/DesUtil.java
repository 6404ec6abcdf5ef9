package com.dramevik.sunyard.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    /** Two-key triple DES (the 16-byte key used as K1 K2 K1), ECB, no padding: the output is as long as the data. */
    public static byte[] encrypt(byte[] key, byte[] data) {
        byte[] fullKey = new byte[24];
        System.arraycopy(key, 0, fullKey, 0, 16);
        System.arraycopy(key, 0, fullKey, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fullKey, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
