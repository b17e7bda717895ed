/*
 * Builds one entry of a recommendation dialog as a LinearLayout. The view type string picks which
 * layout is inflated: a book card with cover, title, author, description and a one-row tag strip,
 * or an operation card with a top image, an icon, titles and a jump button. Each bind method ends
 * by calling setViewStyle with its own type, which sets the day or night backgrounds. The view
 * registers as a skin listener, so onThemeUpdate reapplies those styles using the data's display
 * type. Taps either open a book or route a URL, and each tap reports tracking events.
 */
package com.norveza.reader.readback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.bookshelf.bookmark.ui.RoundImageUrl;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ReadBackRecommendBookData;
import com.norveza.router.SqRouter;
import com.norveza.search.view.FlowLayout;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.BookOpener;

import java.util.ArrayList;
import java.util.List;

public class ReadBackRecommendView extends LinearLayout implements ISkinView {

    /**
     * May stay null. Only the operation-card click handlers use it, to dismiss the dialog after
     * routing.
     */
    private ReadBackRecommendDialog.OnDialogStateListener stateListener;
    private ReadBackRecommendBookData recommendData;
    /**
     * Captured by the book-click lambda and reported as pos_id.
     */
    private int mPosition;
    /**
     * Created only when at least one corner item exists. It stays null otherwise, which is why
     * setViewStyle checks it before refreshing.
     */
    private ReadBackCornerAdapter tagAdapter;

    public ReadBackRecommendView(Context context, int position, String viewType,
            ReadBackRecommendBookData recommendBookData, ReadBackRecommendBookData.BookInfo bookInfo) {
        super(context);
        // With null data the view stays empty: nothing is inflated, no skin listener is
        // registered, and recommendData stays null. A later onThemeUpdate would then pass "" and
        // setViewStyle would do nothing.
        if (recommendBookData == null) {
            return;
        }
        this.mPosition = position;
        this.recommendData = recommendBookData;
        // Only these two literal strings inflate a layout; any other value leaves the view empty
        // but still registers the skin listener. A null viewType throws NullPointerException from
        // the string switch.
        switch (viewType) {
            case "SqReadPageDialogBook":
                LayoutInflater.from(context).inflate(R.layout.dialog_read_back_recommend_book_item, this);
                // bookInfo is read only in this branch, and bindBookInfo dereferences it, so it
                // must be non-null for book cards.
                bindBookInfo(bookInfo);
                break;

            case "SqSlotReadPageDialogOperate":
                LayoutInflater.from(context).inflate(R.layout.dialog_read_back_big_card_item, this);
                bindBigCardView();
                break;
        }
        // Registration comes after binding, so theme callbacks can find the inflated views by id.
        SkinChangeUtil.registerSkinListener(this);
    }

    public void setOnChangeDialogStateListener(ReadBackRecommendDialog.OnDialogStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Empty title, author or description strings leave whatever text the layout declares.
     */
    private void bindBookInfo(ReadBackRecommendBookData.BookInfo bookInfo) {
        // 书籍封面。
        NorvezaNetImageView coverView = findViewById(R.id.book_cover_iv);
        // A centred placeholder logo on a day or night rounded background shows until the cover
        // arrives. On success the scale type switches to CENTER_CROP and the background is cleared
        // so it no longer shows around the rounded bitmap.
        coverView.setImageResource(R.drawable.book_shelf_cover_logo);
        coverView.setScaleType(ImageView.ScaleType.CENTER);
        coverView.setBackgroundResource(SkinSettingManager.getInstance().isNightMode() ?
                R.drawable.bg_dialog_corner_read_back_img_bg_dark : R.drawable.bg_dialog_corner_read_back_img_bg_light);
        String bookCoverUrl = bookInfo.getCover();
        if (!TextUtils.isEmpty(bookCoverUrl)) {
            ImageLoader.getInstance().load(
                    new RoundImageUrl(bookCoverUrl),
                    null, new OnLoadImageListener() {
                        @Override
                        public void onLoadImage(Object o, ImageLoadResult imageLoadResult) {
                            // A null result or a recycled bitmap is ignored, so the placeholder
                            // stays in place.
                            Bitmap coverBitMap = null;
                            if (imageLoadResult != null) {
                                coverBitMap = imageLoadResult.bitmap;
                            }
                            if (coverBitMap != null && !coverBitMap.isRecycled()) {
                                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(
                                        getContext().getResources(), coverBitMap);
                                // The 4dp radius is converted to pixels for the current screen
                                // density.
                                drawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 4.0F));
                                coverView.setImageDrawable(drawable);
                                coverView.setBackgroundResource(0);
                            }
                        }
                    });
        }

        // 书籍名称
        TextView bookNameView = findViewById(R.id.book_name);
        String bookName = bookInfo.getTitle();
        if (!TextUtils.isEmpty(bookName)) {
            bookNameView.setText(bookName);
        }

