// Stand-in for the video-cache library's proxy server: a local HTTP server on 127.0.0.1 that
// streams a url to the player while writing it to the cache, and serves complete files from disk.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.a.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class f {

    private final File cacheRoot;
    private final c nameGenerator;
    private final com.danikula.videocache.a.a_2 diskUsage;
    private final List<j> errorListeners = new CopyOnWriteArrayList<>();
    private final Map<b_2, String> cacheListeners = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private volatile boolean shutdown;

    private f(a_2 builder) throws IOException {
        cacheRoot = builder.cacheRoot;
        nameGenerator = builder.nameGenerator;
        diskUsage = builder.diskUsage;
        cacheRoot.mkdirs();
        if (builder.deleteIncomplete) {
            File[] files = cacheRoot.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().endsWith(".download")) {
                    files[i].delete();
                }
            }
        }
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "video-cache-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Whether the server has stopped. */
    public boolean Sp() {
        return shutdown || serverSocket.isClosed();
    }

    /** The url to play: the complete cache file when there is one, else this proxy's address; null once stopped. */
    public String e(String url, boolean allowCachedFile, boolean isDelCache) {
        if (allowCachedFile) {
            com.danikula.videocache.a.b cache = cache(url);
            if (cache.isCompleted()) {
                return Uri.fromFile(cache.getFile()).toString();
            }
        }
        if (Sp()) {
            return null;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public String iE(String url) {
        return e(url, true, false);
    }

    public void a(j errorListener) {
        errorListeners.add(errorListener);
    }

    public void a(b_2 listener, String url) {
        cacheListeners.put(listener, url);
    }

    /** Unregisters the cache listener. */
    public void a(b_2 listener) {
        cacheListeners.remove(listener);
    }

    public void shutdown() {
        shutdown = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private com.danikula.videocache.a.b cache(String url) {
        return new com.danikula.videocache.a.b(new File(cacheRoot, nameGenerator.generate(url)));
    }

    private void accept() {
        while (!Sp()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket), "video-cache-request").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String url = null;
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            InputStream in = s.getInputStream();
            String request = readLine(in);
            long offset = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    offset = Long.parseLong(line.substring(13).split("-")[0].trim());
                }
            }
            url = URLDecoder.decode(request.split(" ")[1].substring(1), "UTF-8");
            com.danikula.videocache.a.b cache = cache(url);
            if (cache.isCompleted()) {
                sendFile(out, cache.getFile(), offset);
                diskUsage.a(cache.getFile());
                return;
            }
            download(out, url, cache, offset);
        } catch (ProxyCacheException e) {
            for (j listener : errorListeners) {
                listener.xn();
            }
        } catch (Exception ignored) {
            // the player closed the connection
        }
    }

    private void sendFile(OutputStream out, File file, long offset) throws IOException {
        long length = file.length();
        writeHeaders(out, offset, length);
        try (InputStream in = new FileInputStream(file)) {
            in.skip(offset);
            copy(in, out);
        }
    }

    /** Streams from the source; a download from the start is written to the cache as well. */
    private void download(OutputStream out, String url, com.danikula.videocache.a.b cache, long offset)
            throws ProxyCacheException, IOException {
        h source = new h(url);
        source.aM(offset);
        long length = source.length();
        writeHeaders(out, offset, length);
        boolean caching = offset == 0;
        byte[] buffer = new byte[8192];
        long done = offset;
        try (OutputStream file = caching ? new FileOutputStream(cache.getFile()) : null) {
            for (int n = source.read(buffer); n != -1; n = source.read(buffer)) {
                out.write(buffer, 0, n);
                done += n;
                if (caching) {
                    file.write(buffer, 0, n);
                    notifyCache(cache.getFile(), url, length > 0 ? (int) (done * 100 / length) : 0);
                }
            }
        } finally {
            source.close();
        }
        if (caching && (length < 0 || done == length)) {
            cache.complete();
            diskUsage.a(cache.getFile());
            notifyCache(cache.getFile(), url, 100);
        }
    }

    private void notifyCache(File file, String url, int percent) {
        for (Map.Entry<b_2, String> entry : cacheListeners.entrySet()) {
            if (entry.getValue().equals(url)) {
                entry.getKey().onCacheAvailable(file, url, percent);
            }
        }
    }

    private static void writeHeaders(OutputStream out, long offset, long length) throws IOException {
        StringBuilder headers = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        headers.append("Accept-Ranges: bytes\r\nContent-Type: audio/mpeg\r\nConnection: close\r\n");
        if (length >= 0) {
            headers.append("Content-Length: ").append(length - offset).append("\r\n");
            if (offset > 0) {
                headers.append("Content-Range: bytes ").append(offset).append('-').append(length - 1)
                        .append('/').append(length).append("\r\n");
            }
        }
        out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read()) {
            if (ch != '\r') {
                line.append((char) ch);
            }
        }
        return line.toString();
    }

    /** Builder. */
    public static class a_2 {

        private File cacheRoot;
        private c nameGenerator = new com.danikula.videocache.a.f();
        private com.danikula.videocache.a.a_2 diskUsage = new com.danikula.videocache.a.g(Integer.MAX_VALUE);
        private boolean deleteIncomplete;

        public a_2(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public a_2 a(c generator) {
            nameGenerator = generator;
            return this;
        }

        public a_2 S(File root) {
            cacheRoot = root;
            return this;
        }

        public a_2 a(com.danikula.videocache.a.a_2 usage) {
            diskUsage = usage;
            return this;
        }

        /** Whether unfinished downloads are dropped when the server starts. */
        public a_2 cA(boolean deleteIncomplete) {
            this.deleteIncomplete = deleteIncomplete;
            return this;
        }

        public f Su() throws IOException {
            return new f(this);
        }
    }
}
