package com.norveza.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norveza.buy.singlebook.BuyBookInfo;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A whole-book purchase reply as the buy request parses it, and the result the payment code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyReplyTest {

    private static BuyBookInfo parse(String json) throws Exception {
        BuyBookRequest request = new BuyBookRequest(new String[]{"http://127.0.0.1/buy"}, new HashMap<String, String>());
        Method parseData = NetRequestTaskAdapter.class.getDeclaredMethod("parseData", String.class, Result.class);
        parseData.setAccessible(true);
        return (BuyBookInfo) parseData.invoke(request, json, new Result<BuyBookInfo>());
    }

    @Test
    public void paidReplyGivesSuccessWithWalletAndPaidChapters() throws Exception {
        BuyBookInfo reply = parse("{\"state\":\"200\",\"data\":{\"info\":{\"bookId\":\"b1\",\"code\":\"1\",\"update\":true,"
                + "\"price\":\"30\",\"msg\":\"ok\",\"balance\":\"70\",\"chapterCouponNum\":2,\"fullCouponNum\":1,\"ticketNum\":\"3\"},"
                + "\"ext\":{\"pop\":{\"content\":{\"code\":\"200\",\"showType\":\"1\",\"msg\":\"thanks\"}}},"
                + "\"lastBuyTime\":\"1700000000\",\"buyDiffCids\":[\"c2\",\"c3\"]}}");
        Result<com.norveza.android.bean.buy.BuyBookInfo> result = reply.getResult();
        com.norveza.android.bean.buy.BuyBookInfo info = result.getResult();
        assertEquals(200, (int) result.getCode());
        assertEquals("b1", info.getBookId());
        assertEquals("30", info.getPrice());
        assertEquals("70", info.getBalance());
        assertEquals(2, info.getChapterCouponNum());
        assertTrue(info.isUpdateCatalog());
        assertEquals("1700000000", info.getLastBuyTime());
        assertEquals(Arrays.asList("c2", "c3"), info.getBuyDiffCids());
        assertEquals("thanks", info.getExtInfo().getPop().getContent().getMsg());
    }

    @Test
    public void failedAndUnknownCodesMapToTheClientCodes() throws Exception {
        assertEquals(20202, (int) parse("{\"data\":{\"info\":{\"code\":\"13\"}}}").getResult().getCode());
        assertEquals(20001, (int) parse("{\"data\":{\"info\":{\"code\":\"10\"}}}").getResult().getCode());
        assertEquals(10006, (int) parse("{\"data\":{\"info\":{\"code\":\"77\"}}}").getResult().getCode());
    }
}
