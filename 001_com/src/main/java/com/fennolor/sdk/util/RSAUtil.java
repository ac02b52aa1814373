package com.fennolor.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the app's public key (the app key: a Base64 X.509 RSA public key).
 */
public class RSAUtil {

    /**
     * The text with the current time in seconds after a '|', so the server can refuse an old
     * value.
     */
    public static String getPasswordWithTime(String text) {
        return text + "|" + (System.currentTimeMillis() / 1000);
    }

    /**
     * text encrypted (RSA/ECB/PKCS1Padding) with the public key, in Base64. Throws when the key
     * is not an RSA public key.
     */
    public static String RSAEncode(String publicKey, String text) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
