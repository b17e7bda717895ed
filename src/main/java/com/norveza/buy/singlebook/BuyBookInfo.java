/*
 * Holds a parsed book-purchase reply (state, message and nested data) and converts it into the
 * app-level bean of the same simple name from com.norveza.android.bean.buy. getResult copies the
 * book id, type, price, balance, coupon, ticket and popup fields across. It also translates the
 * server type string into a numeric Result code. The bean is wrapped in the Result kept as a
 * field, so each call refills and returns that same object.
 */
package com.norveza.buy.singlebook;

import com.norveza.android.bean.buy.BuyBookExtInfo;
import com.norveza.controller.network.data.Result;

import java.io.Serializable;

public class BuyBookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Type strings the server puts in data.info.code; getResult maps each one to its own result
     * code, e.g. "305" to 20219.
     */
    public static final String RETURN_TICKET_EXPIRE = "305";

    public static final String RETURN_BOOK_CLOSE = "15";

    public static final String RETURN_MONTHLY_BOOK_ERROR = "453";

    public static final String RETURN_MEMBER_RIGHT_ILLEGAL = "470";

    public static final String RETURN_UPDATE_MEMBER_FAILURE = "471";

    public static final String RETURN_READ_CLOSE = "14";

    private BuyBookInfoData data = new BuyBookInfoData();
    private String state; // 返回状态

    /**
     * Created once per instance; getResult refills and returns it instead of building a new
     * Result.
     */
    private Result<com.norveza.android.bean.buy.BuyBookInfo> result = new Result<com.norveza.android.bean.buy.BuyBookInfo>();

    private String message;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public BuyBookInfoData getData() {
        return data;
    }

    public void setData(BuyBookInfoData data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Result<com.norveza.android.bean.buy.BuyBookInfo> getResult() {
        com.norveza.android.bean.buy.BuyBookInfo buyInfo = new com.norveza.android.bean.buy.BuyBookInfo();
        buyInfo.setBookId(getData().getInfo().getBookId());
        buyInfo.setType(data.getInfo().getCode());
        buyInfo.setLastBuyTime(data.getLastBuyTime());
        buyInfo.setBuyDiffCids(data.getBuyDiffCids());

        // Type-to-code mapping: "1" is success (200), "2" 20201, "13" 20202, "10" 20001, "5"
        // 20216, "453" 20217, "305" 20219, "470" 20220, "471" 20221, "14" 20302, "15" 20301 and
        // "9" 20303; any other type, including null, falls through to 10006.
        if ("1".equals(buyInfo.getType())) {
            result.setCode(200);
        } else if ("2".equals(buyInfo.getType())) {
            result.setCode(20201);
        }else if("13".equals(buyInfo.getType())) {
            result.setCode(20202);
        } else if ("10".equals(buyInfo.getType())) {
            result.setCode(20001);
        } else if ("5".equals(buyInfo.getType())) {
            result.setCode(20216);
        } else if (RETURN_MONTHLY_BOOK_ERROR.equals(buyInfo.getType())) {
            result.setCode(20217);
        }  else if (RETURN_TICKET_EXPIRE.equals(buyInfo.getType())) {
            result.setCode(20219);
        }else if (RETURN_MEMBER_RIGHT_ILLEGAL.equals(buyInfo.getType())) {
            result.setCode(20220);
        } else if (RETURN_UPDATE_MEMBER_FAILURE.equals(buyInfo.getType())) {
            result.setCode(20221);
        } else if (RETURN_READ_CLOSE.equals(buyInfo.getType())) {
            result.setCode(20302);
        } else if (RETURN_BOOK_CLOSE.equals(buyInfo.getType())) {
            result.setCode(20301);
        } else if ("9".equals(buyInfo.getType())) {
            result.setCode(20303);
        }
        else if (RETURN_MONTHLY_BOOK_ERROR.equals(buyInfo.getType())) {
            result.setCode(20309);
        } else {
            result.setCode(10006);
        }
        buyInfo.setIsUpdateCatalog(data.getInfo().getUpdate());
        buyInfo.setPrice(data.getInfo().getPrice());
        buyInfo.setMessage(data.getInfo().getMsg());


        // A fresh ext bean is attached first and then filled through its pop content, so only
        // code, showType, source and msg are carried over from the reply's popup.
        BuyBookExtInfo extInfo = new BuyBookExtInfo();
        buyInfo.setExtInfo(extInfo);
        extInfo.getPop().getContent().setCode(
                getData().getExt().getPop().getContent().getCode());
        extInfo.getPop().getContent().setShowType(
                getData().getExt().getPop().getContent().getShowType());
        extInfo.getPop().getContent().setSource(
                getData().getExt().getPop().getContent().getSource());
        extInfo.getPop().getContent().setMsg(
                getData().getExt().getPop().getContent().getMsg());

        buyInfo.setBalance(data.getInfo().getBalance());
        buyInfo.setChapterCouponNum(data.getInfo().getChapterCouponNum());
        buyInfo.setFullCouponNum(data.getInfo().getFullCouponNum());
        buyInfo.setTicketNum(data.getInfo().getTicketNum());
        buyInfo.setTotalTicketPrice(data.getInfo().getTotalTicketPrice());
        // The Result message is the same info msg text that is stored on the bean.
        result.setMsg(data.getInfo().getMsg());
        buyInfo.setMonthTicketInfo(data.getSendMonthTicket());
        result.setResult(buyInfo);


        return result;
    }
}
