package com.norveza.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.preference.SwitchPreference;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.NorvezaServer;

/**
 * A signed-in user's profile from the personal tab: the nickname and gender changed and shown again;
 * the reading preference chosen, saved to the server and shown again; the personalised content
 * recommendation switched off from the privacy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private final Launcher app = new Launcher();

    @Test
    public void nicknameAndGenderAreChangedAndShownAgain() throws Exception {
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;signin:13800000001");
        app.step("click:我的");
        String screen = app.step("click:读者一号");
        assertTrue(screen, screen.startsWith("[com.norveza.user.settings.UserInfoActivity]") && screen.contains("未知"));
        app.step("click:读者一号");
        ((EditText) ActivityStack.getTopActivity().findViewById(R.id.et_nickname)).setText(" 夜航人 ");
        // the server takes the new name, the editor hands it back to the profile page
        app.step("click:保存");
        screen = app.step("until:基本信息\n夜航人");
        assertTrue(screen, screen.startsWith("[com.norveza.user.settings.UserInfoActivity]"));
        app.step("click:未知");
        app.step("click:女生");
        screen = app.step("until:夜航人\n女生");
        assertTrue(screen, !screen.contains("[dialog]"));
        // shown again: the personal tab's header, then the profile page opened anew
        screen = app.step("back");
        assertTrue(screen, screen.startsWith("[com.norveza.home.MainActivity]") && screen.contains("夜航人"));
        screen = app.step("click:夜航人");
        assertTrue(screen, screen.contains("夜航人\n女生\n10001"));

        // the reading preference from the personal tab: saved to the server, then shown again
        app.step("back");
        app.step("click:我的阅读喜好");
        app.step("click:经典");
        app.step("click:选好了");
        screen = app.step("until:我的阅读喜好");
        assertTrue(screen, screen.startsWith("[com.norveza.home.MainActivity]"));
        assertEquals(3, NorvezaServer.startShared().getData().store("profiles").getAsJsonObject("10001").get("love").getAsInt());
        screen = app.step("url:" + SchemeConfig.pageUrlPrefix + "readpreference");
        assertTrue(screen, screen.startsWith("[com.norveza.user.preference.ReadingPreferenceActivity]"));
        assertTrue(ActivityStack.getTopActivity().findViewById(R.id.view_classic).isSelected());

        // the privacy settings' personalised content recommendation, switched off on the server
        app.step("back");
        app.step("click:设置");
        app.step("click:隐私设置");
        screen = app.step("click:隐私政策");
        assertTrue(screen, screen.startsWith("[com.norveza.preference.PersonalizedRecomActivity]") && screen.contains("更多隐私设置"));
        app.step("click:个性化内容推荐");
        screen = app.step("click:关闭");
        assertFalse(screen, screen.contains("[dialog]"));
        SwitchPreference content = (SwitchPreference) ((ListView) ActivityStack.getTopActivity()
                .findViewById(R.id.preference_listview)).getItemAtPosition(0);
        assertFalse(content.isChecked());
        assertFalse(NorvezaServer.startShared().getData().store("recommendation").get("10001").getAsBoolean());
    }
}
