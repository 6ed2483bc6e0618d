package com.fensavio.newslocker.util;

import java.security.MessageDigest;

/**
 * Request signatures: the MD5 digest of a string, as 32 lower-case hex digits.
 */
public class HashUtils {

    public static String hash(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Setting bit 8 keeps the leading zero: 0x0A becomes "10a", then "0a".
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
