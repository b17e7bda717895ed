package com.elravo.adn.huichuan.net;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Reads the ad server's RSA public key.
 */
public class CodecUtil {

    /** The key from its Base64 text (an X.509 SubjectPublicKeyInfo); null when it cannot be read. */
    public static PublicKey parsePublicKey(byte[] base64Key) {
        try {
            byte[] der = Base64.decode(base64Key, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            return null;
        }
    }
}
