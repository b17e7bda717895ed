package com.norveza.purchase;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.controller.network.data.Result;

/**
 * 购买流程处理器
 */
public interface BuyProcessor {

    /**
     * 进行购买
     *
     * @param buyInfo 构造的购买信息
     * @return 购买结果
     */
    Result<BuyBookInfo> process(BuyInfo buyInfo);

    /**
     * DefaultBuyProcessor implements this as a no-op.
     */
    void reset();
}
