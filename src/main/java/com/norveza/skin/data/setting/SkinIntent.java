package com.norveza.skin.data.setting;

import com.norveza.skin.data.SkinUnit;

import java.io.Serializable;
import java.util.List;

/**
 * 旧版本以Java序列化保存的换肤意图，读取旧文件时由SkinIntentConverter转换为新格式
 */
public class SkinIntent implements Serializable {

    private List<SkinUnit> mSkinUnits;

    public List<SkinUnit> getSkinUnits() {
        return mSkinUnits;
    }
}
