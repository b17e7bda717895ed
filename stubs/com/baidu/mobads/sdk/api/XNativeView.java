// Stand-in for XNativeView of the Baidu Mobads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.baidu.mobads.sdk.api;

public class XNativeView extends android.widget.FrameLayout {
    public XNativeView(android.content.Context context) {
        super(context);
    }

    public void setNativeItem(NativeResponse nativeResponse) { }
    public void setUseDownloadFrame(boolean useDownloadFrame) { }
    public void setNativeViewClickListener(INativeViewClickListener listener) { }
    public void setNativeVideoListener(INativeVideoListener listener) { }
    public void render() { }
    public void setVideoMute(boolean mute) { }
    public interface INativeViewClickListener {
        void onNativeViewClick(XNativeView view);
    }

}
