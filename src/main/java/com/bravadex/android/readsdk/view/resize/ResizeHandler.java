package com.bravadex.android.readsdk.view.resize;

/**
 * 处理SDK 区域大小改变后的动作
 */
public interface ResizeHandler {
    /**
     * SDK 区域大小改变时回调
     *
     * @param newWidth  现有的 SDK width
     * @param newHeight 现有的 SDK height
     * @param oldWidth 旧的SDK width
     * @param oldHeight 旧的SDK height
     * @return true 已处理，则SDK底层跳过默认的实现，否则执行默认实现
     */
    boolean onResize(int newWidth, int newHeight, int oldWidth, int oldHeight);


}
