package com.norveza.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.norveza.controller.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's common alert dialog (protocol, confirm and delete prompts): it shows its title,
 * message and buttons, a button click reaches the caller and closes the dialog, and a dialog with
 * one button hides the other.
 */
@RunWith(RobolectricTestRunner.class)
public class SqAlertDialogTest {

    @Test
    public void buttonsReachTheCallerAndCloseTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        SqAlertDialog dialog = new SqAlertDialog.Builder(activity)
                .setTitle("用户协议")
                .setMessage("请阅读并同意")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                })
                .setNegativeButton("不同意", null)
                .show2();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("请阅读并同意", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("不同意", ((TextView) dialog.findViewById(R.id.dialogLeftBtn)).getText().toString());

        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());

        SqAlertDialog single = new SqAlertDialog.Builder(activity)
                .setMessage("已加入书架")
                .setPositiveButton("知道了", null)
                .show2();
        assertEquals(View.VISIBLE, single.findViewById(R.id.dialogRightBtn).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.dialogLeftBtn).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.dialogBtnPadding).getVisibility());
    }
}
