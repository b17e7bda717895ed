/*
 * Draws a reader status banner made of a colored block, a left icon, a message and a close icon.
 * onLayout places the widgets inside the block. applyTheme colors the text and block, then reloads
 * the image through a shared image target. Each refresh reports an exposure event. The static
 * openLastPage builds a routed web page URL for a book and opens it.
 */
package com.norveza.reader.lastpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.DisplayOptions;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.mark.Mark;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.common.UrlConstants;
import com.norveza.router.PageUrls;
import com.norveza.router.SqRouter;
import com.norveza.y4.R;

import java.util.HashMap;
import java.util.Map;

public class LastPageGuideView extends StatusItem implements Mark, ISkinView {

    private ImageWidget leftIconView;
    private TextWidget messageView;
    private ImageWidget closeView;

    private int viewHeight;
    private int leftOffset;
    private int textHeight;
    private int iconSize;
    private String mImgUrl;

    private GradientDrawable background;

    private CoverImageTarget imageTarget;

    /**
     * Image-loader callback that shows a loaded drawable night-filtered and clears the widget's
     * background. A null result or drawable leaves the widget as it was.
     */
    private static final class CoverImageTarget extends DisplayOptions {
        private ImageWidget imageView;

        @Override
        public void onImageLoaded(ImageLoadResult result) {
            super.onImageLoaded(result);
            if (result == null) {
                return;
            }
            Drawable drawable = result.drawable;
            if (drawable != null) {
                imageView.setImageDrawable(NightModeHelper.applyNightFilter(drawable));
                imageView.setBackground(null);
                imageView.invalidateSelf();
            }
        }
    }

    /**
     * The display position differs for local and online books. The target URL is then wrapped in a
     * page with an action bar showing the title.
     */
    public static void openLastPage(Context context, boolean isLocal, String bookId, String title) {
        Map<String, String> params = new HashMap<>(16);
        params.put("bookId", bookId);
        params.put("displayPos", isLocal
                ? "lite_lastpage_local"
                : "lite_lastpage");

        String target = UrlConstants.buildUrlWithParams("webviewLastPage", params);
        String urlWithAction = PageUrls.buildWebpageUrlWithActionBar(title, target, true);
        SqRouter.create().openUrl(urlWithAction);
    }

    protected LastPageGuideView() {
        super(null);
    }

    @Override
    public int resolvePage(int mode) {
        // The same 64dp height is returned for every mode.
        return DeviceUtils.dip2px(getContext(), 64);
    }

    @Override
    public void onShow(MarkInfo markInfo) {
    }

    @Override
    public void onRefresh(MarkInfo markInfo) {
        reportExposure();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is recomputed only when the bounds changed.
        if (!changed) {
            return;
        }
        int padding = DeviceUtils.dip2px(getContext(), 12);

        colorBlock.setBounds(padding, 0,
                getWidth() - 2 * padding, viewHeight);

        int iconWidth = DeviceUtils.dip2px(getContext(), 56);
        if (leftIconView != null) {
            leftIconView.setBounds(colorBlock.getLeft() + leftOffset, 0, iconWidth, viewHeight);
        }

        if (messageView != null) {
            // The message starts one padding after the icon, or after the block's left edge when
            // there is no icon, and its width leaves room for the close icon. For example, block
            // right 1000, padding 36, icon 60 and start 200 give a width of 1000 - 36 - 60 - 200 =
            // 704.
            int leftOfMessage = padding + (leftIconView != null ? leftIconView.getRight() : colorBlock.getLeft());
            int textWidth = colorBlock.getRight() - padding - iconSize - leftOfMessage;
            // Centered vertically: a view height of 192 and a text height of 48 give a top of 72.
            messageView.setBounds(leftOfMessage, (viewHeight - textHeight) / 2, textWidth, textHeight);
        }

        // The close icon sits one padding inside the block's right edge and is centered
        // vertically.
        closeView.setBounds(colorBlock.getRight() - iconSize - padding, (viewHeight - iconSize) / 2, iconSize, iconSize);
    }

    @Override
    public void updateParams(ReaderParams params) {

    }

    @Override
    public void onThemeUpdate() {
        applyTheme();
    }

    private ColorBlock colorBlock;

    /**
     * The image is loaded again on each theme change, so it passes through the night filter for
     * the new theme.
     */
    private void applyTheme() {
        int color7 = SkinResourceUtils.getColor(R.color.read_cc1_color_selector);
        messageView.setTextColor(color7);

        int bgColor = SkinResourceUtils.getColor(R.color.read_c7);
        background.setColor(bgColor);
        colorBlock.setBackground(background);

        loadBackgroundImage();
    }

    private void loadBackgroundImage() {
        // No image request is made without a URL.
        if (TextUtils.isEmpty(mImgUrl)) {
            return;
        }
        ImageLoader.getInstance().load(mImgUrl, imageTarget);
    }

    /**
     * Sent on every refresh; showing the view alone reports nothing.
     */
    private void reportExposure() {
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageName("page_read")
                .setSpm(TrackerIds.SPM_PAGE_READ)
                .setActionId("page_read_lastpage_guide_button_expo");
        TrackerManager.getInstance().track(event);
    }
}
