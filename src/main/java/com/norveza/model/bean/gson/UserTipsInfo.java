package com.norveza.model.bean.gson;

/**
 * 用户扩展信息中的用户提示信息（UserExtraData 的一部分）
 */
public class UserTipsInfo {
}
