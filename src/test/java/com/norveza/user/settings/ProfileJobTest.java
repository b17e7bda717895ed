package com.norveza.user.settings;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norveza.controller.main.R;
import com.norveza.home.MainActivity;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user's profile from the personal tab: the nickname and gender changed and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private final Launcher app = new Launcher();

    @Test
    public void nicknameAndGenderAreChangedAndShownAgain() throws Exception {
        app.run(null, "click:同意;allow;until:以后再说;click:以后再说;signin:13800000001");
        MainActivity.startWithTab(ActivityStack.getTopActivity(), "tag_personal");
        app.step("wait:1");
        String screen = app.step("click:读者一号");
        assertTrue(screen, screen.startsWith("[com.norveza.user.settings.UserInfoActivity]") && screen.contains("未知"));
        app.step("click:读者一号");
        ((EditText) ActivityStack.getTopActivity().findViewById(R.id.et_nickname)).setText(" 夜航人 ");
        // the server takes the new name, the editor hands it back to the profile page
        app.step("click:保存");
        screen = app.step("until:夜航人");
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
    }
}
