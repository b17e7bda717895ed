package com.norveza.android.bean.buy;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The chapters a chapter or batch purchase paid for.
 */
public class BuyChapterInfo implements Serializable {

    private String cid;

    private List<String> payChapterList;

    private Map<String, List<String>> payComicsChapterUrlData;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public List<String> getPayChapterList() {
        return payChapterList;
    }

    public void setPayChapterList(List<String> payChapterList) {
        this.payChapterList = payChapterList;
    }

    public Map<String, List<String>> getPayComicsChapterUrlData() {
        return payComicsChapterUrlData;
    }

    public void setPayComicsChapterUrlData(Map<String, List<String>> payComicsChapterUrlData) {
        this.payComicsChapterUrlData = payComicsChapterUrlData;
    }
}
