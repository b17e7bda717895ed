/*
 * Comment web page that sets a fixed author-comments title after the parent's creation, and takes
 * the action bar title from the page info.
 */
package com.norveza.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.android.app.ActionBar;
import com.norveza.controller.main.R;

/**
 * 类描述：作者作品留言webview页面
 */
public class AuthorInteractWebActivity extends BookCommentWebActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_author_comments));
    }

    @Override
    protected void configureActionBar(ActionBar actionBar) {
        // The parent's configuration is not called; without a non-empty page title, the action bar
        // title is left as it is.
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.getTitle())) {
            setActionBarTitle(pageInfo.getTitle());
        }
    }
}
