/*
 * Holds one purchase record as mostly string fields filled through setters, with boolean helpers
 * that test string codes held in type, dataType and isBeanTicket. The codes are compared as exact
 * strings, so a value written another way, such as "01", matches none of the helpers. status
 * starts at -100 rather than 0, so a record whose status was never set can be told apart from one
 * set to zero.
 */
package com.norveza.model.bean;

import android.text.TextUtils;

public class BuyRecordInfo {
	
	// 格式化的时间
	private String time;
	// 支付豆数
	private String money;
	// 支付描述信息
	private String info;
	// 支付的图片地址
	private String imgUrl;
	// 支付的记录类型
	private String dataType;
	
    // 是否已下载
    private boolean mHasDownloaded;

	private String anthor;
	
	private String type;
	
	//总章节
	private String chapterTotal;
	
	private String bookId;
	
	private String bookName; // 书籍名称
	
	private int readType;

	private String format;
    // 是否隐藏
    private String hide;
    // 支付信息
    private String payInfo;
    // 优惠信息
    private String discountInfo;
    // 订阅起始章节
    private String firstCid;
    // 金豆价格
    private String beanPrice;
    // 金豆和书券标识
    private String isBeanTicket;
    // 金豆和书券使用的数值
    private String ticketNum;
    // 额外信息
    private String extInfo;
    
    private float discountRate;
    
    private String topClass;

    /**
     * Stays -100 until setStatus is called, which lets callers tell an unset status from 0 or any
     * other real code.
     */
    private int status = -100;
    
	public int getReadType() {
		return readType;
	}

	/**
	 * dataType has a setter but no getter; it is read back only through the isDataType helpers
	 * below.
	 */
	public void setDataType(String dataType){
		this.dataType = dataType;
	}

	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setAnthor(String anthor) {
		this.anthor = anthor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChapterTotal() {
		return chapterTotal;
	}

	public void setChapterTotal(String chapterTotal) {
		this.chapterTotal = chapterTotal;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	@Override
	public String toString() {
		// Leaves out money, dataType, the payment, discount, bean and ticket fields, status and
		// the download flag, so log output shows only the book and chapter side of the record.
		return "BuyRecordInfo [time=" + time + ", info=" + info + ", imgUrl=" + imgUrl
				+ ", anthor=" + anthor + ", type=" + type
				+ ", chapterTotal=" + chapterTotal + ", bookId=" + bookId
				+ ", bookName=" + bookName + ", readType=" + readType +"]";
	}

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getFirstCid() {
        return firstCid;
    }

    public void setFirstCid(String firstCid) {
        this.firstCid = firstCid;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public String getBeanPrice() {
        return beanPrice;
    }

    public void setBeanPrice(String beanPrice) {
        this.beanPrice = beanPrice;
    }

    public String getIsBeanTicket() {
        return isBeanTicket;
    }

    public void setIsBeanTicket(String isBeanTicket) {
        this.isBeanTicket = isBeanTicket;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    /**
     * True only when type is exactly "2". String.valueOf(2) is never null, so a null type gives
     * false even though TextUtils.equals treats two nulls as equal.
     */
    public boolean isSuperVip() {
        return TextUtils.equals(getType(), String.valueOf(2));
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(float discountRate) {
        this.discountRate = discountRate;
    }

    public boolean isDataTypeOne() {
        // Each isDataType helper is true for one exact string only; the isEmpty check makes null
        // and "" false before equals runs. For example, dataType "3" makes only isDataTypeThree
        // true, and "4" makes all four helpers false.
        return !TextUtils.isEmpty(dataType) && "1".equals(dataType);
    }

    public boolean isDataTypeTwo() {
        return !TextUtils.isEmpty(dataType) && "2".equals(dataType);
    }

    public boolean isDataTypeThree() {
        return !TextUtils.isEmpty(dataType) && "3".equals(dataType);
    }

    public boolean isDataTypeFive() {
        return !TextUtils.isEmpty(dataType) && "5".equals(dataType);
    }

    public boolean isBeanTicketOne() {
        // The same exact-string test applied to isBeanTicket, with one helper each for "1", "2"
        // and "3"; any other value, null included, makes all three false.
        return !TextUtils.isEmpty(isBeanTicket) && "1".equals(isBeanTicket);
    }

    public boolean isBeanTicketTwo() {
        return !TextUtils.isEmpty(isBeanTicket) && "2".equals(isBeanTicket);
    }

    public boolean isBeanTicketThree() {
        return !TextUtils.isEmpty(isBeanTicket) && "3".equals(isBeanTicket);
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    /**
     * Only setHasDownloaded changes this flag; it starts false.
     */
    public boolean isHasDownloaded() {
        return mHasDownloaded;
    }

    public void setHasDownloaded(boolean mHasDownloaded) {
        this.mHasDownloaded = mHasDownloaded;
    }

    /**
     * 设置额外信息
     *
     * @param extInfo 额外信息
     */
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * 获取额外信息
     */
    public String getExtInfo() {
        return extInfo;
    }
}
