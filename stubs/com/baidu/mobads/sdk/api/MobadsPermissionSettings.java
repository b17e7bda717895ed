// Stand-in for MobadsPermissionSettings of the Baidu Mobads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    public static void setPermissionReadDeviceID(boolean allowed) { }
    public static void setPermissionAppList(boolean allowed) { }
    public static void setPermissionLocation(boolean allowed) { }
}
