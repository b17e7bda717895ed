package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.securitybody.ISecurityBodyComponent;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for SecurityGuard, the maker's device security service. Plain: requests are signed
 * with HMAC-SHA256 keyed by the app key, dynamic data stays in memory, and there is no static
 * key store (decrypting answers null) and no security body (risk token) component.
 */
public class SecurityGuardManager {
    private static SecurityGuardManager sInstance;
    private final Map<String, byte[]> mStore = new ConcurrentHashMap<>();

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecurityGuardManager();
        }
        return sInstance;
    }

    public SecureSignature getSecureSignatureComp() {
        return new SecureSignature();
    }

    public DynamicDataStore getDynamicDataStoreComp() {
        return new DynamicDataStore();
    }

    public StaticDataEncrypt getStaticDataEncryptComp() {
        return new StaticDataEncrypt();
    }

    public ISecurityBodyComponent getSecurityBodyComp() {
        return null;
    }

    public class SecureSignature {
        public String signRequest(SecurityGuardParamContext context, String authCode) throws Exception {
            StringBuilder input = new StringBuilder();
            for (Map.Entry<String, String> e : new TreeMap<>(context.paramMap).entrySet()) {
                input.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((context.appKey + authCode).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(input.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
    }

    public class DynamicDataStore {
        public int putByteArray(String key, byte[] data) {
            mStore.put(key, data);
            return 1;
        }

        public byte[] getByteArray(String key) {
            return mStore.get(key);
        }
    }

    public class StaticDataEncrypt {
        public byte[] staticBinarySafeDecryptNoB64(int mode, String key, byte[] data, String authCode) {
            return null;
        }
    }
}
