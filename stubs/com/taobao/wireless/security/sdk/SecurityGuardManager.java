package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.util.Base64;

import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for SecurityGuard (older sdk API), the maker's device security service. Plain: a request
 * is signed with HMAC-SHA256 over its "INPUT" value keyed by the app key (hex); static data is
 * encrypted with AES keyed by the MD5 of the given key and sent as Base64 (NO_WRAP). Failures
 * answer null, as the component does.
 */
public class SecurityGuardManager {

    private static SecurityGuardManager sInstance;

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecurityGuardManager();
        }
        return sInstance;
    }

    public static Initializer getInitializer() {
        return new Initializer();
    }

    public static class Initializer {
        /** 0 means initialized */
        public int initialize(Context context) {
            return 0;
        }
    }

    /** No static keys are stored here: every index answers null. */
    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index) {
                return null;
            }
        };
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return new ISecureSignatureComponent() {
            @Override
            public String signRequest(SecurityGuardParamContext context) {
                try {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec(String.valueOf(context.appKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                    String input = context.paramMap == null ? null : context.paramMap.get("INPUT");
                    byte[] sign = mac.doFinal(String.valueOf(input).getBytes(StandardCharsets.UTF_8));
                    StringBuilder hex = new StringBuilder();
                    for (byte b : sign) {
                        hex.append(String.format("%02x", b & 0xff));
                    }
                    return hex.toString();
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(int mode, String key, String data) {
                try {
                    byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
                    return Base64.encodeToString(out, Base64.NO_WRAP);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String staticSafeDecrypt(int mode, String key, String data) {
                try {
                    byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
                    return new String(out, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, "AES"));
        return cipher;
    }
}
