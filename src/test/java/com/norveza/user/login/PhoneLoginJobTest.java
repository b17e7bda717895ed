package com.norveza.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.user.LoginManager;
import com.norveza.user.widget.VerifyCodeInputView;
import com.umeng.umverify.UMVerifyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sign-in from the personal tab, on the server stand-in: with a phone number and its SMS code (no
 * carrier vouches for the device, so the one-key sign-in falls back to it), WeChat without its app,
 * signing out, then the one-key sign-in once a carrier vouches for a number.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginJobTest {

    @Test
    public void aRefusedCodeIsShownThenTheRightOneShowsTheUserThenSignOutAndSignInByOneKey() {
        Launcher launcher = codePage();
        // a minute on, the code page sends the code again, and counts down anew
        launcher.step("wait:60");
        String screen = launcher.step("click:重新获取验证码");
        assertTrue(screen, screen.contains("秒后重新获取") && !screen.contains("重新获取验证码"));
        EditText code = codeInput();
        code.setText("12ab");
        screen = until(launcher, "验证码错误");
        assertTrue(screen, screen.contains("VerifyCodeInputActivity"));
        assertEquals("验证码错误", toast());

        code.setText("1234");
        screen = until(launcher, "读者0009");
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        assertTrue(screen, screen.contains("读者0009"));

        // sign out from the settings, after its confirmation
        launcher.step("click:设置");
        launcher.step("click:退出登录");
        // a finger on the confirmation's button (its title reads the same word, which click: finds first)
        Launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn));
        screen = until(launcher, "点击登录");
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]") && !screen.contains("读者0009"));
        assertFalse(LoginManager.isLogin());

        // one-key: the carrier vouches for the device's number, no page asks for a code
        UMVerifyHelper.setCarrierNumber("13800000011");
        launcher.step("wait:1");
        launcher.step("click:点击登录");
        screen = until(launcher, "登录成功");
        assertEquals("登录成功", toast());
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        assertTrue(LoginManager.isLogin());
        // the personal tab shows the user once it is back on the screen (the settings row takes one
        // click a second)
        screen = launcher.step("click:设置");
        for (int i = 0; i < 30 && !screen.contains("SettingsActivity"); i++) {
            sleep();
            screen = launcher.step("click:设置");
        }
        assertTrue(screen, screen.contains("退出登录"));
        launcher.step("back");
        screen = until(launcher, "读者0011");
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]") && screen.contains("读者0011"));
    }

    @Test
    public void aFullCodeIsSentOnceThoughAnotherDigitIsTyped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyCodeInputView input = new VerifyCodeInputView(activity);
        activity.setContentView(input);
        List<String> sent = new ArrayList<>();
        input.setOnCompleteListener(sent::add);
        EditText code = find(input, EditText.class);
        code.setText("1234");
        // a fifth digit while the code is being checked
        code.setText("5");
        assertEquals(Collections.singletonList("1234"), sent);
    }

    /** From the start to the code page: the personal tab, its sign-in entry, a phone number. */
    private static Launcher codePage() {
        Launcher launcher = new Launcher();
        // the start's update dialog comes first (under load, late): it is put away before the steps
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        launcher.step("click:我的");
        launcher.step("click:点击登录");
        View page = ActivityStack.getTopActivity().getWindow().getDecorView();
        ((EditText) page.findViewById(R.id.et_phone)).setText("13800000009");
        ((CheckBox) page.findViewById(R.id.cb_privacy)).setChecked(true);
        // WeChat sign-in: the host has no WeChat app
        launcher.step("click:微信登录");
        String screen = until(launcher, "请先安装微信");
        assertTrue(screen, screen.contains("[com.norveza.user.login.PhoneLoginActivity]"));
        assertEquals("请先安装微信", toast());
        // the code is sent, and the code page asks for it
        screen = launcher.step("click:获取验证码");
        assertEquals("已发送验证码", toast());
        assertTrue(screen, screen.contains("VerifyCodeInputActivity"));
        return launcher;
    }

    /** Steps the app until the screen shows the text (the sign-in answers on a worker thread). */
    private static String until(Launcher launcher, String text) {
        String screen = launcher.step("wait:1");
        for (int i = 0; i < 50 && !(screen + toast()).contains(text); i++) {
            sleep();
            screen = launcher.step("wait:1");
        }
        return screen;
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The code page's input: VerifyCodeInputView's hidden EditText, which takes what is typed. */
    public static EditText codeInput() {
        return find(ActivityStack.getTopActivity().findViewById(R.id.view_code), EditText.class);
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
