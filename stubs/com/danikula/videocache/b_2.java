// Stand-in for the video-cache library's cache listener (obfuscated name as the app imports it).
package com.danikula.videocache;

import java.io.File;

public interface b_2 {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
