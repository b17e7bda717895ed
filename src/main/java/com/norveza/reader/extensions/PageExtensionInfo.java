/*
 * Mutable result of one buildPageInfo call, describing a page other than content: draw type,
 * title, tip, buttons, and the values for the balance purchase panel.
 */
package com.norveza.reader.extensions;

import com.norveza.android.reader.page.PageDrawTypeEnum;

import java.util.List;

public class PageExtensionInfo {

    /**
     * This stays null unless a branch of buildPageInfo sets it, so callers must check for null
     * before adding to it.
     */
    private List<PageButtonInfo> buttons;

    private PageDrawTypeEnum pageDrawType;

    private CheckboxItem privilege;
    /**
     * 价格
     */
    private String price;

    /**
     * 可用余额
     */
    private String balance;

    /**
     * The account's raw bean total string, set only when the balance panel shows.
     */
    private String beanTotal;

    /**
     * 是否全本打包价
     */
    private boolean allBookDiscount;

    /**
     * Set on pay pages from isPayPanelVisible, which returns false unless a subclass overrides it.
     */
    private boolean monthlyPay;

    /**
     * 是否显示余额购买面板
     */
    private boolean showBuyPanel;

    // 提示文本
    private PageTipInfo tipInfo;

    /**
     * Starts empty; buildPageInfo replaces it with the chapter or book name.
     */
    private String title = "";

    private boolean preRead;

    public void setAllBookDiscount(boolean allBookDiscount) {
        this.allBookDiscount = allBookDiscount;
    }

    public void setTipInfo(PageTipInfo tipInfo) {
        this.tipInfo = tipInfo;
    }

    public PageTipInfo getTipInfo() {
        return tipInfo;
    }

    public void setBeanTotal(String beanTotal) {
        this.beanTotal = beanTotal;
    }

    public String getBeanTotal() {
        return beanTotal;
    }

    public void setShowBuyPanel(boolean showBuyPanel) {
        this.showBuyPanel = showBuyPanel;
    }

    public boolean isShowBuyPanel() {
        return showBuyPanel;
    }

    public void setMonthlyPay(boolean monthlyPay) {
        this.monthlyPay = monthlyPay;
    }

    public boolean isMonthlyPay() {
        return monthlyPay;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrivilege(CheckboxItem privilege) {
        this.privilege = privilege;
    }

    public CheckboxItem getPrivilege() {
        return privilege;
    }

    public void setDrawType(PageDrawTypeEnum pageDrawType) {
        this.pageDrawType = pageDrawType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 是否预读页。Nothing sets it yet, so the pay page never shows the pre-read shadow.
     */
    public boolean isPreRead() {
        return preRead;
    }

    public List<PageButtonInfo> getButtons() {
        return buttons;
    }

    public void setButtons(List<PageButtonInfo> buttons) {
        this.buttons = buttons;
    }
}
