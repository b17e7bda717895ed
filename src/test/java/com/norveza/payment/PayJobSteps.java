package com.norveza.payment;

import android.widget.TextView;
import android.widget.Toast;

import com.norveza.launch.Launcher;

import org.robolectric.shadows.ShadowToast;

/** Steps the pay job tests share on the started app: waiting for a screen, the last toast. */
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
