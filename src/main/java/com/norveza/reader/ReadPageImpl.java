/*
 * Handles link actions raised by the reader. Plain URLs open in the in-app browser. Tapped
 * word-link text is looked up in WordLinkDataProvider's map, opened by its scheme URL or its
 * fallback link, and reported as a click. setBookInfo must run before openCatalog can act, because
 * the book is needed to build the key for the click report. openPopup does nothing.
 */
package com.norveza.reader;

import android.content.Context;
import android.graphics.Rect;

import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.reader.ReaderNavigator;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.SplashNotifier;
import com.norveza.common.utils.ThirdPageUtils;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.WordLinkItem;
import com.norveza.reader.ad.wordlink.WordLinkDataProvider;
import com.norveza.reader.ad.wordlink.WordLinkStatHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.common.file.ReaderUtils;

public class ReadPageImpl implements ReaderNavigator {
    /**
     * Set by setBookInfo; while it is null, openCatalog returns without acting.
     */
    private ReadBookInfo mReadBookInfo;

    @Override
    public void setBookInfo(ReadBookInfo readBookInfo) {
        mReadBookInfo = readBookInfo;
    }

    @Override
    public void openUrl(Context context, String url) {
        BrowserActivity.open(context, new BrowserParams("", url));
    }

    @Override
    public void openCatalog(Context context, PageContent.TextHolder textHolder) {
        // When offline, a tap shows a network error toast and stops before any lookup or report.
        if(!NetworkUtils.isNetworkConnected()){
            ToastHelper.showShortToast(context.getResources().getString(R.string.net_error_text));
            return;
        }
        if (textHolder != null && mReadBookInfo != null) {
            int id = textHolder.getTextId();
            WordLinkDataProvider.Companion companion = WordLinkDataProvider.Companion;
            // The text holder's id is the key into the word-link map; an id with no entry ends the
            // tap silently, with no click report.
            WordLinkItem wordLinkItem = companion.getWordLinkItemMap().get(id);
            if(wordLinkItem == null){
                return;
            }
            String schemaUrl = wordLinkItem.getJumpUrl();
            String linkUrl = wordLinkItem.getLink();

            if(AppConfig.DEBUG) {
                AppLog.debug("ReadPageImpl", "【openTextDecoratorUrl】" + "schemaUrl=" + schemaUrl + " \nlinkUrl=" + linkUrl);
            }

            // openLinkOrBackupUrl is given the scheme URL and the link. The splash notifier is
            // told only when that call reports success, while the click is reported either way.
            if(ThirdPageUtils.Companion.openLinkOrBackupUrl(context, schemaUrl, linkUrl)){
                SplashNotifier.notifySplash(11, "1");
            }
            WordLinkStatHelper.Companion.reportClick(textHolder.getTextId(), ReaderUtils.getBookKey(BookInfoAdapter.adapt(mReadBookInfo)));
        }
    }

    @Override
    public void openPopup(Context context, String url, Rect popAnchor, boolean rtl, boolean excludeAnchor) {

    }

}
