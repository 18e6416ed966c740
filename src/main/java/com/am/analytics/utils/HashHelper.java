/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the digest as hex. If MD5 is unavailable, the
 * error is logged and an empty string is returned.
 */
package com.am.analytics.utils;

import android.util.Log;

import com.am.analytics.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {

    /**
     * @return MD5 of the string as 32 lowercase hex digits
     */
    public static String MD5(String string) {
        StringBuilder builder = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            for (byte b : digest) {
                // Masking turns a signed byte into 0 to 255, so -1 prints as ff.
                builder.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(BuildConfig.TAG, "", e);
        }
        return builder.toString();
    }
}
