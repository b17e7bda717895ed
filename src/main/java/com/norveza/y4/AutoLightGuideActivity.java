/*
 * Shows a looping guide that cross-fades two images while two text views switch between dark and
 * light wording and colors in step with the fade. onCreate binds the views and builds the
 * AnimatorSet. onResume starts the set and onPause cancels it, so the endless animation runs only
 * while the screen is in the foreground.
 */
package com.norveza.y4;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.controller.main.R;

/**
 * Y4自动亮度引导页
 */
public class AutoLightGuideActivity extends ActionBarActivity {

    /**
     * Builds an explicit intent for this screen and passes it, with the caller's context, to
     * ActivityLauncher.
     */
    public static void start(Context context) {
        ActivityLauncher.startActivityFromContext(context, new Intent(context, AutoLightGuideActivity.class));
    }

    private ImageView imageView1;

    private ImageView imageView2;

    private TextView textView3;

    private TextView textView4;

    /**
     * Built once in onCreate and started again on each resume.
     */
    private AnimatorSet animatorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.y4_act_auto_light_guide);
        setActionBarTitle(R.string.y4_auto_light_guide_title);
        initView();
        initAnimator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    private void initView() {
        imageView1 = findViewById(R.id.y4_auto_light_guide_img1);
        imageView2 = findViewById(R.id.y4_auto_light_guide_img2);
        textView3 = findViewById(R.id.y4_auto_light_guide_txt3);
        textView4 = findViewById(R.id.y4_auto_light_guide_txt4);
    }

    private void initAnimator() {
        // The two alpha animations run in opposite directions, so one image fades out while the
        // other fades in; REVERSE with INFINITE makes them swing back and forth without end.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageView1, "alpha", 1.0f, 0.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(imageView2, "alpha", 0.0f, 1.0f);
        animator1.setRepeatMode(ValueAnimator.REVERSE);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setRepeatMode(ValueAnimator.REVERSE);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        final int startColor = getResources().getColor(R.color.y4_auto_light_guide_start_color);
        final int endColor = getResources().getColor(R.color.y4_auto_light_guide_end_color);
        textView3.setTag(1.0f);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Only animator1 drives the text: below 0.5 it shows the dark wording in the end
                // color, otherwise the light wording in the start color.
                float value = (float) valueAnimator.getAnimatedValue();
                if (value < 0.5f) {
                    textView4.setText(R.string.y4_auto_light_guide_dark_tips);
                    textView3.setText(R.string.y4_auto_light_guide_dark_title);
                    textView3.setTextColor(endColor);
                    textView4.setTextColor(endColor);
                } else {
                    textView4.setText(R.string.y4_auto_light_guide_light_tips);
                    textView3.setText(R.string.y4_auto_light_guide_light_title);
                    textView3.setTextColor(startColor);
                    textView4.setTextColor(startColor);
                }
                // Text fades out toward the switch point and back in after it: value 1.0 gives
                // alpha 1, 0.75 gives 0.5, 0.5 gives 0 exactly where the wording flips, and 0.25
                // gives 0.5 again with the dark text.
                float alpha = Math.abs(value - 0.5f) * 2;
                textView3.setAlpha(alpha);
                textView4.setAlpha(alpha);
            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2);
        // The set applies this duration and the ease-in-out interpolator to both children, so each
        // one-way fade takes 5 seconds.
        animatorSet.setDuration(5000);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }
}
