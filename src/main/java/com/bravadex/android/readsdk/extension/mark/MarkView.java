/*
 * Layer for the current page's entries that carry no Mark object. On each data update it asks
 * MarkManager for them: when some exist it shows itself and calls showMarks, otherwise it hides
 * itself and calls onNoMarks. showMarks, onNoMarks and updateParams are empty hooks here, and the
 * layer takes the full size it is given.
 */
package com.bravadex.android.readsdk.extension.mark;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;

import java.util.List;

/**
 * 在界面上展示mark，提供统一的能力，以方便后续的控制。
 */
public class MarkView extends ReaderLayer implements ParamsUpdatable {

    private final MarkManager manager;

    public MarkView(Reader reader, MarkManager manager) {
        super(reader);
        reader.registerParamObserver(this);
        this.manager = manager;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        setBounds(0,0, width, height);
    }

    @Override
    protected void updateData(MarkInfo info) {
        // An uncomposed page hides the layer without calling onNoMarks.
        if (!info.isComposed()) {
            setVisible(false);
            return;
        }
        List<PageInfo> marks = manager.getMarksWithoutContent(info);
        if (marks == null || marks.isEmpty()) {
            setVisible(false);
            onNoMarks(info);
        } else {
            setVisible(true);
            showMarks(info, marks);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public void updateParams(ReaderParams params) {

    }

    /**
     * Gets the page info and the non-empty list of entries without a Mark; the layer is already
     * visible when it runs.
     */
    public void showMarks(MarkInfo info, List<PageInfo> marks) {
    }

    public void onNoMarks(MarkInfo info) {

    }
}
