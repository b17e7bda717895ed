// Stand-in for the video-cache library: told when the proxy fails to fetch a source.
package com.danikula.videocache;

public interface j {
    void xn();
}
