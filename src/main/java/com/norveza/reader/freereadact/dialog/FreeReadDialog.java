/*
 * Builds and shows the free-reading activity dialog in two forms chosen by DialogData.type: 1 is
 * the guide and 2 is the used-out notice. show gives up if the activity is finishing, another
 * dialog holds the DialogTalentHelper slot, or the data is null. Otherwise it wraps a DialogView
 * in an SqAlertDialog, claims the slot with dialogFlag, and frees it again on dismiss. The static
 * freeReadActive flag stays true while a guide dialog is up, which FreeReadController reads to
 * hold back the used-out dialog. Exposure on show and button clicks are sent to TrackerManager
 * with the book id and type.
 */
package com.norveza.reader.freereadact.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.controller.main.R;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.reader.freereadact.FreeReadController;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.skin.SkinHelper;

public class FreeReadDialog {

    /**
     * Static, so it is shared by all instances; set only for guide data in show and cleared only
     * when a guide dialog is dismissed.
     */
    private static boolean freeReadActive;

    /**
     * Static and shared by all instances; true from show until the dialog is dismissed.
     */
    private static boolean dialogShowing;

    /**
     * Written to DialogTalentHelper once the dialog is shown, so getDialogType(activity) > 0
     * checks like the ones in show and in FreeReadController back off while it is up.
     */
    public static int dialogFlag = 102;

    /**
     * Data from the latest successful show call; isUsedOutShowing reads its type.
     */
    private DialogData data;

    private SqAlertDialog mDialog;

