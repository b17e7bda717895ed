/*
 * Gson-mapped banner data: bold text, button text, description and an integer state under matching
 * JSON names.
 */
package com.norveza.operation.beans;

import com.google.gson.annotations.SerializedName;

public class NorvezaVipBannerInfo {
    @SerializedName("boldText")
    public String boldText;
    @SerializedName("btnText")
    public String btnText;
    @SerializedName("desc")
    public String desc;
    @SerializedName("state")
    public int state;
}
