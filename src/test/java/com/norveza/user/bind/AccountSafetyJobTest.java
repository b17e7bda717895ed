package com.norveza.user.bind;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.user.login.PhoneLoginJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account safety from the settings: the bound phone is checked by its code, then a new one is bound. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafetyJobTest {

    private final Launcher app = new Launcher();

    @Test
    public void theBoundPhoneIsChangedToANewOne() throws Exception {
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;signin:13800000001");
        app.step("click:我的");
        app.step("click:设置");
        String screen = app.step("click:账号与安全");
        assertTrue(screen, screen.contains("13800000001\n立即绑定\n10001"));
        // the code goes to the bound phone and is checked before the new number is taken
        app.step("click:13800000001");
        app.step("click:获取验证码");
        screen = app.step("until:秒后重新获取");
        assertTrue(screen, screen.startsWith("[com.norveza.user.bind.ChangePhoneActivity]"));
        ((EditText) ActivityStack.getTopActivity().findViewById(R.id.et_vcode)).setText("1234");
        app.step("click:验证");
        app.step("until:PhoneBindActivity");
        ((EditText) ActivityStack.getTopActivity().findViewById(R.id.et_phone)).setText("13900000002");
        app.step("click:获取验证码");
        app.step("until:VerifyCodeInputActivity");
        PhoneLoginJobTest.codeInput().setText("5678");
        screen = app.step("until:AccountSafetyActivity");
        assertTrue(screen, screen.contains("13900000002"));
        // shown again from the user kept by the app
        screen = app.step("back");
        // the settings row takes one click a second: clicked until the page opens
        for (long end = System.currentTimeMillis() + 30_000; !screen.contains("AccountSafetyActivity")
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
            screen = app.step("click:账号与安全");
        }
        assertTrue(screen, screen.contains("AccountSafetyActivity") && screen.contains("13900000002"));
    }
}
