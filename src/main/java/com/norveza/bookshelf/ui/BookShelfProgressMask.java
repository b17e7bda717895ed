/*
 * Shows a one-time full-screen mask over an activity, animates a progress image and a counter on
 * it, and removes it on tap. show and dismiss share the static maskShown flag, so dismiss acts
 * only after a successful show in the same process. A preference flag gates the mask and is
 * cleared as soon as it is shown, and users who are new and carry the new-user flag never see it.
 * Dismissing resets the activity's dialog type and hands off to the bookshelf task helper.
 */
package com.norveza.bookshelf.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.ViewUtils;
import com.norveza.bookshelf.util2.BookShelfTaskHelper;
import com.norveza.controller.main.R;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.model.NewUserHelper;

public class BookShelfProgressMask {

    private static boolean maskShown;

    /**
     * True only while the preference is still set and the new-user block does not apply. The
     * preference defaults to true, so a first run qualifies.
     */
    public static boolean shouldShowProgressMask() {
        return SharedPrefsUtils.getBoolean2(null, "bookshelf_progress_mask_view", true)
                && !isProgressMaskBlocked();
    }

    private static boolean isProgressMaskBlocked() {
        return NewUserHelper.isNewUser() && NewUserHelper.isNewUserFlag();
    }

    public static boolean show(final Activity activity) {
        if (!shouldShowProgressMask()) {
            return false;
        }
        // Cleared before inflating, so the mask will not appear again even if it is never
        // dismissed.
        SharedPrefsUtils.putBoolean(null, "bookshelf_progress_mask_view", false);
        final View maskView = LayoutInflater.from(activity).inflate(R.layout.bookshelf_mask_view_layout, null);
        final ImageView bookProgressImg = maskView.findViewById(R.id.book_progress_img);
        final LinearLayout bookProgressImgLayout = maskView.findViewById(R.id.book_progress_img_layout);
        final TextView bookProgressText = maskView.findViewById(R.id.book_progress_text);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(activity);
            }
        });
        // Posted so the widths are read after the mask is laid out. Read earlier, they could be
        // zero and the image would not move.
        maskView.post(new Runnable() {
            @Override
            public void run() {
                int translateX = bookProgressImgLayout.getWidth() - bookProgressImg.getWidth();
                animateProgress(bookProgressImg, bookProgressText, translateX);
            }
        });
        ViewUtils.addToActivity(activity, maskView);
        // Marks the activity with a dialog type, which dismiss later resets.
        DialogTalentHelper.setDialogType(activity, 14);
        maskShown = true;
        return true;
    }

    public static boolean dismiss(Activity activity) {
        // Clearing the flag first makes a repeated call return false. The result is true only when
        // the mask layout was also found and removed.
        if (maskShown) {
            maskShown = false;
            DialogTalentHelper.resetDialogType(activity);
            View maskLayout = activity.findViewById(R.id.bookshelf_mask_layout);
            if (maskLayout != null) {
                maskLayout.setVisibility(View.GONE);
                ViewUtils.removeFromParent(maskLayout);
                BookShelfTaskHelper.scheduleShow(activity);
                return true;
            }
        }
        return false;
    }

    private static void animateProgress(final ImageView bookProgressImg, final TextView bookProgressText, final int translateX) {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                bookProgressText.setText(String.valueOf(progress));
                // Example: with a 300px track and a 60px image, translateX is 240, so at progress
                // 50 the image sits 120px along.
                float translateXValue = (float) translateX * progress / 100f;
                bookProgressImg.setTranslationX(translateXValue);
            }
        });
        animator.start();
    }
}
