/*
 * Base for strategies that lay out the children of a ReaderAdView and report the resulting
 * measurements.
 */
package com.norveza.reader.extensions.view.ad.layout;

public abstract class AdLayoutDelegate {

    protected final ReaderAdView host;

    //-----------   布局测量参数    ----------//

    public AdLayoutDelegate(ReaderAdView host) {
        this.host = host;
    }

    /** 内容区域顶部位置 */
    abstract int getContentTop();

    /** 广告封面区域的高度 */
    abstract int getAdHeight();

    /** 封面广告内容的宽度 */
    abstract int getContentWidth();

    /** 广告描述区域的高度 */
    abstract int getDescHeight();

    /** 封面广告的内容总体高度 */
    abstract int getTotalHeight();

    /** 标题的高度 */
    abstract int getTitleHeight();

    /** 封面广告内容的内部区域宽度 */
    abstract int getInnerWidth();

    /**
     * Positions every child; the getters return the values this call computed, so it has to run
     * before they are read.
     */
    abstract void layoutAd(int adTemplateId, int adWidth, int adHeight);
}
