// Stand-in for the video-cache library's cache file name generator.
package com.danikula.videocache.a;

public interface c {
    String generate(String url);
}
