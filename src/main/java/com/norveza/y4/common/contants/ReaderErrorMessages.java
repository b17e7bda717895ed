/*
 * Holds fixed Chinese reader error texts: an array indexed by position, and a map from integer
 * error code to message that is filled once when the class loads.
 */
package com.norveza.y4.common.contants;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReaderErrorMessages {

	public static final String[] errorMessages = { "书籍格式有误", "书籍不存在",
			"书籍内容为空", "书籍打开失败", "排版引擎初始化失败" };

	/**
	 * LinkedHashMap keeps put order, so iterating it yields codes 18, 2, 5, 4, 3, 13, 1, 6 rather
	 * than numeric order.
	 */
	public static final Map<Integer, String> errorCodeMessages = new LinkedHashMap<>();

	static
	{
		// 内容加载失败：errorCode==18
		errorCodeMessages.put(18, "内容加载失败");

		//印刷质量相关
		errorCodeMessages.put(2, "乱码错别字");//errorCode==2
		errorCodeMessages.put(5, "目录顺序错误");//5
		errorCodeMessages.put(4, "排版混乱");//4


		errorCodeMessages.put(3, "内容空白或缺失");//errorCode==3
		errorCodeMessages.put(13, "重复内容或章节");

		//文不对题(内容错误）：errorCode==1的情况
		errorCodeMessages.put(1, "文不对题");
		errorCodeMessages.put(6, "不良信息");
	}
}
