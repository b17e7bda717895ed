package com.norveza.operate.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.norveza.launch.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.NorvezaServer;

/**
 * A redeem code on the clipboard shows its dialog on the home screen, in its turn after the
 * update, once the server's config turns redeem codes on.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardCommandJobTest {

    private static final String CONFIG = "norveza.server.config";
    private long served;

    @After
    public void tearDown() throws Exception {
        System.clearProperty(CONFIG);
        NorvezaServer.startShared().getData().getConfig().addProperty("timestamp", served);
    }

    @Test
    public void redeemCodeOnTheClipboardShowsItsDialog() throws Exception {
        String asset = new String(Files.readAllBytes(new File("src/main/assets/config/AppConfig.json").toPath()),
                StandardCharsets.UTF_8);
        File config = File.createTempFile("config", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), asset.replace("\"configInfo\": {\"ucCore\": \"false\"}",
                "\"configInfo\": {\"ucCore\": \"false\", \"checkRedeemCode\": \"true\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(CONFIG, config.getPath());
        JsonObject serverConfig = NorvezaServer.startShared().getData().getConfig();
        served = serverConfig.get("timestamp").getAsLong();
        serverConfig.addProperty("timestamp", served + 1);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "123456789012"));

        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;click:以后再说");
        launcher.step("background:1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.norveza.bookshelf.poplayer.NoticeDialog && dialog.isShowing());
    }
}
