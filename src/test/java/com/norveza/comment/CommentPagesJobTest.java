package com.norveza.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import server.NorvezaServer;

/**
 * The web comment pages: a comment published from a page opens the book's comments page, whose
 * entry opens a comment's detail page; its bridge takes the reply target and the top state, and
 * its reply box sends the reply that the stand-in keeps. The next comment goes to the same page.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPagesJobTest {

    private final Launcher app = new Launcher();

    @Test
    public void aPublishedCommentOpensTheCommentPagesAndTheirBridge() throws Exception {
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;signin:13800000001");
        String web = AppConfigManager.getWebUrl("freeReadAct").replace("freeReadAct.html", "");
        app.openWebPage("freeReadAct");
        publish(web, "卫星那一夜写得真好。");
        // published: the book's comments page opens on the server's page
        String screen = app.step("until:BookCommentWebActivity");
        assertTrue(screen, screen.startsWith("[com.norveza.comment.BookCommentWebActivity]"));
        assertTrue(((BookCommentWebActivity) ActivityStack.getTopActivity()).getCurrentUrl()
                .matches(web + "bookComments\\.html\\?.*bookId=b1002.*"));

        // a comment of the page opens its detail page, whose bridge takes the reply target
        bridge().openCommentPage("{\"type\":\"0\",\"bookId\":\"b1002\",\"rootMid\":\"cm2\",\"rootUid\":\"10001\","
                + "\"url\":\"" + web + "commentDetail.html?mid=cm2\"}");
        screen = app.step("until:BookCommentDetailWebActivity");
        assertTrue(screen, screen.startsWith("[com.norveza.comment.BookCommentDetailWebActivity]") && screen.contains("书评详情"));
        SqWebJsApiBase detail = bridge();
        WebView page = Launcher.findWebView(ActivityStack.getTopActivity().getWindow().getDecorView());
        Method reply = detail.getClass().getMethod("clickReplyComment", String.class);
        reply.setAccessible(true);
        assertEquals(1, reply.invoke(detail, "{\"rootMid\":\"cm2\",\"repliedMid\":\"rp1\",\"repliedUid\":\"10002\","
                + "\"repliedNickName\":\"读者二号\",\"bookId\":\"b1002\",\"add_comment_page\":\"insertReply\"}"));
        // the page reports the comment untopped: the action bar offers 置顶, which asks the page to top it
        Method topState = detail.getClass().getMethod("callRefreshTopStatusResult", String.class);
        topState.setAccessible(true);
        topState.invoke(detail, "{\"status\":\"0\"}");
        app.step("wait:1");
        BookCommentDetailWebActivity detailPage = (BookCommentDetailWebActivity) ActivityStack.getTopActivity();
        MenuItem top = detailPage.getBdActionBar().findMenuItemById(R.id.book_comment_detail_web_top_menu);
        assertEquals("置顶", String.valueOf(top.getTitle()));
        // the item's click, as the action bar hands it to the page
        detailPage.onOptionsMenuItemSelected(top);
        assertEquals("javascript:changeTopState('1')", shadowOf(page).getLastLoadedUrl());
        topState.invoke(detail, "{\"status\":\"1\"}");
        app.step("wait:1");
        assertEquals("取消置顶", String.valueOf(top.getTitle()));

        // the reply box shows under the page for the replied reader; an empty reply sends nothing
        EditText box = detailPage.findViewById(R.id.et_send_message);
        assertTrue(box.isShown());
        assertEquals("回复 读者二号", String.valueOf(box.getHint()));
        JsonArray replies = NorvezaServer.startShared().getData().list("replies", "cm2");
        int kept = replies.size();
        ShadowToast.reset();
        box.setText("");
        Launcher.tap(detailPage.findViewById(R.id.btn_send));
        app.step("wait:1");
        assertEquals(kept, replies.size());
        assertNull(ShadowToast.getLatestToast());
        // a reply: the stand-in keeps it, and the page gets it
        box.setText("我也数过那些光点。");
        Launcher.tap(detailPage.findViewById(R.id.btn_send));
        app.step("wait:1");
        assertEquals(kept + 1, replies.size());
        JsonObject last = replies.get(replies.size() - 1).getAsJsonObject();
        assertEquals("我也数过那些光点。", last.get("content").getAsString());
        assertEquals("rp1", last.get("repliedMid").getAsString());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:insertReply("));
        // the page asks the box to offer a send: its hint says 回复
        Method offer = detail.getClass().getMethod("setReplyCommentBox", String.class);
        offer.setAccessible(true);
        assertEquals(1, offer.invoke(detail, "{\"status\":\"1\"}"));
        app.step("wait:1");
        assertEquals("回复", String.valueOf(box.getHint()));

        // a second comment published from the comments page: the same page takes it (one page, its onNewIntent)
        app.step("back");
        BookCommentWebActivity list = (BookCommentWebActivity) ActivityStack.getTopActivity();
        publish(web, "第二遍读，结尾更好了。");
        app.step("wait:1");
        assertSame(list, ActivityStack.getTopActivity());
        assertEquals(1, Arrays.stream(ActivityStack.getActivityStack()).filter(a -> a instanceof BookCommentWebActivity).count());
        JsonArray comments = NorvezaServer.startShared().getData().list("comments", "b1002");
        assertEquals(comments.get(comments.size() - 1).getAsJsonObject().get("id").getAsString(), list.pageInfo.getRootMid());
    }

    /** The page opens the comment editor (its bridge call); the comment is typed and 发布 tapped. */
    private void publish(String web, String text) {
        bridge().openCommentPage("{\"type\":\"1\",\"bookId\":\"b1002\",\"bookName\":\"第七颗卫星\",\"source\":\"store\","
                + "\"url\":\"" + web + "bookComments.html?bookId=b1002\",\"add_comment_page\":\"insertComment\"}");
        app.step("until:写书评");
        ((EditText) ActivityStack.getTopActivity().findViewById(R.id.book_comment_edit)).setText(text);
        BookCommentActivity comment = (BookCommentActivity) ActivityStack.getTopActivity();
        Launcher.tap(comment.getBdActionBar().findMenuItemById(0).getView());
    }

    private SqWebJsApiBase bridge() {
        WebView web = Launcher.findWebView(ActivityStack.getTopActivity().getWindow().getDecorView());
        return (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);
    }
}
