/*
 * Sets up the shared network layer and registers a listener that adds gateway headers to requests.
 * onRequestStart adds identity headers and a nonce. onRequestEnd adds encrypted flag headers,
 * encrypts every existing header value and records which names were encrypted. onComplete signs a
 * string built from the sorted query parameters plus several of those headers, so signing relies
 * on the earlier callbacks having run. Encryption, decryption and signing use components from the
 * security SDK; init fetches them, and they are fetched again lazily while still null. In debug
 * builds with secure mode off, an interceptor rewrites https URLs to http.
 */
package com.norveza.common;

import android.app.Application;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.security.Md5Utils;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.listener.NetworkListener;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.LogHub;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ProcessUtils;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求网关签名器
 *
 * 基于 SecurityGuard 安全组件实现请求签名和参数加解密，
 * 为所有网络请求添加安全签名头，并对请求参数进行加密。
 */
public class NetworkGatewaySigner {

    /**
     * Both start null and are filled by init. encryptParam, decryptParam and signString fetch them
     * again if init failed or has not run yet.
     */
    private static ISecureSignatureComponent signatureComp;
    private static IStaticDataEncryptComponent staticEncryptComp;
    /**
     * Read by getInterceptors: false, together with a debug build, adds the http rewrite.
     */
    public static boolean secureMode = true;

    /**
     * The SDK initializer runs before any component is requested. The SDK receives the application
     * from AppContextHolder, while the parameter goes only to NetFacade. A failure obtaining
     * components is printed and init continues, leaving them null for a lazy retry.
     */
    public static void init(final Application application, final boolean secure,
                            boolean debug, String appKey) {

        SecurityGuardManager.getInitializer().initialize(AppContextHolder.getApplication());
        try {
            staticEncryptComp = SecurityGuardManager.getInstance(
                    new ContextWrapper(AppContextHolder.getApplication())).getStaticDataEncryptComp();
            signatureComp = SecurityGuardManager.getInstance(
                    new ContextWrapper(AppContextHolder.getApplication())).getSecureSignatureComp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkGatewaySigner.secureMode = secure;

        NetFacade.init(application, debug, appKey);

        // Applied after NetFacade.init from a stored config flag that defaults to false.
        boolean sqLog = com.norveza.support.appconfig.AppConfig.getBoolean("SaveSqNetLog", false);
        NetFacade.setDebug(sqLog);

        // Registered last, so requests made after init carry the headers and signature.
        registerRequestHooks();
    }

    public static void configureRequest(final RequestParams params) {
    }

    public static void release() {
        NetFacade.release();
    }

    /**
     * 注册网络请求监听器，为请求添加公共头、加密参数头和签名头。
     */
    private static void registerRequestHooks() {
        NetFacade.registerMonitor(new NetworkListener() {

            @Override
            public void onPrepare(RequestParams params) {
                super.onPrepare(params);
            }

            @Override
            public void onRequestStart(RequestParams params) {
                super.onRequestStart(params);

                // One nonce fills both the nonce header and the trace id header, and
                // computeSignature later folds the trace id into the signed string.
                String nonce = getNonce();

                params.addReqHeader("x-sq-s-key", "YOUR_APP_KEY");
                params.addReqHeader("x-sq-sv", "3.0");
                params.addReqHeader("Authorization", "Bearer " + CommonParams.mToken);
                params.addReqHeader("x-sq-nonce", nonce);
                params.addReqHeader("x-sq-timestamp", System.currentTimeMillis() + "");
                params.addReqHeader("EagleEye-TraceID", nonce);
            }

            @Override
            public void onRequestEnd(RequestParams params) {
                super.onRequestEnd(params);

                // The flag values go through encryptParam, so what is sent is the encrypted form
                // of "0", "off" and the public params.
                params.addReqHeader("x-sq-res-encrypt",
                        NetworkGatewaySigner.encryptParam(String.valueOf(0)));
                params.addReqHeader("x-sq-cen",
                        NetworkGatewaySigner.encryptParam("off"));
                params.addReqHeader("x-sq-public",
                        NetworkGatewaySigner.encryptParam(CommonParams.getPublicParams()));

                if (AppConfig.DEBUG) {
                    params.addReqHeader("x-sq-public-original", CommonParams.getPublicParams());
                }

                // Builds a colon-separated list of names whose values are encrypted, starting with
                // the three fixed headers. Example: with one extra header uid, the list becomes
                // x-sq-public:x-sq-res-encrypt:x-sq-cen:uid.
                StringBuilder encryptedKeys = new StringBuilder();
                encryptedKeys.append("x-sq-public");
                encryptedKeys.append(":");
                encryptedKeys.append("x-sq-res-encrypt");
                encryptedKeys.append(":");
                encryptedKeys.append("x-sq-cen");

                // Iterates getHeaders, not getReqHeaders. Each non-empty value is encrypted and
                // written back under the same key with addHeader, and that key joins the list.
                // Entries with an empty key or value are skipped and left out of the list.
                Map<String, String> reqHeaders = params.getHeaders();
                if (reqHeaders != null && !reqHeaders.isEmpty()) {
                    for (Map.Entry<String, String> entry : reqHeaders.entrySet()) {
                        if (entry == null) {
                            continue;
                        }
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                            continue;
                        }
                        encryptedKeys.append(":");
                        encryptedKeys.append(key);
                        String encryptedValue = NetworkGatewaySigner.encryptParam(entry.getValue());
                        params.addHeader(key, encryptedValue);
                    }
                }
                params.addReqHeader("x-sq-req-encrypt-param", encryptedKeys.toString());
            }

            @Override
            public void onComplete(RequestParams params) {
                super.onComplete(params);

                // Runs after the encrypted flag headers exist, because the signed string reads
                // them back from the request headers.
                String signature = computeSignature(params);
                params.addReqHeader("x-sq-signature", signature);
            }

            @Override
            public void onError(String s, Throwable throwable, int i) {
                if (throwable != null) {
                    LogHub.exception(s, throwable);
                } else {
                    LogHub.event(s, i);
                }
            }

            @Override
            public void onHeaders(HashMap<String, String> paramsMap) {
                LogHub.map(paramsMap);
            }

            @Override
            public List<Interceptor> getInterceptors() {
                List<Interceptor> interceptors = super.getInterceptors();
                // The rewrite is appended to whatever list the base listener returns.
                if (AppConfig.DEBUG && !NetworkGatewaySigner.secureMode) {
                    interceptors.add(NetworkGatewaySigner.httpsDowngradeInterceptor);
                }
                return interceptors;
            }

            public String getNonce() {
                return NetworkGatewaySigner.generateNonce();
            }
        });
    }

