package com.elravo.sdk.business.ad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.sdk.business.adn.adapter.MediaAdapter;

/**
 * The AdChoices badge of a native ad: shows the source's own ad-choices view, if it has one.
 */
public class AdChoicesView extends FrameLayout {

    private View mChoiceView;

    public AdChoicesView(Context context) {
        super(context);
    }

    public void setNativeAd(MediaAdapter mediaAdapter) {
        release();
        View choiceView = mediaAdapter == null ? null : mediaAdapter.getAdChoicesView();
        if (choiceView == null) {
            return;
        }
        mChoiceView = choiceView;
        addView(choiceView);
        mediaAdapter.setNativeAdToChoiceView(choiceView);
    }

    public void release() {
        if (mChoiceView != null) {
            removeView(mChoiceView);
            mChoiceView = null;
        }
    }
}
