/*
 * Footer row that shows loading progress, hints and a no-more-data look for a pull-to-refresh
 * list, driven by the state callbacks of LoadingLayout. Each constructor calls init, which looks
 * up the child views, sets state 1 and, under the type-two UI, switches to loading mode 3. The
 * mode chosen by setLoadingMode decides whether onReset, onLoadingStarted and onNoMoreData use
 * hint text or the progress view and center background.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.UiTypeConfig;
import com.norveza.controller.ui.R;
import com.norveza.ui.pullrefresh.FooterLoadingView;

public class FooterLoadingLayout extends LoadingLayout {

    private ViewGroup mContainer;
    private FooterLoadingView progressView;
    private TextView hintText;
    private View centerBg;

    private int loadingMode;
    public FooterLoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public FooterLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FooterLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContainer = (ViewGroup) findViewById(R.id.pull_to_load_footer_content);
        progressView = (FooterLoadingView) findViewById(R.id.pull_to_load_footer_progressbar);
        hintText = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
        centerBg = findViewById(R.id.center_bg);

        setState(1);
        
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            setLoadingMode(3);
        }
    }
    
    @Override
    protected View createLayoutView(Context context, ViewGroup parent,
            AttributeSet attrs) {
        return LayoutInflater.from(context).inflate(
                R.layout.pull_to_load_footer, parent, false);
    }
    
    @Override
    public int getContentSize() {
        if (mContainer != null) {
            return mContainer.getHeight();
        }

        // Fallback of 40 dp when the container view is missing; at density 2.0 that is 80 pixels.
        // getHeight gives 0 until the container has been laid out.
        return (int)(40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onPullOffset(int scrollY, int pullDiffY) {
        // The hint is hidden while the row is being pulled, and reappears through the hint, error
        // or loading callbacks.
        hintText.setVisibility(View.INVISIBLE);
        
        super.onPullOffset(scrollY, pullDiffY);
    }
    
    @Override
    protected void onError() {
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.pull_to_refresh_net_error);
        centerBg.setVisibility(View.GONE);
    }

    @Override
    protected void onReset() {
        // In mode 4 the row keeps its loading text on reset; any other mode stops and hides the
        // progress view and hides the center background.
        if (loadingMode == 4) {
            hintText.setText(R.string.pull_to_refresh_header_hint_loading);
        } else {
            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
            centerBg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPullHintNormal() {
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.pull_to_refresh_header_hint_normal2);
        centerBg.setVisibility(View.GONE);
    }

    @Override
    protected void onPullHintReady() {
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.pull_to_refresh_header_hint_ready);
        centerBg.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadingStarted() {
        if (loadingMode == 4) {
            progressView.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.pull_to_refresh_header_hint_loading);
        } else {
            progressView.setVisibility(View.VISIBLE);
            // Outside mode 4 the progress view animates on its own and the hint text is emptied
            // rather than hidden.
            progressView.startRefreshing();
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(null);
            centerBg.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onNoMoreData() {
        // Mode 4 states that there is no more data in text; other modes hide the text and the
        // progress view and show only the center background.
        if (loadingMode == 4) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.pull_to_refresh_no_more_data);
        } else {
            hintText.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            centerBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left empty, so a footer never shows a last-updated label.
     */
    @Override
    public void setLastUpdatedLabel(CharSequence label) {
    }
    
    public void setLoadingMode(int mode) {
        loadingMode = mode;

        // The null checks let this run even when a view was not found in the inflated layout.
        if (progressView != null) {
            progressView.setLoadingMode(mode);
        }
        
        // Mode 4 shows a loading text next to the progress view
        if (loadingMode == 4) {
            if (hintText != null) {
                hintText.setText(R.string.pull_to_refresh_header_hint_loading);
            }
        } else {
            if (hintText != null) {
                hintText.setText("");
            }
        }
        
    }
}