        // 书籍作者信息
        TextView bookAuthorView = findViewById(R.id.author_name);
        String bookAuthor = bookInfo.getAuthor();
        if (!TextUtils.isEmpty(bookAuthor)) {
            bookAuthorView.setText(bookAuthor);
        }
        // The same colour is applied again in setViewStyle, so a skin change recolours the author
        // line.
        bookAuthorView.setTextColor(SkinResourceUtils.getColor(R.color.c4));

        // 开始阅读
        TextView startReadView = findViewById(R.id.btn_read);
        // setPaintFlags replaces all existing flags with just anti-alias plus fake bold.
        startReadView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        LinearLayout clickButtonReadLayoutView = findViewById(R.id.ll_btn_read);
        // The enclosing layout, not the label, is the tap target. The context is cast to Activity,
        // so this view must be built with an Activity context or the tap throws
        // ClassCastException.
        clickButtonReadLayoutView.setOnClickListener(v -> onBookClicked((Activity) getContext(), mPosition, bookInfo));

        // 书籍简介部分
        TextView descView = findViewById(R.id.desc_tv);
        String descString = bookInfo.getDesc();
        if (!TextUtils.isEmpty(descString)) {
            // The description is passed as the argument of a string resource format, not shown
            // raw.
            descView.setText(AppContextHolder.getApplication().getString(R.string.bookdesc_with_double_quot, descString));
        }

        // 标签
        List<ReadBackCornerAdapter.CornerItem> cornerItems = new ArrayList<>();
        FlowLayout cornerFlowLayout = findViewById(R.id.feature_info_fl);
        // The strip is limited to a single row.
        cornerFlowLayout.setMaxRows(1);
        String tag = bookInfo.getTag();
        if (!TextUtils.isEmpty(tag)) {
            ReadBackCornerAdapter.CornerItem cornerItem = new ReadBackCornerAdapter.CornerItem();
            cornerItem.setContent(tag);
            cornerItem.setType(1);
            cornerItems.add(cornerItem);
        }
        String score = bookInfo.getScore();
        if (!TextUtils.isEmpty(score)) {
            ReadBackCornerAdapter.CornerItem cornerItem = new ReadBackCornerAdapter.CornerItem();
            cornerItem.setContent(score);
            cornerItem.setType(2);
            cornerItems.add(cornerItem);
        }
        String popularity = bookInfo.getPopularity();
        if (!TextUtils.isEmpty(popularity)) {
            ReadBackCornerAdapter.CornerItem cornerItem = new ReadBackCornerAdapter.CornerItem();
            cornerItem.setContent(popularity);
            cornerItem.setType(2);
            cornerItems.add(cornerItem);
        }
        // When all three fields are empty no adapter is set and tagAdapter stays null.
        if (!cornerItems.isEmpty()) {
            tagAdapter = new ReadBackCornerAdapter(getContext(), cornerItems);
            cornerFlowLayout.setAdapter(tagAdapter);
        }

