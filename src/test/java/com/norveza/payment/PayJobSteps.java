package com.norveza.payment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.Toast;

import com.norveza.account2.AccountUtil;
import com.norveza.launch.Launcher;
import com.norveza.user.data.UserRepository;

import org.robolectric.shadows.ShadowToast;

import server.NorvezaServer;

/** Steps the pay job tests share on the started app: waiting for a screen, signing in, the last toast. */
public final class PayJobSteps {

    private final Launcher app;

    public PayJobSteps(Launcher app) {
        this.app = app;
    }

    /** Runs the step, then lets the clock move on until the screen shows text (requests answer on their own threads). */
    public String until(String step, String text) throws InterruptedException {
        String screen = app.step(step);
        for (int i = 0; i < 50 && !screen.contains(text); i++) {
            Thread.sleep(100);
            screen = app.step("wait:1");
        }
        return screen;
    }

    /** Signs in through the app's own phone login (sign-in is a stand-in: any 6-digit code, a new number a new user). */
    public String signIn(String phone) throws Exception {
        String userId = NorvezaServer.startShared().getData().signIn(phone, "123456").userId;
        UserRepository.obtain().phoneLogin(phone, "123456", result -> { });
        for (int i = 0; i < 50 && !userId.equals(AccountUtil.getCurrentUserId()); i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertEquals(userId, AccountUtil.getCurrentUserId());
        return userId;
    }

    /** Waits for the app's next toast and gives its text (the app shows its own toast view). */
    public String toast() throws InterruptedException {
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.norveza.controller.ui.R.id.tvTextToast)).getText().toString();
    }
}
