package com.norveza.support.appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.gaea.core.ServiceRegistryImpl;
import com.norveza.common.CommonParams;
import com.norveza.common.NetworkGatewaySigner;
import com.norveza.controller.network.NetFacade;
import com.norveza.support.global.app.AppContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.NorvezaServer;

/** The app's config points at the app's server, and takes the server's newer config once. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigLoaderTest {

    @After
    public void tearDown() {
        NetFacade.clearState();
    }

    @Test
    public void configResolvesToServerAndLoadsItsNewerConfigOnce() throws Exception {
        NorvezaServer server = NorvezaServer.startShared();
        // the Application's start, as far as the network goes: requests go out signed, their
        // params encrypted by the gateway signer; no account service, so no user signed in
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        com.bravadex.android.utils.AppContextHolder.setAppContext(app);
        ServiceManager.initialize(app, new ServiceRegistryImpl());
        AppConfigContext.setContext(app);
        NetworkGatewaySigner.init(app, true, false, "");
        CommonParams.initParams();

        assertEquals(server.getUrl() + "/api/x", AppConfigManager.getServerUrls("aggregate", "/api/x")[2]);
        assertEquals(server.getUrl() + "/files/web/privacyProtocol.html", AppConfigManager.getWebUrl("privacyProtocol"));

        List<ConfigResponse> responses = new ArrayList<>();
        long before = AppConfigManager.getTimestamp(); // an earlier start in this JVM may have loaded it
        AppConfigLoader.loadConfig("", responses::add);
        long serverTimestamp = server.getData().getConfig().get("timestamp").getAsLong();
        assertEquals(serverTimestamp, AppConfigManager.getTimestamp());
        assertEquals(before != serverTimestamp, responses.get(0).norvezaAndroidConfig != null);
        assertEquals(server.getUrl() + "/api/x", AppConfigManager.getServerUrls("norveza", "/api/x")[0]);

        AppConfigLoader.loadConfig("", responses::add);
        assertNull(responses.get(1).norvezaAndroidConfig);
        assertEquals(serverTimestamp, AppConfigManager.getTimestamp());
    }
}
