package com.bravadex.android.readsdk.view.gl;

import com.bravadex.android.readsdk.extension.Extension;

import java.util.List;

/**
 * 阅读视图上的扩展图层集合
 */
public class LayerSet {
    private List<Extension> layers;

    public void setLayers(List<Extension> layers) {
        this.layers = layers;
    }

    /**
     * 图层设置后、阅读器销毁清空之前视为已创建
     */
    public boolean isCreated() {
        return layers != null && !layers.isEmpty();
    }
}
