/*
 * Holds a purchase-history response and turns it into the BuyRecordsInfo model. getBuyRecordsInfo
 * copies the page-level totals, then builds one BuyRecordInfo per raw record and formats each time
 * stamp along the way. getState maps the server status into a different code space. data starts as
 * an empty PurchaseHistoryData rather than null.
 */
package com.norveza.model.bean.gson;

import com.bravadex.android.utils.DateFormatUtils;
import com.norveza.model.bean.BuyRecordInfo;
import com.norveza.model.bean.BuyRecordsInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装购买记录json
 */
public class PurchaseHistoryInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int state;
    private String message;
    private PurchaseHistoryData data = new PurchaseHistoryData();

    /**
     * 数据类型转换
     */
    public BuyRecordsInfo getBuyRecordsInfo() {
        BuyRecordsInfo buyRecordsInfo = new BuyRecordsInfo();
        // Field names differ between the two models: the total dou amount fills totalDiscount, and
        // the live item total price fills liveTotalPrice.
        buyRecordsInfo.setTotalDiscount(data.getTotalDou());
        buyRecordsInfo.setPageIndex(data.getPageIndex());
        buyRecordsInfo.setTotalPage(data.getTotalPage());
        buyRecordsInfo.setTotalChapter(data.getTotalChapter());
        buyRecordsInfo.setBeanTotalPrice(data.getBeanTotalPrice());
        buyRecordsInfo.setLiveTotalPrice(data.getLiveDaojuTotalPrice());
        List<BuyRecordInfo> buyRecord = new ArrayList<BuyRecordInfo>();
        // Records keep the server's order; a null list from getBuyRecord would throw here, since a
        // for-each over null fails.
        for (PurchaseHistoryBuyRecord purchaseHistoryBuyRecord : data.getBuyRecord()) {
            BuyRecordInfo bookBuyRecord = new BuyRecordInfo();
            bookBuyRecord.setDataType(purchaseHistoryBuyRecord.getDataType());
            // A time that fails to format is only logged, so that record's time stays unset while
            // all other fields are still copied and the record is still added.
            try {
                bookBuyRecord.setTime(DateFormatUtils.formatTimestampSeconds(
                        purchaseHistoryBuyRecord.getTime(),
                        DateFormatUtils.DateFormatType.FORMAT_2));

            } catch (Exception e) {
                e.printStackTrace();
            }

            bookBuyRecord.setBookName(purchaseHistoryBuyRecord.getBookName());
            bookBuyRecord.setInfo(purchaseHistoryBuyRecord.getInfo());
            bookBuyRecord.setImgUrl(purchaseHistoryBuyRecord.getImgUrl());
            bookBuyRecord.setAnthor(purchaseHistoryBuyRecord.getAnthor());
            bookBuyRecord.setBookId(purchaseHistoryBuyRecord.getBookId());
            bookBuyRecord.setType(purchaseHistoryBuyRecord.getType());
            bookBuyRecord.setTopClass(purchaseHistoryBuyRecord.getTopClass());
            bookBuyRecord.setChapterTotal(purchaseHistoryBuyRecord.getChapterTotal());
            bookBuyRecord.setHide(purchaseHistoryBuyRecord.getHide());
            // Several fields are renamed on the way: the cover-open flag becomes payInfo, douNum
            // becomes discountInfo, formats becomes format and bookType becomes extInfo.
            bookBuyRecord.setPayInfo(purchaseHistoryBuyRecord.getCr_cover_isopen());
            bookBuyRecord.setDiscountInfo(purchaseHistoryBuyRecord.getDouNum());
            bookBuyRecord.setTicketNum(purchaseHistoryBuyRecord.getTicketNum());
            bookBuyRecord.setFirstCid(purchaseHistoryBuyRecord.getFirstCid());
            bookBuyRecord.setBeanPrice(purchaseHistoryBuyRecord.getBeanPrice());
            bookBuyRecord.setIsBeanTicket(purchaseHistoryBuyRecord.getIsBeanTicket());
            bookBuyRecord.setFormat(purchaseHistoryBuyRecord.getFormats());
            bookBuyRecord.setMoney(purchaseHistoryBuyRecord.getMoney());
            bookBuyRecord.setHasDownloaded(purchaseHistoryBuyRecord.isHasDownloaded());
            bookBuyRecord.setExtInfo(purchaseHistoryBuyRecord.getBookType());
            buyRecord.add(bookBuyRecord);
        }
        buyRecordsInfo.setList(buyRecord);

        return buyRecordsInfo;
    }

    /**
     * Maps 200 to 200, 301 to 10002, 304 to 10004, and any other value, including an unset 0, to
     * 10006.
     */
    public int getState() {
        if (200 == state) {
            return 200;
        } else if (301 == state) {
            return 10002;
        } else if (304 == state) {
            return 10004;
        } else {
            return 10006;
        }
    }

    public String getMessage() {
        return message;
    }

    public PurchaseHistoryData getData() {
        return data;
    }

}
