/*
 * A reader layer for the book's title page, built on the SDK's ReaderLayer and its page-drawer
 * callbacks. Size changes and page-drawer positioning both route to one refresh method, and
 * updateTitlePage routes through hideTitlePage. Its lifecycle callbacks only defer to ReaderLayer.
 */
package com.norveza.reader.extensions.titlepage;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;

/**
 * 书籍标题页
 */
public class TitlePageExtension extends ReaderLayer implements ParamsUpdatable, PageDrawerListener {

    /**
     * Protected, so only subclasses or classes in this package can create it; null is passed to
     * ReaderLayer.
     */
    protected TitlePageExtension() {
        super(null);
    }

    @Override
    public void updateParams(ReaderParams params) {
    }

    @Override
    protected void updateData(MarkInfo markInfo) {

    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Size changes and setPosition share refreshTitleView as their single refresh point.
        refreshTitleView();
    }

    @Override
    public void setPosition(PageDrawer pageDrawer) {
        refreshTitleView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    private void refreshTitleView() {

    }

    @Override
    public void onResume() {
        // Resume, pause and destroy only run the ReaderLayer behavior.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateTitlePage() {
        // Updating the title page goes through hideTitlePage.
        hideTitlePage();
    }

    public void onShowTitle() {


    }

    public void hideTitlePage() {

    }

    public void setTitleVisible(boolean visible) {

    }
}
