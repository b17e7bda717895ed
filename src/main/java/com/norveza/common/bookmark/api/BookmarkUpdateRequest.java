/*
 * Sends a batch book-update check to the "aggregate" server at the path from UrlConstants. The
 * request carries a JSON string built by buildUpdateJson and set through setCheckBooks.
 * buildParams adds a timestamp in seconds and the shared parameters from CommonParams.
 */
package com.norveza.common.bookmark.api;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.common.bookmark.bean.BookmarkListUpdateBean;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description：用于批量获取书籍的最新信息
 */

public class BookmarkUpdateRequest extends NetRequestTaskAdapter<BookmarkListUpdateBean> {

    private String checkBooks;

    public void setCheckBooks(String checkBooks) {
        this.checkBooks = checkBooks;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        // Current time in whole seconds, converted to a decimal string.
        String timestamp = CommonUtils.currentTimeSeconds() + "";

        HashMap<String, String> urlParams = new HashMap<>(16);

        urlParams.put("checkBooks", checkBooks);
        urlParams.put("timestamp", timestamp);
        // putAll runs last, so a common parameter named checkBooks or timestamp would overwrite
        // the value set above.
        urlParams.putAll(CommonParams.getCommonParams());

        params.addParams(urlParams);
        NetworkParamKeys.getRequestTag(params);
        return params;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate",
                UrlConstants.getBookCheckupPath());
    }

    /**
     * Builds one JSON object per book id, reading listOid as chapterNum and listupdatetime as
     * anyUpTime at the same index. Unlike buildCheckupJson it filters nothing. Empty listIds or
     * listOid gives "". listupdatetime is never checked for emptiness, so it and listOid must be
     * at least as long as listIds, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static String buildUpdateJson(List<String> listIds, List<String> listOid,
                                         List<String> listupdatetime){
        if (listIds.isEmpty()||listOid.isEmpty())
            return "";
        String[] bookId = listIds.toArray(new String[listIds.size()]);
        String[] chapterNum = listOid.toArray(new String[listOid.size()]);
        String[] anyUpTime = listupdatetime.toArray(new String[listupdatetime.size()]);
        int count = bookId.length;
        List<reqUpdateBean> list= new ArrayList<>();
        for(int i = 0; i < count; i++){
            reqUpdateBean tempBean = new reqUpdateBean();
            tempBean.setBookId(bookId[i]);
            tempBean.setAnyUpTime(anyUpTime[i]);
            tempBean.setChapterNum(chapterNum[i]);

            list.add(tempBean);
        }
        return JsonUtils.toJson(list);
    }
}
