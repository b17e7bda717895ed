/*
 * Holds an app update description parsed from JSON. It keeps two parallel sets of version, URL,
 * MD5 and intro: the plain keys and a set whose keys start with "pop". Getters that take a boolean
 * choose between the two sets. parse tolerates missing or malformed fields by falling back to 0,
 * false or empty strings.
 */
package com.norveza.operation.beans;

import com.bravadex.android.utils.StringUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class UpdateInfo {

    public static final String UPDATE_INFO_SP_NAME = "update_info_sp";
    /**
     * 任务ID SP KEY
     */
    public static final String UPDATE_INFO_SP_TASK_ID = "sp_task_id";
    /**
     * 正式版本
     */
    public static final int UPDATE_TYPE_NORMAL_RELEASE = 1;
    /**
     * 灰度版本
     */
    public static final int UPDATE_TYPE_GRAY_RELEASE = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface UpdateType {
    }

    private String title;
    private int ver;
    private String intro;
    private String subIntro;
    private String md5;
    private String url;
    private String popIntro;
    private String popUrl;
    private String popMd5;
    private int popVer;
    private boolean forceUpdate;
    /**
     * 更新类型 详见UpdateType常量声明
     */
    private int updateType;
    /**
     * This is stored as given. Normalization happens only when getTaskId reads it.
     */
    private String taskId;

    public static UpdateInfo parse(JSONObject data) {
        int ver = 0;
        try {
            // Reading "ver" as a string accepts both 12 and "12". A missing key gives "" and a
            // value like 12.0 gives "12.0", both of which fail to parse and leave ver at 0.
            ver = Integer.parseInt(data.optString("ver"));
        } catch (NumberFormatException e) {
            // ignore
        }

        int popVer = 0;
        try {
            popVer = Integer.parseInt(data.optString("popVer"));
        } catch (NumberFormatException e) {
            // ignore
        }

        String intro = data.optString("intro");
        String url = data.optString("url");
        String md5 = data.optString("md5");
        String popIntro = data.optString("popIntro");
        String popUrl = data.optString("popUrl");
        String popMd5 = data.optString("popMd5");
        // Only a value of exactly 1, as a number or the string "1", makes this true. A value of 2
        // or a missing key gives false.
        boolean forceUpdate = data.optInt("force") == 1;
        // A missing key gives 0, which matches neither update type constant.
        int updateType = data.optInt("updateType");
        String taskId = data.optString("taskId");
        String title = data.optString("title");
        String subIntro = data.optString("subIntro");

        UpdateInfo info = new UpdateInfo();
        info.setVer(ver);
        info.setIntro(intro);
        info.setUrl(url);
        info.setMd5(md5);
        info.setPopIntro(popIntro);
        info.setPopMd5(popMd5);
        info.setPopUrl(popUrl);
        info.setPopVer(popVer);
        info.setForceUpdate(forceUpdate);
        info.setUpdateType(updateType);
        info.setTitle(title);
        info.setSubIntro(subIntro);
        info.setTaskId(taskId);
        return info;
    }

    /**
     * Passing true reads the pop-prefixed set, and false reads the plain set. The same rule
     * applies to getUrl, getMd5 and getIntro.
     */
    public int getVer(boolean pop) {
        return pop ? popVer : ver;
    }

    public String getUrl(boolean pop) {
        return pop ? popUrl : url;
    }

    public String getMd5(boolean pop) {
        return pop ? popMd5 : md5;
    }

    public String getIntro(boolean pop) {
        return pop ? popIntro : intro;
    }

    public void setPopVer(int popVer) {
        this.popVer = popVer;
    }

    public void setPopIntro(String popIntro) {
        this.popIntro = popIntro;
    }

    public void setPopUrl(String popUrl) {
        this.popUrl = popUrl;
    }

    public void setForceUpdate(boolean force) {
        forceUpdate = force;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPopMd5(String popMd5) {
        this.popMd5 = popMd5;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUpdateTypeString() {
        // 1 maps to the release label and 2 to the gray-release label. Any other value, such as 0,
        // is returned as its decimal text, for example "0".
        if (updateType == UPDATE_TYPE_NORMAL_RELEASE) {
            return "正式";
        } else if (updateType == UPDATE_TYPE_GRAY_RELEASE) {
            return "灰度";
        } else {
            return String.valueOf(updateType);
        }
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubIntro() {
        return subIntro;
    }

    public void setSubIntro(String subIntro) {
        this.subIntro = subIntro;
    }

    public String getTaskId() {
        // The raw value from JSON is kept in the field, and StringUtils2.normalize runs on each
        // read.
        return StringUtils2.normalize(taskId);
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
