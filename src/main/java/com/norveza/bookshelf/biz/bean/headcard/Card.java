/*
 * Data for the sign-in card: title, subtitle, route URL, button text, and flags for a red dot, a
 * strong button style and a login requirement.
 */
package com.norveza.bookshelf.biz.bean.headcard;

public class Card {
    private String title;
    private String subTitle;
    private boolean redDot;
    private boolean btnStrong;
    private boolean needLogin;
    private String routeUrl;
    /**
     * btnText has a non-null default holding a line break and an em tag, so a Card whose button
     * text is never set still passes the button-text part of HeadOpCardManager.isCardValid. Title,
     * subTitle and routeUrl start null and must be set for that check to pass.
     */
    private String btnText = "首次签到\n<em>+100</em>金币";

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setBtnStrong(boolean btnStrong) {
        this.btnStrong = btnStrong;
    }

    public boolean getBtnStrong() {
        return this.btnStrong;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getBtnText() {
        return this.btnText;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public String getRouteUrl() {
        return this.routeUrl;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean getNeedLogin() {
        return this.needLogin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
    }

    public boolean getRedDot() {
        return this.redDot;
    }
}
