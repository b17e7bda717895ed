package android.taobao.windvane.jsbridge.api;

/**
 * Stand-in for WindVane's built-in plugin setup (obfuscated name kept). The built-in plugins
 * (camera, storage, ...) are not here; app plugins register through jsbridge.o.
 */
public class c {
    public static void setup() {
    }
}
