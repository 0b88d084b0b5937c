/*
 * Computes MD5 hashes as lower-case hex strings.
 */
package com.sx.comon.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String stringToMD5(String text) {
        try {
            // A null text throws NullPointerException here.
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff stops sign extension: byte -1 becomes 255 and prints "ff", and
                // %02x pads 10 to "0a", so 16 bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this branch is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
