/*
 * Shows a bottom-anchored popup after leaving the reader, built through ReadBackDialogBuilder,
 * which hands the popup data to the dialog it creates. onCreate inflates the layout and fills it
 * according to the display type: the two-book type gets one equally weighted ReadBackRecommendView
 * per book plus a refresh control, and the operate slot type gets a single full-width view that
 * can close the dialog. Refreshing takes the cached request info, asks
 * ReadBackRecommendBookPresenter for new data while spinning the refresh icon, and rebinds when
 * the reply again holds exactly two books. Book clicks open the book and report clicks, partly
 * through the presenter's reporting methods.
 */
package com.norveza.reader.readback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.NightSupportImageView;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.toast.ToastHelper;
import com.norveza.cache.CacheHelper;
import com.norveza.controller.main.R;
import com.norveza.dialog.StatefulDialog;
import com.norveza.operation.beans.ReadBackRecommendBookData;
import com.norveza.operation.beans.ReadBackRecommendBookInfo;
import com.norveza.operation.core.OnResultListener;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.BookOpener;

import java.util.List;

/**
 * 阅读页返回时弹窗
 */
public class ReadBackRecommendDialog extends StatefulDialog {

    private Context mContext;
    private ReadBackRecommendBookData data;
    private LinearLayout booksContainer;
    private ReadBackRecommendView bookItemView;
    private NightSupportImageView refreshIcon;

    private View mRootView;

    /**
     * The context is later cast to Activity for clicks and exposure reports, so it has to be an
     * Activity.
     */
    public ReadBackRecommendDialog(Context context, ReadBackRecommendBookData data) {
        super(context);
        this.mContext = context;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content is built before it is handed to the builder, so mRootView exists when
        // setContentView2 runs.
        super.onCreate(savedInstanceState);
        initContentView();
        SqAlertDialog.Builder builder = getBuilder();
        // Without a builder the inflated content is never attached.
        if (builder != null) {
            builder.setContentView2(mRootView);
        }
    }

    private void initContentView() {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_read_back_recommend_book, null);
        // With no data the inflated layout stays unbound: no title text, no books, no click
        // handlers.
        if (data == null) {
            return;
        }
        TextView titleView = mRootView.findViewById(R.id.title_tv);
        //标题加粗
        titleView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        booksContainer = mRootView.findViewById(R.id.books_item_ll);
        LinearLayout rightTextLayout = mRootView.findViewById(R.id.right_text_content);
        refreshIcon = mRootView.findViewById(R.id.right_icon);
        TextView leftText = mRootView.findViewById(R.id.left_text);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rightTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        String title = data.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        String displayType = data.getDisplayType();
        // A null display type becomes empty so the string switch cannot throw; unknown types leave
        // the book container empty.
        switch (displayType == null ? "" : displayType) {
            case "SqReadPageDialogBook":
                rightTextLayout.setVisibility(View.VISIBLE);
                bindBooks(data);
                break;
            case "SqSlotReadPageDialogOperate":
                rightTextLayout.setVisibility(View.GONE);
                // The operate slot uses position 0 and no book info, with one view showing the
                // whole data.
                bookItemView = new ReadBackRecommendView(mContext, 0, "SqSlotReadPageDialogOperate", data, null);
                LinearLayout.LayoutParams bookParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                booksContainer.addView(bookItemView, bookParams);
                // The view asks the dialog to close through this listener, since it holds no
                // reference to the dialog.
                bookItemView.setOnChangeDialogStateListener(new OnDialogStateListener() {
                    @Override
                    public void onDialogDismiss() {
                        dismiss();
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Also used by refresh, so the container is emptied first and new books replace the old ones
     * instead of being appended.
     */
    private void bindBooks(ReadBackRecommendBookData data) {
        List<ReadBackRecommendBookData.BookInfo> books = data.getBookInfoList();
        if (books == null || books.isEmpty()) {
            return;
        }

        if (booksContainer != null) {
            booksContainer.removeAllViews();
            int position = 0;
            for (final ReadBackRecommendBookData.BookInfo item : books) {
                // Each click listener captures its own position in a final copy, as the loop
                // counter keeps changing.
                final int index = position;
                bookItemView = new ReadBackRecommendView(mContext, position, "SqReadPageDialogBook", data, item);
                bookItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rid and profile come from the data passed in, so after a refresh the
                        // new data's values are used.
                        onBookClick((Activity) mContext, index, item, data.getRid(), data.getUserProfile());
                    }
                });
                // Zero width with weight 1 shares the row equally; with two books each gets half
                // of the width left after the 8dp margins on both sides of each book.
                LinearLayout.LayoutParams bookParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bookParams.weight = 1.0f;
                bookParams.leftMargin = DisplayUtils.dip2px(getContext(), 8.0f);
                bookParams.rightMargin = DisplayUtils.dip2px(getContext(), 8.0f);
                booksContainer.addView(bookItemView, bookParams);

                position++;
            }
        }
    }

    private void refreshData() {
        // When offline the user gets a toast and the icon never starts spinning.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.net_error));
            return;
        }
        // The info is removed as it is read, so a later tap finds nothing unless it has been
        // cached again.
        ReadBackRecommendBookInfo bookInfo = (ReadBackRecommendBookInfo) CacheHelper
                .getAndRemove("key_cache_read_back_recommend_info");

        if (bookInfo == null) {
            return;
        }
        OnResultListener<ReadBackRecommendBookData> listener = new OnResultListener<ReadBackRecommendBookData>() {
            @Override
            public void onResult(ReadBackRecommendBookData newData) {
                // Spinning stops for every result, including a null one.
                setRotating(false, refreshIcon);
                if (newData != null) {
                    String displayType = newData.getDisplayType();
                    if (TextUtils.equals("SqReadPageDialogBook", displayType)) {
                        List<ReadBackRecommendBookData.BookInfo> bookList = newData.getBookInfoList();
                        // Only a reply with exactly two books replaces the shown ones; otherwise
                        // the old books stay.
                        if (bookList != null && bookList.size() == 2) {
                            bindBooks(newData);
                            // Data is swapped so later clicks and reports use the new title,
                            // display type and rid.
                            data = newData;
                            // False sends only per-book exposures, not a second popup-level one.
                            ReadBackRecommendBookPresenter.reportExpose((Activity) mContext, false, newData);
                        }
                    }
                }
            }
        };

        ReadBackRecommendBookPresenter.requestData(bookInfo, listener, true);
        setRotating(true, refreshIcon);
    }

