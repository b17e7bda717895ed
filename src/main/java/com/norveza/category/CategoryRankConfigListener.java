/*
 * Callback interface that hands category rank configuration data to a listener.
 */
package com.norveza.category;

import com.norveza.category.model.CategoryRankConfigData;

/**
 * 分类排行榜配置信息监听接口。
 */
public interface CategoryRankConfigListener {
	void onRankConfigLoaded(CategoryRankConfigData data);
}
