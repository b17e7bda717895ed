// Stand-in for the video-cache library: names a cache file by the MD5 of its url, keeping the extension.
package com.danikula.videocache.a;

import java.math.BigInteger;
import java.security.MessageDigest;

public class f implements c {

    @Override
    public String generate(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        String ext = dot > path.lastIndexOf('/') && path.length() - dot <= 5 ? path.substring(dot) : "";
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5)) + ext;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