    private void setRotating(boolean isRotating, View view) {
        if (view == null) {
            return;
        }
        if (isRotating) {
            // One full turn about the view's centre, taking 1500 ms, repeated without end until
            // cleared.
            RotateAnimation anim = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lir = new LinearInterpolator();
            anim.setInterpolator(lir);
            anim.setDuration(1500);
            anim.setRepeatCount(-1);
            // Without fill-after, clearing the animation returns the icon to its resting angle.
            anim.setFillAfter(false);
            view.startAnimation(anim);
        } else {
            view.clearAnimation();
        }
    }

    private void onBookClick(Activity activity, int position, ReadBackRecommendBookData.BookInfo info, String rid, String upf) {
        // The book is opened first, then the book-level and popup-level clicks are reported.
        BookOpener.openBookWithMeta(activity, info.getBid(), info.getFormats(),
                info.getTopClass(), info.getTitle(), info.getAuthor());
        reportBookClick(activity, position, info, rid, upf);
        // Uses the current data field, which after a refresh is the new data.
        ReadBackRecommendBookPresenter.reportClick(activity, "quit_popup_click", data);
    }


    private void reportBookClick(Activity activity, int position, ReadBackRecommendBookData.BookInfo bookInfo, String rid, String upf) {
        if (activity == null || bookInfo == null) {
            return;
        }
        String fromPage = ReadBackRecommendBookPresenter.getPageName(activity);

        TrackerManager.CtrlEvent ctrl = new TrackerManager.CtrlEvent();
        ctrl.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("quit_popup_book_click")
                .prepare()
                .putParam("book_id", bookInfo.getBid())//书籍id
                .putParam("pos_id", String.valueOf(position))//书籍位置
                .putParam("rid", rid)//rid
                .putParam("upf", upf)
                .putParam("from_page", fromPage)
        ;
        TrackerManager.getInstance()
                .track(ctrl);
    }

    @Override
    protected int getDialogType() {
        return 999;
    }

    public static class ReadBackDialogBuilder extends SqAlertDialog.Builder {

        private ReadBackRecommendBookData data;

        public ReadBackDialogBuilder(Context context) {
            super(context);
            // The look is fixed at build time: anchored to the bottom, no title bar, and a
            // background chosen by the night mode at that moment.
            setGravity(Gravity.BOTTOM);
            setTitleViewVisible(false);
            setBackgroundDrawable(SkinSettingManager.getInstance().isNightMode() ?
                    context.getResources().getDrawable(R.drawable.bg_dialog_read_back_dark) :
                    context.getResources().getDrawable(R.drawable.bg_dialog_read_back_light));
        }

        /**
         * Must be called before the dialog is created, since createDialog reads this field.
         */
        public ReadBackDialogBuilder setData(ReadBackRecommendBookData data) {
            this.data = data;
            return this;
        }

        @Override
        protected SqAlertDialog createDialog(Context context) {
            // The created dialog receives the data set through setData, or null if it was never
            // set.
            return new ReadBackRecommendDialog(context, data);
        }
    }

    public interface OnDialogStateListener {
        void onDialogDismiss();
    }
}
