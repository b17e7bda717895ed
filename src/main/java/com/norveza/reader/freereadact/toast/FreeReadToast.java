/*
 * Shows a short, centered toast about free reading time, built from a FreeReadHintInfo. show
 * creates a NorvezaToast with empty text, swaps in a ToastView as its view, shows it, and reports
 * exposure. Any Throwable raised while building or showing is caught, printed only in debug
 * builds, and followed by a System.gc request. ToastView styles itself by night skin. It fills its
 * content from the hint message, where buildHighlightMessage replaces the %s placeholder with the
 * hint number in a highlight color at 25 dp. It also tries to apply a digit font from assets.
 */
package com.norveza.reader.freereadact.toast;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.common.toast.NorvezaToast;
import com.norveza.controller.main.R;
import com.norveza.reader.freereadact.FreeReadHintInfo;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.skin.SkinHelper;

public class FreeReadToast {

    /**
     * A null hint means nothing is shown and nothing is reported.
     */
    public static void show(String bookId, FreeReadHintInfo hintInfo) {
        if (hintInfo == null) {
            return;
        }
        Application app = AppContextHolder.getApplication();
        // The empty text is only a placeholder; setView below supplies the real content.
        Toast toast = NorvezaToast.makeText(app, "", Toast.LENGTH_SHORT);
        try {
            final ToastView freeReadRewardView = new ToastView(app, hintInfo);
            toast.setView(freeReadRewardView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            // Reached only if building and showing did not throw, so a failed toast is never
            // reported.
            reportToastExposure(bookId, hintInfo);
        } catch (Throwable throwable) {
            if (AppConfig.DEBUG) {
                throwable.printStackTrace();
            }
            // Only a request to the runtime; collection may or may not happen.
            System.gc();
        }
    }

    /**
     * initView inflates the layout and applies colors; initData then fills text and font into the
     * views initView found.
     */
    private static class ToastView extends RelativeLayout {

        private Context mContext;

        private TextView tipView;

        private TextView contentView;

        private View mRootView;

        private View clockView;

        private FreeReadHintInfo hintInfo;

        public ToastView(Context contxt, FreeReadHintInfo hintInfo) {
            super(contxt);
            mContext = contxt;
            this.hintInfo = hintInfo;
            initView();
            initData();
        }

        private void initView() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View toastView = inflater.inflate(R.layout.toast_free_read_reward, this);
            tipView = (TextView) toastView.findViewById(R.id.free_read_reward_tip);
            contentView = (TextView) toastView.findViewById(R.id.free_read_reward_content);
            mRootView = toastView.findViewById(R.id.free_read_reward_root);
            clockView = toastView.findViewById(R.id.free_read_reward_clock);
            setStyle();
        }

        /**
         * Tip and content share one color; the clock drawable is null-checked before it is
         * filtered and set.
         */
        private void setStyle() {
            final boolean isNightSkin = SkinHelper.isNightSkin();
            final Resources resources = mContext.getResources();
            final int toastTipColor = isNightSkin ?
                    resources.getColor(R.color.reader_free_read_act_toast_tip_dark) :
                    mContext.getResources().getColor(R.color.reader_free_read_act_toast_tip_light);
            tipView.setTextColor(toastTipColor);
            contentView.setTextColor(toastTipColor);
            Drawable clockDrawable = resources.getDrawable(R.drawable.bg_toast_free_read_reward_clock);
            if (clockDrawable != null) {
                clockDrawable.setColorFilter(isNightSkin ? NightModeHelper.getColorFilter() : null);
                clockView.setBackgroundDrawable(clockDrawable);
            }
            mRootView.setBackgroundResource(isNightSkin ?
                    R.drawable.bg_toast_free_read_reward_dark :
                    R.drawable.bg_toast_free_read_reward_light);
        }

        /**
         * The number is turned into text with String.valueOf; for example, 30 becomes "30" and
         * fills the placeholder.
         */
        private void initData() {
            boolean isNightSkin = SkinHelper.isNightSkin();
            String message = hintInfo.getMessage();
            String hightlightText = String.valueOf(hintInfo.getNumber());
            final int color = isNightSkin ? mContext.getResources().getColor(R.color.reader_free_read_act_toast_highlight_dark) :
                    mContext.getResources().getColor(R.color.reader_free_read_act_toast_highlight_light);
            final Spanned spanned = buildHighlightMessage(message, hightlightText, color);
            // A null result means the message was empty, had no %s, or the number text was empty,
            // so the raw message is shown.
            if (spanned == null) {
                contentView.setText(message);
            } else {
                contentView.setText(spanned);
            }
            Typeface digitTypeface;
            try {
                // If the asset font cannot be loaded, Typeface.DEFAULT is used, so the view always
                // gets a typeface.
                digitTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/read_countdown_digit.ttf");
            } catch (Throwable throwable) {
                digitTypeface = Typeface.DEFAULT;
            }
            if (digitTypeface != null) {
                contentView.setTypeface(digitTypeface);
            }
        }
    }

    /**
     * Returns null unless the message contains %s and the highlight text is non-empty. Example:
     * "Got %s min" with "30" gives start 4, the text "Got 30 min", and spans over 4 to 6 covering
     * "30". replaceAll swaps every %s, but only the first occurrence is styled.
     */
    private static Spanned buildHighlightMessage(String message, String hightlightText, int hightlightColor) {
        if (TextUtils.isEmpty(message) || !message.contains("%s") || TextUtils.isEmpty(hightlightText)) {
            return null;
        }
        int start = message.indexOf("%s");
        message = message.replaceAll("%s", hightlightText);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(message);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(hightlightColor);
        spanBuilder.setSpan(colorSpan, start, start + hightlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes the 25 a dp size rather than pixels.
        AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(25, true);
        spanBuilder.setSpan(textSizeSpan, start, start + hightlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanBuilder;
    }

    /**
     * 免费获取时长提醒Toast曝光统计
     *
     * @param hintInfo 提示信息数据
     */
    private static void reportToastExposure(String bookId, FreeReadHintInfo hintInfo) {
        // msg_text carries the raw message with %s still in it, not the highlighted text shown on
        // screen.
        TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read")
                .setSpm(TrackerIds.SPM_12850070 + ".toast.0")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("page_read_toast_expo")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("book_id", bookId)
                .putParam("msg_text", hintInfo.getMessage());
        TrackerManager.getInstance().track(event);
    }
}
