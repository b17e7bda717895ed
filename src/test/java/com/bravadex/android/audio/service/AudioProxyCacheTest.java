package com.bravadex.android.audio.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.danikula.videocache.CacheListener;
import com.norveza.support.global.app.AppContextHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Online audio plays through the caching proxy: the first play streams and caches the chapter's
 * audio, later plays find the complete cache file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioProxyCacheTest {

    private HttpServer server;
    private final byte[] audio = new byte[20000];

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio/1.mp3", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void firstPlayStreamsAndCachesThenTheCacheFileIsUsed() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/1.mp3";
        AudioProxyCache proxy = AudioProxyCache.getInstance();
        assertFalse(proxy.isCacheFileCompleted(url));
        List<Integer> percents = new ArrayList<>();
        CacheListener listener = (file, u, percent) -> percents.add(percent);
        String proxyUrl = proxy.getProxyUrl(() -> { }, url, true);
        proxy.registerCacheListener(listener, url);
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"));

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        try (InputStream in = new URL(proxyUrl).openStream()) {
            in.transferTo(played);
        }
        assertArrayEquals(audio, played.toByteArray());
        for (int i = 0; i < 50 && !proxy.isCacheFileCompleted(url); i++) {
            Thread.sleep(20);
        }
        assertTrue(proxy.isCacheFileCompleted(url));
        File cached = proxy.getCacheFile(url);
        assertArrayEquals(audio, Files.readAllBytes(cached.toPath()));
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));

        assertEquals(android.net.Uri.fromFile(cached).toString(), proxy.getProxyUrl(() -> { }, url, true));
        proxy.unregisterCacheListener(listener);
    }

    @Test
    public void unreachableAudioLeavesNoCacheFile() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/missing.mp3";
        AudioProxyCache proxy = AudioProxyCache.getInstance();
        List<String> errors = new ArrayList<>();
        String proxyUrl = proxy.getProxyUrl(() -> errors.add("error"), url, true);
        try (InputStream in = new URL(proxyUrl).openStream()) {
            in.transferTo(new ByteArrayOutputStream());
        } catch (java.io.IOException expected) {
            // the proxy closes the connection without an answer
        }
        for (int i = 0; i < 50 && errors.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertFalse(errors.isEmpty());
        assertFalse(proxy.isCacheFileCompleted(url));
        assertNull(proxy.getCacheFile(url));
    }
}
