package com.norveza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.bravadex.android.netcheck.CheckResult;
import com.norveza.android.ui.error.NetCheckDialog;
import com.norveza.android.ui.error.NetcheckErrorCallback;
import com.norveza.controller.ui.R;
import com.norveza.support.global.app.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorViewTest {

    @Test
    public void checkNetworkOpensTheDiagnosisDialogAndTellsTheCallback() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkErrorView view = new NetworkErrorView(activity);
        activity.setContentView(view);
        final int[] checks = new int[1];
        view.setNetcheckErrorCallback(new NetcheckErrorCallback() {
            @Override
            public void onCheckReturn(CheckResult result) {
            }

            @Override
            public void onClickCheck() {
                checks[0]++;
            }

            @Override
            public void onClickRefresh() {
            }

            @Override
            public void onClickUploadLog(String message) {
            }
        });

        view.findViewById(R.id.check_network).performClick();
        assertEquals(1, checks[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetCheckDialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
    }
}
