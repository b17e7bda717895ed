package com.norveza.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.support.global.app.AppContextHolder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** A request through NetFacade goes out signed by the gateway signer, and its answer is parsed. */
@RunWith(RobolectricTestRunner.class)
public class NetworkGatewaySignerTest {

    public static class Answer {
        String echo;
    }

    private HttpServer server;
    private Headers headers;
    private final Map<String, String> form = new TreeMap<>();

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        com.bravadex.android.utils.AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        com.norveza.support.appconfig.AppConfigContext.setContext(RuntimeEnvironment.getApplication());
        // as the Application does at start
        CommonParams.init(RuntimeEnvironment.getApplication(), "1", "1", "test", 0);
        NetworkGatewaySigner.init(RuntimeEnvironment.getApplication(), true, false, "test");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            headers = exchange.getRequestHeaders();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
            }
            String book = NetworkGatewaySigner.decryptParam(form.get("book"));
            byte[] body = ("{\"status\":\"200\",\"data\":{\"echo\":\"" + book + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        NetworkGatewaySigner.release();
    }

    @Test
    public void requestIsSignedOverSortedParamsAndHeaders() {
        HttpResult<Answer> result = NetFacade.createTask("http://127.0.0.1:" + server.getAddress().getPort() + "/x")
                .addParam("book", "三体 1")
                .executeSync(Answer.class);

        assertTrue(result.isSuccessStatus());
        // the param went out encrypted and the server read it back
        assertFalse(form.get("book").contains("三体"));
        assertEquals("三体 1", result.getData().echo);
        assertEquals("x-sq-public:x-sq-res-encrypt:x-sq-cen:book", headers.getFirst("x-sq-req-encrypt-param"));
        assertTrue(NetworkGatewaySigner.decryptParam(headers.getFirst("x-sq-public")).contains("&mod="));
        assertEquals(headers.getFirst("x-sq-nonce"), headers.getFirst("EagleEye-TraceID"));

        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(java.net.URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8).replace("+", "%20"));
        }
        signed.append(headers.getFirst("x-sq-public")).append(headers.getFirst("x-sq-cen"))
                .append(headers.getFirst("x-sq-res-encrypt")).append(headers.getFirst("EagleEye-TraceID"));
        assertEquals(NetworkGatewaySigner.signString(signed.toString()), headers.getFirst("x-sq-signature"));
    }
}
