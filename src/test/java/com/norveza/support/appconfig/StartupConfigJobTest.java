package com.norveza.support.appconfig;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.norveza.launch.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.NorvezaServer;

/** The start fetches the server's newer app config; features then read its values. */
@RunWith(RobolectricTestRunner.class)
public class StartupConfigJobTest {

    private static final String CONFIG = "norveza.server.config";
    private static long served;

    /**
     * The server serves the bundled config with these configInfo entries added, under a newer
     * timestamp than the app holds; returns that timestamp. restoreServedConfig undoes it.
     */
    public static long serveConfigInfo(String entries) throws Exception {
        String asset = new String(Files.readAllBytes(new File("src/main/assets/config/AppConfig.json").toPath()),
                StandardCharsets.UTF_8);
        File config = File.createTempFile("config", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), asset.replace("\"configInfo\": {\"ucCore\": \"false\"}",
                "\"configInfo\": {\"ucCore\": \"false\", " + entries + "}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(CONFIG, config.getPath());
        JsonObject serverConfig = NorvezaServer.startShared().getData().getConfig();
        served = serverConfig.get("timestamp").getAsLong();
        long newer = Math.max(served, AppConfigManager.getTimestamp()) + 1;
        serverConfig.addProperty("timestamp", newer);
        return newer;
    }

    public static void restoreServedConfig() throws Exception {
        System.clearProperty(CONFIG);
        NorvezaServer.startShared().getData().getConfig().addProperty("timestamp", served);
    }

    @After
    public void tearDown() throws Exception {
        restoreServedConfig();
    }

    @Test
    public void startLoadsTheServersNewerConfigAndFeaturesReadIt() throws Exception {
        long newer = serveConfigInfo("\"shelfRefreshTimeGap\": \"1800\"");

        new Launcher().run(null, "click:同意;allow;allow");

        assertEquals(newer, AppConfigManager.getTimestamp());
        assertEquals(1800, AppConfig.getInt("shelfRefreshTimeGap", 0));
    }
}
