/*
 * Overlay layout for the screenshot thumbnail. It inflates a fixed layout, exposes the image view
 * and two click targets, and shows or hides a mask view for night mode. On every measure pass,
 * onMeasure resizes the thumbnail, its bottom strip and the card's margins. It uses landscape
 * sizes when the measured width exceeds the height and portrait sizes otherwise. All three
 * constructors go through init, so a view built from XML or from code has the same children.
 */
package com.bravadex.android.share.screenshot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravadex.android.share.R;
import com.bravadex.android.utils.DisplayUtils;

/**
 * 屏幕截图浮层
 */
public class ScreenshotFloatView extends RelativeLayout {

    private RelativeLayout bottomLayout;
    private RelativeLayout rootLayout;
    private ImageView screenshotView;
    private LinearLayout centerContainer;

    /** 夜间模式遮罩层 */
    private View maskView;
    private Context mContext;

    public ScreenshotFloatView(Context context) {
        super(context);
        init(context);
    }

    public ScreenshotFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScreenshotFloatView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        init(context);
    }

    /**
     * The layout must contain these ids with these view types. The casts in onMeasure also require
     * the card to sit in a RelativeLayout and the image and strip in a LinearLayout.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.screenshot_float_layout, this);
        bottomLayout = (RelativeLayout) findViewById(R.id.screen_shot_bottom_rl);
        screenshotView = (ImageView) findViewById(R.id.screen_shot_iv);
        centerContainer = (LinearLayout) findViewById(R.id.center_container_rl);
        rootLayout = (RelativeLayout) findViewById(R.id.root_rl);
        maskView = findViewById(R.id.maskview);
    }

    public void setNightMode(boolean nightMode) {
        // If the layout has no mask view, this does nothing.
        if (maskView != null) {
            maskView.setVisibility(nightMode ? View.VISIBLE : View.GONE);
        }
    }

    public ImageView getScreenshotView() {
        return screenshotView;
    }

    public void setRealLayoutOnClickListener(OnClickListener l) {
        centerContainer.setOnClickListener(l);
    }

    public void setOtherAreaOnClickListener(OnClickListener l) {
        rootLayout.setOnClickListener(l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the normal measure first. The new params below take effect through setLayoutParams,
        // which requests another layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getSize returns the spec's size whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 根据当前横竖屏显示相应尺寸的截图浮层
        RelativeLayout.LayoutParams clayoutParams =
                (RelativeLayout.LayoutParams) centerContainer.getLayoutParams();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) screenshotView.getLayoutParams();
        LinearLayout.LayoutParams blayoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Square sizes take the portrait branch. Example: a 1920x1080 spec picks the 134x81 dp
        // thumbnail, and a 1080x1920 spec picks 75x139 dp.
        if (width > height) {
            layoutParams.width =
                    DisplayUtils.dip2px(mContext, 134);
            layoutParams.height =
                    DisplayUtils.dip2px(mContext, 81);
            // The strip takes the thumbnail's width in both branches and is always 20 dp tall.
            blayoutParams.width =
                    DisplayUtils.dip2px(mContext, 134);
            blayoutParams.height =
                    DisplayUtils.dip2px(mContext, 20);
            // The right and bottom margins are 4 and 5 dp in landscape, and 16 and 20 dp in
            // portrait.
            clayoutParams.rightMargin =
                    DisplayUtils.dip2px(mContext, 4);
            clayoutParams.bottomMargin =
                    DisplayUtils.dip2px(mContext, 5);
        } else {
            layoutParams.width =
                    DisplayUtils.dip2px(mContext, 75);
            layoutParams.height =
                    DisplayUtils.dip2px(mContext, 139);
            blayoutParams.width =
                    DisplayUtils.dip2px(mContext, 75);
            blayoutParams.height =
                    DisplayUtils.dip2px(mContext, 20);
            clayoutParams.rightMargin =
                    DisplayUtils.dip2px(mContext, 16);
            clayoutParams.bottomMargin =
                    DisplayUtils.dip2px(mContext, 20);
        }
        screenshotView.setLayoutParams(layoutParams);
        bottomLayout.setLayoutParams(blayoutParams);
        centerContainer.setLayoutParams(clayoutParams);
    }
}
