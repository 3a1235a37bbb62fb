package com.alvinix.cisme.comodolib.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One-way digest of a password keyed by a key (HMAC-SHA256, lower-case hex). The same text and key
 * give the same hash on every device.
 */
public final class PasswordHasher {

    private PasswordHasher() {
    }

    public static String hash(String password, String key) {
        Charset utf8 = Charset.forName("UTF-8");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(utf8), "HmacSHA256"));
            byte[] digest = mac.doFinal(password.getBytes(utf8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
