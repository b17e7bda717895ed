package com.norveza.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.bean.BlanceInfo;
import com.norveza.buy.batch.BuyBatchChapterModel;
import com.norveza.buy.singlebook.BuySingleBookModel;
import com.norveza.buy.singlechapter.BuyChapterRequester;
import com.norveza.controller.network.data.Result;
import com.norveza.support.appconfig.AppConfigContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import server.NorvezaServer;
import server.ServerData;

/**
 * Buying chapters and books, and the balance, through the app's buy requests against the server:
 * balances start at 0, so a purchase answers "balance too low" until a test gives a balance.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyAndBalanceTest {

    private Application app;
    private ServerData data;
    private String userId;
    private static int users;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = NorvezaServer.startShared().getData();
        AppConfigContext.setContext(app);
        // a new user per test: purchases stay on the shared server
        userId = data.signIn(String.format("1390014%04d", ++users), "123456").userId;
    }

    private BuyInfo order(String chapterId, String price) {
        BuyInfo info = new BuyInfo();
        info.setUserId(userId);
        info.setBookId("b1003");
        info.setChapterId(chapterId);
        info.setPrice(price);
        info.setBatchType("1");
        return info;
    }

    private boolean canReadPaidChapter() {
        ServerData.Book book = data.book("b1003");
        return data.canRead(userId, book, book.chapter("c4"));
    }

    @Test
    public void balanceIsZeroUntilATestGivesOne() {
        Result<BlanceInfo> balance = new BalanceFetcher(app).fetchBalance(userId);
        assertEquals(200, (int) balance.getCode());
        assertEquals(0f, balance.getResult().balance, 0f);

        data.setBalance(userId, 35);
        assertEquals(35f, new BalanceFetcher(app).fetchBalance(userId).getResult().balance, 0f);
    }

    @Test
    public void chapterBuyAnswersBalanceTooLowThenBuysWithAGivenBalance() {
        Result<BuyBookInfo> unpaid = new BuyChapterRequester().requestBuy(app, order("c4", "20"));
        assertEquals(20201, (int) unpaid.getCode());
        assertFalse(canReadPaidChapter());

        data.setBalance(userId, 30);
        Result<BuyBookInfo> paid = new BuyChapterRequester().requestBuy(app, order("c4", "20"));
        assertEquals(200, (int) paid.getCode());
        assertEquals("10", paid.getResult().getBalance());
        assertTrue(canReadPaidChapter());
    }

    @Test
    public void batchBuyFromAChapterPaysOnlyItsPaidChapters() {
        BuyInfo batch = order("c3", "20");
        batch.setChapterCount("2");
        assertEquals(20201, (int) new BuyBatchChapterModel().buyBatchChapters(app, batch).getCode());
        assertFalse(canReadPaidChapter());

        data.setBalance(userId, 20);
        Result<BuyBookInfo> paid = new BuyBatchChapterModel().buyBatchChapters(app, batch);
        assertEquals(200, (int) paid.getCode());
        assertEquals("0", paid.getResult().getBalance());
        assertTrue(canReadPaidChapter());
    }

    @Test
    public void wholeBookBuyAnswersBalanceTooLow() {
        Result<BuyBookInfo> unpaid = new BuySingleBookModel().buyBook(app, order(null, "20"));
        assertEquals(20201, (int) unpaid.getCode());
        assertEquals(0, data.balance(userId));
        assertFalse(canReadPaidChapter());
    }
}
