/*
 * Draws one bookshelf grid cell. It shows either a book cover with badges, status text, audio-book
 * art, an edit-mode select box and debug overlays, or, for decoration items, a plus tile or a
 * menu-entry tile. bindBookMark is the entry point: it first resets every child to a default
 * visibility, then each update step turns on only the children that apply to the given
 * BookMarkInfo and edit state. Cover art arrives asynchronously through ImageLoader, and
 * CoverLoadCallback swaps the placeholder background and logo for the loaded drawable. The inner
 * LayoutHelper computes positions from the bounds passed to onLayout, deriving the cover height
 * from its width.
 */
package com.norveza.bookshelf.bookmark.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.api.DisplayOptions;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.liteview.LiteImageView;
import com.norveza.android.ui.liteview.LiteTextView;
import com.norveza.android.ui.liteview.LiteView;
import com.norveza.android.ui.liteview.LiteViewGroup;
import com.norveza.bookshelf.BookshelfConstant;
import com.norveza.bookshelf.util2.BookShelfResources;
import com.norveza.bookshelf.util2.BookShelfUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.developer.DeveloperConfig;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

class BookmarkItemView extends LiteViewGroup {

    /**
     * Both values are the same ratio constant, passed in alternating argument positions to the
     * RoundImageLoader built in updateCover.
     */
    private static final float coverBorderWidth = BookshelfConstant.MARGIN_SMALL_RATIO;
    private static final float coverCornerRadius = BookshelfConstant.MARGIN_SMALL_RATIO;

    private static final int coverInset = DisplayUtils.dip2px(AppContextHolder.getApplication(), 4f);

    private final LiteImageView originalTagView;
    private final LiteImageView limitFreeView;
    private final LiteView shadowView;
    private final LiteView selectBox;
    private final LiteView plusView;
    private final LiteTextView statusTextView;
    private final LiteImageView audioIconView;
    private final LiteImageView audioCoverView;
    private final LiteView nightMaskView;

    private final CoverView coverView;

    private final LiteView defaultLogoView;

    /**
     * Holds the layout math. updateStatusText also calls it directly, so the status badge is
     * resized whenever its text changes, not only on a layout pass.
     */
    private final LayoutHelper layoutHelper = new LayoutHelper();

    private final TitleView localBookView;
    private final RecommendTagView menuEntryView;

    // Bit flags: 2 shows the select box in edit state, 4 marks the cover as grayscale
    private int displayFlags = 7;

    /**
     * Rebuilt on every updateCover call. updateAudioViews hands this same instance to the
     * audio-cover load, so bindBookMark must run updateCover first; otherwise the audio load would
     * get the previous item's loader, or null on the first bind.
     */
    private RoundImageLoader coverDrawable;
    private final CoverLoadCallback coverLoadCallback;
    private final CoverLoadCallback audioCoverCallback;

    private final LiteTextView bookIdView;
    private final LiteTextView continueReadView;

    BookmarkItemView(Context context) {
        super(context);
        coverView = new CoverView(context);
        limitFreeView = new LiteImageView(context);
        originalTagView = new LiteImageView(context);
        statusTextView = new LiteTextView(context);
        shadowView = new LiteView(context);
        selectBox = new LiteView(context);
        plusView = new LiteView(context);
        audioIconView = new LiteImageView(context);
        audioCoverView = new LiteImageView(context);
        defaultLogoView = new LiteView(context);
        localBookView = new TitleView(context);
        menuEntryView = new RecommendTagView(context);
        // Both callbacks hide the same defaultLogoView, so whichever image arrives removes the
        // placeholder logo. They are built here, after the views they capture exist.
        coverLoadCallback = new CoverLoadCallback(coverView, defaultLogoView);
        audioCoverCallback = new CoverLoadCallback(audioCoverView, defaultLogoView);

        nightMaskView = new LiteTextView(context);
        editMaskView = new LiteTextView(context);
        bookIdView = new LiteTextView(context);
        continueReadView = new LiteTextView(context);

        shadowView.setDescription("阴影前景View");
        limitFreeView.setDescription("限免View");
        originalTagView.setDescription("原创标签View");
        coverView.setDescription("封面View");
        selectBox.setDescription("选择框");
        plusView.setDescription("加号");
        audioIconView.setDescription("听书图标");
        audioCoverView.setDescription("听书封面图");
        defaultLogoView.setDescription("封面默认Logo");
        localBookView.setDescription("本地书View");
        menuEntryView.setDescription("菜单入口");

        nightMaskView.setDescription("夜间模式遮盖");
        editMaskView.setDescription("编辑状态的蒙层");
        bookIdView.setDescription("书籍bid");
        continueReadView.setDescription("继续阅读");

        // init runs last because it styles and adds every child, including the four views assigned
        // just above.
        init(context);
    }

