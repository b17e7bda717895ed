package com.norveza.category;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.reader.ReaderStart;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.download.FontDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The category tab from the app's start: its tabs, the rank lists and a rank's books from the server,
 * a rank's book opening in the reader; the categories rank opens a category's page, whose filter
 * chooses another category's books, and its tags open a tag's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobTest {

    @Test
    public void categoryTabShowsItsTabsRanksAndBooks() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;wait:2");
        launcher.step("until:以后再说");
        launcher.step("click:以后再说");
        launcher.step("click:分类");
        String screen = launcher.step("until:雾港来信");
        assertTrue(screen, screen.contains("男生") && screen.contains("女生"));
        assertTrue(screen, screen.contains("字数榜") && screen.contains("章节榜"));

        // a rank's book opens in the reader (the phone state allowed before, as the reader asks); the host's
        // first open ends in the reader's font error and fetches the font (ReaderStart), the next shows the book
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launcher.step("click:雾港来信");
        File font = new File(FontDownloader.fontDir, "noto_sans_hans_demi_light.otf");
        assertNotNull(ReaderStart.await(() -> font.length() == new File("stubs/server/data/files/fonts", font.getName()).length() ? font : null));
        launcher.step("click:雾港来信");
        screen = launcher.step("until:沈清禾 | ");
        assertTrue(screen, screen.startsWith("[com.norveza.reader.NorvezaReaderActivity]") && screen.contains("雾港来信"));
        // out of the reader: its menu closes, then the book, not on the shelf, asks first
        ReaderStart.leaveReader(launcher);

        // the categories rank replaces the word rank once its data answers; until then 科幻 shows only as
        // 第七颗卫星's category in the word rank, so wait for the categories' book counts
        launcher.step("click:分类");
        launcher.step("until:1本");
        // a category of one book: its cell shows that book's cover alone, no second cover behind it
        ArrayList<View> names = new ArrayList<>();
        ActivityStack.getTopActivity().getWindow().getDecorView().findViewsWithText(names, "科幻", View.FIND_VIEWS_WITH_TEXT);
        names.removeIf(name -> name.getId() != R.id.grid_support_two_img_item_text);
        View cell = (View) names.get(0).getParent();
        assertTrue(cell.findViewById(R.id.grid_support_top_img).isShown()
                && !cell.findViewById(R.id.grid_support_bottom_img).isShown());
        launcher.step("click:科幻");
        screen = launcher.step("until:第七颗卫星");
        assertTrue(screen, screen.contains("[com.norveza.category.CategoryTabActivity]"));
        // the page's filter lists every category; choosing another loads its books in place
        assertTrue(screen, screen.contains("悬疑") && screen.contains("武侠") && !screen.contains("青竹剑谱"));
        launcher.step("click:武侠");
        screen = launcher.step("until:青竹剑谱");
        assertTrue(screen, screen.contains("青竹剑谱") && !screen.contains("第七颗卫星"));

        // below the categories, a tag opens its page with the tag's books
        launcher.step("back");
        RecyclerView categories = (RecyclerView) find(ActivityStack.getTopActivity().getWindow().getDecorView(), "科幻")
                .getParent().getParent().getParent().getParent().getParent();
        categories.scrollToPosition(categories.getAdapter().getItemCount() - 1);
        launcher.step("until:#武侠");
        launcher.step("click:#武侠");
        screen = launcher.step("until:青竹剑谱");
        assertTrue(screen, screen.startsWith("[com.norveza.category.CategoryTabActivity]\n#武侠\n"));
        assertTrue(screen, screen.contains("青竹剑谱") && !screen.contains("第七颗卫星") && !screen.contains("雾港来信"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
