/*
 * Stand-in for ACCS's com.taobao.accs.AccsClientConfig and its builder (obfuscated as imported):
 * the app key, secret, instance tag and environment of one ACCS client.
 */
package com.taobao.accs;

public class AccsClientConfig {

    String appKey;
    String appSecret;
    String tag;
    int env;

    public static class a_2 {
        private final AccsClientConfig config = new AccsClientConfig();

        public a_2 xM(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public a_2 xN(String appSecret) {
            config.appSecret = appSecret;
            return this;
        }

        public a_2 xO(String tag) {
            config.tag = tag;
            return this;
        }

        public a_2 rH(int env) {
            config.env = env;
            return this;
        }

        public AccsClientConfig bhc() {
            return config;
        }
    }
}
