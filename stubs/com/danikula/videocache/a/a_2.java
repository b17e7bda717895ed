// Stand-in for the video-cache library's disk usage policy: told each time a cache file is used.
package com.danikula.videocache.a;

import java.io.File;
import java.io.IOException;

public interface a_2 {
    void a(File file) throws IOException;
}
