/*
 * Requests a book's chapter catalog from the aggregate server's chapter list path, sending bookId,
 * updateType and checkupParams as headers. requestCatalog dispatches the request and reports the
 * outcome through a CatalogCallback. fetchCatalog runs the same request synchronously and returns
 * the raw HttpResult, so any change to the headers or URL has to be made in both methods.
 */
package com.norveza.model.book;

import android.util.Log;

import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.model.bean.CatalogInfoData;
import com.norveza.support.appconfig.AppConfigManager;

public class CatalogRequest {

    private String bookId;
    private String updateType;
    private String checkupParams;

    public CatalogRequest(String bookId, String checkupParams, int updateType) {
        this.bookId = bookId;
        this.checkupParams = checkupParams;
        // Stored as a string because it is only sent as a header value; an updateType of 2 is sent
        // as "2".
        this.updateType = String.valueOf(updateType);
    }

    public void requestCatalog(final CatalogCallback callback) {
        Log.e("requestCatalog", "bookId: " + bookId, new Throwable());
        PostRequest task = NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate",
                        UrlConstants.getReaderChapterListPath()))
                .addHeader("bookId", bookId)
                .addHeader("updateType", updateType)
                .addHeader("checkupParams", checkupParams);
        // A null callback is allowed: the request still runs and its outcome is dropped.
        task.dispatch(new TypedCallback<CatalogInfoData>() {
            @Override
            public void onFailure(HttpException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(HttpResult<CatalogInfoData> result) {
                if (callback != null) {
                    // Only the data part of the result is passed on, so callers do not see the
                    // status or code.
                    callback.onSuccess(result.getData());
                }
            }
        });
    }

    public HttpResult<CatalogInfoData> fetchCatalog() {
        PostRequest task = NetFacade
                .createTaskFromUrls(AppConfigManager.getServerUrls("aggregate",
                        UrlConstants.getReaderChapterListPath()))
                .addHeader("bookId", bookId)
                .addHeader("updateType", updateType)
                .addHeader("checkupParams", checkupParams);
        // Runs in the calling thread and returns the whole HttpResult, which leaves all status
        // checks to the caller.
        return task.executeSync(CatalogInfoData.class);
    }

    public interface CatalogCallback {

        void onSuccess(CatalogInfoData dataResult);

        void onError(HttpException e);
    }

}
