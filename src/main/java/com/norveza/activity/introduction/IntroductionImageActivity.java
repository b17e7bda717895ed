/*
 * Shows the image guide pages. start copies the caller's data Uri into the new intent. onCreate
 * either goes straight to the main screen or builds an IntroductionLayout whose PageBuilder hands
 * each item to createPage. Type 1 items become image pages, and the last of them gets a start
 * button. A type 4 item becomes the gender-preference page. The start button and the empty-list
 * path both go through tryRecommendPresetBook, so preset books are requested before the main
 * screen opens.
 */
package com.norveza.activity.introduction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.splash.shelfpresetbook.ShelfPresetBookManager;
import com.norveza.controller.main.R;
import com.norveza.introduction.GuiderItem;
import com.norveza.introduction.IntroductionPreferencePage;

import java.util.List;

public class IntroductionImageActivity extends IntroductionBaseActivity {
    /**
     * A null caller starts nothing and plays no transition.
     */
    public static void start(Activity activity, boolean isShowBookCity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, IntroductionImageActivity.class);

        // The launch Uri is forwarded so the new activity sees the same data. A failure to read it
        // is printed, and the start goes ahead without it.
        Intent originIntent = activity.getIntent();
        if (originIntent != null) {
            try {
                Uri data = originIntent.getData();
                if (data != null) {
                    intent.setData(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        activity.startActivity(intent);
        // A slide-in animation is used when the bookstore is to follow; otherwise there is no
        // animation at all.
        if (isShowBookCity) {
            activity.overridePendingTransition(
                    R.anim.anim_push_right_in, R.anim.anim_push_left_out);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<GuiderItem> items = GuiderItem.getGuiderItems();
        // With no pages, the guide is skipped: preset books may be requested, and the main screen
        // opens at once.
        if (items == null || items.isEmpty()) {
            boolean isShowBookCity = tryRecommendPresetBook();
            enterMainPage(isShowBookCity);
            return;
        }

        IntroductionLayout introductionLayout = new IntroductionLayout(this);
        introductionLayout.addPages(GuiderItem.getGuiderItems(),
                createPageBuilder(introductionLayout));
        setContentView(introductionLayout);

        final View decorView = getWindow().peekDecorView();
        // The listener removes itself on the first pre-draw and returns false, which cancels that
        // one draw pass.
        decorView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                }
        );
    }

    private IntroductionLayout.PageBuilder createPageBuilder(final IntroductionLayout layout) {
        return new IntroductionLayout.PageBuilder() {
            @Override
            public View createView(Context context, GuiderItem item, int size, int index) {
                return createPage(context, item, layout, size, index);
            }
        };
    }

    /**
     * Returns null for a null item or for any type other than 1 and 4. isLast compares against
     * size minus one; for example, with size 3, only index 2 is the last page.
     */
    public View createPage(Context context, GuiderItem item, IntroductionLayout layout, int size, int index) {
        if (item == null) {
            return null;
        }
        boolean isLast = (index == size - 1);
        int type = item.getType();
        int guideImgResId = item.getResourceId();
        IntroductionPage newbieGuidePage = null;
        if (type == 1) {
            newbieGuidePage = new IntroductionPage(context).setGuideImage(guideImgResId).setupIndicator(size, index, View.VISIBLE);
            if (isLast) {
                // Calling setupIndicator again with GONE overrides the VISIBLE set just above, so
                // the last page shows the button instead of the dots.
                newbieGuidePage.setStartButtonVisible(true)
                        .setupIndicator(size, index, View.GONE)
                        .setOnNextClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean tryRecommend = tryRecommendPresetBook();
                                enterMainPage(tryRecommend);
                            }
                        });
            }
        }

        if (type == 4) {
            // The preference page hides both its dots and the start button, because its own
            // choices move the user on.
            newbieGuidePage = new IntroductionPreferencePage(context).setupIndicator(size, index, View.GONE).setStartButtonVisible(false);
        }
        return newbieGuidePage;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only a new user without books triggers a request. The request flag is cleared first, and
     * true tells enterMainPage to show the bookstore.
     */
    private boolean tryRecommendPresetBook() {
        if (GuiderItem.isNewUserWithoutBooks()) {
            SharedPrefsUtils.putBoolean(
                    "preset_book", "request_recommend_book", false);

            ShelfPresetBookManager.getInstance().requestPresetBooks();

            return true;
        }
        return false;
    }
}
