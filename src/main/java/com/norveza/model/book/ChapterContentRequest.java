/*
 * Fetches one chapter's content synchronously from the aggregate server's chapter info path, with
 * bookId, chapterId and an offset flag as headers. On a successful reply it runs rot13 and
 * SecurityCodec.decode over the chapter text and stores the result back on the returned bean. Any
 * other outcome yields null.
 */
package com.norveza.model.book;

import android.text.TextUtils;

import com.bravadex.android.utils.Rot13Utils;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.security.SecurityCodec;
import com.norveza.support.appconfig.AppConfigManager;

public class ChapterContentRequest {

    private String bookId;
    private String chapterId;
    private boolean offsetFlag;

    public ChapterContentRequest(String bookId, String chapterId, boolean offsetFlag) {
        this.bookId = bookId;
        // The literal string "null" is sent as an empty chapterId; a real null is kept as is.
        this.chapterId = TextUtils.equals(chapterId, "null") ? "" : chapterId;
        this.offsetFlag = offsetFlag;
    }

    public ChapterContentBean fetchContent() {
        PostRequest task = NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate",
                        UrlConstants.getReaderChapterInfoPath()))
                .addHeader("bookId", bookId)
                .addHeader("chapterId", chapterId)
                .addHeader("offset", offsetFlag ? "1" : "0");
        HttpResult<ChapterContentBean> httpResult = task.executeSync(ChapterContentBean.class);
        // All three checks must pass; a success code with a failing status, or with no data, gives
        // null.
        if (httpResult.isSuccessCode() && httpResult.isSuccessStatus()
                && httpResult.getData() != null) {
            ChapterContentBean data = httpResult.getData();
            String content = data.getChapterContent();
            content = encryptContent(content);
            data.setChapterContent(content);
            return data;
        }
        return null;
    }

    /**
     * Any exception from rot13, decoding or UTF-8 conversion makes this return null, so
     * fetchContent still returns the bean but with null chapter content.
     */
    private static String encryptContent(String content) {
        try {
            return new String(SecurityCodec.decode(Rot13Utils.rot13(content), 0), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

}
