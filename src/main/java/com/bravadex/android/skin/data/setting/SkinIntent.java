package com.bravadex.android.skin.data.setting;

import com.bravadex.android.skin.data.SkinUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 换肤意图：依次叠加的皮肤单元，靠后的优先生效。
 */
public class SkinIntent implements Serializable {

    List<SkinUnit> mSkinUnits = new ArrayList<>();

    public SkinIntent append(SkinUnit unit) {
        mSkinUnits.add(unit);
        return this;
    }

    public List<SkinUnit> getSkinUnits() {
        return mSkinUnits;
    }
}
