package com.norveza.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norveza.launch.Launcher;
import com.norveza.service.update.UpdateChecker;
import com.norveza.support.global.app.AppConfig;
import com.uc.tinker.upgrade.TinkerManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A later start with nothing new on the server: its update info names this version, so no update
 * dialog shows; the hotfix check a few seconds on is answered with no patch (event 202) and
 * nothing is downloaded or installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HotfixJobTest.ReturningUserHost.class)
public class NothingNewJobTest {

    private static boolean noPatchReported() {
        return upgradeLogs().contains("evId=202");
    }

    private static String upgradeLogs() {
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.contains("inker") || item.tag.contains("pgrade")) {
                logs.append(item.tag).append(": ").append(item.msg).append('\n');
            }
        }
        return logs.toString();
    }

    @Test
    public void noUpdateDialogAndNoPatch() throws Exception {
        Path resources = HotfixJobTest.ReturningUserHost.data.resolve("resources.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(resources), StandardCharsets.UTF_8));
        JSONObject update = data.getJSONObject("NorvezaAndroidUpdateinfo");
        String version = AppConfig.getChannel();
        update.put("ver", version).put("popVer", version);
        Files.write(resources, data.toString().getBytes(StandardCharsets.UTF_8));

        Launcher launcher = new Launcher();
        String screen = launcher.run(null, "");
        UpdateChecker checker = UpdateChecker.getInstance();
        HotfixJobTest.afterTheCheck(() -> noPatchReported() && checker.getTargetVersion(false) > 0);
        assertEquals(Integer.parseInt(version), checker.getTargetVersion(false));
        assertTrue(upgradeLogs(), noPatchReported());
        screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        assertFalse(screen, screen.contains("发现新版本"));
        assertNull(TinkerManager.getInstance().getUpgraded());
    }
}
