// Stand-in for the video-cache library: the listener the app implements, registered as b_2.
package com.danikula.videocache;

public interface CacheListener extends b_2 {
}
