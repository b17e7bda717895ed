/*
 * Shows one purchase-history row: it inflates item_purchasehistory, binds a BuyRecordInfo and
 * reports menu taps along with the bound record. setData stores the record, then setUI posts work
 * to the main handler. That work picks the book layout, the monthly-pay layout, or hides the row,
 * based on the record's data type. Book rows also pass status and progress to setDownloadState,
 * which drives the CircleProgressBarView and the state icon. The static openBookMarkReader opens
 * the reader for a record: it reuses a stored bookmark of book type 9, or builds one from the
 * record.
 */
package com.norveza.ui.viewport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.account2.AccountUtil;
import com.norveza.android.ui.NetImageView;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.bean.BuyRecordInfo;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.BookOpener;

public class PurchaseBookView extends LinearLayout {

    private NetImageView coverImage;
    private TextView authorText;
    private TextView nameText;
    private TextView dateText;
    private TextView totalDouText;
    private CircleProgressBarView downloadProgress;
    private ImageView stateIcon;
    private ImageView menuIcon;
    private TextView audioText;

    /**
     * The record from the latest setData; it is handed to the menu listener, so a tap before any
     * setData delivers null.
     */
    private BuyRecordInfo bookData;

    private OnMenuClickListener menuClickListener;

    public interface OnMenuClickListener {
        void onMenuClick(View view, BuyRecordInfo bookData);
    }

    public PurchaseBookView(Context context) {
        super(context);
        init();
    }

