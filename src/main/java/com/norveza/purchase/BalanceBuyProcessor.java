package com.norveza.purchase;

import com.norveza.bean.BlanceInfo;
import com.norveza.controller.network.data.Result;

/**
 * 支持操作余额的购买处理器。
 */

public interface BalanceBuyProcessor extends BuyProcessor {

    /**
     * 查询余额
     *
     * @param userId 请求的用户
     * @return 余额信息。
     */
    Result<BlanceInfo> queryBalance(String userId);
}
