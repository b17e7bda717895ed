// Stand-in for the Px ads SDK, which no registry serves; ads are not rebuilt. Only the members that this
// project calls: a load answers "no fill" through the listener, on the main thread.
package com.pexin.family.client;

public class PxConfigBuilder {
    public PxConfigBuilder enableMultiProcess(boolean enable) {
        return this;
    }

    public PxConfigBuilder disallowGeoInfo() {
        return this;
    }

    public PxConfigBuilder setToken(String token) {
        return this;
    }

    public PxConfigBuilder disableSDKSafeMode() {
        return this;
    }
}
