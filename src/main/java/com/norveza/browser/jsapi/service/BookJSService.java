/*
 * Answers the "getBookShelfMarks" bridge action with a book-info helper it owns, passes every
 * other action to the parent, and releases that helper when destroyed.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsBookInfoBusiness;

public class BookJSService extends AbstractJSService {
    private final JsBookInfoBusiness mJsBookInfoBusiness;


    public BookJSService(Activity activity, IWebContainerView webView) {
        super(activity, webView);
        mJsBookInfoBusiness = new JsBookInfoBusiness(activity, webView);
    }

    @Override
    public String exec(String action, String params, String callback) {

        switch (action) {
            case "getBookShelfMarks":
                return mJsBookInfoBusiness.getBookShelfMarks(params, callback);
        }
        return super.exec(action, params, callback);
    }

    /**
     * Frees the book-info helper created in the constructor.
     */
    @Override
    public void onDestroy() {
        mJsBookInfoBusiness.release();
    }
}
