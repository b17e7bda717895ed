package com.uc.tinker.upgrade;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tinker.entry.ApplicationLike;
import com.uc.platform.base.MobilePlatform;
import com.uc.platform.base.service.stat.IStatService;
import com.uc.platform.base.service.stat.StatMapBuilder;
import com.uc.upgrade.entry.UpgradeClient;
import com.uc.upgrade.pb.UpgradeProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A patch whose MD5 is not the one the upgrade server announced is not installed. (No patch on the
 * server is NothingNewJobTest's; a patch installed from a later start, HotfixJobTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class TinkerManagerTest {
    private final byte[] mPatch = "patch classes.dex".getBytes();
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    private volatile byte[] mAnswer;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/upgrade", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] framed = new byte[mAnswer.length + 16];
            framed[0] = 0x60;
            System.arraycopy(mAnswer, 0, framed, 16, mAnswer.length);
            exchange.sendResponseHeaders(200, framed.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(framed);
            }
        });
        mServer.createContext("/patch.apk", exchange -> {
            exchange.sendResponseHeaders(200, mPatch.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mPatch);
            }
        });
        mServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        MobilePlatform.init(new MobilePlatform.Builder(app).statService(new IStatService() {
            @Override
            public void statEvent(String testId, String eventId, String pageName, String eventTag,
                                  boolean isCustomEvent, StatMapBuilder statMap) {
                Map<String, String> map = statMap.build();
                if ("sdk_tinker_upgrade".equals(eventId)) {
                    mEvents.add(map.get("ev_id"));
                }
            }
        }).build());
        UpgradeClient.init(app);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void waitFor(String event) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!mEvents.contains(event)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no event " + event + " in " + mEvents);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void patchWhoseMd5DoesNotMatchIsNotInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationLike like = new ApplicationLike(app, 15, false, 0, 0, new Intent()) { };
        // init() is once per process: another test of this JVM may have run the app's start already
        Field initialized = TinkerManager.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        TinkerManager.init(like, new TinkerUpgradeConfig.Builder().setAppVer("1.0.0").setChildVer("100")
                .setProductId("norveza").setPfid("p").setLanguage("zh-CN").setEnableEncrypt(false)
                .setUpgradeServerUrl(base() + "/upgrade")
                .setGetLazyConfigValue(new TinkerUpgradeConfig.IGetLazyConfigValue() {
                    @Override public String getUtdid() { return "u"; }
                    @Override public String getBid() { return "b"; }
                    @Override public Map<String, String> getCustomKeyValues() { return null; }
                }).build());

        // a patch whose MD5 does not match what the server announced is not installed
        mAnswer = patchAnswer("0123456789abcdef0123456789abcdef");
        TinkerManager.getInstance().upgrade();
        waitFor("302");
        assertNull(TinkerManager.getInstance().getUpgraded());
    }

    private byte[] patchAnswer(String md5) {
        return UpgradeProtocol.UpgRet.newBuilder().setUpdRst(4)
                .addCompRet(UpgradeProtocol.ComponentRet.newBuilder().setName("deployment").setVerName("1")
                        .setSecUrl(base() + "/patch.apk").setSize(mPatch.length).setMd5(md5).build())
                .build().toByteArray();
    }
}
