package com.norveza.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The message center's replies of a signed-in user: another reader's reply to the user's comment
 * is liked, marked a god reply (the comment is the user's own), and answered.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgReplyJobTest {

    private final Launcher app = new Launcher();

    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
    }

    @Test
    public void aReplyIsLikedMarkedAndAnswered() throws Exception {
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;signin:13800000001");
        MsgCenterActivity.launch(ActivityStack.getTopActivity());
        app.step("wait:1");
        View page = ActivityStack.getTopActivity().getWindow().getDecorView();
        until(() -> page.findViewById(R.id.praise_layout) != null);
        View praise = page.findViewById(R.id.praise_layout);
        View god = page.findViewById(R.id.god_layout);
        // the server keeps the like; the row then takes no second one
        app.step("click:点赞");
        until(() -> !praise.isEnabled());
        assertTrue(praise.isSelected());
        app.step("click:神回复");
        until(god::isSelected);
        assertTrue(god.isSelected());

        // a reply to the reply: the box opens under the list, the secret then the reply go to the server
        Launcher.tap(page.findViewById(R.id.reply_layout)); // its word 回复 is the tab's too, which click: finds first
        app.step("wait:1");
        EditText box = page.findViewById(R.id.et_send_message);
        assertEquals("回复 读者二号", String.valueOf(box.getHint()));
        box.setText("第四十个夜晚我也记得。");
        Launcher.tap(page.findViewById(R.id.btn_send)); // 回复 as well
        until(() -> "回复成功".equals(toast()));
        assertEquals("回复成功", toast());
        assertFalse(box.isShown());
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : find(ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static TextView find(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
