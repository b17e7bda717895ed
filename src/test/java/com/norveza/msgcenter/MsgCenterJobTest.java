package com.norveza.msgcenter;

import static org.junit.Assert.assertTrue;

import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message center of a signed-in user: the notices from the server, one opened, the replies. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterJobTest {

    private final Launcher app = new Launcher();

    @Test
    public void noticesAndRepliesAreListedAndALinkedNoticeOpensItsPage() throws Exception {
        // the server's user 10001, signed in through the app's own phone sign-in
        app.run(null, "click:同意;allow;until:以后再说;click:以后再说;signin:13800000001");
        MsgCenterActivity.launch(ActivityStack.getTopActivity());
        // no unread notices: it opens on the replies, where another reader answered the user's comment
        String screen = app.step("until:同感");
        assertTrue(screen, screen.contains("读者二号") && screen.contains("多出来的光点让人睡不着。"));
        app.step("click:通知");
        screen = app.step("until:阅读喜好");
        assertTrue(screen, screen.contains("欢迎"));
        screen = app.step("click:阅读喜好");
        assertTrue(screen, screen.contains("[com.norveza.user.preference.ReadingPreferenceActivity]"));
    }
}
