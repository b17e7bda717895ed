package com.norveza.model.bean.gson;

/**
 * 用户扩展信息中的优先权信息（UserExtraData 的一部分）
 */
public class PriorityInfo {
}
