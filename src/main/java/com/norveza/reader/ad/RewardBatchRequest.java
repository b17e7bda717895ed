/*
 * Fetches batch reward data for one book for the current user. buildParams sends the user id, book
 * id, a seconds timestamp, a fixed platform value and the shared common parameters. They go to the
 * chapter-batch path on the "aggregate" servers from AppConfigManager. The response body is
 * converted by JsonUtils into a RewardBatchDataResource, which is both stored on the Result and
 * returned.
 */
package com.norveza.reader.ad;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.StringUtils2;
import com.norveza.account2.AccountUtil;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;

/**
 * 书籍批量奖励数据请求
 */
public class RewardBatchRequest extends NetRequestTask<RewardBatchDataResource> {

    private final String bookId;

    public RewardBatchRequest(String bookId) {
        this.bookId = bookId;
    }

    @Override
    protected RewardBatchDataResource parseData(String data, Result<RewardBatchDataResource> responseState) {
        return parseRewardBatch(data, responseState);
    }

    protected RewardBatchDataResource parseRewardBatch(String strData, Result<RewardBatchDataResource> responseState) {
        RewardBatchDataResource rewardBatchDataResource = JsonUtils.fromJson(strData, RewardBatchDataResource.class);
        // Whatever fromJson returned is set on responseState as well as returned, so callers
        // reading the Result see the same object.
        responseState.setResult(rewardBatchDataResource);
        return rewardBatchDataResource;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams requestParams = new RequestParams(false);
        requestParams.addParam("userId", StringUtils2.toSafeString(AccountUtil.getCurrentUserId()));
        // String.valueOf turns a null bookId into the text "null" instead of failing.
        requestParams.addParam("bookId", String.valueOf(bookId));
        requestParams.addParam("timestamp", String.valueOf(CommonUtils.currentTimeSeconds()));
        requestParams.addParam("platform", "115");
        requestParams.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(requestParams);
        return requestParams;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", UrlConstants.getChapterBatchPath());
    }

}
