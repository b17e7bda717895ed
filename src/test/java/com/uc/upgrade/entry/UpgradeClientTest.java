package com.uc.upgrade.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.sun.net.httpserver.HttpServer;
import com.uc.upgrade.pb.UpgradeProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UpgradeClientTest {
    private HttpServer mServer;
    private final AtomicReference<UpgradeProtocol.UpgParam> mRequest = new AtomicReference<>();
    private volatile byte[] mAnswer;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/upgrade", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            byte[] sent = body.toByteArray();
            try {
                mRequest.set(UpgradeProtocol.UpgParam.parseFrom(java.util.Arrays.copyOfRange(sent, 16, sent.length)));
            } catch (Exception e) {
                mRequest.set(null);
            }
            byte[] answer = mAnswer;
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
        UpgradeClient.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private static byte[] frame(byte[] payload) {
        byte[] framed = new byte[payload.length + 16];
        framed[0] = 0x60;
        System.arraycopy(payload, 0, framed, 16, payload.length);
        return framed;
    }

    private UpgradeParam param(int type) {
        UpgradeParam.Builder builder = new UpgradeParam.Builder()
                .setServerUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/upgrade")
                .setAppVersion("1.0.0").setChildVersion("100").setProductId("norveza").setLanguage("zh-CN")
                .setBid("b").setPfid("p").setUtdid("u").setTargetProductId("norveza").setUpgradeType(type);
        if (type == 3) {
            builder.setComponentRequest(new ComponentParam.Builder().setName("deployment").setVersion("0.0.0.0").build());
        }
        return builder.build();
    }

    private static class Result implements IUpgradeCallback {
        final CountDownLatch done = new CountDownLatch(1);
        IUpgradeResponse app;
        Map<String, IUpgradeResponse> components;
        int errorCode;

        @Override
        public void onUpgradeAppSuccess(UpgradeParam param, IUpgradeResponse response) {
            app = response;
            done.countDown();
        }

        @Override
        public void onUpgradeComponentsSuccess(UpgradeParam param, Map<String, IUpgradeResponse> responses) {
            components = responses;
            done.countDown();
        }

        @Override
        public void onUpgradeFail(UpgradeParam param, int errorCode, String message) {
            this.errorCode = errorCode;
            done.countDown();
        }
    }

    @Test
    public void appUpgradeAnswerIsParsedIntoTheResponse() throws Exception {
        mAnswer = frame(UpgradeProtocol.UpgRet.newBuilder().setUpdRst(1).setPublishType(2).setVersion("1.1.0")
                .setUrl4("http://127.0.0.1/app.apk").setFullApkSize(4096).setMd5("abc")
                .setPopup(UpgradeProtocol.Popup.newBuilder().setBody("new things").build())
                .addKeyVal(UpgradeProtocol.KeyValue.newBuilder().setKey("net_type").setValue("2").build())
                .build().toByteArray());
        UpgradeClient client = new UpgradeClient();
        client.setEnableEncrypt(false);
        Result result = new Result();
        client.setUpgradeCallback(result);
        client.upgrade(param(1));
        assertTrue(result.done.await(10, TimeUnit.SECONDS));

        assertNotNull(result.app);
        assertTrue(result.app.hasNewVersion());
        assertEquals("1.1.0", result.app.getVersion());
        assertEquals("http://127.0.0.1/app.apk", result.app.getDownloadUrl());
        assertEquals(4096, result.app.getSize());
        assertEquals("new things", result.app.getUpgradeNotice());
        assertEquals("2", result.app.getCustomValueByKey("net_type"));
        UpgradeProtocol.UpgParam sent = mRequest.get();
        assertEquals("1.0.0", sent.getPackInfo().getVer());
        assertEquals("norveza", sent.getPackInfo().getPrd());
        assertEquals(1, sent.getUdpType());
        // Android 15 (release "15", API 35): a two-digit release is not below 4
        String apiLevel = null;
        for (UpgradeProtocol.KeyValue keyValue : sent.getKeyValList()) {
            if ("api_level".equals(keyValue.getKey())) {
                apiLevel = keyValue.getValue();
            }
        }
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), apiLevel);
    }

    @Test
    public void componentAnswerWithoutNewVersionAndBadBodies() throws Exception {
        mAnswer = frame(UpgradeProtocol.UpgRet.newBuilder().setUpdRst(0)
                .addKeyVal(UpgradeProtocol.KeyValue.newBuilder().setKey("cutpeak").setValue("true").build())
                .build().toByteArray());
        UpgradeClient client = new UpgradeClient();
        client.setEnableEncrypt(false);
        Result result = new Result();
        client.setUpgradeCallback(result);
        client.upgrade(param(3));
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        IUpgradeResponse deployment = result.components.get("deployment");
        assertFalse(deployment.hasNewVersion());
        assertTrue(deployment.isCutPeak());
        assertEquals("deployment", mRequest.get().getComponentsList().get(0).getName());

        mAnswer = frame(new byte[]{(byte) 0xff, 0x01});
        Result broken = new Result();
        client.setUpgradeCallback(broken);
        client.upgrade(param(1));
        assertTrue(broken.done.await(10, TimeUnit.SECONDS));
        assertEquals(203, broken.errorCode);
    }
}
