/*
 * Holds one operation slot, such as a banner, and converts it to and from JSON. parse reads a
 * server response in which each element of the "list" array yields one instance. toJsonStr and
 * parseJson form a separate pair that uses its own camelCase keys, so the output of one is read
 * back only by the other. When an element has a non-empty "adList", one ad is drawn at random, and
 * its image, jump, scheme, callbacks and ad id overwrite the slot's own values. The instance
 * changeSelectInfoMode can draw again later from the stored list, and getIconFile and
 * getIconTmpFile map img_url to a file under the app's "ad" directory.
 */
package com.norveza.operation.beans;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.FileUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.AppLog;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用运营位信息，可由JSON解析得到，并可从广告列表中随机选取一条展示
 */
public class GenerAndBannerInfo implements Serializable {

    private static final String TAG = "GenerAndBannerInfo";

    private static final long serialVersionUID = -6397033880540250180L;

    public static final String AD_POSITION_BOOKSHELF_ACTION_BAR = "1_4";

    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, which is one day.
     */
    public static final long AD_RED_SHOW_TIME_GAP = 86400000L;

    // 不显示红点
    public static final String RED_TIPS_STATE_HIDE = "2";

    // 显示红点
    public static final String RED_TIPS_STATE_SHOW = "1";

    // 每天显示红点
    public static final String RED_TIPS_STATE_SHOW_DAILY = "3";

    private String id;
    private String type;
    private String title;
    private String content;
    private String img_url;
    private String icon_url;
    private String jump_url;
    private String is_verify;
    /**
     * Starts as an empty list, but setPosition and parseJson can replace it with null, which
     * toJsonStr checks for.
     */
    private List<String> position = new ArrayList<String>();
    private String is_need_red;
    private String gift_type; //礼包类型
    private String jump_json;
    /**
     * Kept as the raw string from the response, with no date parsing here; parse gives "" when the
     * key is missing.
     */
    private String start_time;// 开始时间
    private String end_time;// 结束时间
    /**
     * parse sets this to false when "obvious" is missing.
     */
    private boolean obvious;
    private String updatetime;// 更新时间
    private String is_show; //是否显示
    /**
     * scheme, both callbacks and adId are never read from the slot's own JSON; only the selected
     * AdInfoModel fills them, so they stay null without an ad list.
     */
    private String scheme;
    private String showCallBack;
    private String clickCallBack;
    /**
     * transient keeps the Drawable out of Java serialization, so a deserialized copy has it null.
     */
    private transient Drawable imgDrawable;
    private String adId;
    /**
     * Candidate ads that the display fields are drawn from; this is null when "adList" is absent,
     * because Gson returns null for the empty string that optString gives.
     */
    private ArrayList<AdInfoModel> adInfoModels;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getIs_verify() {
        return is_verify;
    }

    public void setIs_verify(String is_verify) {
        this.is_verify = is_verify;
    }

    public void setPosition(List<String> position) {
        this.position = position;
    }

    public void setIs_need_red(String is_need_red) {
        this.is_need_red = is_need_red;
    }

    public String getGift_type() {
        return gift_type;
    }

