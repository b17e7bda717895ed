package com.elravo.sdk.common.net.request;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.config.local.LocalConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * The SDK's requests: JSON posts to its servers and uploads of saved stats files.
 */
public class RequestFactory {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    public static NetRequest createRequest(EngineContext engine, JSONObject params, String url) {
        return createRequest(engine, params, url, null);
    }

    public static NetRequest createRequest(EngineContext engine, JSONObject params, String url, Map<String, Object> extras) {
        String body = params == null ? "{}" : params.toString();
        return NetRequest.newBuilder()
                .url(url)
                .post(JSON, body.getBytes(StandardCharsets.UTF_8))
                .extras(extras)
                .build();
    }

    /**
     * A JSON post to the given address.
     */
    public static NetRequest createPost(String url, String json) {
        return NetRequest.newBuilder().url(url).post(JSON, json.getBytes(StandardCharsets.UTF_8)).build();
    }

    /**
     * The same content as the request's plain-text body.
     */
    public static NetRequest createBodyPost(String url, String body) {
        return NetRequest.newBuilder().url(url).post(TEXT, body.getBytes(StandardCharsets.UTF_8)).build();
    }

    /**
     * A verification request to the SDK's server.
     */
    public static NetRequest createJsonRequest(String json) {
        return NetRequest.newBuilder()
                .url(LocalConfig.getServerUrl() + LocalConfig.VERIFY_PATH)
                .post(JSON, json.getBytes(StandardCharsets.UTF_8))
                .build();
    }

    /**
     * The file's content, gzip-compressed (the url says zip=gzip); null when it cannot be read.
     */
    public static NetRequest createUploadRequest(String fileName, String url, EngineContext engine) {
        byte[] data = read(fileName);
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data);
        } catch (IOException e) {
            return null;
        }
        return NetRequest.newBuilder().url(url).post("application/octet-stream", bytes.toByteArray()).build();
    }

    public static NetRequest createPlainUploadRequest(String fileName, String url) {
        byte[] data = read(fileName);
        return data == null ? null : NetRequest.newBuilder().url(url).post(TEXT, data).build();
    }

    /**
     * The config replies are plain JSON.
     */
    public static boolean needDecode(EngineContext engine) {
        return false;
    }

    private static byte[] read(String fileName) {
        try {
            return Files.readAllBytes(new File(fileName).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
