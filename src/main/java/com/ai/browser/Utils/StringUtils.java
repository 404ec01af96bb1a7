package com.ai.browser.Utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True when both arrays hold the same bytes (the ndk's "not found" marker test). */
    public static boolean compareByteArray(byte[] b1, byte[] b2) {
        if (b1 == null || b2 == null) return b1 == b2;
        if (b1.length != b2.length) return false;
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) return false;
        }
        return true;
    }
}