    /**
     * Assigned in the constructor. applyNightMode colors it, layoutCoverViews gives it the cover
     * bounds, and resetViews hides it on each bind.
     */
    private final LiteView editMaskView;

    private void init(Context context) {
        shadowView.setBackgroundResource(R.drawable.book_shelf_icon_gridview_item);
        coverView.setBackgroundResource(R.drawable.book_shelf_cover_bg);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        audioCoverView.setBackgroundResource(R.drawable.book_shelf_cover_bg);
        audioCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
        selectBox.setBackgroundResource(R.drawable.bookshelf_select_f);
        plusView.setBackgroundResource(R.drawable.book_shelf_plus_selector);
        defaultLogoView.setBackgroundResource(R.drawable.book_shelf_cover_logo);

        // These style calls need coverView and editMaskView to exist, since applyNightMode colors
        // both.
        applyStatusTextStyle();
        applyNightMode();
        applyAudioIconStyle();
        applyBookIdStyle();
        applyContinueReadStyle();

        addChild(coverView);
        addChild(audioCoverView);
        addChild(audioIconView);
        addChild(defaultLogoView);
        addChild(limitFreeView);
        addChild(originalTagView);
        addChild(localBookView);
        addChild(menuEntryView);
        addChild(plusView);
        addChild(shadowView);
        addChild(editMaskView);
        addChild(selectBox);
        addChild(bookIdView);

        addChild(nightMaskView);
        addChild(statusTextView);
        addChild(continueReadView);
    }

    /**
     * Hidden at creation; bindBookMark shows it only when isDisplayContinue is true, and
     * resetViews hides it again on every rebind.
     */
    private void applyContinueReadStyle() {
        continueReadView.setText("继续阅读");
        continueReadView.setTextColor(Color.WHITE);
        continueReadView.setTextSize(10f);
        continueReadView.setGravity(Gravity.CENTER);
        continueReadView.setBackgroundResource(R.drawable.bg_book_cover_recent_view);
        continueReadView.setVisible(false);
    }

    void bindBookMark(BookMarkInfo bookMarkInfo, boolean isEditState, boolean isDisplayContinue) {
        // Every bind starts from resetViews because the same view is rebound to different
        // bookmarks; without it, badges, logos or masks from the previous item would stay visible.
        resetViews();
        // Applied after the reset, which forced the shadow on, so edit state can hide it.
        setShadowVisible(isEditState);

        // Decoration items skip all book-specific steps, so the cover keeps the placeholder
        // background that resetViews set.
        if (bookMarkInfo.getBookMarkExtraInfo().isDecorationType()) {
            updateDecoration(bookMarkInfo);
            return;
        }
        updateStatusText(bookMarkInfo, isEditState);
        updateLimitFreeBadge(bookMarkInfo, isEditState);
        // updateCover must precede updateAudioViews, which reuses the RoundImageLoader created
        // here.
        updateCover(bookMarkInfo);
        updateSelectBox(bookMarkInfo, isEditState);
        updateAudioViews(bookMarkInfo);
        updateDebugBookId(bookMarkInfo, isEditState);
        applyDebugBorder();
        updateOriginalTag(bookMarkInfo, isEditState);
        // Set last so it overrides the hidden state left by resetViews.
        continueReadView.setVisible(isDisplayContinue);
    }

