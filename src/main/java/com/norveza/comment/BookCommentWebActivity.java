/*
 * Shows the comment web page for a CommentPageInfo taken from CacheHelper. The entry is read in
 * onCreate to load the url and read again in onNewIntent. onNewIntent passes the info as JSON to a
 * page method unless the comment is marked high risk.
 */
package com.norveza.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.support.global.app.AppConfig;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityLauncher;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.webutil.BookstoreJsUtil;
import com.norveza.cache.CacheHelper;
import com.norveza.controller.main.R;

public class BookCommentWebActivity extends BrowserActivity {

    /**
     * Read with getObject and not removed, so onNewIntent can see the latest entry that start
     * stored.
     */
    protected static final String WEB_PAGE_INFO_KEY = "comment_page_info_key";

    protected CommentPageInfo pageInfo = null;

    public static void start(Activity activity, CommentPageInfo pageInfo) {
        start(activity, pageInfo, BookCommentWebActivity.class);
    }

    /**
     * The class argument lets subclasses reuse the same cache-based launch.
     */
    public static void start(Activity activity, CommentPageInfo pageInfo, Class<? extends BookCommentWebActivity> cls) {
        CacheHelper.putObject(WEB_PAGE_INFO_KEY, pageInfo);
        Intent intent = new Intent(activity, cls);
        ActivityLauncher.startActivity(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_book_comments));
        pageInfo = (CommentPageInfo) CacheHelper.getObject(WEB_PAGE_INFO_KEY);

        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.getUrl())) {
            loadUrl(pageInfo.getUrl());
        }

        configureActionBar(getBdActionBar());
    }

    /**
     * Makes the title invisible by default; subclasses can override this.
     */
    protected void configureActionBar(ActionBar actionBar) {
        actionBar.setTitleAlpha(0);
    }

    @Override
    public void onWebLoadSuccess() {
        onPageLoaded();
    }

    /**
     * On reuse, it rereads the newest cached info. Info without a method name, or marked high
     * risk, sends nothing; otherwise the method is called through a JavaScript url, unless the
     * activity is finishing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pageInfo = (CommentPageInfo) CacheHelper.getObject(WEB_PAGE_INFO_KEY);

        if (pageInfo != null) {
            String methodName = pageInfo.getMethod();
            if (pageInfo.isHighRiskMessage()) {
                return;
            }
            if (!TextUtils.isEmpty(methodName)) {
                String jsUrl = BookstoreJsUtil.getBookstoreMethodUrl(6,
                        methodName, CommentPageInfo.objectToJson(pageInfo));
                if (!isFinishing()) {
                    if (AppConfig.DEBUG) {
                        Log.d(CommonUtils.addSqPrefix("BookCommentWebActivity"), "onNewIntent:  jsUrl = " + jsUrl);
                    }
                    loadJavascriptUrl(jsUrl);
                }
            }
        }
    }

    private void onPageLoaded() {
    }

}
