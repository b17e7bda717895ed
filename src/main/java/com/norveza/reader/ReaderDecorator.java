/*
 * Replaces the reading SDK's header and footer with a chapter-title header and a custom footer,
 * and binds both to the presenter once the SDK attaches them. The lifecycle methods onResume,
 * onPause and onDestroy, and refreshFooter, all forward to the footer kept from onFooterAttached.
 * setPageIndex forwards to the header. Each forward is skipped while its view is not attached.
 */
package com.norveza.reader;

import android.view.View;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.view.reader.headerfooter.FooterComponent;
import com.bravadex.android.readsdk.view.reader.headerfooter.HeaderComponent;
import com.bravadex.android.readsdk.view.reader.headerfooter.HeaderFooterFactory;
import com.norveza.reader.extensions.footer.NorvezaFooterView;
import com.norveza.reader.extensions.header.ChapterTitleView;

/**
 * 页眉页脚装饰器
 *
 */
public class ReaderDecorator extends HeaderFooterFactory {

    private final ReaderPresenter presenter;
    /**
     * Set only after onFooterAttached binds it and null otherwise, which turns the forwarding
     * methods into no-ops.
     */
    private NorvezaFooterView footerView;
    private ChapterTitleView headerView;
    private int pageIndex;

    public ReaderDecorator(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public HeaderComponent createHeader(Reader reader) {
        if (reader == null) {
            return null;
        }
        return new ChapterTitleView(reader.getContext(), reader);
    }

    @Override
    public boolean shouldReplaceHeader() {
        return true;
    }

    @Override
    public void onHeaderAttached(View view) {
        if (presenter == null) {
            return;
        }
        // Views of any other class are ignored, and headerView keeps its previous value.
        if (view instanceof ChapterTitleView) {
            headerView = (ChapterTitleView) view;
            // 设置预留位置
            headerView.bindReader(presenter, presenter.getRightTopWidth());
        }
    }

    @Override
    public FooterComponent createFooter(Reader reader) {
        if (reader == null) {
            return null;
        }
        return new NorvezaFooterView(reader.getContext());
    }

    @Override
    public boolean shouldReplaceFooter() {
        return true;
    }

    @Override
    public void onFooterAttached(View view) {
        // Reset first, so a view of another class or a missing presenter leaves no stale footer
        // for later lifecycle calls.
        footerView = null;
        if (presenter == null) {
            return;
        }
        if (view instanceof NorvezaFooterView) {
            footerView = (NorvezaFooterView) view;
            footerView.bindReader(presenter);
            // The footer is resumed as soon as it is attached, without waiting for the next
            // onResume call.
            footerView.onResume();
        }
    }

    public void onResume() {
        if (footerView != null) {
            footerView.onResume();
        }
    }

    public void refreshFooter() {
        if (footerView != null) {
            footerView.onPageChanged();
        }
    }

    public void onPause() {
        if (footerView != null) {
            footerView.onPause();
        }
    }

    public void onDestroy() {
        if (footerView != null) {
            footerView.onDestroy();
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        if (headerView != null) {
            // The page index is passed to the header as its right inset.
            headerView.setRightInset(pageIndex);
        }
    }

}
