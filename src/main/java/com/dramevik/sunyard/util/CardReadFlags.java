package com.dramevik.sunyard.util;

public class CardReadFlags {
    public static byte value;
}
