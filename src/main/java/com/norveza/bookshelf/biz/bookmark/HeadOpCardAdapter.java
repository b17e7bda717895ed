/*
 * Binds one bookshelf header card that pairs a recommended book (cover, name, badge, description)
 * with a sign-in entry (title, subtitle, button). The caller stores the bean with setHeadCardData
 * and the shelf with setBookShelfLayout. bindItem reads both and attaches click listeners, so the
 * layout must be set before the user can tap the card. getBook and getCard return empty beans
 * whenever a level of the data is missing, so the bind and click helpers can read fields directly.
 * bindSignButton records whether the network was down in the state field, and onSignClick later
 * reads it. The adapter is also the login listener, so a login started from the sign entry can
 * continue to the card's route.
 */
package com.norveza.bookshelf.biz.bookmark;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.alibaba.android.vlayout.d;
import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.bookshelf.biz.bean.headcard.Book;
import com.norveza.bookshelf.biz.bean.headcard.Card;
import com.norveza.bookshelf.biz.bean.headcard.HeadCardRootBean;
import com.norveza.bookshelf.container.BookShelfLayout;
import com.norveza.bookshelf.container.ShelfViewHolder;
import com.norveza.bookshelf.container.ShelfVLayoutAdapter;
import com.norveza.bookshelf.util.HeadCardTextUtil;
import com.norveza.bookshelf.util2.BookShelfStatistics;
import com.norveza.controller.main.R;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.user.LoginManager;
import com.norveza.y4.BookOpener;

public class HeadOpCardAdapter extends ShelfVLayoutAdapter implements LoginManager.OnLoginCompleteListener {
    /**
     * stateNormal and stateRefresh are fixed codes, 100 and 101, set in the constructor. state
     * always holds one of them.
     */
    private final int stateNormal;
    private final int stateRefresh;
    /**
     * Overwritten on each bindSignButton call. It becomes stateRefresh when that bind found no
     * network connection, and onSignClick checks it.
     */
    private int state;
    /**
     * Holds the last non-null bean given to setHeadCardData. Until one arrives it stays null, and
     * getBook and getCard fall back to empty beans.
     */
    private HeadCardRootBean headCardData;
    private BookShelfLayout mBookShelfLayout;
    /**
     * Reassigned by every bindCover call, so it points at the most recently bound cover view.
     */
    private NorvezaNetImageView coverImage;

    public HeadOpCardAdapter(Context context, d layoutHelper) {
        super(context, layoutHelper, 1);
        stateNormal = 100;
        stateRefresh = 101;

        state = stateNormal;

    }

    public void setBookShelfLayout(BookShelfLayout bookShelfLayout) {
        mBookShelfLayout = bookShelfLayout;
    }

    /**
     * A null bean is ignored, so a failed load keeps the earlier card data instead of clearing it.
     * This method only stores the bean and does not refresh views that are already bound.
     */
    public void setHeadCardData(HeadCardRootBean rootBean) {
        if (rootBean == null) {
            return;
        }
        headCardData = rootBean;
    }

