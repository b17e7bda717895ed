package android.taobao.windvane.file;

/**
 * Stand-in for WindVane's file cache setup (obfuscated name kept): keeps the cache's directory
 * name.
 */
public class c {
    private static String sCacheName;

    public static void av(String cacheName) {
        sCacheName = cacheName;
    }
}
