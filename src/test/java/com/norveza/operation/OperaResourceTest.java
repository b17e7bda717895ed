package com.norveza.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norveza.common.CommonParams;
import com.norveza.common.NetworkGatewaySigner;
import com.norveza.controller.network.NetFacade;
import com.norveza.operation.beans.DialogFatigue;
import com.norveza.operation.beans.UpdateInfo;
import com.norveza.operation.core.Request;
import com.norveza.operation.core.Result;
import com.norveza.support.appconfig.AppConfigContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import server.NorvezaServer;

/**
 * Operation resources come from the app's server through the Opera engine (NorvezaFetcher, the
 * response pretreatment, the parsers of Presets and the disk cache), joined as OperationInit.init
 * joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class OperaResourceTest {

    private NorvezaServer server;

    @Before
    public void setUp() throws Exception {
        server = NorvezaServer.startShared();
        Application app = RuntimeEnvironment.getApplication();
        AppConfigContext.setContext(app);
        NetworkGatewaySigner.init(app, true, false, "");
        CommonParams.initParams();
        Opera.INSTANCE.setDiskCache(new NorvezaDiskCache());
        Opera.INSTANCE.setFetcher(new NorvezaFetcher());
        Opera.INSTANCE.addResponseParser(PresetsKt.getACTION_UPGRADE(), PresetsKt.getPARSER_UPGRADE());
        Opera.INSTANCE.addResponseParser(PresetsKt.getACTION_DIALOG_CONFIG(), PresetsKt.getPARSER_DIALOG_CONFIG());
        Opera.INSTANCE.addResponseParser(PresetsKt.getACTION_USER_FREE_STATE(), PresetsKt.getPARSER_USER_FREE_STATE());
        Opera.INSTANCE.addResponseParser(PresetsKt.getACTION_CHAPTER_RECOMMEND(), PresetsKt.getPARSER_CHAPTER_RECOMMEND());
    }

    @After
    public void tearDown() {
        NetFacade.clearState();
    }

    @Test
    public void resourcesLoadOnceThenComeFromTheCache() throws Exception {
        List<Request<?>> requests = Arrays.asList(new RequestUpgrade(false),
                PresetsKt.getREQUEST_DIALOG_CONFIG(), PresetsKt.getREQUEST_USER_FREE_STATE());
        Result result = Opera.INSTANCE.multi(requests).sync();

        assertTrue(result.getSucceed());
        UpdateInfo update = result.get(PresetsKt.getACTION_UPGRADE());
        assertEquals(211201, update.getVer(false));
        assertEquals(server.getUrl() + "/files/apk/norveza-update.apk", update.getUrl(false));
        File apk = new File(server.getData().getDir(), "files/apk/norveza-update.apk");
        assertEquals(md5(Files.readAllBytes(apk.toPath())), update.getMd5(false));
        DialogFatigue fatigue = result.get(PresetsKt.getACTION_DIALOG_CONFIG());
        assertEquals(1, fatigue.getCloseBtnType());
        assertFalse(result.get(PresetsKt.getACTION_USER_FREE_STATE()));
        // the resource's timestamp is kept, so the next request asks only for what changed
        assertEquals(1765000001L, Opera.INSTANCE.getDiskCache().loadLong("NorvezaAndroidUpdateinfo_timestamp").longValue());

        // the server answers "noUpdate" for the held timestamp: the cached resource stands in
        Result again = Opera.INSTANCE.multi(Arrays.<Request<?>>asList(new RequestUpgrade(false))).sync();
        UpdateInfo cached = again.get(PresetsKt.getACTION_UPGRADE());
        assertNotNull(cached);
        assertEquals(update.getUrl(false), cached.getUrl(false));
    }

    @Test
    public void adInfoWithAnAdKeepsItsOwnTitle() throws Exception {
        JSONObject jo = new JSONObject("{\"list\":[{\"id\":\"7\",\"title\":\"书架福利\",\"position\":[\"1_4\"],"
                + "\"adList\":[{\"adId\":\"a1\",\"imgUrl\":\"http://127.0.0.1/a.png\",\"jumpUrl\":\"http://127.0.0.1/a\"}]}]}");
        List<com.norveza.operation.beans.GenerAndBannerInfo> infos = com.norveza.operation.beans.GenerAndBannerInfo.parse(jo);
        assertEquals("书架福利", infos.get(0).getTitle());
        assertEquals("http://127.0.0.1/a.png", infos.get(0).getImg_url());
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
