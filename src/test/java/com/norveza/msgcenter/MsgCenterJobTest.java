package com.norveza.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.norveza.account2.AccountUtil;
import com.norveza.launch.Launcher;
import com.norveza.msgcenter.badge.MsgNumStore;
import com.norveza.msgcenter.msgnotice.NoticeFragment;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.NorvezaServer;
import server.ServerData;

/**
 * The message center: the unread count home loads at the start, which opens it on the notices until
 * they are read; then, for a signed-in user, the notices from the server, one opened, the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterJobTest {

    private final Launcher app = new Launcher();

    @Test
    public void noticesAndRepliesAreListedAndALinkedNoticeOpensItsPage() throws Exception {
        // a notice waits for the guest that the start registers (the server's first guest)
        ServerData data = NorvezaServer.startShared().getData();
        synchronized (data) {
            data.list("messages", "90000001").add(JsonParser.parseString("{\"id\":\"g1\",\"type\":\"system\","
                    + "\"title\":\"新书上架\",\"content\":\"书城上了新书。\",\"time\":1765700300}"));
        }
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        assertEquals("90000001", AccountUtil.getCurrentUserId());
        // home counts it unread at the start (on a worker), the message center opens on the notices
        for (int i = 0; i < 50 && MsgNumStore.getNoticeNum() == 0; i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertEquals(1, MsgNumStore.getNoticeNum());
        MsgCenterActivity.launch(ActivityStack.getTopActivity());
        String screen = app.step("until:书城上了新书。");
        MsgCenterActivity center = (MsgCenterActivity) ActivityStack.getTopActivity();
        assertTrue(screen, center.getCurrentPageState() instanceof NoticeFragment);
        // read: the count is cleared
        assertEquals(0, MsgNumStore.getNoticeNum());
        app.step("back");

        // the server's user 10001, signed in through the app's own phone sign-in
        app.step("signin:13800000001");
        MsgCenterActivity.launch(ActivityStack.getTopActivity());
        // no unread notices: it opens on the replies, where another reader answered the user's comment
        screen = app.step("until:同感");
        assertTrue(screen, screen.contains("读者二号") && screen.contains("多出来的光点让人睡不着。"));
        app.step("click:通知");
        screen = app.step("until:阅读喜好");
        assertTrue(screen, screen.contains("欢迎"));
        screen = app.step("click:阅读喜好");
        assertTrue(screen, screen.contains("[com.norveza.user.preference.ReadingPreferenceActivity]"));
    }
}
