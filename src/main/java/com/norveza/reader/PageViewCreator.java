/*
 * Supplies the reading SDK with two custom page kinds, key 1 for the feed ad page and key -1 for
 * the book cover page, and builds an instance when the SDK asks for one of those keys.
 * releasePageView then wires each page it is handed to the presenter. The keys returned by
 * getPageViewTypes must match the branches in createPageView, because any other key gets null.
 */
package com.norveza.reader;

import android.util.Log;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.page.PageViewFactory;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.norveza.reader.ad.FeedAdPageView;
import com.norveza.reader.cover.BookCoverPage;

import java.util.HashMap;

public class PageViewCreator extends PageViewFactory {

    private final ReaderPresenter presenter;
    /**
     * Public flag so the cover-shown callback fires once per creator. The first cover page handed
     * over while a reader view exists clears it, and later cover pages skip the callback unless
     * outside code sets it back to true.
     */
    public boolean coverCallbackPending = true;

    public PageViewCreator(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 自定义PageView类型，用于信息流广告页及封面页
     *
     * @return 不为null
     */
    @Override
    public HashMap<Integer, Class<? extends AbstractPageView>> getPageViewTypes() {
        // An anonymous subclass fills the map in its instance initializer; the initial capacity of
        // 4 is enough for the two entries.
        return new HashMap<Integer, Class<? extends AbstractPageView>>(4) {
            {
                put(1, FeedAdPageView.class);
                put(-1, BookCoverPage.class);
            }
        };
    }


    /**
     * 创建自定义PageView
     *
     * @param reader reader instance
     */
    @Override
    public AbstractPageView createPageView(int type, Reader reader) {
        Log.e("page_view_creator", "createPageView: " + type);
        if (type == 1) {
            return new FeedAdPageView(reader);
        } else if (type == -1) {
            return new BookCoverPage(reader.getContext(), reader);
        }
        // Keys other than 1 and -1 get no custom view.
        return null;
    }

    /**
     * pageView 被使用时回调
     */
    @Override
    public void releasePageView(AbstractPageView abstractPageView) {
        Log.e("page_view_creator", "onUsingPageView");
        // Without a presenter neither page kind can be bound, so both branches are skipped.
        if (presenter == null) {
            return;
        }
        if (abstractPageView instanceof BookCoverPage) {
            BookCoverPage bookCoverPage = (BookCoverPage) abstractPageView;
            bookCoverPage.attachPresenter(presenter);
            // The flag is cleared before the Runnable is posted, so a second cover page that
            // arrives before the Runnable runs does not post again.
            if (coverCallbackPending && presenter.getReaderView() != null) {
                coverCallbackPending = false;
                // Posted through CommonUtils.runOnUiThread so the reader view is touched on the UI
                // thread; getReaderView is called again inside the Runnable when it runs.
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.getReaderView().onCoverPageShown();
                    }
                });
            }
        }
        if (abstractPageView instanceof FeedAdPageView && presenter.getReaderView() != null) {
            FeedAdPageView view = (FeedAdPageView) abstractPageView;
            // The ad view is prepared with the presenter and its feed ad controller before it is
            // registered with the reader view.
            view.preShowAd(presenter, presenter.getReadAdFeedController());
            presenter.getReaderView().addFeedAdPage(view);
        }
    }
}