    private void applyStatusTextStyle() {
        statusTextView.setTextColor(BookShelfResources.getC5Color());
        statusTextView.setTextSize(10);
    }

    private void applyAudioIconStyle() {
        audioIconView.setImageDrawable(BookShelfResources.getAudioBottomDrawable());
        audioIconView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Reads the night-mode switch on each call, so calling it from resetViews keeps recycled items
     * in step with the current skin.
     */
    private void applyNightMode() {
        nightMaskView.setVisible(SkinConfigUtil.isNightModeEnabled());
        nightMaskView.setBackground(
                NightModeHelper.getNightDrawable(R.drawable.bookshelf_night_mask_shape_bg));

        // Alpha 153 of 255 gives a 60% black veil at night; 140 of 255, about 55%, gives a white
        // veil by day.
        int maskColor = SkinConfigUtil.isNightModeEnabled()
                ? Color.argb(153, 0, 0, 0)
                : Color.argb(140, 255, 255, 255);
        editMaskView.setBackgroundColor(maskColor);

        int borderColor = Color.argb(255, 240, 240, 243);
        // Night mode replaces the light-gray border with dark gray; the color is stored in
        // CoverView's lazily built stroke paint.
        borderColor = SkinConfigUtil.isNightModeEnabled() ? Color.argb(255, 35, 35, 35) : borderColor;
        coverView.setBorderColor(borderColor);
    }

    private void applyBookIdStyle() {
        bookIdView.setTextColor(SkinResourceUtils.getColor(R.color.c5_1));
        bookIdView.setBackgroundColor(SkinResourceUtils.getColor(R.color.c10_1));
        bookIdView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        bookIdView.setTextSize(10);
        bookIdView.setPadding(DisplayUtils.dip2px(getContext(), 5), 0, 0, 0);
    }

    /**
     * Restores the baseline every bind expects: only the cover and shadow visible, no image, the
     * placeholder background, and freshly applied skin-dependent styles.
     */
    private void resetViews() {
        limitFreeView.setVisible(false);
        originalTagView.setVisible(false);
        statusTextView.setVisible(false);
        audioIconView.setVisible(false);
        audioCoverView.setVisible(false);
        selectBox.setVisible(false);
        plusView.setVisible(false);
        menuEntryView.setVisible(false);
        localBookView.setVisible(false);
        defaultLogoView.setVisible(false);
        coverView.setVisible(true);
        shadowView.setVisible(true);
        editMaskView.setVisible(false);
        bookIdView.setVisible(false);
        continueReadView.setVisible(false);
        coverView.setDebugBorderEnabled(false);

        coverView.setImageDrawable(null);
        // Falls back to a plain skin color when the placeholder drawable can't be resolved.
        Drawable coverBg = BookShelfUtils.getDrawable(R.drawable.book_shelf_cover_bg);
        if (coverBg != null) {
            coverView.setBackground(coverBg);
        } else {
            coverView.setBackgroundColor(SkinResourceUtils.getColor(R.color.bg_common));
        }

        applyNightMode();
        applyStatusTextStyle();
        applyAudioIconStyle();
    }

    private void setShadowVisible(boolean isEditState) {
        shadowView.setVisible(!isEditState);
    }

    private void applyDebugBorder() {
        // The explicit else clears the border, so turning the developer switch off takes effect on
        // the next bind.
        if (AppConfig.DEBUG && DeveloperConfig.getBoolean("id_debug_bookshelf_border", false)) {
            coverView.setDebugBorderEnabled(true);
        } else {
            coverView.setDebugBorderEnabled(false);
        }
    }

    private void updateDebugBookId(BookMarkInfo item, boolean isEditState) {
        // Skipped in edit state and for audio books, leaving the id hidden as resetViews set it.
        if (isEditState || BookShelfUtils.isAudioBook(item)) {
            return;
        }

        // Only in debug builds with the developer switch on; the label shows the raw book id.
        if (AppConfig.DEBUG && DeveloperConfig.getBoolean("id_debug_info_display", false)) {
            bookIdView.setVisible(true);
            bookIdView.setText(item.getBookId());
        } else {
            bookIdView.setVisible(false);
        }
    }

    /**
     * Skipped in edit state or for audio books, where resetViews has already hidden the badge.
     */
    private void updateStatusText(BookMarkInfo item, boolean isEditState) {
        if (isEditState || BookShelfUtils.isAudioBook(item)) {
            return;
        }
        // The serialize flag is compared as text, so a value whose string form is "2" marks the
        // book finished; this case wins over the update count.
        if (TextUtils.equals("2", String.valueOf(item.getSerializeFlag()))) {
            String text = AppContextHolder.getApplication().getString(R.string.book_end1);
            statusTextView.setText(text);
            statusTextView.setBackground(SkinResourceUtils.getDrawable(R.drawable.book_shelf_finish_text));
            statusTextView.setVisible(true);
            // Relaid out here because the badge width depends on the new text.
            layoutHelper.layoutStatusText();
        } else if (item.getCatalogUpdateNum() > 0) {
            String updateStateText = BookShelfUtils.getUpdateStateText();
            if (TextUtils.isEmpty(updateStateText)) {
                statusTextView.setVisible(false);
            } else {
                statusTextView.setText(updateStateText);
                statusTextView.setBackground(SkinResourceUtils.getDrawable(R.drawable.book_shelf_update_text));
                statusTextView.setVisible(true);
                layoutHelper.layoutStatusText();
            }
        }
    }

    /**
     * Skipped in edit state. Otherwise it shows whatever icon BookShelfUtils picks for the item,
     * or hides the slot when that returns null.
     */
    private void updateLimitFreeBadge(BookMarkInfo item, boolean isEditState) {
        if (isEditState) {
            return;
        }
        Drawable drawable = BookShelfUtils.getBestBookIcon(item);
        if (drawable == null) {
            limitFreeView.setVisible(false);
        } else {
            limitFreeView.setVisible(true);
            limitFreeView.setScaleType(ImageView.ScaleType.FIT_XY);
            limitFreeView.setImageDrawable(drawable);
        }
    }

    /**
     * Shown only outside edit state and only for book type 15; it is laid out at the same
     * bottom-left spot as the limit-free badge, in a wider box.
     */
    private void updateOriginalTag(BookMarkInfo item, boolean isEditState) {
        if (isEditState) {
            return;
        }
        if (15 == item.getBookType()) {
            originalTagView.setVisible(true);
            Drawable drawable = AppContextHolder.getApplication()
                    .getResources()
                    .getDrawable(R.drawable.bookshelf_item_writer_tag);
            originalTagView.setScaleType(ImageView.ScaleType.FIT_XY);
            originalTagView.setImageDrawable(drawable);
        } else {
            originalTagView.setVisible(false);
        }
    }

    /**
     * Audio books get a separate cover image and a bottom icon over the normal cover. The audio
     * cover is cleared and reset to the placeholder before its own load starts.
     */
    private void updateAudioViews(BookMarkInfo item) {
        boolean isAudioBook = item.isAudioBook();
        audioIconView.setVisible(isAudioBook);
        audioCoverView.setVisible(isAudioBook);
        if (isAudioBook) {
            audioCoverView.setImageDrawable(null);
            audioCoverView.setBackgroundResource(R.drawable.book_shelf_cover_bg);
            // Passes coverDrawable, which updateCover has just replaced, so both loads share one
            // RoundImageLoader.
            ImageLoader.getInstance().load(new RoundImageUrl(item.getBookCoverImgUrl()),
                    audioCoverCallback, null, coverDrawable);
        }
    }

    private void updateCover(BookMarkInfo item) {
        // displayFlags is only set at its declaration, to 7, so bit 4 is set and grayscale is
        // turned on for every bound cover.
        boolean isGrayscale = (displayFlags & 4) == 4;
        coverView.setGrayscale(isGrayscale);
        coverView.setAudioMark(item.isAudioBook());

        String coverUrl = item.getBookCoverImgUrl();
        // Logo and placeholder stay until CoverLoadCallback receives a drawable; a failed or empty
        // load leaves them in place.
        defaultLogoView.setVisible(true);
        coverView.setImageDrawable(null);
        Drawable coverBg = BookShelfUtils.getDrawable(R.drawable.book_shelf_cover_bg);
        if (coverBg != null) {
            coverView.setBackground(coverBg);
        } else {
            coverView.setBackgroundColor(SkinResourceUtils.getColor(R.color.bg_common));
        }

        // 0.784 is the same width-to-height ratio layoutCoverViews uses, so the rounded image
        // matches the cover bounds; a new loader is made on each bind.
        coverDrawable = new RoundImageLoader(getContext(), 0.784f, coverBorderWidth,
                coverCornerRadius, coverBorderWidth, coverCornerRadius);
        ImageLoader.getInstance().load(new RoundImageUrl(coverUrl), coverLoadCallback, null, coverDrawable);
    }

    /**
     * Only acts in edit state; outside it, resetViews has already hidden the box.
     */
    private void updateSelectBox(BookMarkInfo item, boolean isEditState) {
        if (isEditState) {
            // With displayFlags fixed at 7, bit 2 is set, so the box shows for every item in edit
            // state.
            boolean showSelectBox = (displayFlags & 2) == 2;
            if (showSelectBox) {
                selectBox.setVisible(true);
                boolean isChecked = item.getBookMarkExtraInfo().isChecked();
                // The drawable is swapped only when the checked state differs from the box's
                // selected state, so rebinding with an unchanged state skips the resource lookup.
                if (selectBox.isSelected() != isChecked) {
                    Drawable drawable = isChecked
                            ? AppContextHolder.getApplication().getResources()
                            .getDrawable(R.drawable.bookshelf_select_t)
                            : AppContextHolder.getApplication().getResources()
                                    .getDrawable(R.drawable.bookshelf_select_f);
                    selectBox.setSelected(isChecked);
                    selectBox.setBackground(drawable);
                }
            } else {
                selectBox.setVisible(false);
            }
        }
    }

    /**
     * Maps the decoration type to a tile and sets the host view's id so each tile can be told
     * apart; types other than 0, 1 and 3 leave the reset state untouched.
     */
    private void updateDecoration(BookMarkInfo bookMarkInfo) {
        switch (bookMarkInfo.getBookMarkExtraInfo().getDecorationType()) {
            case 0:
                // The plus tile hides the cover and shadow, so only the plus drawable shows.
                plusView.setVisible(true);
                coverView.setVisible(false);
                shadowView.setVisible(false);
                setItemId(R.id.bookshelf_bookmark_item_view_plus);
                break;
            case 1:
                // Import and recommend entries reuse one RecommendTagView, changing only its icon
                // and title.
                menuEntryView.setVisible(true);
                menuEntryView.setImageResource(R.drawable.icon_bookshelf_import);
                menuEntryView.setTitleRes(R.string.main_menu_item_text_import);
                setItemId(R.id.bookshelf_bookmark_item_view_import);
                break;
            case 3:
                menuEntryView.setVisible(true);
                menuEntryView.setImageResource(R.drawable.icon_bookshelf_recommend);
                menuEntryView.setTitleRes(R.string.main_menu_item_text_recommend);
                setItemId(R.id.bookshelf_bookmark_item_view_recommend);
                break;
            default:
                break;
        }
    }

    /**
     * Return the cover edges as set by the last layout pass.
     */
    int getCoverLeft() {
        return coverView.getLeft();
    }

    int getCoverRight() {
        return coverView.getRight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When the bounds are unchanged, layout is skipped; the status badge still follows text
        // changes because updateStatusText relays it out itself.
        if (!changed) {
            return;
        }
        layoutHelper.layoutAll(l, t, r, b);
    }

    /**
     * Sets an id only when the view has a host; with no host, nothing changes.
     */
    private void setItemId(int id) {
        View host = getHost();
        if (host != null) {
            host.setId(id);
        }
    }

    /**
     * 需要控制状态位置的管理类
     */
    private final class LayoutHelper {
        private float mPercent = 0.0f;
        private final int reservedInset = 0;
        /**
         * Height trimmed from the bottom of the audio cover, in pixels, computed once at
         * construction.
         */
        private final int audioCoverBottomInset;
        private int mLeft = 0;
        private int mRight = 0;
        private int lastTop = 0;
        private int lastBottom = 0;

        private LayoutHelper() {
            audioCoverBottomInset = dp2px(29f);
        }

        void layoutAll(int l, int t, int r, int b) {
            // Reserves the bottom padding first, so every rect that uses b sits above it: the
            // badges, select box, audio views and continue strip.
            b -= BookshelfConstant.PADDING_LARGE_PX;
            // 先布局cover
            layoutCoverViews(l, t, r, b);
            layoutAudioIcon(l, t, r, b);
            layoutAudioCover(l, t, r, b);
            layoutLimitFree(l, t, r, b);
            layoutOriginalTag(l, t, r, b);
            layoutSelectBox(l, t, r, b);
            layoutLocalBook(l, t, r, b);
            layoutMenuEntry(l, t, r, b);
            layoutBookIdView(l, t, r, b);
            layoutContinueRead(l, t, r, b);

            mLeft = l;
            mRight = r;
            lastTop = t;
            lastBottom = b;
        }

        /**
         * The debug id label is a fixed 60 by 15 dp strip at the top-left corner.
         */
        private void layoutBookIdView(int l, int t, int r, int b) {
            int left = l + reservedInset;
            int top = t + reservedInset;
            int right = dp2px(60f) + left;
            int bottom = dp2px(15f) + top;
            bookIdView.layout(left, top, right, bottom);
        }

        /**
         * Cover, shadow, night mask, edit mask and plus tile all share one rect. The status badge
         * and logo are placed afterwards because they read coverView's new bounds, which is why
         * this runs first in layoutAll.
         */
        private void layoutCoverViews(int l, int t, int r, int b) {
            int left = l + reservedInset;
            int top = t + reservedInset;
            int right = r + reservedInset;
            int width = right - left;
            // Height follows from width at a 0.784 ratio, independent of b: for example, width 300
            // px gives 300 / 0.784 = 382.65, truncated to 382 px.
            int height = (int) (width / 0.784f);
            int bottom = top + height;

            coverView.layout(left, top, right, bottom);
            shadowView.layout(left, top, right, bottom);
            nightMaskView.layout(left, top, right, bottom);
            editMaskView.layout(left, top, right, bottom);

            plusView.layout(left, top, right, bottom);

            layoutStatusText();

            int topOffset = dp2px(6f);
            int rightOffset = dp2px(4f);
            int textLeftOffset = dp2px(6f);
            int textTopOffset = dp2px(14f);
            int logoSize = dp2px(28f);
            // Centers a 28 dp logo in the cover. With a 300 by 382 px cover at (0, 0) and an 84 px
            // logo (28 dp at 3x density), it lands at (108, 149).
            int logoLeft = coverView.getLeft()
                    + ((coverView.getRight() - coverView.getLeft() - logoSize) / 2);
            int logoTop = coverView.getTop()
                    + ((coverView.getBottom() - coverView.getTop() - logoSize) / 2);
            defaultLogoView.setBoundsSize(logoLeft, logoTop, logoSize, logoSize);
        }

        /**
         * Right-aligns the badge to the cover's right edge, 14 dp below the cover top, sized to
         * the measured text. It reads the cover bounds, so it is only correct after coverView is
         * laid out.
         */
        private void layoutStatusText() {
            int rightMarginPx = coverView.getRight();
            int hPadding = dp2px(5f);
            // Width is the text width plus 5 dp on each side; for example, 40 px of text at 3x
            // density gives 40 + 2 * 15 = 70 px.
            int width = statusTextView.measureTextWidth() + hPadding * 2;
            int height = dp2px(16);
            int top = coverView.getTop() + dp2px(14f);

            // Moves the text 1 px right by taking a pixel from the right padding and adding it to
            // the left, keeping the total at 2 * hPadding.
            statusTextView
                    .setPadding(hPadding + 1, 0, hPadding - 1, 0);
            statusTextView.layout(rightMarginPx - width, top, rightMarginPx, top + height);
        }

        private void layoutAudioIcon(int l, int t, int r, int b) {
            int left = l + reservedInset;
            int right = r + reservedInset;
            int bottom = b + reservedInset - dp2px(4);
            int width = right - left;
            // The icon spans the full width and sits 4 dp above the shrunken bottom; its height is
            // width * 0.32954547, so 300 px wide gives 98 px.
            int height = (int) (width * 0.32954547f);
            int top = bottom - height;
            audioIconView.layout(left, top, right, bottom);
        }

        private void layoutAudioCover(int l, int t, int r, int b) {
            int left = l;
            int top = t;
            int right = r;
            int bottom = b;

            int left1 = left + reservedInset;
            int top1 = top + reservedInset;
            int right1 = right + reservedInset;
            // The audio cover fills the full width and stops audioCoverBottomInset above the
            // shrunken bottom.
            int bottom1 = bottom + reservedInset - audioCoverBottomInset;
            audioCoverView.layout(left1, top1, right1, bottom1);
        }

        /**
         * The badge box is 28 by 14 dp, 8 dp from the left and 12 dp above the shrunken bottom.
         */
        private void layoutLimitFree(int l, int t, int r, int b) {
            int width = dp2px(28f);
            int height = dp2px(14f);
            int left = l + dp2px(8f);
            int top = b - height - dp2px(12f);
            limitFreeView.setBoundsSize(left, top, width, height);
        }

        /**
         * Same position as the limit-free badge, but 44 dp wide.
         */
        private void layoutOriginalTag(int l, int t, int r, int b) {
            int width = dp2px(44f);
            int height = dp2px(14f);
            int left = l + dp2px(8f);
            int top = b - height - dp2px(12f);
            originalTagView.setBoundsSize(left, top, width, height);
        }

        /**
         * A 20 dp square in the bottom-right, 8 dp from the right edge and 12 dp above the
         * shrunken bottom.
         */
        private void layoutSelectBox(int l, int t, int r, int b) {
            int width = dp2px(20f);
            int height = dp2px(20f);
            int left = r - width - dp2px(8f);
            int top = b - height - dp2px(12f);
            selectBox.setBoundsSize(left, top, width, height);
        }

        private void layoutLocalBook(int l, int t, int r, int b) {
            int width = dp2px(70f);
            int height = dp2px(100f);
            // Centered using the size (r - l, b - t) without adding l or t, then moved 2 dp down.
            int left = (r - l - width) / 2;
            int top = (b - t - height) / 2;
            top += dp2px(2f);
            localBookView.setBoundsSize(left, top, width, height);
        }

        /**
         * Centered the same way as the local-book box, as an 80 dp square.
         */
        private void layoutMenuEntry(int l, int t, int r, int b) {
            int width = dp2px(80f);
            int height = dp2px(80f);
            int left = (r - l - width) / 2;
            int top = (b - t - height) / 2;
            menuEntryView.setBoundsSize(left, top, width, height);
        }

        /**
         * An 18 dp strip along the shrunken bottom, spanning the full width.
         */
        private void layoutContinueRead(int l, int t, int r, int b) {
            int bottom = b;
            int top = bottom - dp2px(18);
            continueReadView.layout(l, top, r, bottom);
        }

        private int dp2px(float dp) {
            return DisplayUtils.dip2px(getContext(), dp);
        }
    }

    /**
     * cover绘制
     */
    private static final class CoverView extends LiteImageView {
        /**
         * Set on each updateCover call; onDraw here only delegates to the base class.
         */
        private boolean grayscale;
        private boolean audioMark;
        private Paint mPaint;

        CoverView(Context context) {
            super(context);
        }

        void setGrayscale(boolean grayscale) {
            this.grayscale = grayscale;
        }

        void setAudioMark(boolean mark) {
            audioMark = mark;
        }

        void setBorderColor(int color) {
            getPaint().setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        /**
         * Built on first use as a 2 px anti-aliased stroke. Its red default is overwritten by
         * setBorderColor, which applyNightMode calls from init and from every resetViews.
         */
        private Paint getPaint() {
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(Color.RED);
                mPaint.setStrokeWidth(2f);
                mPaint.setStyle(Paint.Style.STROKE);
            }
            return mPaint;
        }

    }

    /**
     * Menu-entry tile: an icon, a title and a short divider, stacked and centered horizontally.
     */
    private static final class RecommendTagView extends LiteViewGroup {

        private final LiteView iconView;
        private final LiteTextView titleView;
        private final LiteView dividerView;

        private RecommendTagView(Context context) {
            super(context);

            iconView = new LiteView(context);
            titleView = new LiteTextView(context);
            dividerView = new LiteView(context);

            titleView.setTextColor(Color.parseColor("#FF999999"));
            titleView.setTextSize(12);

            dividerView.setBackgroundColor(Color.parseColor("#e6e6e6"));

            addChild(iconView);
            addChild(titleView);
            addChild(dividerView);
        }

        public void setImageResource(int resId) {
            iconView.setBackgroundResource(resId);
        }

        public void setTitleRes(int resId) {
            titleView.setTextResource(resId);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int iconSize = dp2px(36f);
            int width = r - l;
            int height = b - t;
            l = (width - iconSize) / 2;
            // The icon is centered, then raised by half its size: a 240 px height with a 108 px
            // icon gives t = (240 - 108) / 2 - 54 = 12.
            t = (height - iconSize) / 2 - iconSize / 2;
            iconView.setBoundsSize(l, t, iconSize, iconSize);

            int titleHeight = dp2px(18f);

            t = iconView.getBottom() + dp2px(8f); // 8dp The padding from the icon view
            titleView.setBoundsSize(0, t, width, titleHeight);

            // A 20 by 1.5 dp divider, centered, 5.5 dp under the title.
            int w = dp2px(20f);
            int h = dp2px(1.5f);
            t = titleView.getBottom() + dp2px(5.5f);
            l = (width - w) / 2;
            dividerView.setBoundsSize(l, t, w, h);
        }

        private int dp2px(float dp) {
            return DisplayUtils.dip2px(getContext(), dp);
        }
    }

    /**
     * Two-line title box used for the local-book slot.
     */
    private static final class TitleView extends LiteViewGroup {
        private final LiteTextView titleView;

        private TitleView(Context context) {
            super(context);
            titleView = new LiteTextView(context);
            titleView.setTextColor(BookShelfResources.getHighlightTextColor());
            titleView.setGravity(Gravity.BOTTOM);
            titleView.setMaxLines(2);
            titleView.setSingleLine(false);
            titleView.setTextSize(12);
            addChild(titleView);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int padding = DisplayUtils.dip2px(AppContextHolder.getApplication(), 2f);
            int width = r - l - padding * 2;
            int height = dp2px(40f);
            // Because width is the size minus twice the padding, (r - l - width) / 2 equals
            // padding, so left works out to twice the padding.
            l = (r - l - width) / 2 + padding;
            t = (b - t - height) / 2;
            // The vertically centered box is raised by half its 40 dp height, so it sits above the
            // middle.
            t -= height / 2;
            titleView.setBoundsSize(l, t, width, height);
        }

        private int dp2px(float dp) {
            return DisplayUtils.dip2px(getContext(), dp);
        }
    }

    /**
     * Load callback that moves a finished image into its target view; the same class serves both
     * the normal and the audio cover.
     */
    private static final class CoverLoadCallback extends DisplayOptions {
        private final LiteImageView coverView;
        private final LiteView logoView;

        CoverLoadCallback(LiteImageView coverView, LiteView logoView) {
            this.coverView = coverView;
            this.logoView = logoView;
        }

        @Override
        public void onImageLoaded(ImageLoadResult result) {
            super.onImageLoaded(result);
            // A null result or null drawable keeps the placeholder background and logo visible.
            if (result == null) {
                return;
            }
            Drawable drawable = result.drawable;
            if (drawable == null) {
                return;
            }
            coverView.setImageDrawable(drawable);
            // Clearing the background drops the placeholder set before the load; hiding the logo
            // affects the single logo both callbacks share.
            coverView.setBackground(null);
            logoView.setVisible(false);
        }
    }

}
