package com.norveza.reach;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveza.launch.Launcher;
import com.taobao.accs.base.TaoBaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** A reach rule that arrives over the ACCS data channel shows its notification bar on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ReachPopupJobTest {

    /** Hands the reach service a rule for a notification bar that stays 5 s, as the ACCS data channel does. */
    private static void deliver(int startId) {
        Intent data = new Intent(TaoBaseService.ACTION_DATA)
                .putExtra(TaoBaseService.EXTRA_SERVICE_ID, "reach")
                .putExtra(TaoBaseService.EXTRA_DATA, ("{\"actionRuleType\":\"once\",\"actionType\":\"notificationBar\","
                        + "\"actionRuleInfo\":{\"resourcePosition\":[\"bookstore\"]},"
                        + "\"actionInfo\":{\"title\":\"限时免费\",\"text\":\"今晚看完整本\",\"stayTime\":5,"
                        + "\"positiveBtnText\":\"去看看\"}}").getBytes(StandardCharsets.UTF_8));
        Robolectric.buildService(com.norveza.controller.lite.AccsReceiveService.class, data)
                .create().startCommand(0, startId);
    }

    /** From the start, the rule arrives on the home screen and its bar shows. */
    private static PopupWindow startAndShowBar(Launcher launcher) {
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        deliver(1);
        launcher.step("wait:1");
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar != null && bar.isShowing());
        return bar;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void reachRuleFromAccsShowsItsNotificationBar() {
        Launcher launcher = new Launcher();
        PopupWindow bar = startAndShowBar(launcher);
        StringBuilder shown = new StringBuilder();
        texts(bar.getContentView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("限时免费") && shown.toString().contains("今晚看完整本"));
        launcher.step("wait:5");
        assertTrue(!bar.isShowing());
    }

    @Test
    public void barShownAgainAfterItsCloseStaysItsFullTime() {
        Launcher launcher = new Launcher();
        PopupWindow bar = startAndShowBar(launcher);
        bar.getContentView().findViewById(com.norveza.controller.main.R.id.operate_close_btn).performClick();
        assertTrue(!bar.isShowing());

        // shown again 1 s after the first: the first showing's 5 s must not close this one
        deliver(2);
        launcher.step("wait:4");
        bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar != null && bar.isShowing());
        launcher.step("wait:2");
        assertTrue(!bar.isShowing());
    }
}
