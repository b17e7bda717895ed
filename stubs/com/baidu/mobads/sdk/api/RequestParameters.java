// Stand-in for the Baidu Mobads SDK, which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class RequestParameters {
    private final Map<String, String> mExtras = new HashMap<>();

    public Map<String, String> getExtras() {
        return mExtras;
    }

    public static class Builder {
        private final RequestParameters mParameters = new RequestParameters();

        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder addExtra(String key, String value) {
            mParameters.mExtras.put(key, value);
            return this;
        }

        public RequestParameters build() {
            return mParameters;
        }
    }
}
