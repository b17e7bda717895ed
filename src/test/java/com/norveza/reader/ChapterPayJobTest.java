package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.payment.PayJobSteps;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.PageExtensionInfo;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Pay job 1 from the start (its first part): a signed-in reader of book 1003 who reaches its paid
 * fourth chapter gets the pay page, not the content-fail page. The page draws on canvas, so the test
 * reads the page info PayPageExtension draws from.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterPayJobTest {

    @Test
    public void paidChapterShowsThePayPage() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        new PayJobSteps(start.launcher).signIn("13800000088");
        String url = "shuqilite://page=read?biz=" + Uri.encode("{\"bookId\":\"1003\",\"bookName\":\"青竹剑谱\"}");
        start.openReader(() -> start.launcher.step("url:" + url));
        Reader reader = ReaderStart.reader();
        reader.jumpSpecifiedCatalog(3);
        BaseReaderPageInfoBuilder pages = presenter().getReaderExtension();
        for (int i = 0; i < 50 && !PageDrawTypeEnum.isPayPage(pages.getPageDrawType(3)); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        assertEquals(PageDrawTypeEnum.DRAW_PAY_PAGE_TYPE, pages.getPageDrawType(3));
        PageExtensionInfo page = pages.buildPageInfo(MarkInfo.forChapterStart(reader.getReadController(), 3));
        assertEquals("第四章 十年", page.getTitle());
        assertFalse(page.getButtons().isEmpty());
    }

    private static NorvezaReaderPresenter presenter() throws Exception {
        Field field = NorvezaReaderActivity.class.getDeclaredField("mReaderPresenter");
        field.setAccessible(true);
        return (NorvezaReaderPresenter) field.get(ActivityStack.getTopActivity());
    }
}
