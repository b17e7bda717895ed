package com.norveza.msgcenter;

import static org.junit.Assert.assertTrue;

import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.user.LoginManager;
import com.norveza.user.data.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message center of a signed-in user: the notices from the server, one opened, the replies. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterJobTest {

    private final Launcher app = new Launcher();

    private String until(String step, String text) throws InterruptedException {
        String screen = app.step(step);
        for (int i = 0; i < 50 && !screen.contains(text); i++) {
            Thread.sleep(100);
            screen = app.step("wait:1");
        }
        return screen;
    }

    @Test
    public void noticesAndRepliesAreListedAndALinkedNoticeOpensItsPage() throws Exception {
        app.run(null, "click:同意;allow");
        // the server's user 10001, signed in through the app's own phone sign-in
        UserRepository.obtain().phoneLogin("13800000001", "1234", result -> { });
        for (int i = 0; i < 50 && !LoginManager.isLogin(); i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        MsgCenterActivity.launch(ActivityStack.getTopActivity());
        // no unread notices: it opens on the replies, where another reader answered the user's comment
        String screen = until("wait:1", "同感");
        assertTrue(screen, screen.contains("读者二号") && screen.contains("多出来的光点让人睡不着。"));
        screen = until("click:通知", "阅读喜好");
        assertTrue(screen, screen.contains("欢迎"));
        screen = app.step("click:阅读喜好");
        assertTrue(screen, screen.contains("[com.norveza.user.preference.ReadingPreferenceActivity]"));
    }
}
