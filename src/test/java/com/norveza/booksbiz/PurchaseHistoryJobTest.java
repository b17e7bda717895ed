package com.norveza.booksbiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.buy.singlechapter.BuyChapterRequester;
import com.norveza.launch.Launcher;
import com.norveza.payment.PayJobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NorvezaServer;

/**
 * Purchase history after the program's start, opened by its Intent (nothing in the first commit
 * starts it): a chapter bought through the app's buy request, with a balance the test gives,
 * is listed with its book, count and spend.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryJobTest {

    @Test
    public void purchaseHistoryListsTheBooksBought() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Launcher app = new Launcher();
        PayJobSteps steps = new PayJobSteps(app);
        app.run(null, "click:同意;allow");
        String userId = steps.signIn("13800000077");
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
    }
}
