/*
 * Wraps one page of purchase records with paging counters and spend totals, all kept as strings.
 * The list is stored and returned by reference, so a change a caller makes to it shows in this
 * object. toString prints only the page index, the page count and the list, and the list prints
 * each record's own partial toString.
 */
package com.norveza.model.bean;

import java.util.List;

public class BuyRecordsInfo {

	private String pageIndex;
	
	private String totalPage;
	
	private List<BuyRecordInfo> list;
	
	private String totalDiscount;

    private String totalChapter; // 总计用阅读币总计

    private String beanTotalPrice; // 总计花费豆总计

    /**
     * Set-only; no method of this class reads it back.
     */
    private String liveTotalPrice;

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public List<BuyRecordInfo> getList() {
		return list;
	}

	public void setList(List<BuyRecordInfo> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "BuyRecordsInfo [pageIndex=" + pageIndex + ", totalPage="
				+ totalPage + ", list=" + list + "]";
	}

	public String getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(String totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

    public String getTotalChapter() {
        return totalChapter;
    }

    public void setTotalChapter(String totalChapter) {
        this.totalChapter = totalChapter;
    }

    public String getBeanTotalPrice() {
        return beanTotalPrice;
    }

    public void setBeanTotalPrice(String beanTotalPrice) {
        this.beanTotalPrice = beanTotalPrice;
    }

    public void setLiveTotalPrice(String liveTotalPrice) {
        this.liveTotalPrice = liveTotalPrice;
    }
}
