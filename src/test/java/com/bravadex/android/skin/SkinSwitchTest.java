package com.bravadex.android.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.bravadex.android.skin.attr2.SkinAttrFactory;
import com.bravadex.android.skin.attr2.ViewBackgroundAttr;
import com.bravadex.android.skin.base.SkinActivity;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.metafile.SkinMetafileManager;
import com.bravadex.android.skin.data.setting.SkinIntent;
import com.bravadex.android.skin.data.setting.SkinSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SkinSwitchTest {

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void bundledNightSkinSwitchesViewsAndBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The bundled night skin (assets/skinres/15), installed as the app installs bundled skins.
        AssetManager assets = app.getAssets();
        SkinMetafileManager metafiles = SkinMetafileManager.getInstance();
        assertTrue(metafiles.saveSkin(app, 15, metafiles.parseBuildInfo(assets.open("skinres/15/buildinfo")),
                assets.open("skinres/15/skin.apk"), assets.open("skinres/15/icon.png")));

        SkinActivity activity = Robolectric.buildActivity(SkinActivity.class).setup().get();
        View layer = new View(activity);
        activity.dynamicAddView(layer, Collections.singletonList(
                SkinAttrFactory.createAttrSimple(ViewBackgroundAttr.class, R.color.c_nightlayer_vary)));
        assertEquals(0x00000000, background(layer));

        // The app starts with night mode turned off (SkinChangeUtil.restoreSavedSkin): the skin shows in its colours.
        assertTrue(SkinSettingManager.getInstance().loadSkin(app, new SkinIntent().append(new SkinUnit(15, "1.0"))));
        SkinThemeManager.getInstance().notifyThemeChanged();
        assertEquals(0x99000000, SkinResourceUtils.getColor(R.color.c_nightlayer_vary));
        assertEquals(0x99000000, background(layer));

        // A unit whose version is not installed leaves the current skin in place.
        assertFalse(SkinSettingManager.getInstance().loadSkin(app, new SkinIntent().append(new SkinUnit(15, "2.0"))));
        assertEquals(0x99000000, SkinResourceUtils.getColor(R.color.c_nightlayer_vary));

        assertTrue(SkinSettingManager.getInstance().loadSkin(app, new SkinIntent()));
        SkinThemeManager.getInstance().notifyThemeChanged();
        assertEquals(0x00000000, background(layer));
    }
}
