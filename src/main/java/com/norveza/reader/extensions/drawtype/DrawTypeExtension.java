/*
 * Page-info builder that keeps one draw type and returns it for every draw position. It also turns
 * off the pricing extras: the price text is empty, no extra buttons are added and the cache tip is
 * never needed.
 */
package com.norveza.reader.extensions.drawtype;

import android.content.Context;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.reader.extensions.PageExtensionInfo;

import java.util.List;

public class DrawTypeExtension extends BaseReaderPageInfoBuilder {

    /**
     * Starts as the content-page type, so getPageDrawType has a value before any set call.
     */
    private PageDrawTypeEnum drawType = PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE;

    public DrawTypeExtension(Context context, ReadBookInfo bookInfo) {
        super(context, bookInfo);
    }

    /**
     * The drawNext argument is ignored, so the last type set applies to every position until the
     * next call.
     */
    @Override
    public void setPageDrawType(int drawNext, PageDrawTypeEnum type) {
        drawType = type;
    }

    @Override
    public PageDrawTypeEnum getPageDrawType(int drawPosition) {
        return drawType;
    }

    /**
     * An empty price text is what this builder always reports, whatever chapter the mark points
     * to.
     */
    @Override
    protected String getPriceText(MarkInfo markInfo) {
        return "";
    }

    @Override
    protected void addSubclassButtons(MarkInfo markInfo, PageExtensionInfo builder, List<PageButtonInfo> list) {
    }

    @Override
    protected boolean isCacheTipNeeded(MarkInfo markInfo) {
        return false;
    }
}
