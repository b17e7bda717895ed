package com.norveza.android.bean.buy;

import java.io.Serializable;

/**
 * Extra part of a purchase reply: the pop-up message to show and whether beans were given.
 */
public class BuyBookExtInfo implements Serializable {

    private Pop pop = new Pop();

    private BeanInfo beanInfo = new BeanInfo();

    public Pop getPop() {
        return pop;
    }

    public void setPop(Pop pop) {
        this.pop = pop;
    }

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    public void setBeanInfo(BeanInfo beanInfo) {
        this.beanInfo = beanInfo;
    }

    public static class Pop implements Serializable {

        private Content content = new Content();

        public Content getContent() {
            return content;
        }

        public void setContent(Content content) {
            this.content = content;
        }
    }

    public static class Content implements Serializable {

        private String code;

        private String showType;

        private String source;

        private String msg;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getShowType() {
            return showType;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class BeanInfo implements Serializable {

        private int isGiven;

        public int getIsGiven() {
            return isGiven;
        }

        public void setIsGiven(int isGiven) {
            this.isGiven = isGiven;
        }
    }
}
