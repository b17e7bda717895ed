/*
 * Builds and posts the chapter-end aggregate request for one book, and turns a non-empty JSON
 * reply into a TurnChapterAggregateInfo. The request carries a fixed platform, the book id and a
 * timestamp in seconds, plus the shared common and extra parameters. The parsed reply is stored
 * into a Result holder from the success callback, and that holder's content is what the method
 * returns.
 */
package com.norveza.reader.turnchapter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;

public class TurnChapterAggregateFetcher {

    public static TurnChapterAggregateInfo fetchAggregate(String bookId) {
        RequestParams params = new RequestParams(false);
        params.addParam("platform", "115");
        params.addParam("bookId", bookId);
        // Dividing milliseconds by 1000 gives whole seconds, so 12345678 ms becomes 12345.
        params.addParam("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        params.addParams(CommonParams.getCommonParams());
        params.addParams(CommonParams.getExtraParams());
        NetworkParamKeys.getRequestTag(params);
        Result<TurnChapterAggregateInfo> result = new Result<>();
        HttpRequestSender.create().post(
                AppConfigManager.getServerUrls("aggregate",
                        UrlConstants.getTurnChapterPath()
                ),
                params, new StringCallback() {
                    @Override
                    public void onSucceed(int method, String json) {
                        if (!TextUtils.isEmpty(json)) {
                            TurnChapterAggregateInfo aggregateInfo = JSON.parseObject(json, TurnChapterAggregateInfo.class);
                            result.setResult(aggregateInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
        // Returns whatever the holder carries when post returns. An empty body or an error leaves
        // nothing set by this code.
        return result.getResult();
    }
}