    public PurchaseBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PurchaseBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this. With attachToRoot set to true, the layout's children are
     * added straight to this LinearLayout, which is why findViewById on this view finds them.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.item_purchasehistory, this, true);

        coverImage = (NetImageView) findViewById(R.id.purchasehistory_title_image);
        authorText = (TextView) findViewById(R.id.purchasehistory_author_text);
        nameText = (TextView) findViewById(R.id.purchasehistory_bookname_text);
        dateText = (TextView) findViewById(R.id.purchasehistory_date_text);
        totalDouText = (TextView) findViewById(R.id.purchasehistory_total_dou);
        downloadProgress = (CircleProgressBarView) findViewById(R.id.item_book_down_circleProgressbar);
        stateIcon = (ImageView) findViewById(R.id.item_book_down_state_icon);
        menuIcon = (ImageView) findViewById(R.id.purchasehistory_menu);
        audioText = (TextView) findViewById(R.id.audio_text);
                // menuClickListener is read at click time, so a listener set later still takes
                // effect.
                menuIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuClickListener != null) {
                            menuClickListener.onMenuClick(v, bookData);
                        }
                    }
                });
    }

    /**
     * 设置点击监听
     */
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    public BuyRecordInfo getData() {
        return bookData;
    }

    public void setData(final BuyRecordInfo data) {
        bookData = data;
        // bookData changes at once, so getData returns the new record before the posted UI update
        // has run.
        setUI(data);
    }

    private void setUI(final BuyRecordInfo buyRecord) {
        // The UI work is posted even when called on the main thread. Several quick setData calls
        // run in order, so the last record decides what is shown.
        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Type one gets the book layout. Types two, three and five get the monthly-pay
                // layout with the download status hidden. Any other type hides the row with GONE.
                if (buyRecord.isDataTypeOne()) {
                    setVisibility(View.VISIBLE);
                    setBookUI(buyRecord);
                } else if (buyRecord.isDataTypeTwo() || buyRecord.isDataTypeThree() || buyRecord.isDataTypeFive()) {
                    setVisibility(View.VISIBLE);
                    setStatusVisible(false);
                    setMonthlyPayUI(buyRecord);
                } else {
                    setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 设置包月记录UI
     */
    private void setMonthlyPayUI(BuyRecordInfo data) {
        coverImage.setImageResource(R.drawable.monthlypay_buy_record_icon);
        nameText.setText(data.getInfo());
        dateText.setText(data.getTime());
        // The menu and author views are hidden here and shown again by setBookUI, so a row that
        // switches between record kinds ends up consistent.
        menuIcon.setVisibility(View.GONE);
        authorText.setVisibility(View.INVISIBLE);
        audioText.setVisibility(GONE);
        String priceText = "";
        // Each ticket branch needs non-empty discount info; the third also needs a ticket number.
        // If no branch applies, the text stays empty.
        if (data.isBeanTicketOne() && !TextUtils.isEmpty(data.getDiscountInfo())) {
            priceText = getResources().getString(R.string.purchase_douticket, data.getDiscountInfo());
        } else if (data.isBeanTicketTwo() && !TextUtils.isEmpty(data.getDiscountInfo())) {
            priceText = getResources().getString(R.string.purchase_dou, data.getDiscountInfo());
        } else if (data.isBeanTicketThree() && !TextUtils.isEmpty(data.getDiscountInfo()) && !TextUtils.isEmpty(data.getTicketNum())) {
            priceText = getResources().getString(R.string.purchase_dou_and_ticket, data.getDiscountInfo(), data.getTicketNum());
        }
        // Data types three and five replace any ticket-based text with a money string. Type three
        // also passes the discount info as the second argument.
        if (data.isDataTypeThree()) {
            priceText = getResources().getString(R.string.purchase_yuan, data.getMoney(), data.getDiscountInfo());
        } else if (data.isDataTypeFive()) {
            priceText = getResources().getString(R.string.purchase_only_yuan, data.getMoney());
        }

        // An empty result hides the price view instead of showing blank text.
        if (TextUtils.isEmpty(priceText)) {
            totalDouText.setVisibility(View.GONE);
        } else {
            totalDouText.setVisibility(View.VISIBLE);
            totalDouText.setText(priceText);
        }
    }

    /**
     * 设置书籍UI
     */
    private void setBookUI(BuyRecordInfo data) {
        coverImage.setImageResource(R.drawable.icon_def_bookimg);
        coverImage.setImageUrl(data.getImgUrl());
        // The audio label shows only when the top class equals "777".
        if (TextUtils.equals(data.getTopClass(),"777")) {
            audioText.setVisibility(VISIBLE);
        } else {
            audioText.setVisibility(GONE);
        }
        nameText.setText(data.getBookName());
        dateText.setText(data.getTime());
        menuIcon.setVisibility(View.VISIBLE);
        authorText.setVisibility(View.VISIBLE);
        // Super-VIP records show the chapter-count text; all others show the whole-book text.
        if (data.isSuperVip()) {
            String string = getResources().getString(R.string.purchase_chapters, data.getChapterTotal());
            authorText.setText(string);
        } else {
            authorText.setText(getResources().getString(R.string.purchase_whole_book));
        }

        if (!TextUtils.isEmpty(data.getDiscountInfo())) {
            totalDouText.setVisibility(View.VISIBLE);
            // Ext info "6" selects the money-only format. Otherwise an empty bean price selects
            // the beans-only format, and a non-empty one selects the beans-and-ticket format with
            // the bean price as its second argument.
            String priceText = "6".equals(data.getExtInfo()) ? getResources().getString(R.string.purchase_only_yuan, data.getDiscountInfo()) :
                    TextUtils.isEmpty(data.getBeanPrice()) ? getResources().getString(R.string.purchase_dou, data.getDiscountInfo()) : getResources().getString(R.string.purchase_dou_and_ticket, data.getDiscountInfo(), data.getBeanPrice());
            totalDouText.setText(priceText);
        } else {
            totalDouText.setVisibility(View.GONE);
        }

        // The record's discount rate is passed as the download progress value.
        setDownloadState(data.getStatus(), data.getDiscountRate());
    }

    /**
     * 书签跳转至阅读器
     */
    public static void openBookMarkReader(Context context, BuyRecordInfo bookData) {
        // The reader opens only when the hide flag is exactly "N". Any other value, including
        // null, shows the hidden-book toast.
        if (TextUtils.equals("N", bookData.getHide())) {
            BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(
                    bookData.getBookId(), bookData.getReadType());
            // A stored bookmark with a type other than 9 is dropped, so a fresh type-9 bookmark is
            // built from the record.
            if (bookMarkInfo != null && bookMarkInfo.getBookType() != 9) {
                bookMarkInfo = null;
            }

            if (bookMarkInfo == null) {
                // A new bookmark starts at the record's first chapter id for the current user.
                bookMarkInfo = new BookMarkInfo();
                bookMarkInfo.setUserId(AccountUtil.getCurrentUserId());
                bookMarkInfo.setBookId(bookData.getBookId());
                bookMarkInfo.setBookType(9);
                bookMarkInfo.setChapterId(bookData.getFirstCid());
                bookMarkInfo.setBookName(bookData.getBookName());
                bookMarkInfo.setBookCoverImgUrl(bookData.getImgUrl());
                bookMarkInfo.setBookClass(bookData.getTopClass());
                bookMarkInfo.setFormat(bookData.getFormat());
            }

            // A percent of zero or less is stored as -1 before the bookmark is passed to the
            // reader.
            if (bookMarkInfo.getPercent() <= 0) {
                bookMarkInfo.setPercent(-1);
            }
            // context must be an Activity, or the cast throws ClassCastException.
            BookOpener.openBook((Activity) context, bookMarkInfo, -1);
        } else {
            ToastHelper.showShortToast(NorvezaApplication.getInstance().getString(R.string.error_bookswitch_ishide));
        }
    }

    /**
     * 设置书籍下载状态
     */
    public void setDownloadState(int status, float progress) {
        int bookPaintBlue;
        int bookPaintRed;
        // Statuses 0, 1 and 3 show the download icons, and -1, 2 and 4 show the error icon; 5 and
        // every other value hide both views. Progress is cut to an int, so 42.7 becomes 42.
        switch (status) {
            case 0:
            case 1:
            case 3:
                setStatusVisible(true);
                int bookDownLoadProgress = (int) progress;
                bookPaintBlue = R.color.book_paint_blue;
                downloadProgress.setPaintColor(bookPaintBlue);
                if (status == 0) {
                    // Status 0 clamps negative progress to 0 and always redraws. Statuses 1 and 3
                    // use setProgressBySize, which redraws only when the value changes.
                    downloadProgress.setProgress(bookDownLoadProgress > 0 ? bookDownLoadProgress : 0);
                    stateIcon.setImageResource(R.drawable.book_down_icon);
                } else {
                    downloadProgress.setProgressBySize(bookDownLoadProgress);
                    stateIcon.setImageResource(R.drawable.book_down_run);
                }
                break;
            case -1:
            case 2:
            case 4:
                setStatusVisible(true);
                bookDownLoadProgress = (int) progress;
                bookPaintRed = R.color.book_paint_red;
                downloadProgress.setPaintColor(bookPaintRed);
                // Uses setProgressBySize, so repeating the same error progress does not redraw.
                downloadProgress.setProgressBySize(bookDownLoadProgress);
                stateIcon.setImageResource(R.drawable.book_down_error_normal);
                break;
            case 5:
                setStatusVisible(false);
                break;
            default:
                setStatusVisible(false);
                break;
        }
    }

    /**
     * The ring and the state icon are always shown or hidden together.
     */
    private void setStatusVisible(boolean visible) {
        if (visible) {
            downloadProgress.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
        } else {
            downloadProgress.setVisibility(View.GONE);
            stateIcon.setVisibility(View.GONE);
        }
    }

}
