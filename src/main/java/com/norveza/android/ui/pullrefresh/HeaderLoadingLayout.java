/*
 * Header row for pull-to-refresh that shows an arrow, a hint text, a progress bar and an optional
 * last-updated time, updated through the LoadingLayout state callbacks. init looks up the child
 * views and builds two 150 ms rotations. The first turns the arrow a half turn when the pull
 * reaches the ready hint, and the second turns it back when the pull returns to the normal hint
 * from ready. Pulling shows the arrow and hides the progress bar, and starting to load swaps them
 * and shows the loading hint.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.controller.ui.R;

public class HeaderLoadingLayout extends LoadingLayout {

    private RelativeLayout headerContent;
    private ImageView arrowImage;
    private TextView hintText;
    private TextView timeText;
    private TextView lastUpdateText;
    private ProgressBar progressBar;

    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    public HeaderLoadingLayout(Context context) {
        super(context);

        init(context);
    }

    public HeaderLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    @Override
    protected View createLayoutView(Context context, ViewGroup parent, AttributeSet attrs) {
        return LayoutInflater.from(context)
                             .inflate(R.layout.pull_to_refresh_header,
                                      parent, false);
    }

    private void init(Context context) {
        headerContent = (RelativeLayout) findViewById(R.id.pull_to_refresh_header_content);
        arrowImage = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
        hintText = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
        timeText = (TextView) findViewById(R.id.pull_to_refresh_header_time);
        lastUpdateText = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);

        // Both rotations pivot on the arrow's center. setFillAfter keeps the arrow at its end
        // angle after the 150 ms run instead of snapping back.
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setDuration(150);
        rotateUpAnim.setFillAfter(true);

        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(150);
        rotateDownAnim.setFillAfter(true);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // INVISIBLE keeps the label's space in the layout. The time text is set even when the
        // label is empty, which clears any older time.
        lastUpdateText.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
        timeText.setText(label);
    }
    
    @Override
    public int getContentSize() {
        if (headerContent != null) {
            return headerContent.getHeight();
        }

        // Fallback of 60 dp when the content view is missing; at density 3.0 that is 180 pixels.
        return (int)(60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onPullOffset(int scrollY, int pullDiffY) {
        arrowImage.setVisibility(View.VISIBLE);
        // The progress bar from an earlier load is hidden as soon as a new pull moves the header.
        progressBar.setVisibility(View.INVISIBLE);

        super.onPullOffset(scrollY, pullDiffY);
    }

    @Override
    protected void onReset() {
        // clearAnimation drops a kept rotation so the arrow shows upright again.
        arrowImage.clearAnimation();
        hintText.setText(R.string.pull_to_refresh_header_hint_normal);
    }

    @Override
    protected void onPullHintNormal() {
        // Rotate the arrow back when coming from the "ready" state
        if(3 == getPreState()) {
            arrowImage.clearAnimation();
            arrowImage.startAnimation(rotateDownAnim);
        }
        hintText.setText(R.string.pull_to_refresh_header_hint_normal);
    }

    @Override
    protected void onPullHintReady() {
        // Clearing first restarts the rotation from 0, so a repeated ready hint does not start
        // from a half-finished turn.
        arrowImage.clearAnimation();
        arrowImage.startAnimation(rotateUpAnim);
        hintText.setText(R.string.pull_to_refresh_header_hint_ready);
    }

    @Override
    protected void onLoadingStarted() {
        // The arrow's kept rotation is cleared before hiding it, so the arrow is upright the next
        // time a pull shows it.
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        hintText.setText(R.string.pull_to_refresh_header_hint_loading);
    }

}
