package com.norveza.activity.introduction;

import android.view.View;

import com.bravadex.android.utils.ClickUtils;

class IntroductionVideoActivity$4 implements View.OnClickListener {
    final IntroductionVideoActivity this$0;

    IntroductionVideoActivity$4(IntroductionVideoActivity introductionVideoActivity) {
        this.this$0 = introductionVideoActivity;
    }

    /**
     * The start button goes to the image pages while skipVideo is set, and otherwise to the main
     * page.
     */
    public void onClick(View v) {
        if (ClickUtils.isValidClick()) {
            if (this.this$0.skipVideo) {
                this.this$0.skipToImages();
            } else {
                this.this$0.enterMainPage(false);
            }
        }
    }
}
