package com.norveza.launch;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric lists an asset folder with every file below it, its subfolders' files by their paths
 * ("skinres" as 0, 0/buildinfo, 0/icon.png, ..., 15, ...), where a device lists the folder's own entries
 * only (0, 15, ...). This shadow lists them as a device does. Named in robolectric.properties.
 */
@Implements(AssetManager.class)
public class AssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        List<String> own = new ArrayList<>();
        for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
            if (!name.contains("/")) {
                own.add(name);
            }
        }
        return own.toArray(new String[0]);
    }
}
