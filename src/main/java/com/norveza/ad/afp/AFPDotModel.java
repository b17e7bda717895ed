package com.norveza.ad.afp;

/**
 * Holds only the event types used when reporting ad dots.
 */
public class AFPDotModel {
    /**
     * 打点的事件
     */
    public enum AFPDotType{
        CLICK, //点击事件
        DOWNLOAD, //下载事件
        IMPRESSION,//展示事件
        CLICK_DOWNLOAD, //点击并触发下载事件
        NONE
    }
}
