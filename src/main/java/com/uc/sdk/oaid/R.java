package com.uc.sdk.oaid;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int sdk_name = 2131756091;
    }
}
