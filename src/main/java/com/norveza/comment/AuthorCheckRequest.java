package com.norveza.comment;

import com.norveza.account2.AccountUtil;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;

import org.json.JSONObject;

/**
 * 查询当前用户是否就是该作者（作者本人留言时写书评页换成作者提示语）
 */
public class AuthorCheckRequest extends NetRequestTask<Boolean> {

    private static final String AUTHOR_CHECK_PATH = "/api/jcomment/novel/i.php?do=author_check";

    private final String authorId;

    public AuthorCheckRequest(String authorId) {
        this.authorId = authorId;
    }

    /** 同步请求；失败时结果为null */
    public Result<Boolean> request() {
        return getNetData();
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams();
        params.addParam("authorId", authorId == null ? "" : authorId);
        params.addParam("sqUid", AccountUtil.getCurrentUserId());
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", AUTHOR_CHECK_PATH);
    }

    @Override
    protected Boolean parseData(String respResult, Result<Boolean> result) {
        try {
            JSONObject json = new JSONObject(respResult);
            JSONObject data = json.optJSONObject("data");
            if ("200".equals(json.optString("status")) && data != null) {
                return data.optBoolean("isAuthor");
            }
        } catch (Exception e) {
            // 解析失败按无结果处理
        }
        return null;
    }
}
