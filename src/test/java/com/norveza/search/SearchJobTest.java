package com.norveza.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.reader.NorvezaReaderActivity;
import com.norveza.reader.ReaderStart;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.download.FontDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Search from the app's start: an empty query does nothing; typing suggests the matching books and
 * the query finds them on the server; the query is kept in the history, which clears; a hot word opens its book;
 * a result's 加书架 puts its book on the shelf, and a tap on the result, then its 去阅读, opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void searchFindsBooksKeepsHistoryAndOpensAHotWordsBook() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;wait:2;until:以后再说;click:以后再说");
        launcher.step("url:" + SchemeConfig.pageUrlPrefix + "search");
        String home = launcher.step("until:青竹剑谱");

        // an empty query only tells the user to type one
        search("");
        assertEquals(home, launcher.step("wait:1"));
        assertEquals("请输入搜索内容", toast());

        // typing suggests the matching books in place of the home page
        String typed = type(launcher, "剑", "青竹剑谱", "雾港来信");
        assertTrue(typed, typed.contains("青竹剑谱") && !typed.contains("雾港来信"));
        // the search key, the text as typed (setting it again would ask for suggestions once more,
        // and their late answer puts the suggestion list back over the results)
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String screen = launcher.step("until:顾南山");
        assertTrue(screen, screen.contains("顾南山") && !screen.contains("雾港来信"));

        input().setText("");
        screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("剑"));
        launcher.step("click:清空搜索历史");
        screen = launcher.step("click:确定");
        assertFalse(screen, screen.contains("剑\n"));

        // a hot word opens its book in the reader (the phone state allowed before, as the reader asks); the
        // first open on this host ends in the reader's font error and fetches the font (ReaderStart)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launcher.step("click:第七颗卫星");
        assertEquals("字体加载失败", toast());
        File font = new File(FontDownloader.fontDir, "noto_sans_hans_demi_light.otf");
        assertNotNull(ReaderStart.await(() -> font.length() == new File("stubs/server/data/files/fonts", font.getName()).length() ? font : null));

        // a result's 加书架 puts its book on the shelf; a tap on the result, then its 去阅读, opens it
        type(launcher, "剑", "青竹剑谱", "雾港来信");
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        launcher.step("until:加书架");
        screen = launcher.step("click:加书架");
        assertTrue(screen, screen.contains("已加入书架") && !screen.contains("加书架"));
        assertNotNull(BookMarkInfoManager.getInstance().getBookMarkInfo2("1003", 0));
        launcher.step("click:青竹剑谱");
        screen = launcher.step("until:顾南山 | 已完结");
        assertTrue(screen, screen.startsWith("[com.norveza.reader.NorvezaReaderActivity]\n武侠\n顾南山 | 已完结"));
        for (int i = 0; i < 5 && !screen.startsWith("[com.norveza.search.SearchActivity]"); i++) {
            launcher.step("back"); // the reader's menu (it hides over 600 ms), then the reader
            screen = launcher.step("wait:1");
        }
        launcher.step("click:去阅读");
        screen = launcher.step("until:顾南山 | 已完结");
        assertTrue(screen, screen.startsWith("[com.norveza.reader.NorvezaReaderActivity]\n武侠\n顾南山 | 已完结"));
    }

    private static EditText input() {
        return ActivityStack.getTopActivity().findViewById(R.id.search_box_input);
    }

    /** Types the text; returns the screen once its suggestions show the book shown and not the one hidden. */
    private static String type(Launcher launcher, String text, String shown, String hidden) throws InterruptedException {
        input().setText(text);
        String typed = "";
        for (int i = 0; i < 50 && (typed.contains(hidden) || !typed.contains(shown)); i++) { // answered on a worker thread
            Thread.sleep(100);
            typed = launcher.step("wait:1");
        }
        return typed;
    }

    /** Types the text and presses the keyboard's search key. */
    private static void search(String text) {
        input().setText(text);
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String toast() {
        TextView text = ShadowToast.getLatestToast().getView().findViewById(com.norveza.controller.ui.R.id.tvTextToast);
        return text.getText().toString();
    }
}
