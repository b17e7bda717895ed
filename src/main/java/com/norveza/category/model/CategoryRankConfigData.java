/*
 * Describes one rank tab from the rank configuration and parses the list of such tabs.
 * parseCategoryRankList reads data.rankList from a status-200 response and makes one entry per
 * element, with rankCode, name and rankType. Missing keys become "" through optString. isSelected
 * is not read from JSON and starts false.
 */
package com.norveza.category.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRankConfigData {
    private String rankCode;
    private String name;
    private String rankType;
    private boolean isSelected;

    public String getRankCode() {
        return rankCode;
    }

    public void setRankCode(String rankCode) {
        this.rankCode = rankCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selection state kept for the caller; parse never sets it.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public static List<CategoryRankConfigData> parseCategoryRankList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Null is returned for empty or unparsable input, a non-200 status, a missing data object,
        // or a missing or empty rankList.
        List<CategoryRankConfigData> rankList = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (status == 200 && dataObject != null) {
                JSONArray rankListArray = dataObject.optJSONArray("rankList");
                if (rankListArray != null && rankListArray.length() > 0) {
                    int size = rankListArray.length();
                    rankList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        // A non-object element throws here. Because rankList was already created,
                        // the catch returns the entries parsed so far rather than null.
                        JSONObject rankObject = rankListArray.getJSONObject(i);
                        String rankCode = rankObject.optString("rankCode");
                        String name = rankObject.optString("name");
                        String rankType = rankObject.optString("rankType");

                        CategoryRankConfigData rankData = new CategoryRankConfigData();
                        rankData.setRankCode(rankCode);
                        rankData.setName(name);
                        rankData.setRankType(rankType);
                        rankList.add(rankData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rankList;
    }
}
