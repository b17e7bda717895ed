package com.norveza.model.bean.gson;

/**
 * 用户扩展信息中的节点停留信息（UserExtraData 的一部分）
 */
public class NodeStayInfo {
}
