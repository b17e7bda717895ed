package com.norveza.model.bean.gson;

/**
 * 用户扩展信息中的包月券信息（UserExtraData 的一部分）
 */
public class MonthlyTicketInfo {
}
