package com.norveza.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.home.MainActivity;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in from the personal tab with a phone number and its SMS code, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginJobTest {

    @Test
    public void aRefusedCodeIsShownThenTheRightOneShowsTheUserOnThePersonalTab() {
        Launcher launcher = codePage();
        EditText code = codeInput();
        code.setText("12ab");
        String screen = until(launcher, "验证码错误");
        assertTrue(screen, screen.contains("VerifyCodeInputActivity"));
        assertEquals("验证码错误", toast());

        code.setText("1234");
        screen = until(launcher, "读者0009");
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        assertTrue(screen, screen.contains("读者0009"));
    }

    /** From the start to the code page: the personal tab, its sign-in entry, a phone number. */
    private static Launcher codePage() {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow");
        // the personal tab, as the app opens it (MainActivity.startWithTab)
        MainActivity.startWithTab(ActivityStack.getTopActivity(), "tag_personal");
        launcher.step("wait:1");
        launcher.step("click:点击登录");
        View page = ActivityStack.getTopActivity().getWindow().getDecorView();
        ((EditText) page.findViewById(R.id.et_phone)).setText("13800000009");
        ((CheckBox) page.findViewById(R.id.cb_privacy)).setChecked(true);
        String screen = launcher.step("click:获取验证码");
        assertTrue(screen, screen.contains("VerifyCodeInputActivity"));
        return launcher;
    }

    /** Steps the app until the screen shows the text (the sign-in answers on a worker thread). */
    private static String until(Launcher launcher, String text) {
        String screen = launcher.step("wait:1");
        for (int i = 0; i < 50 && !(screen + toast()).contains(text); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            screen = launcher.step("wait:1");
        }
        return screen;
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