    public static boolean isFreeReadActive() {
        return freeReadActive;
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void show(final Activity activity, final DialogData dialogData) {
        // A finishing activity cannot host a new dialog window, so nothing is built.
        if (activity.isFinishing()) {
            return;
        }
        // 判断是否已经显示过其它功能弹窗
        int dialogType = DialogTalentHelper.getDialogType(activity);
        // Same slot rule as FreeReadController: any positive type means another dialog is up.
        if (dialogType > 0) {
            return;
        }
        if (dialogData == null) {
            return;
        }
        // Set before the dialog is built, so the flag is already true while the guide is visible.
        if (dialogData.isGuide()) {
            freeReadActive = true;
        }
        data = dialogData;
        dialogShowing = true;
        final DialogView contentView = new DialogView(activity, dialogData);
        // The transparent background leaves only the content view's own backgrounds visible.
        mDialog = new SqAlertDialog.Builder(activity)
                .setGravity(Gravity.CENTER)
                .setTitleViewVisible(false)
                .setContentView2(contentView)
                .setLayoutStyle(2)
                .setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)))
                // 弹窗显示监听
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Reported when the window actually appears, not when show is called.
                        reportDialogExposure(dialogData.getBookId(), dialogData.getType());
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 限时免费逻辑
                        if (dialogData.isGuide()) {
                            // Only guide dialogs clear the flag, mirroring how show set it.
                            freeReadActive = false;
                        }
                        // 标记为没有显示
                        dialogShowing = false;
                        // 恢复显示类型
                        DialogTalentHelper.resetDialogType(activity);
                    }
                }).show2();
        // 标记当前显示的弹窗类型
        DialogTalentHelper.setDialogType(activity, dialogFlag);
        // Attached after mDialog is assigned, so a root tap dismisses this instance; the isShowing
        // check makes repeated taps harmless.
        contentView.setCloseListener(new DialogCloseListener() {
            @Override
            public void onCloseClicked() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * True only while the dialog is on screen and its data has type 2; false before any show.
     */
    public boolean isUsedOutShowing() {
        if (mDialog != null && mDialog.isShowing() && data != null) {
            return data.isUsedOut();
        }
        return false;
    }

    public interface DialogCloseListener {
        void onCloseClicked();
    }

    /**
     * Inflates the dialog layout into itself. initView must run before initData because initData
     * writes to the text views that initView finds.
     */
    private static class DialogView extends RelativeLayout implements View.OnClickListener {

        private final DialogData data;

        private TextView tipView;

        private TextView content1View;

        private TextView content2View;

        private TextView button;

        private ImageView clockView;

        private ImageView closeView;

        private View mainView;

        private Context mContext;

        private DialogCloseListener closeListener;

        public DialogView(Context context, DialogData dialogData) {
            super(context);
            mContext = context;
            data = dialogData;
            initView();
            initData();
        }

        private void initView() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Passing this as root attaches the layout as children, which is why findViewById on
            // this view finds the ids.
            inflater.inflate(R.layout.dialog_free_read_act, this);
            tipView = (TextView) findViewById(R.id.dialog_free_read_tip);
            content1View = (TextView) findViewById(R.id.dialog_free_read_content1);
            content2View = (TextView) findViewById(R.id.dialog_free_read_content2);
            clockView = (ImageView) findViewById(R.id.dialog_free_read_clock);
            button = (TextView) findViewById(R.id.dialog_free_read_btn);
            closeView = (ImageView) findViewById(R.id.btn_close);
            mainView = findViewById(R.id.dialog_free_read_main);
            // The button opens the reward page; a tap on the root area closes the dialog. Both go
            // through onClick below.
            button.setOnClickListener(this);
            // 点击空白关闭对话框
            findViewById(R.id.dialog_free_read_root).setOnClickListener(this);
            setStyle();
        }

        /**
         * Empty or null strings leave the layout's default text in place.
         */
        public void initData() {
            String tip = data.getTip();
            if (!TextUtils.isEmpty(tip)) {
                tipView.setText(tip);
            }
            String content1 = data.getContent1();
            if (!TextUtils.isEmpty(content1)) {
                content1View.setText(content1);
            }
            String content2 = data.getContent2();
            if (!TextUtils.isEmpty(content2)) {
                content2View.setText(content2);
            }
        }

        /**
         * Night skin picks the dark colors and applies the NightModeHelper filter to each
         * drawable; day skin passes null, which clears any filter.
         */
        private void setStyle() {
            boolean isNightSkin = SkinHelper.isNightSkin();
            final Resources resources = mContext.getResources();
            int tipColor = isNightSkin ?
                    resources.getColor(R.color.reader_free_read_act_tip_dark) :
                    resources.getColor(R.color.reader_free_read_act_tip_light);
            tipView.setTextColor(tipColor);
            int content2Color;
            // In used-out mode content1 uses the used-out color shared with content2; in guide
            // mode content1 matches the tip color instead.
            if (data.isUsedOut()) {
                // 免费时长已用完
                content2Color = isNightSkin ?
                        resources.getColor(R.color.reader_free_read_act_content2_used_out_dark) :
                        resources.getColor(R.color.reader_free_read_act_content2_used_out_light);
                content1View.setTextColor(content2Color);
            } else {
                // 引导弹窗
                content1View.setTextColor(tipColor);
                content2Color = isNightSkin ?
                        resources.getColor(R.color.reader_free_read_act_content2_guide_dark) :
                        resources.getColor(R.color.reader_free_read_act_content2_guide_light);
            }
            content2View.setTextColor(content2Color);
            int buttonTextColor = isNightSkin ?
                    resources.getColor(R.color.reader_text_normal_white_dark) :
                    resources.getColor(R.color.reader_text_normal_white_light);
            button.setTextColor(buttonTextColor);
            Drawable clockDrawable = resources.getDrawable(R.drawable.read_free_read_act_clock);
            clockDrawable.setColorFilter(isNightSkin ? NightModeHelper.getColorFilter() : null);
            clockView.setImageDrawable(clockDrawable);
            Drawable buttonBackground;
            if (data.isUsedOut()) {
                buttonBackground = resources.getDrawable(R.drawable.bg_reader_free_read_act_btn_used_out_selector);
            } else {
                buttonBackground = resources.getDrawable(R.drawable.bg_reader_free_read_act_btn_selector);
            }
            buttonBackground.setColorFilter(isNightSkin ? NightModeHelper.getColorFilter() : null);
            button.setBackgroundDrawable(buttonBackground);
            Drawable closeDrawable = resources.getDrawable(R.drawable.btn_close);
            closeDrawable.setColorFilter(isNightSkin ? NightModeHelper.getColorFilter() : null);
            closeView.setImageDrawable(closeDrawable);
            mainView.setBackgroundResource(isNightSkin ? R.drawable.bg_dialog_corner_dark : R.drawable.bg_dialog_corner_light);
        }

        public void setCloseListener(DialogCloseListener listener) {
            closeListener = listener;
        }

        @Override
        public void onClick(View v) {
            // The button is matched by reference and the root by id; clicks on any other view do
            // nothing.
            if (v == button) {
                // 打开活动页面
                FreeReadController.openRewardPage(mContext);
                // The click is reported after the page is opened, with the same book id and type
                // used for exposure.
                reportDialogClick(data.getBookId(), data.getType());
            } else if (v.getId() == R.id.dialog_free_read_root) {
                if (closeListener != null) {
                    closeListener.onCloseClicked();
                }
            }
        }
    }

    /**
     * 限时免费活动弹窗数据
     */
    public static class DialogData {

        /**
         * Sent as book_id in both tracker events.
         */
        private String bookId;

        private String tip;

        private String content1;

        private String content2;

        /**
         * 1 means guide and 2 means used-out. Any other value sets no guide flag and falls into
         * the guide colors in setStyle.
         */
        private int type;

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookId() {
            return bookId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String getTip() {
            return tip;
        }

        public String getContent1() {
            return content1;
        }

        public void setContent1(String content1) {
            this.content1 = content1;
        }

        public String getContent2() {
            return content2;
        }

        public void setContent2(String content2) {
            this.content2 = content2;
        }

        /**
         * Leaves out bookId.
         */
        @Override
        public String toString() {
            return "FreeReadActDialogData{" +
                    "tip='" + tip + '\'' +
                    ", content1='" + content1 + '\'' +
                    ", content2='" + content2 + '\'' +
                    ", type=" + type +
                    '}';
        }

        /**
         * Private, but the outer class and DialogView can call it because they are nested in the
         * same top-level class.
         */
        private boolean isUsedOut() {
            return type == 2;
        }

        private boolean isGuide() {
            return type == 1;
        }
    }

    /**
     * Builds spm from the tracker id plus ".dialog.0" and sends the type as text; for example,
     * type 2 becomes "2".
     */
    private static void reportDialogExposure(String bookId, int type) {
        TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read")
                .setSpm(TrackerIds.SPM_12850070 + ".dialog.0")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("page_read_dialog_expo")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("book_id", bookId)
                .putParam("dialog_type", String.valueOf(type));
        TrackerManager.getInstance().track(event);
    }

    /**
     * Same fields as the exposure event, but as a CtrlEvent with action dialog_clk.
     */
    private static void reportDialogClick(String bookId, int type) {
        TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_read")
                .setSpm(TrackerIds.SPM_12850070 + ".dialog.0")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("dialog_clk")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("book_id", bookId)
                .putParam("dialog_type", String.valueOf(type));
        TrackerManager.getInstance().track(event);
    }
}
