// Stand-in for the app's server (see NorvezaServer): one request as a handler reads it. Query and
// form fields are URL-decoded; fields the app's gateway signer encrypted (NetworkGatewaySigner,
// named in the x-sq-req-encrypt-param header) are decrypted with the same SecurityGuard component,
// and its public params (x-sq-public) fill in fields the request lacks; fields the app m9-encoded
// (named by its "reqEncryptParam" key list, see EncryptUtils) are decoded with the app's M9Util.
package server;

import com.norveza.controller.network.utils.M9Util;
import com.sun.net.httpserver.HttpExchange;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    private static final String ENCRYPT_KEYS = "reqEncryptParam";
    private static final String GATEWAY_KEYS = "x-sq-req-encrypt-param";
    /** The mode and key NetworkGatewaySigner encrypts with. */
    private static final int GATEWAY_MODE = 3;
    private static final String GATEWAY_APP_KEY = "YOUR_APP_KEY";

    private final HttpExchange exchange;
    private final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.body = readAll(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
        decodeGatewayFields();
        decodeM9Fields();
    }

    public String getMethod() {
        return exchange.getRequestMethod();
    }

    public String getPath() {
        return exchange.getRequestURI().getPath();
    }

    public String getHeader(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] getBody() {
        return body;
    }

    /** A query or form field ("" when absent); a form field wins over a query field. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** The signed-in user the app names in its common params ("" when none). */
    public String userId() {
        return params.containsKey("user_id") ? param("user_id") : param("userId");
    }

    /** This server's own address as the app reached it, e.g. for content URLs it hands out. */
    public String baseUrl() {
        return "http://" + getHeader("Host");
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty()) {
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private void decodeGatewayFields() {
        String names = getHeader(GATEWAY_KEYS);
        if (names == null) {
            return;
        }
        IStaticDataEncryptComponent codec = SecurityGuardManager.getInstance(null).getStaticDataEncryptComp();
        for (String name : names.split(":")) {
            String value = params.get(name);
            if (value != null && !value.isEmpty()) {
                String plain = codec.staticSafeDecrypt(GATEWAY_MODE, GATEWAY_APP_KEY, value);
                if (plain != null) {
                    params.put(name, plain);
                }
            }
        }
        String publicParams = getHeader("x-sq-public");
        if (publicParams != null && !publicParams.isEmpty()) {
            String plain = codec.staticSafeDecrypt(GATEWAY_MODE, GATEWAY_APP_KEY, publicParams);
            Map<String, String> own = new LinkedHashMap<>(params);
            parse(plain);
            params.putAll(own);
        }
    }

    private void decodeM9Fields() {
        String keys = params.get(ENCRYPT_KEYS);
        if (keys == null || keys.isEmpty()) {
            return;
        }
        String decodedKeys = M9Util.m9decode(keys);
        for (String key : (decodedKeys.isEmpty() ? keys : decodedKeys).split(":")) {
            String value = params.get(key);
            if (value != null && !value.isEmpty()) {
                String decoded = M9Util.m9decode(value);
                if (!decoded.isEmpty()) {
                    params.put(key, decoded);
                }
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