    /**
     * 生成 nonce：对标识、进程名、线程 id 和时间戳拼接后的串做摘要，
     * 最多保留前 20 位。
     */
    private static String generateNonce() {
        // The thread id and the millisecond time make nonces from different threads or
        // milliseconds differ. A digest longer than 20 characters keeps its first 20; a shorter or
        // null digest passes through unchanged.
        String seed = CommonParams.getUniqueId()
                + ProcessUtils.getProcessName()
                + Thread.currentThread().getId()
                + System.currentTimeMillis();
        String digest = Md5Utils.md5(seed);
        if (digest != null && digest.length() > 20) {
            digest = digest.substring(0, 20);
        }
        return digest;
    }

    /**
     * Null or empty input returns an empty string without touching the SDK. Any exception,
     * including one from a null component, is printed and also yields an empty string.
     */
    public static String encryptParam(String rawValue) {
        if (TextUtils.isEmpty(rawValue)) {
            return "";
        }

        String encrypted = "";
        try {
            if (staticEncryptComp == null) {
                staticEncryptComp = SecurityGuardManager.getInstance(
                        AppContextHolder.getApplication()).getStaticDataEncryptComp();
            }
            encrypted = staticEncryptComp.staticSafeEncrypt(3, "YOUR_APP_KEY", rawValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Unlike encryptParam, there is no empty-input shortcut: the value goes straight to the SDK,
     * and any failure yields an empty string.
     */
    public static String decryptParam(String encryptedValue) {
        String decrypted = "";
        try {
            if (staticEncryptComp == null) {
                staticEncryptComp = SecurityGuardManager.getInstance(
                        AppContextHolder.getApplication()).getStaticDataEncryptComp();
            }
            decrypted = staticEncryptComp.staticSafeDecrypt(3, "YOUR_APP_KEY", encryptedValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    /**
     * 计算请求签名
     *
     * 排序并编码请求参数后拼接签名串，再使用安全组件签名。
     *
     * @param params 请求参数对象
     * @return 签名值
     */
    private static String computeSignature(RequestParams params) {
        // getParams must not return null, because sortParams calls isEmpty on it. A header missing
        // from the map comes back as null, and concatenation then puts the text "null" into the
        // signed string.
        Map<String, String> queryParams = params.getParams();
        Map<String, String> reqHeaders = params.getReqHeaders();

        String publicParam = "";
        String encryptParam = "";
        String requestEncryptParam = "";
        String traceId = "";
        if (reqHeaders != null && !reqHeaders.isEmpty()) {
            publicParam = reqHeaders.get("x-sq-public");
            encryptParam = reqHeaders.get("x-sq-cen");
            requestEncryptParam = reqHeaders.get("x-sq-res-encrypt");
            traceId = reqHeaders.get("EagleEye-TraceID");
        }

        TreeMap<String, String> sorted = sortParams(queryParams);
        String paramStr = joinParams(sorted);
        // The order is fixed: sorted params, then the public, cen, res-encrypt and trace id
        // values, with no separators. Example: params b=2 and a=1 give "a=1&b=2" followed directly
        // by those four header values.
        String signStr = paramStr + publicParam
                + encryptParam + requestEncryptParam
                + traceId;
        String signature = signString(signStr);
        Log.e("network_gateway", "signStr： " + signStr);
        Log.e("network_gateway", "signValue： " + signature);

        sorted.firstEntry();
        return signature;
    }

    /**
     * Puts the input under the key INPUT and asks the signature component to sign it with request
     * type 1. Any failure returns an empty string.
     */
    public static String signString(String input) {
        String signature = "";
        try {
            if (signatureComp == null) {
                signatureComp = SecurityGuardManager.getInstance(
                        new ContextWrapper(AppContextHolder.getApplication())).getSecureSignatureComp();
            }
            HashMap<String, String> signParams = new HashMap<>();
            signParams.put("INPUT", input);
            SecurityGuardParamContext context = new SecurityGuardParamContext();
            context.appKey = "YOUR_APP_KEY";
            context.paramMap = signParams;
            context.requestType = 1;
            signature = signatureComp.signRequest(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * An empty map returns an empty copy. Otherwise each key and value is encoded first, so the
     * TreeMap orders entries by the encoded key's natural String order.
     */
    private static TreeMap<String, String> sortParams(Map<String, String> params) {
        if (params.isEmpty()) {
            return new TreeMap<>(params);
        }

        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sorted.put(encode(entry.getKey()), encode(entry.getValue()));
        }
        return sorted;
    }

    private static String joinParams(TreeMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // A null or empty value becomes empty, so a parameter k with no value appears as "k=".
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            builder.append(key).append("=").append(value).append("&");
        }
        // Removes the trailing ampersand; an empty map yields an empty string.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Turns URLEncoder's form encoding into RFC 3986 style: space becomes %20 instead of +, *
     * becomes %2A and ~ stays literal. Example: "a b*~" becomes "a+b*%7E", then "a%20b%2A~". Null
     * or empty input is returned unchanged.
     */
    private static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        AppLog.e("network_gateway", "before encode： " + value);

        try {
            String encoded = URLEncoder.encode(value, "UTF-8");
            if (encoded.contains("+")) {
                encoded = encoded.replace("+", "%20");
            }
            if (encoded.contains("*")) {
                encoded = encoded.replace("*", "%2A");
            }
            if (encoded.contains("%7E")) {
                encoded = encoded.replace("%7E", "~");
            }

            AppLog.e("network_gateway", "after encode： " + encoded);
            return TextUtils.isEmpty(encoded) ? value : encoded;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Added to the chain only by getInterceptors, under the debug and non-secure condition.
     */
    private static final Interceptor httpsDowngradeInterceptor =
            chain -> rewriteHttps(chain);

    /**
     * Replaces the scheme of https URLs with http and proceeds; any other request is passed on
     * unchanged.
     */
    private static Response rewriteHttps(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (request == null) {
            return chain.proceed(chain.request());
        }

        HttpUrl httpUrl = request.url();
        if (httpUrl != null && httpUrl.isHttps()) {
            String httpScheme = httpUrl.scheme().replace("https", "http");
            httpUrl = httpUrl.newBuilder().scheme(httpScheme).build();
            request = request.newBuilder().url(httpUrl).build();
        }
        return chain.proceed(request);
    }
}
