package com.bravadex.android.ad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.bravadex.android.ad.api.AdSdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The descriptions of Android permissions, for the permissions an ad app asks for: a map from
 * permission name to its label and description, as the system tells them.
 */
public class ApkPermissionUtils {

    private static JSONObject sPermissionMap;

    /** The map, or null when the app's context is not set up yet. */
    public static synchronized JSONObject getPermissionMap() {
        if (sPermissionMap != null) {
            return sPermissionMap;
        }
        Context context = AdSdkConfig.getAppContext();
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        List<String> groups = new ArrayList<>();
        groups.add(null);
        for (PermissionGroupInfo group : pm.getAllPermissionGroups(0)) {
            groups.add(group.name);
        }
        JSONObject map = new JSONObject();
        for (String group : groups) {
            try {
                for (PermissionInfo info : pm.queryPermissionsByGroup(group, 0)) {
                    JSONObject entry = new JSONObject();
                    CharSequence label = info.loadLabel(pm);
                    CharSequence description = info.loadDescription(pm);
                    entry.put("title", label == null ? info.name : label.toString());
                    entry.put("desc", description == null ? "" : description.toString());
                    map.put(info.name, entry);
                }
            } catch (PackageManager.NameNotFoundException | JSONException e) {
                // skip the group
            }
        }
        sPermissionMap = map;
        return map;
    }

    /** A permission's description, or its label when it has none; null for no entry. */
    public static String getPermissionDesc(JSONObject permission) {
        if (permission == null) {
            return null;
        }
        String desc = permission.optString("desc");
        return desc.isEmpty() ? permission.optString("title", null) : desc;
    }
}
