package com.norveza.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A signed-in reader writes a book comment from a web page's comment entry (the bridge's openCommentPage). */
@RunWith(RobolectricTestRunner.class)
public class BookCommentJobTest {

    private final Launcher app = new Launcher();

    @Test
    public void aCommentWrittenFromThePageIsPublished() throws Exception {
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;signin:13800000001");
        WebView web = app.openWebPage("freeReadAct");
        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);
        bridge.openCommentPage("{\"type\":\"1\",\"bookId\":\"b1002\",\"bookName\":\"第七颗卫星\",\"source\":\"store\"}");
        String screen = app.step("until:写书评");
        assertTrue(screen, screen.startsWith("[com.norveza.comment.BookCommentActivity]") && screen.contains("写书评"));
        ((EditText) ActivityStack.getTopActivity().findViewById(R.id.book_comment_edit)).setText("观测员的夜班写得真好。");
        // the action bar's publish item (id 0), as its click hands it to the page
        BookCommentActivity comment = (BookCommentActivity) ActivityStack.getTopActivity();
        comment.onOptionsMenuItemSelected(comment.getBdActionBar().findMenuItemById(0));
        screen = app.step("until:BrowserActivity");
        // the secret, then the comment: the server keeps it, the page says so and closes
        assertTrue(screen, screen.startsWith("[com.norveza.browser.BrowserActivity]"));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.norveza.controller.ui.R.id.tvTextToast);
        assertEquals("发表成功", toast.getText().toString());
    }
}
