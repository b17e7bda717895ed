package com.norveza.support.appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.gaea.core.ServiceRegistryImpl;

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

    @Test
    public void configResolvesToServerAndLoadsItsNewerConfigOnce() throws Exception {
        NorvezaServer server = NorvezaServer.startShared();
        AppConfigContext.setContext(RuntimeEnvironment.getApplication());
        // as the Application shell does (GaeaContext.attach); no account service: no user signed in
        ServiceManager.initialize(RuntimeEnvironment.getApplication(), new ServiceRegistryImpl());
        assertEquals(server.getUrl() + "/api/x", AppConfigManager.getServerUrls("aggregate", "/api/x")[2]);
        assertEquals(server.getUrl() + "/files/web/privacyProtocol.html", AppConfigManager.getWebUrl("privacyProtocol"));

        List<ConfigResponse> responses = new ArrayList<>();
        AppConfigLoader.loadConfig("", responses::add);
        long serverTimestamp = server.getData().getConfig().get("timestamp").getAsLong();
        assertEquals(serverTimestamp, AppConfigManager.getTimestamp());
        assertNotNull(responses.get(0).norvezaAndroidConfig);
        assertEquals(server.getUrl() + "/api/x", AppConfigManager.getServerUrls("norveza", "/api/x")[0]);

        AppConfigLoader.loadConfig("", responses::add);
        assertNull(responses.get(1).norvezaAndroidConfig);
        assertEquals(serverTimestamp, AppConfigManager.getTimestamp());
    }
}
