package com.elravo.sdk.common.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's request client: a reply reaches onResponse with its request's extras, a refused connection reaches onFailure. */
public class NetRequestClientTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cfg", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            byte[] out = (exchange.getRequestMethod() + ":" + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Object[] send(NetRequest request) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<NetResponse> response = new AtomicReference<>();
        final AtomicReference<NetErrorInfo> error = new AtomicReference<>();
        new NetRequestClient().setRequest(request).send(new NetCallback() {
            @Override
            public void onFailure(NetRequest r, NetErrorInfo errorInfo) {
                error.set(errorInfo);
                done.countDown();
            }

            @Override
            public void onResponse(NetResponse r) {
                response.set(r);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return new Object[]{response.get(), error.get()};
    }

    @Test
    public void postReachesServerAndResponseCarriesRequestExtras() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cfg";
        NetRequest request = NetRequest.newBuilder().url(url).post("application/json", "{\"a\":1}".getBytes(StandardCharsets.UTF_8))
                .extras(Collections.<String, Object>singletonMap("use_backup", true)).build();
        Object[] result = send(request);
        NetResponse response = (NetResponse) result[0];
        assertNull(result[1]);
        assertTrue(response.isSuccessful());
        assertEquals("POST:{\"a\":1}", response.body().string());
        assertEquals(Boolean.TRUE, response.getRequest().getExtras().get("use_backup"));
    }

    @Test
    public void refusedConnectionGoesToOnFailure() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Object[] result = send(NetRequest.newBuilder().url("http://127.0.0.1:" + port + "/cfg").get().build());
        assertNull(result[0]);
        assertEquals(NetRequestClient.ERROR_NETWORK, ((NetErrorInfo) result[1]).getCode());
    }
}