    @Override
    public ShelfViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View displayView =
                LayoutInflater.from(mContext).inflate(R.layout.bookshelf_head_opcard_layout, parent, false);
        return new ShelfViewHolder(displayView);
    }

    @Override
    public void bindItem(final ShelfViewHolder holder, final int position) {
        super.bindItem(holder, position);

        try {
            if (hasBookInfo()) {
                //可见的item顶层控件
                bindCover(holder, headCardData);
                bindBookName(holder, headCardData);

                bindBadge(holder, headCardData);
                bindBookDesc(holder, headCardData);
            }
            bindSignTitle(holder, headCardData);
            bindSignButton(holder, headCardData);

            ViewGroup bookContainer = (ViewGroup) holder.itemView.findViewById(
                    R.id.bookshelf_head_opcard_book_container);
            bookContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A false result from ClickUtils.isViewFastClick drops the click.
                    if (!ClickUtils.isViewFastClick(v)) return;

                    // Taps are ignored while the shelf is being edited. They are also ignored when
                    // the book fields are incomplete, because openBook needs all four.
                    if (!mBookShelfLayout.isEditing() && hasBookInfo()) {
                        // 当前不处于编辑状态
                        openBook(headCardData);
                    }
                }
            });

            ViewGroup signContainer = (ViewGroup) holder.itemView.findViewById(
                    R.id.bookshelf_head_opcard_sign_container);
            signContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtils.isViewFastClick(v)) return;

                    if (!mBookShelfLayout.isEditing()) {
                        // 当前不处于编辑状态
                        onSignClick(headCardData);
                    }
                }
            });

            // Exposure is reported on every bind, so each rebind reports again. When there is no
            // book data, the ids come from the empty fallback Book.
            BookShelfStatistics.getInstance().reportBannerExpose(getBook().getBookId(), getBook().getRid(),
                    getBook().getRidType());
            BookShelfStatistics.getInstance().reportProfitEntryExpose();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Opens the reader from the book's id, top class, name and author, then reports the click.
     * mContext is cast to Activity, so the adapter must be built with an Activity context.
     */
    private void openBook(HeadCardRootBean item) {
        if (item == null) {
            return;
        }

        final Book book = getBook();
        final String bookId = book.getBookId();
        final String bookType = book.getTopClass();
        final String bookName = book.getBookName();
        final String authorName = book.getAuthorName();

        Activity activity = (Activity) mContext;
        BookOpener.openBookByMeta(activity, bookId, bookType, bookName, authorName);
        BookShelfStatistics.getInstance().reportBannerBookClick(bookId, book.getRid(), book.getRidType());
    }

    private void onSignClick(HeadCardRootBean item) {
        // If the last bind saw no network, the click first asks the shelf to refresh. It then
        // still continues into the normal sign handling below.
        if (state == stateRefresh) {
            mBookShelfLayout.refreshData();
        }

        if (item == null) {
            return;
        }

        Card card = getCard();
        // When the card requires login and the user is signed out, login starts with this adapter
        // as the listener. Routing is then left to onComplete.
        if (card.getNeedLogin() && !LoginManager.isLogin()) {
            LoginManager.login(mContext, this);
            return;
        }

        String route = card.getRouteUrl();

        // With an empty route nothing opens, but the click is still reported below.
        if (!TextUtils.isEmpty(route)) {
            SqRouter.create().openUrl(route);
        }

        final Book book = getBook();
        BookShelfStatistics.getInstance().reportProfitEntryClick();
    }

    private void bindCover(@NonNull ShelfViewHolder holder, HeadCardRootBean item) {
        if (item == null) {
            return;
        }
        coverImage = (NorvezaNetImageView) holder.itemView.findViewById(R.id.bookshelf_head_opcard_cover_image);
        String imgUrl = getBook().getImgUrl();
        // Corners are rounded by 2dp, converted to pixels with the application context.
        coverImage.setRoundCorners(true, DeviceUtils.dip2px(AppContextHolder.getApplication(), 2.0F));
        coverImage.setImageUrl(imgUrl);
    }

    private void bindBookName(@NonNull ShelfViewHolder holder, HeadCardRootBean item) {
        if (item == null) {
            return;
        }
        TextView bookNameTextView = (TextView) holder.itemView.findViewById(R.id.bookshelf_head_opcard_book_name);
        bookNameTextView.setText(getBook().getBookName());
    }

    private void bindBadge(@NonNull ShelfViewHolder holder, HeadCardRootBean item) {
        if (item == null) {
            return;
        }
        String badgeUrl = getBook().getBadgeUrl();
        NorvezaNetImageView bookBadgeImageView = (NorvezaNetImageView) holder.itemView.findViewById(
                R.id.bookshelf_head_opcard_title_icon);

        // GONE is used when there is no badge URL, so the hidden icon takes no space in the title
        // row.
        if (!TextUtils.isEmpty(badgeUrl)) {
            bookBadgeImageView.setVisibility(View.VISIBLE);
            bookBadgeImageView.setImageUrl(badgeUrl);
        } else {
            bookBadgeImageView.setVisibility(View.GONE);
        }
    }

    private void bindBookDesc(@NonNull ShelfViewHolder holder, HeadCardRootBean item) {
        if (item == null) {
            return;
        }
        TextView bookDescTextView = (TextView) holder.itemView.findViewById(R.id.bookshelf_head_opcard_book_desc);
        bookDescTextView.setText(getBook().getDesc());
    }

    private void bindSignTitle(@NonNull ShelfViewHolder holder, HeadCardRootBean item) {
        TextView titleView = holder.itemView.findViewById(R.id.bookshelf_head_opcard_sign_title);
        TextView subTitleView = holder.itemView.findViewById(R.id.bookshelf_head_opcard_sign_subtitle);

        //如果网络异常，展示特殊的逻辑刷新
        if (!NetworkUtils.isNetworkConnected()) {
            titleView.setText("网络异常");
            subTitleView.setText("刷新重试");
            return;
        }

        // If the sign data is missing, the views keep their current text.
        if (item == null || item.getLiteNewShelfCardSign() == null
                || item.getLiteNewShelfCardSign().getCard() == null) {
            return;
        }

        String title = item.getLiteNewShelfCardSign().getCard().getTitle();
        String subTitle = item.getLiteNewShelfCardSign().getCard().getSubTitle();
        HeadCardTextUtil.Companion.processSpan(title, titleView);
        HeadCardTextUtil.Companion.processSpan(subTitle, subTitleView);
    }

    private void bindSignButton(@NonNull ShelfViewHolder holder, HeadCardRootBean item) {
        TextView btnView = holder.itemView.findViewById(R.id.bookshelf_head_opcard_sign_btn);
        // This check must run on every bind because it sets the state that onSignClick reads.
        // State is reset to normal as soon as a connection is seen, before the data checks.
        if (!NetworkUtils.isNetworkConnected()) {
            btnView.setText("刷新");
            state = stateRefresh;
            return;
        }
        state = stateNormal;

        if (item == null || item.getLiteNewShelfCardSign() == null
                || item.getLiteNewShelfCardSign().getCard() == null) {
            return;
        }

        btnView.setText(item.getLiteNewShelfCardSign().getCard().getBtnText());

        // btnStrong selects the highlight background with white text. Otherwise the normal
        // background with dark text is used.
        if (item.getLiteNewShelfCardSign().getCard().getBtnStrong()) {
            btnView.setBackgroundResource(R.drawable.bookshelf_head_opcard_btn_highlight_bg);
            btnView.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            btnView.setBackgroundResource(R.drawable.bookshelf_head_opcard_btn_normal_bg);
            btnView.setTextColor(mContext.getResources().getColor(R.color.color_222222));
        }
    }

    /**
     * Requires a non-empty id, top class, name and author. Because getBook never returns null,
     * missing data yields false instead of throwing. For example, a book with an id, class and
     * name but an empty author gives false.
     */
    private boolean hasBookInfo() {
        String bookId = getBook().getBookId();
        String bookType = getBook().getTopClass();
        String bookName = getBook().getBookName();
        String authorName = getBook().getAuthorName();
        return !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookType) && !TextUtils.isEmpty(bookName)
                && !TextUtils.isEmpty(authorName);
    }

    /**
     * Returns a fresh empty Book when the data or any nested level is null, so every call in that
     * case builds a new object.
     */
    private Book getBook() {
        if (headCardData == null || headCardData.getLiteNewShelfCardBook() == null || headCardData
                .getLiteNewShelfCardBook().getBook() == null) {
            return new Book();
        }
        return headCardData.getLiteNewShelfCardBook().getBook();
    }

    /**
     * Same fallback as getBook, for the sign card: a fresh empty Card when any level is null.
     */
    private Card getCard() {
        if (headCardData == null || headCardData.getLiteNewShelfCardSign() == null
                || headCardData.getLiteNewShelfCardSign().getCard() == null) {
            return new Card();
        }
        return headCardData.getLiteNewShelfCardSign().getCard();
    }

    @Override
    public void onComplete(boolean success) {
        if (success) {
            Card card = getCard();
            if (!TextUtils.isEmpty(card.getRouteUrl())) {
                SqRouter.create().openUrl(card.getRouteUrl());
            }
        }
    }
}
