/*
 * Builds reading analytics for a book and reports an exit event to TrackerManager when reading
 * pauses. Both listener callbacks go through bookContentStatistics, which gathers book, payment,
 * ad and chapter fields into a map. Only OUT_BOOKCONTENT adds the reader layout settings and sends
 * the event, so onEnterBook collects the data without tracking it. Nothing is recorded when the
 * book info is null or its cover value is empty.
 */
package com.norveza.y4;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.android.reader.settings.ReaderSettings;
import com.norveza.common.AppPrefs;
import com.norveza.security.SecurityHelper;
import com.norveza.y4.font2.FontNameResolver;
import com.norveza.y4.listener.ChapterState;
import com.norveza.y4.listener.ReadStatisticsListener;
import com.norveza.y4.skin.SkinHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NorvezaReadStatisticsListenerImpl implements ReadStatisticsListener {

    /**
     * Event types accepted by bookContentStatistics.
     */
    public static final int IN_BOOKCONTENT = 1;

    public static final int OUT_BOOKCONTENT = 2;

    /**
     * Static, so it can be called without a listener instance; presenter and chapterState may be
     * null, and then their fields are left out.
     */
    public static void bookContentStatistics(int eventType, BookInfo2 bookInfo, String nextChapterId, ReadSettingsPresenter presenter, ChapterState chapterState) {

        if (bookInfo == null || TextUtils.isEmpty(bookInfo.getBookCover())) {
            return;
        }
        // getBookCover supplies the book id: raw on the tracker event and encoded by
        // SecurityHelper for the bid parameter.
        String bookId = bookInfo.getBookCover();
        Map<String, String> map = new HashMap<String, String>(16);

        // 时间取值当前时间
        long current = System.currentTimeMillis();
        map.put("time", current + "");
        try {
            // Name and author are URL-encoded as UTF-8, with null becoming an empty string; if
            // encoding fails, the keys not yet put stay missing.
            map.put("bkname", bookInfo.getBookName() == null ? "" : URLEncoder.encode(bookInfo.getBookName(), "UTF-8"));
            map.put("author", bookInfo.getBookAuthor() == null ? "" : URLEncoder.encode(bookInfo.getBookAuthor(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("booktype", "payBook");
        map.put("isMonthPayBook", String.valueOf(bookInfo.isVipBook()));

        map.put("userId", bookInfo.getUserID());

        map.put("MonthlyPayState", AccountManagerProvider.getInstance().getPaymentInfo().getMonthlyPaymentState());
        map.put("superPayState", AccountManagerProvider.getInstance().getPaymentInfo().getSuperMonthlyPaymentState());
        map.put("disType", bookInfo.getDisType());

        map.put("freeReadActBook", bookInfo.isFreeReadActBook() ? "y" : "n");
        map.put("freeReadLeftTime", String.valueOf(bookInfo.getMonthlyEndTime()));

        // the flags come from the last non-null entry
        boolean middleAdFlag = false;
        boolean headAdFlag = false;
        Map<String, BookAppendExtInfo> extInfoMap = bookInfo.getDownloadInfoMap();
        if (extInfoMap != null && !extInfoMap.isEmpty()) {
            Iterator<Map.Entry<String, BookAppendExtInfo>> it = extInfoMap.entrySet().iterator();
            while (it.hasNext()) {
                BookAppendExtInfo extInfo = it.next().getValue();
                if (extInfo != null) {
                    // Both flags need a break page: sub type 0 sets middleAd and 1 sets headAd,
                    // and each entry overwrites the result of the previous one.
                    middleAdFlag = extInfo.isBreakPage() && extInfo.getAppendSubType() == 0;
                    headAdFlag = extInfo.isBreakPage() && extInfo.getAppendSubType() == 1;
                }
            }
        }
        map.put("middleAd", middleAdFlag ? "y" : "n");
        map.put("headAd", headAdFlag ? "y" : "n");

        if (chapterState != null) {
            // bottomAd mirrors isPending, and cid is added only for a non-empty chapter id.
            map.put("bottomAd", chapterState.isPending() ? "y" : "n");
            String nextCid = chapterState.getChapterId();
            if (!TextUtils.isEmpty(nextCid)) {
                map.put("cid", nextCid);
            }
        }
        map.put("bid", SecurityHelper.encodeId(bookId));

        map.put("state", "z");

        // Only the exit event is tracked; it carries the chapter id passed by onPause as chapters.
        if (OUT_BOOKCONTENT == eventType) {
            map.put("chapters", nextChapterId);
            map.put("readtype", "online");

            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_read").setSpmCnt(TrackerIds.SPM_12850070)
                    .setActionId("exit").setBookId(bookId);
            if (presenter != null && presenter.getSettings() != null) {
                ReaderSettings settings = presenter.getSettings();
                String pageMode = "";

                // Each known page-turning mode maps to a fixed label; any other mode sends an
                // empty pagemode.
                PageTurningMode mode = PageTurningMode.getPageTurningMode(settings.getPageTurnMode());
                switch (mode) {
                    case MODE_SMOOTH:
                        pageMode = "覆盖";
                        break;
                    case MODE_SIMULATION:
                        pageMode = "仿真";
                        break;
                    case MODE_SCROLL:
                        pageMode = "上下";
                        break;
                    case MODE_NO_EFFECT:
                        pageMode = "无";
                        break;
                    case MODE_FADE_IN_OUT:
                        pageMode = "淡入";
                        break;
                    default:
                        break;
                }
                event.putParam("pagemode", pageMode);
                event.putParam("theme",
                        SkinHelper.getSkinName());
                event.putParam("textsize", Integer.toString(settings.computeBookTextSize()));
                event.putParam("textsizedp", String.valueOf(settings.getLineSpacing()));
                event.putParam("textfont", FontNameResolver.getFontName(settings));
                event.putParam("linespace", Integer.toString(settings.getHeaderTextSize()));

                // isFullScreen true is reported as portrait and false as landscape.
                event.putParam("orientation", settings.isFullScreen() ? "portrait" : "landscape");
            }
            // direct2reader reports whether the recently-read preference is on.
            event.putParam("direct2reader",
                    AppPrefs
                            .isRecentlyReadOpened() ? "on" : "off");
            event.putParam("ts", String.valueOf(System.currentTimeMillis()));
            // The common map is added after the exit-specific parameters, and then the event is
            // sent.
            event.putAll(map);
            TrackerManager.getInstance().track(event);
        }

    }

    @Override
    public void onEnterBook(Activity activity, BookInfo2 bookInfo, String chapterId) {
        bookContentStatistics(IN_BOOKCONTENT, bookInfo, chapterId, null, null);
    }

    @Override
    public void onPause(Activity activity, BookInfo2 bookInfo, String nextChapterId, ReadSettingsPresenter presenter, ChapterState chapterState) {
        bookContentStatistics(OUT_BOOKCONTENT, bookInfo, nextChapterId, presenter, chapterState);
    }

}
