package com.norveza.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.NorvezaServer;

/**
 * The web comment pages: a comment published from a page opens the book's comments page, whose
 * entry opens a comment's detail page; its bridge takes the reply target and the top state, and
 * its reply box (its emoji panel too) sends the reply that the stand-in keeps. The next comment
 * goes to the same page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommentPagesJobTest.RecordingWebView.class)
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
        // the comments page, as the stand-in serves it, lists the book's comments with their names
        String listHtml = served(((BookCommentWebActivity) ActivityStack.getTopActivity()).getCurrentUrl());
        assertTrue(listHtml, listHtml.contains("<li>读者一号：卫星那一夜写得真好。</li>")
                && listHtml.contains("<li>读者一号：多出来的光点让人睡不着。</li>"));

        // a comment of the page opens its detail page, whose bridge takes the reply target
        bridge().openCommentPage("{\"type\":\"0\",\"bookId\":\"b1002\",\"rootMid\":\"cm2\",\"rootUid\":\"10001\","
                + "\"url\":\"" + web + "commentDetail.html?mid=cm2\"}");
        screen = app.step("until:BookCommentDetailWebActivity");
        assertTrue(screen, screen.startsWith("[com.norveza.comment.BookCommentDetailWebActivity]") && screen.contains("书评详情"));
        // the detail page, as the stand-in serves it, shows the comment and its replies
        String detailHtml = served(((BookCommentDetailWebActivity) ActivityStack.getTopActivity()).getCurrentUrl());
        assertTrue(detailHtml, detailHtml.contains("<p id=\"comment\">读者一号：多出来的光点让人睡不着。</p>")
                && detailHtml.contains("<li>读者二号：同感，第四十个夜晚最好看。</li>"));
        SqWebJsApiBase detail = bridge();
        WebView page = Launcher.findWebView(ActivityStack.getTopActivity().getWindow().getDecorView());
        Method reply = detail.getClass().getMethod("clickReplyComment", String.class);
        reply.setAccessible(true);
        keyboard();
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
        // the face button (the keyboard is up) opens the emoji panel in the keyboard's place; a face tapped goes
        // into the text, the panel's delete key takes it out
        Launcher.tap(detailPage.findViewById(R.id.btn_face));
        View faces = detailPage.findViewById(R.id.book_comment_face_pager);
        assertTrue(faces.isShown());
        ViewGroup grid = (ViewGroup) ((ViewGroup) faces.findViewById(R.id.slide_view_pager)).getChildAt(0);
        Launcher.tap(grid.getChildAt(0));
        assertEquals("[smile]", box.getText().toString());
        Launcher.tap(grid.getChildAt(grid.getChildCount() - 1));
        assertEquals("", box.getText().toString());
        // a reply: the stand-in keeps it, and the page gets it (its insertReply lists it with name and text)
        box.setText("我也数过那些光点 四十个。");
        Launcher.tap(detailPage.findViewById(R.id.btn_send));
        app.step("wait:1");
        assertEquals(kept + 1, replies.size());
        JsonObject last = replies.get(replies.size() - 1).getAsJsonObject();
        assertEquals("我也数过那些光点 四十个。", last.get("content").getAsString());
        assertEquals("rp1", last.get("repliedMid").getAsString());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:insertReply("));
        assertEquals("读者一号：我也数过那些光点 四十个。", run(detailHtml, "insertReply"));
        // sent: the box is put away, empty (a second send would send the reply again)
        assertFalse(box.isShown());
        assertEquals("", box.getText().toString());
        // the page asks the box to offer a send: its hint says 回复
        Method offer = detail.getClass().getMethod("setReplyCommentBox", String.class);
        offer.setAccessible(true);
        assertEquals(1, offer.invoke(detail, "{\"status\":\"1\"}"));
        app.step("wait:1");
        assertEquals("回复", String.valueOf(box.getHint()));

        // a second comment published from the comments page: the same page takes it (one page, its onNewIntent)
        app.step("back");
        BookCommentWebActivity list = (BookCommentWebActivity) ActivityStack.getTopActivity();
        publish(web, "第二遍读 结尾更好了。");
        app.step("wait:1");
        // the open page's insertComment lists it with its name and text
        assertEquals("读者一号：第二遍读 结尾更好了。", run(listHtml, "insertComment"));
        assertSame(list, ActivityStack.getTopActivity());
        assertEquals(1, Arrays.stream(ActivityStack.getActivityStack()).filter(a -> a instanceof BookCommentWebActivity).count());
        JsonArray comments = NorvezaServer.startShared().getData().list("comments", "b1002");
        assertEquals(comments.get(comments.size() - 1).getAsJsonObject().get("id").getAsString(), list.pageInfo.getRootMid());
    }

    /** Robolectric's WebView, keeping each address loaded (the page's javascript: calls among them). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    private static String served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the page's script (Robolectric's WebView runs none) in Rhino on a plain document, then
     * the app's last javascript: call of the method; answers the text of the item it added.
     */
    private static String run(String html, String method) {
        String call = null;
        for (String url : RecordingWebView.loaded) {
            call = url.startsWith("javascript:" + method + "(") ? url : call;
        }
        Context js = Context.enter();
        try {
            js.setOptimizationLevel(-1);
            Scriptable scope = js.initStandardObjects();
            js.evaluateString(scope, "var added, list = {insertBefore: function (item) { added = item; },"
                    + " appendChild: function (item) { added = item; }};"
                    + " var document = {createElement: function () { return {}; }, getElementById: function () { return list; }};"
                    + html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>"))
                    + call.substring("javascript:".length()), "page", 1, null);
            return Context.toString(js.evaluateString(scope, "added.textContent", "page", 1, null));
        } finally {
            Context.exit();
        }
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

    /**
     * A device's keyboard, which the host has not: shown, it takes the screen's lower third (the visible frame
     * that the page watches), then the window lays out again. It starts down (the host keeps it up from an
     * earlier page). The window has the input focus, as a device's top window has (the host gives none), so a
     * key reaches it.
     */
    private static void keyboard() {
        View window = ActivityStack.getTopActivity().getWindow().getDecorView();
        ((ShadowViewRootImpl) Shadow.extract(window.getViewRootImpl())).callWindowFocusChanged(true);
        InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(null, 0);
        Display display = ShadowDisplay.getDefaultDisplay();
        int height = display.getHeight();
        shadowOf(imm).setSoftInputVisibilityHandler(shown -> {
            shadowOf(display).setHeight(shown ? height * 2 / 3 : height);
            window.findFocus().requestLayout();
        });
    }

    private SqWebJsApiBase bridge() {
        WebView web = Launcher.findWebView(ActivityStack.getTopActivity().getWindow().getDecorView());
        return (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);
    }
}
