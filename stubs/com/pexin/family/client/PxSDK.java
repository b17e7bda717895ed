// Stand-in for PxSDK of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public class PxSDK {
    public static void init(android.app.Application application, com.pexin.family.client.PxConfigBuilder builder) { }
    public static void setOaid(android.app.Application application, String oaid) { }
}
