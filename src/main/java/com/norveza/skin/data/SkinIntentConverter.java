/*
 * Converts a skin intent of the com.norveza.skin.data.setting type into the com.bravadex one by
 * copying each non-null unit's id and version in order. A null intent gives null, and a null unit
 * list gives an empty intent.
 */
package com.norveza.skin.data;

import com.bravadex.android.skin.data.setting.SkinIntent;

import java.util.List;

public class SkinIntentConverter {
    public static SkinIntent convert(com.norveza.skin.data.setting.SkinIntent intent) {
        if (intent == null) {
            return null;
        }
        SkinIntent newIntent = new SkinIntent();
        List<SkinUnit> skinUnits = intent.getSkinUnits();
        if (skinUnits != null) {
            for (SkinUnit skinUnit : skinUnits) {
                if (skinUnit == null) {
                    continue;
                }
                newIntent.append(new com.bravadex.android.skin.data.SkinUnit(skinUnit.getSkinId(), skinUnit.getVersion()));
            }
        }
        return newIntent;
    }
}
