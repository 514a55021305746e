/*
 * Computes an MD5 signature for a string with a key appended, and returns the digest as lowercase
 * hex.
 */
package com.solmera.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * Lowercase hex MD5 of data followed by key.
     */
    public static String sign(String data, String key) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((data + key).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Each byte is padded to two digits, so "0a" never shrinks to "a", and the 16-byte
            // digest always yields 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
