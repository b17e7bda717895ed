package com.norveza.model.bean.gson;

import java.io.Serializable;
import java.util.List;

/**
 * 书券列表的一页：券、总页数和顶部横幅
 */
public class DouTicketData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String totalPage;
    private List<DouTicketDataItem> beanList;
    private DouTicketBanner banner;

    public String getTotalPage() {
        return totalPage;
    }

    public List<DouTicketDataItem> getBeanList() {
        return beanList;
    }

    public DouTicketBanner getBanner() {
        return banner;
    }
}
