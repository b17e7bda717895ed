package com.norveza.booksbiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norveza.account2.AccountUtil;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.buy.singlechapter.BuyChapterRequester;
import com.norveza.launch.Launcher;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.user.LoginManager;
import com.norveza.payment.PayJobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.NorvezaServer;

/**
 * Purchase history after the program's start, opened by its Intent (nothing in the first commit
 * starts it): a chapter bought through the app's buy request, with a balance the test gives,
 * is listed with its book, count and spend; the book's menu lists its bought chapters and
 * downloads them (offered again after a download refused offline).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryJobTest {

    @Test
    public void purchaseHistoryListsTheBooksBought() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Launcher app = new Launcher();
        PayJobSteps steps = new PayJobSteps(app);
        app.run(null, "click:同意;allow;allow");
        app.step("signin:13800000077");
        String userId = AccountUtil.getCurrentUserId();
        assertTrue(userId, LoginManager.isLogin());
        NorvezaServer.startShared().getData().setBalance(userId, 20);
        BuyInfo order = new BuyInfo();
        order.setUserId(userId);
        order.setBookId("b1003");
        order.setChapterId("c4");
        order.setPrice("20");
        order.setBatchType("1");
        assertEquals(200, (int) new BuyChapterRequester().requestBuy(context, order).getCode());

        context.startActivity(new Intent(context, PurchaseHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        String screen = steps.until("wait:1", "青竹剑谱");
        assertTrue(screen, screen.contains("青竹剑谱") && screen.contains("已购1章") && screen.contains("共消费20书豆"));

        // the book's menu: its bought chapters, then downloading them
        app.step("until:以后再说"); // the server's update dialog from the start
        app.step("click:以后再说");
        menu(app, "查看已购章节");
        screen = steps.until("wait:1", "第四章 十年");
        assertTrue(screen, screen.contains("PurchaseChapterHistoryActivity") && screen.contains("第四章 十年"));
        app.step("back");
        File bought = new File(ChapterContentStore.CHAPTER_DIR + userId + "/b1003/c4.sqc");
        assertFalse(bought.isFile());
        menu(app, "下载章节");
        app.step("wait:1");
        app.step("allow"); // the download asks for the phone state
        // offline the download is refused; back online, the menu offers it again
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int toasts = ShadowToast.shownToastCount();
        app.step("click:确定"); // not on Wi-Fi: download anyway
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertFalse(bought.isFile());
        menu(app, "下载章节");
        for (int i = 0; i < 50 && !bought.isFile(); i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertTrue(bought.isFile());
    }

    /** Taps the first book's menu button (更多), then the menu's item showing text. */
    private static void menu(Launcher app, String text) {
        app.step("click:更多");
        app.step("wait:0"); // the menu pops up once the main thread runs
        app.step("click:" + text);
    }
}
