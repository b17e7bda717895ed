package com.norveza.controller.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.M9Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** A POST goes out through NetFacade and its JSON envelope is parsed into an HttpResult. */
@RunWith(RobolectricTestRunner.class)
public class NetFacadeTest {

    public static class Book {
        String name;
        int words;
    }

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String body;
            int code = 200;
            if (path.equals("/echo")) {
                // echo the query's decoded q field
                String query = exchange.getRequestURI().getRawQuery();
                String q = URLDecoder.decode(query.substring(query.indexOf("q=") + 2).split("&")[0], "UTF-8");
                body = "{\"status\":\"200\",\"message\":\"ok\",\"data\":{\"name\":\"" + q + "\"}}";
            } else if (path.equals("/book")) {
                // echo the decoded m9 field, so the test sees what went out
                String data = URLDecoder.decode(form.substring(form.indexOf("data=") + 5), "UTF-8");
                body = "{\"status\":\"200\",\"message\":\"ok\",\"data\":{\"name\":\""
                        + M9Util.m9decode(data) + "\",\"words\":\"\"}}";
            } else if (path.equals("/bad")) {
                body = "<html>oops</html>";
            } else {
                code = 500;
                body = "";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postParsesEnvelopeIntoData() {
        HttpResult<Book> result = NetFacade.createTask(base + "/book")
                .addHeader("data", M9Util.m9EncodeWithoutUrlEncode("三体"))
                .executeSync(Book.class);

        assertTrue(result.isSuccessCode());
        assertTrue(result.isSuccessStatus());
        assertEquals("三体", result.getData().name);
        assertEquals(0, result.getData().words);
        assertNull(result.getHttpException());
    }

    @Test
    public void getSendsQueryValuesEncoded() {
        HttpResult<Book> result = NetFacade.createConfig(new String[]{base + "/echo"})
                .addHeader("q", "Tom & Jerry")
                .executeSync(Book.class);
        assertEquals("Tom & Jerry", result.getData().name);

        final String[] json = new String[1];
        StringCallback callback = new StringCallback() {
            @Override
            public void onSucceed(int code, String data) {
                json[0] = data;
            }

            @Override
            public void onError(Throwable t) {
            }
        };
        HttpRequestSender.create().execute(new String[]{base + "/echo"},
                new RequestParams().addParam("q", "Tom & Jerry"), callback);
        assertTrue(json[0], json[0].contains("\"Tom & Jerry\""));
    }

    @Test
    public void badJsonEndsInExceptionAndKeepsBody() {
        HttpResult<Book> result = NetFacade.createTask(base + "/bad").executeSync(Book.class);

        assertFalse(result.isSuccessStatus());
        assertNotNull(result.getHttpException());
        assertNull(result.getData());
        assertEquals("<html>oops</html>", result.getOriginJson());
    }

    @Test
    public void serverErrorAndNoNetworkEndInTimeoutResult() throws Exception {
        HttpResult<Book> serverError = NetFacade.createTask(base + "/fail").executeSync(Book.class);
        assertEquals(10103, serverError.getCode());
        assertNotNull(serverError.getHttpException());

        server.stop(0);
        HttpResult<Book> offline = NetFacade.createTask(base + "/book").executeSync(Book.class);
        assertEquals(10103, offline.getCode());
        assertFalse(offline.isSuccessStatus());
    }

    @Test
    public void m9DecodeRejectsTamperedText() {
        String encoded = M9Util.m9EncodeWithoutUrlEncode("{\"a\":1}");
        assertEquals("{\"a\":1}", M9Util.m9decode(encoded));
        assertEquals("{\"a\":1}", M9Util.m9Decode(encoded.getBytes(StandardCharsets.UTF_8)));

        byte[] raw = android.util.Base64.decode(encoded, android.util.Base64.NO_WRAP);
        raw[9] ^= 1;
        assertEquals("", M9Util.m9decode(android.util.Base64.encodeToString(raw, android.util.Base64.NO_WRAP)));
        assertEquals("", M9Util.m9decode("not m9"));
    }
}