        setViewStyle("SqReadPageDialogBook");
    }

    /**
     * Everything here comes from recommendData; no BookInfo is involved.
     */
    private void bindBigCardView() {
        NorvezaNetImageView topView = findViewById(R.id.content_card_top_img);
        NorvezaNetImageView leftImgView = findViewById(R.id.content_card_left_img);
        TextView titleView = findViewById(R.id.content_card_title);
        TextView subTitleView = findViewById(R.id.content_content_card_sub_title);
        TextView rightButtonView = findViewById(R.id.content_card_btn_jump);
        LinearLayout buttonLayout = findViewById(R.id.ll_content_btn_jump);
        // 设置顶部图片
        String topUrl = recommendData.getTopImgUrl();
        if (!TextUtils.isEmpty(topUrl)) {
            // Unlike the cover, no placeholder is set. The loaded image is stretched with FIT_XY
            // and given 8dp rounded corners.
            ImageLoader.getInstance().load(
                    new RoundImageUrl(topUrl),
                    null, new OnLoadImageListener() {
                        @Override
                        public void onLoadImage(Object o, ImageLoadResult imageLoadResult) {
                            Bitmap topBitMap = null;
                            if (imageLoadResult != null) {
                                topBitMap = imageLoadResult.bitmap;
                            }
                            if (topBitMap != null && !topBitMap.isRecycled()) {
                                topView.setScaleType(ImageView.ScaleType.FIT_XY);
                                RoundedBitmapDrawable topBitMapDrawable = new RoundedBitmapDrawable(
                                        getContext().getResources(), topBitMap);
                                topBitMapDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 8.0F));
                                topView.setImageDrawable(topBitMapDrawable);
                            }
                        }
                    });
        }

        // 设置跳转的响应事件
        buttonLayout.setOnClickListener(v -> {
            String buttonUrl = recommendData.getButtonUrl();
            if (!TextUtils.isEmpty(buttonUrl)) {
                SqRouter.create().openUrl(recommendData.getButtonUrl());
                if (stateListener != null) {
                    stateListener.onDialogDismiss();
                }
                ReadBackRecommendBookPresenter.reportClick((Activity) getContext(), "quit_popup_click",
                        recommendData);
            }
        });

        topView.setOnClickListener(v -> {
            String jumpUrl = recommendData.getJumpUrl();
            if (!TextUtils.isEmpty(jumpUrl)) {
                SqRouter.create().openUrl(recommendData.getJumpUrl());
                if (stateListener != null) {
                    stateListener.onDialogDismiss();
                }
                ReadBackRecommendBookPresenter.reportClick((Activity) getContext(), "quit_popup_click",
                        recommendData);
            }
        });

        // 设置左侧图标
        String leftImgUrl = recommendData.getSmallImgUrl();
        // GONE rather than INVISIBLE, so a missing icon takes no space in the row.
        if (!TextUtils.isEmpty(leftImgUrl)) {
            leftImgView.setImageUrl(recommendData.getSmallImgUrl());
            leftImgView.setVisibility(VISIBLE);
        } else {
            leftImgView.setVisibility(GONE);
        }

        // 设置主标题
        String titleString = recommendData.getTextTitle();
        if (!TextUtils.isEmpty(titleString)) {
            titleView.setText(recommendData.getTextTitle());
        }

        // 设置副标题
        String subTitleString = recommendData.getMinorTextTitle();
        if (!TextUtils.isEmpty(subTitleString)) {
            subTitleView.setText(recommendData.getMinorTextTitle());
        }

        // 设置跳转按钮文本
        String buttonTextString = recommendData.getButtonText();
        // Hiding the layout when there is no button text also removes the buttonUrl tap target.
        if (!TextUtils.isEmpty(buttonTextString)) {
            buttonLayout.setVisibility(VISIBLE);
            rightButtonView.setText(recommendData.getButtonText());
        } else {
            buttonLayout.setVisibility(GONE);
        }

        setViewStyle("SqSlotReadPageDialogOperate");
    }

    /**
     * Looks views up by id, so displayType must match the layout that was inflated. Any other
     * string does nothing. It runs at the end of each bind method and again on every theme update.
     */
    private void setViewStyle(String displayType) {
        boolean isNightMode = SkinSettingManager.getInstance().isNightMode();
        if (TextUtils.equals("SqSlotReadPageDialogOperate", displayType)) {
            // 设置rootView的背景
            RelativeLayout rootView = findViewById(R.id.rl_content);
            // On the operation card the background goes on the inner rl_content; on the book card
            // it goes on this view itself.
            rootView.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_bottom_corner_read_back_dark : R.
                    drawable.bg_dialog_bottom_corner_read_back_light);
            // 设置右侧跳转按钮的背景色
            TextView rightButtonView = findViewById(R.id.content_card_btn_jump);
            rightButtonView.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_corner_read_back_btn_cornor_bg_dark : R.
                    drawable.bg_dialog_corner_read_back_btn_cornor_bg_light);
        } else if (TextUtils.equals("SqReadPageDialogBook", displayType)) {
            // 设置rootView的背景
            setBackgroundResource(isNightMode ? R.drawable.bg_dialog_corner_read_back_dark : R.drawable.bg_dialog_corner_read_back_light);
            // 设置开始阅读的背景色
            TextView startReadView = findViewById(R.id.btn_read);
            startReadView.setBackgroundResource(isNightMode ? R.drawable.bg_dialog_corner_read_back_btn_cornor_bg_dark : R.
                    drawable.bg_dialog_corner_read_back_btn_cornor_bg_light);
            // 设置作者文本颜色
            TextView bookAuthorView = findViewById(R.id.author_name);
            bookAuthorView.setTextColor(SkinResourceUtils.getColor(R.color.c4));
            // 设置tag文本颜色
            if (tagAdapter != null) {
                tagAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onThemeUpdate() {
        // Uses the data's display type, not the viewType given to the constructor. The two must
        // agree for restyling to reach the inflated views.
        setViewStyle(recommendData != null ? recommendData.getDisplayType() : "");
    }

    /**
     * Opens the book from its JSON form, then sends two events: the book-level one with position
     * and ids, and the generic popup click. Unlike the operation card, it does not ask the
     * listener to dismiss.
     */
    private void onBookClicked(Activity activity, int position, ReadBackRecommendBookData.BookInfo bookInfo) {
        BookOpener.openBookFromJson(activity, bookInfo.toJsonData());
        reportBookClick(activity, position, bookInfo);
        String eventId = "quit_popup_click";
        ReadBackRecommendBookPresenter.reportClick(activity, eventId, recommendData);
    }

    private void reportBookClick(Activity activity, int position, ReadBackRecommendBookData.BookInfo bookInfo) {
        // Skips tracking, but the book has already been opened by the caller.
        if (activity == null || recommendData == null) {
            return;
        }
        String fromPageName = ReadBackRecommendBookPresenter.getPageName(activity);
        String eventId = "quit_popup_book_click";
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        // The position is sent as a string; for example, position 2 becomes "2".
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId(eventId)
                .prepare()
                .putParam("book_id", bookInfo.getBid())
                .putParam("pos_id", String.valueOf(position))
                .putParam("rid", recommendData.getRid())
                .putParam("upf", recommendData.getUserProfile())
                .putParam("from_page", fromPageName);
        TrackerManager.getInstance().track(event);
    }
}
