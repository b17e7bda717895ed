package com.norveza.buy;

import com.norveza.android.bean.buy.BuyBookExtInfo;
import java.io.Serializable;
import java.util.List;

/**
 * What the data parts of the book and chapter purchase replies share: the ext info, the last
 * purchase time and the chapters to cache again.
 */
public class BuyReplyData implements Serializable {

    private BuyBookExtInfo ext = new BuyBookExtInfo();

    private String lastBuyTime;

    private List<String> buyDiffCids;

    public BuyBookExtInfo getExt() {
        return ext;
    }

    public void setExt(BuyBookExtInfo ext) {
        this.ext = ext;
    }

    public String getLastBuyTime() {
        return lastBuyTime;
    }

    public void setLastBuyTime(String lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public List<String> getBuyDiffCids() {
        return buyDiffCids;
    }

    public void setBuyDiffCids(List<String> buyDiffCids) {
        this.buyDiffCids = buyDiffCids;
    }
}
