/*
 * Plain record whose private fields Gson fills from the JSON keys named in each SerializedName
 * annotation, for example "pkg" into packageName; it has getters only, with no setters or
 * constructor logic.
 */
package com.norveza.support.appconfig;

import com.google.gson.annotations.SerializedName;

public class AppJumpItem {
    @SerializedName("pkg")
    private String packageName;
    @SerializedName("clsName")
    private String className;
    @SerializedName("aAction")
    private String action;
    @SerializedName("extraKey")
    private String extraKey;
    @SerializedName("extraValue")
    private String extraValue;
    @SerializedName("blackModel")
    private String blackModel;

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getAction() {
        return action;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public String getBlackModel() {
        return blackModel;
    }
}
