package com.norveza.model.bean.gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一张书券。states：1 可消费，2 已用完，3 过期，4 临期；时间为秒级时间戳
 */
public class DouTicketDataItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String states;
    private String beanPrice;
    private String sDou;
    private String scenario;
    private String startTime;
    private String expiredTime;
    private String comment;
    private String changes;

    public String getStates() {
        return states;
    }

    public String getBeanPrice() {
        return beanPrice;
    }

    public String getSDou() {
        return sDou;
    }

    public String getScenario() {
        return scenario;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public String getComment() {
        return comment;
    }

    public String getChanges() {
        return changes;
    }

    public String getFromatStartTime() {
        return formatTime(startTime);
    }

    public String getFormatEndTime() {
        return formatTime(expiredTime);
    }

    private static String formatTime(String seconds) {
        try {
            return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
