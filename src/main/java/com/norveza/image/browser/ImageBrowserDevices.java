package com.norveza.image.browser;

/**
 * 图片浏览器的机型适配
 */
public class ImageBrowserDevices {

    /**
     * 硬件加速下翻页绘制异常、需要软件绘制的机型；目前没有已知机型
     */
    public static boolean needSoftwareLayer(String manufacturer, String model) {
        return false;
    }
}
