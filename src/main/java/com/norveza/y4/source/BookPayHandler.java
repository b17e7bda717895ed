package com.norveza.y4.source;

import android.app.Activity;
import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyChapterInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.bean.buy.BuyResult;
import com.norveza.controller.network.data.Result;
import com.norveza.y4.pay.ReadPayListener.BuyResultCallback;

/**
 * 
 * 支付数据相关处理接口
 * 
 */
public interface BookPayHandler {

    /**
     * 注册充值的回调监听器
     * 
     * @param listener  监听器
     */
    void registerPayListener(BuyResultCallback listener);
    
    /**
     * 按章购买
     * 
     * @param callback  购买结果回调
     * @param info      章节购买信息
     */
    void buyChapter(BuyResultCallback callback, BuyChapterInfo info);
    
    /**
     * 批量购买
     * 
     * @param callback      购买结果回调
     * @param bookBuyInfo   购买信息
     */
    void buyBatch(BuyResultCallback callback, BuyResult bookBuyInfo);

    /**
     * 显示购买界面
     *
     * @param bookId    图书ID
     */
    void showBuyDialog(String bookId, Activity activity);

    /**
     * Returns the purchase info as a Result instead of through a callback, unlike the buy methods.
     */
    Result<BuyBookInfo> requestBuyBookInfo(Context activity, BuyInfo buyInfo);

    /**
     * 装载支付资源
     *
     * @param activity Activity
     */
    void showPurchaseUi(Context activity);

    /**
     * Called when the owning page goes away, alongside BookSourceHandler.onDestroy.
     */
    public void onDestroy();

}
