/*
 * A reader layer that shows a localized loading text over the page while its content is not yet
 * composed. It registers itself as a parameter observer at construction, so text size, vertical
 * padding and horizontal margins follow the reader parameters. It covers the whole view by
 * resetting its bounds on every size change, and the text widget is stretched over the layer only
 * when layout reports a change.
 */
package com.bravadex.android.readsdk.extension.loading;

import android.content.Context;

import com.bravadex.android.readsdk.R;
import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.SimpleExtension;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;
import com.bravadex.android.readsdk.view2.TextWidget;

public class LoadingView extends ReaderLayer implements ParamsUpdatable {

    private final TextWidget loadingView;

    public static Extension create(Reader reader) {
        return SimpleExtension.create(reader, new LoadingView(reader));
    }

    /**
     * Private, so the only way to get an instance is create, which wraps the layer as an
     * extension.
     */
    private LoadingView(Reader reader) {
        super(reader);
        reader.registerParamObserver(this);
        final Context appContext = reader.getContext();
        loadingView = new TextWidget(appContext);
        final String loading = appContext.getResources().getString(R.string.loading);
        loadingView.setText(loading);
        addChild(loadingView);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        setBounds(0, 0, width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (changed) {
            loadingView.setBounds(left, top, right, bottom);
        }
    }

    /**
     * The layer is visible exactly while the mark info reports the page as not composed, so the
     * text disappears once layout of that page is done.
     */
    @Override
    protected void updateData(MarkInfo markInfo) {
        setVisible(!markInfo.isComposed());
    }

    @Override
    public void updateParams(ReaderParams params) {
        loadingView.setTextSize(params.getTextSize());
        int paddingTop = dp2px(params.getContentPaddingTop());
        int paddingBottom = dp2px(params.getContentPaddingBottom());
        setPadding(0, paddingTop, 0, paddingBottom);
        // In scroll mode the horizontal margins are zero; otherwise the left and right content
        // paddings, converted from dp, become the margins.
        final int left = params.isScrollMode() ? 0 : dp2px(params.getContentPaddingLeft());
        final int right = params.isScrollMode() ? 0 : dp2px(params.getContentPaddingRight());
        setMargins(left, 0, right, 0);
    }
}