    public void setGift_type(String gift_type) {
        this.gift_type = gift_type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    /**
     * Returns the same field as getIs_verify.
     */
    public String getVerify() {
        return is_verify;
    }

    public List<String> getPosition() {
        return position;
    }

    public String getIs_need_red() {
        return is_need_red;
    }

    /**
     * Returns the same field as getGift_type.
     */
    public String getGiftType() {
        return gift_type;
    }

    public File getIconFile(Context context) {
        if (TextUtils.isEmpty(img_url)) {
            return null;
        }
        return createFileAndDir(context, img_url.substring(img_url.lastIndexOf('/')));
    }

    public File getIconTmpFile(Context context) {
        if (TextUtils.isEmpty(img_url)) {
            return null;
        }
        // Uses the same name with "_tmp" appended, e.g. "/b.png_tmp", so it sits beside the icon
        // file in the same directory.
        return createFileAndDir(context, img_url.substring(img_url.lastIndexOf('/')) + "_tmp");
    }

    public boolean isObvious() {
        return obvious;
    }

    public void setObvious(boolean obvious) {
        this.obvious = obvious;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getClickCallBack() {
        return clickCallBack;
    }

    public void setClickCallBack(String clickCallBack) {
        this.clickCallBack = clickCallBack;
    }


    public String getShowCallBack() {
        return showCallBack;
    }

    public void setShowCallBack(String showCallBack) {
        this.showCallBack = showCallBack;
    }

    /**
     * Builds the path filesDir + "/ad/" + name and creates the parent directory if it is absent.
     * mkdir makes only that last level, and success or failure is only logged; the File object is
     * returned either way, and the file itself is not created here.
     */
    private File createFileAndDir(Context context, String name) {
        String path = FileUtils2.getFilesDirPath(context) + "/ad/" + name;
        File file = new File(path);
        File dirFile = file.getParentFile(); // 获得父目录
        if (!dirFile.exists()) { // 判断父目录是否存在
            boolean b = dirFile.mkdir();
            if (b) {
                AppLog.d(CommonUtils.addSqPrefix(TAG), "创建文件成功");
            } else {
                AppLog.d(CommonUtils.addSqPrefix(TAG), "创建文件失败");
            }
        }
        return file;
    }

    @Override
    public String toString() {
        // Lists only the parsed core fields; scheme, the callbacks, adId, the times and
        // adInfoModels do not appear.
        return "GenerAndBannerInfo [id=" + id + ", type=" + type + ", title="
                + title + ", content=" + content + ", img_url=" + img_url
                + ", jump_url=" + jump_url + ", is_verify=" + is_verify
                + ", position=" + position + ", is_need_red=" + is_need_red
                + " gift_type=" + gift_type + "]";
    }

    public String getJump_json() {
        return jump_json;
    }

    public void setJump_json(String jump_json) {
        this.jump_json = jump_json;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public Drawable getImgDrawable() {
        return imgDrawable;
    }

    public void setImgDrawable(Drawable imgDrawable) {
        this.imgDrawable = imgDrawable;
    }

    /**
     * Writes the keys parseJson reads (imgUrl, jump, jumpJson, positions), not the snake_case keys
     * parse reads. org.json's put drops null values, so they come back as "" through optString.
     * adInfoModels, scheme, the callbacks and the times are not written, so a round trip keeps the
     * currently selected img_url and jump_url but loses the candidate list.
     */
    public String toJsonStr() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("type", type);
            json.put("title", title);
            json.put("content", content);
            json.put("imgUrl", img_url);
            json.put("jump", jump_url);
            json.put("jumpJson", jump_json);
            // When position is null, "positions" is left out, and parseJson then sets position to
            // null.
            if (position != null) {
                JSONArray array = new JSONArray();
                for (String p : position) {
                    array.put(p);
                }
                json.put("positions", array);
            }
            return json.toString();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        // Reached only after an exception has been logged.
        return null;

    }

    /**
     * Returns an empty list when "list" is missing or not an array. A failure inside the loop,
     * such as an element that is not an object, or a null jsonObject, is caught once outside the
     * loop, so the whole call then returns null rather than a partial list.
     */
    public static List<GenerAndBannerInfo> parse(JSONObject jsonObject) {
        if (AppConfig.DEBUG) {
            AppLog.d(TAG, "parse list jsonObject="
                    + (jsonObject != null ? jsonObject.toString() : null));
        }

        try {
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            List<GenerAndBannerInfo> infos = new ArrayList<GenerAndBannerInfo>();
            if (jsonArray != null) {
                int size = jsonArray.length();

                for (int i = 0; i < size; i++) {
                    GenerAndBannerInfo info = new GenerAndBannerInfo();
                    // Added before its fields are set; any exception discards the whole list, so a
                    // half-filled entry is never returned.
                    infos.add(info);
                    JSONObject object = jsonArray.getJSONObject(i);
                    info.id = object.optString("id");
                    info.type = object.optString("type");
                    info.title = object.optString("title");
                    info.content = object.optString("content");
                    // Absent keys become "" rather than null.
                    info.img_url = object.optString("img_url");
                    info.icon_url = object.optString("icon_url");
                    info.jump_url = object.optString("jump_url");
                    info.jump_json = object.optString("jump_json");
                    info.start_time = object.optString("start_time");
                    info.end_time = object.optString("end_time");
                    info.is_verify = object.optString("is_verify");
                    info.is_need_red = object.optString("is_need_red");
                    info.obvious = object.optBoolean("obvious", false);
                    info.updatetime = object.optString("updatetime");
                    info.is_show = object.optString("is_show");
                    info.gift_type = object.optString("gift_type");// 礼包类型
                    // 解析adList
                    Type listTyep = new TypeToken<ArrayList<AdInfoModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // optString turns the "adList" array back into JSON text for Gson. When the
                    // key is absent it gives "", and Gson returns null; a malformed list makes
                    // Gson throw, which ends the whole parse.
                    ArrayList<AdInfoModel> adInfoModels = gson.fromJson(object.optString("adList"), listTyep);

                    if (AppConfig.DEBUG) {
                        if (adInfoModels == null) {
                            AppLog.d(TAG, "adInfoModels == null");
                        } else if (adInfoModels.size() == 0) {
                            AppLog.d(TAG, "adInfoModels == 0");
                        }
                    }
                    info.setAdInfoModels(adInfoModels);

                    // 对选择位进行处理
                    if (!CollectionUtils.isEmpty(adInfoModels)) {
                        AdInfoModel selectInfoModel = changeSelectInfoMode(adInfoModels);
                        info.img_url = selectInfoModel.getImgUrl();
                        info.jump_url = selectInfoModel.getJumpUrl();
                        info.title = object.optString("title");
                        info.setScheme(selectInfoModel.getScheme());
                        info.setShowCallBack(selectInfoModel.getShowCallBack());
                        info.setClickCallBack(selectInfoModel.getClickCallBack());
                        info.setAdId(selectInfoModel.getAdID());
                    }
                    // Without a "position" array, the default empty list stays in place.
                    JSONArray arr = object.optJSONArray("position");
                    if (arr != null) {
                        List<String> posits = new ArrayList<String>();
                        info.position = posits;
                        int length = arr.length();
                        for (int j = 0; j < length; j++) {
                            posits.add(arr.getString(j));
                        }
                    }
                }
            }
            return infos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the key set written by toJsonStr. Returns null for a null or empty string and, after
     * logging, for any parse error. Unlike parse, a missing "positions" array leaves position null
     * instead of an empty list.
     */
    public static GenerAndBannerInfo parseJson(String jsonStr) {
        if (AppConfig.DEBUG) {
            AppLog.d(TAG, "parse one jsonStr=" + jsonStr);
        }
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                String id = json.optString("id");
                String type = json.optString("type");
                String title = json.optString("title");
                String content = json.optString("content");
                String imgUrl = json.optString("imgUrl");
                String jump = json.optString("jump");
                String jumpJson = json.optString("jumpJson");
                JSONArray array = json.optJSONArray("positions");
                List<String> positions = null;

                Type listTyep = new TypeToken<ArrayList<AdInfoModel>>() {
                }.getType();
                Gson gson = new Gson();
                // toJsonStr never writes "adList", so its output gives null here and no draw
                // happens. A string from elsewhere that has an "adList" array still gets a random
                // pick.
                ArrayList<AdInfoModel> adInfoModels =
                        gson.fromJson(json.optString("adList"), listTyep);
                if (array != null) {
                    int length = array.length();
                    positions = new ArrayList<String>(length);
                    for (int i = 0; i < length; i++) {
                        positions.add(array.getString(i));
                    }
                }
                GenerAndBannerInfo bo = new GenerAndBannerInfo();
                bo.setId(id);
                bo.setType(type);
                bo.setTitle(title);
                bo.setContent(content);
                bo.setImg_url(imgUrl);
                bo.setJump_url(jump);
                bo.setAdInfoModels(adInfoModels);

                // The drawn ad overrides the imgUrl and jump values read above.
                if (!CollectionUtils.isEmpty(adInfoModels)) {
                    AdInfoModel selectInfoModel = changeSelectInfoMode(adInfoModels);
                    if (selectInfoModel != null) {
                        bo.setImg_url(selectInfoModel.getImgUrl());
                        bo.setJump_url(selectInfoModel.getJumpUrl());
                        bo.setScheme(selectInfoModel.getScheme());
                        bo.setShowCallBack(selectInfoModel.getShowCallBack());
                        bo.setClickCallBack(selectInfoModel.getClickCallBack());
                        bo.setAdId(selectInfoModel.getAdID());
                    }
                }

                bo.setJump_json(jumpJson);
                bo.setPosition(positions);
                return bo;
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Private, so only the two parse methods fill the list; it stores the same list object that
     * Gson returned.
     */
    private void setAdInfoModels(ArrayList<AdInfoModel> adInfoModels) {
        if (AppConfig.DEBUG) {
            AppLog.d(TAG, "adList=" + adInfoModels
                    + " adList.size" + (adInfoModels != null ? adInfoModels.size() : 0));
        }
        this.adInfoModels = adInfoModels;
    }

    public ArrayList<AdInfoModel> getAdInfoModels() {
        return adInfoModels;
    }

    /**
     * Draws again from the stored list and overwrites img_url, jump_url, scheme, the callbacks and
     * adId. With a null or empty list the current values stay. The title and the stored list are
     * unchanged, so repeated calls can pick the same ad again.
     */
    public void changeSelectInfoMode(){
        if (CollectionUtils.isEmpty(adInfoModels)) {
            if (AppConfig.DEBUG) {
                AppLog.d(TAG, "changeSelectInfoMode adInfoModels is Empty");
            }
            return;
        }

        AdInfoModel selectInfoModel;
        // With one ad the only element is taken directly; the random formula would also give index
        // 0.
        if (adInfoModels.size() == 1){
            selectInfoModel = adInfoModels.get(0);
        } else {
            // Math.random() lies in [0, 1), so the index runs from 0 to size-1; e.g. size 3 and
            // 0.72 give (int) 2.16 = 2.
            int index = (int) (Math.random() * adInfoModels.size());
            selectInfoModel = adInfoModels.get(index);
        }

        if (AppConfig.DEBUG) {
            AppLog.d(TAG, "changeSelectInfoMode not Empty selectInfoModel="
                    + selectInfoModel);
        }
        setImg_url(selectInfoModel.getImgUrl());
        setJump_url(selectInfoModel.getJumpUrl());
        setScheme(selectInfoModel.getScheme());
        setShowCallBack(selectInfoModel.getShowCallBack());
        setClickCallBack(selectInfoModel.getClickCallBack());
        setAdId(selectInfoModel.getAdID());
    }

    /**
     * Makes the same draw as the instance method, but only returns the chosen AdInfoModel, or null
     * for a null or empty list, and changes no object.
     */
    public static AdInfoModel changeSelectInfoMode (ArrayList<AdInfoModel> adInfoModels) {
        if (CollectionUtils.isEmpty(adInfoModels)) {
            if (AppConfig.DEBUG) {
                AppLog.d(TAG, "changeSelectInfoMode list adInfoModels is Empty");
            }
            return null;
        }

        AdInfoModel selectInfoModel;
        if (adInfoModels.size() == 1) {
            selectInfoModel =  adInfoModels.get(0);
        } else {
            int index = (int) (Math.random() * adInfoModels.size());
            selectInfoModel = adInfoModels.get(index);
        }
        if (AppConfig.DEBUG) {
            AppLog.d(TAG, "changeSelectInfoMode not Empty selectInfoModel="
                    + selectInfoModel);
        }
        return selectInfoModel;
    }
}
