/*
 * Turns the JSON payload for the new bookshelf's head cards into plain Java objects that the card
 * views can read. The static parse walks the "list" array and builds one BsCardItem per JSON
 * object. Each item can have a TaskInfo, and each TaskInfo can have a list of Reward entries; each
 * level is filled by its own static parse, which the level above calls. The parse methods use the
 * org.json opt* getters, so a missing key never throws: it leaves an empty string, zero or false.
 * Callers then use isCardValid and isTimeValid to decide whether to show a card.
 */
package com.norveza.operation.beans.bookshelf;

import android.text.TextUtils;

import com.bravadex.android.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新书架头部卡片的数据bean
 *
 */
public class LiteNewBookshelfHeadCardBookBean {
    /**
     * Card type codes are kept as strings because BsCardItem.type is filled with optString from
     * the "type" key.
     */
    public static final String CARD_TYPE_OPERATE = "2";
    public static final String CARD_TYPE_CHECKIN = "1";

    /**
     * The list is final and created once, so every replace, add and remove works on this same
     * instance, and the getter returns it live rather than a copy.
     */
    private final List<BsCardItem> bsCardItemList = new ArrayList<>();
    public List<BsCardItem> getBsCardItemList() {
        return bsCardItemList;
    }

    /**
     * Replaces the contents in place instead of swapping the reference, so anyone holding the list
     * from getBsCardItemList sees the new items; a null argument makes addAll throw.
     */
    public void setBsCardItemList(List<BsCardItem> itemList) {
        this.bsCardItemList.clear();
        this.bsCardItemList.addAll(itemList);
    }

    public void addBsCardItem(BsCardItem bsCardItem) {
        this.bsCardItemList.add(bsCardItem);
    }

    /**
     * BsCardItem defines no equals, so contains and remove match by identity: only the exact
     * object that was added is removed, and just its first occurrence.
     */
    public void rmBsCardItem(BsCardItem bsCardItem) {
        if(bsCardItemList.contains(bsCardItem)) {
            this.bsCardItemList.remove(bsCardItem);
        }
    }

    /**
     * Returns null only when jsonObject is null; otherwise it always returns a bean, whose list is
     * empty when "list" is absent or not an array. Array entries that are not JSON objects are
     * skipped, so the item count can be smaller than the array length. For example, [{...}, 5,
     * {...}] gives two items.
     */
    public static LiteNewBookshelfHeadCardBookBean parse(JSONObject jsonObject) {
        LiteNewBookshelfHeadCardBookBean cardBookBean = null;
        if (jsonObject != null) {
            cardBookBean = new LiteNewBookshelfHeadCardBookBean();
            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    // optJSONObject returns null for entries of any other JSON type, so the null
                    // check below is what lets mixed arrays parse without an exception.
                    JSONObject eachJsonObj = array.optJSONObject(i);
                    if (eachJsonObj != null) {
                        BsCardItem cardItem = new BsCardItem();
                        // Missing string keys become "" rather than null through optString, so
                        // most fields are non-null after parsing even when the server leaves them
                        // out.
                        cardItem.setButtonImgUrl(eachJsonObj.optString("buttonImgUrl"));
                        cardItem.setCatImgUrl(eachJsonObj.optString("catImgUrl"));
                        cardItem.setEnvelopeTextColor(eachJsonObj.optString("envelopeTextColor"));
                        cardItem.setEnvelopeTitle(eachJsonObj.optString("envelopeTitle"));
                        cardItem.setFirstCheckInImgUrl(eachJsonObj.optString("firstCheckInImgUrl"));
                        cardItem.setFirstCheckInLongImgUrl(eachJsonObj.optString("firstCheckInLongImgUrl"));
                        cardItem.setImgUrl(eachJsonObj.optString("imgUrl"));
                        cardItem.setLongImgUrl(eachJsonObj.optString("longImgUrl"));
                        cardItem.setButtonIcon(eachJsonObj.optString("buttonIcon"));
                        cardItem.setLongButtonIcon(eachJsonObj.optString("longButtonIcon"));
                        // Several JSON keys differ from the field names: moduleId fills id,
                        // beginTime fills startTime, and the signed* keys fill the changed*
                        // fields, which hold the text shown after check-in.
                        cardItem.setId(eachJsonObj.optString("moduleId"));
                        cardItem.setJumpType(eachJsonObj.optString("jumpType"));
                        // A missing beginTime or endTime becomes 0, and isTimeValid treats the
                        // case where both are 0 as always valid.
                        cardItem.setStartTime(eachJsonObj.optLong("beginTime"));
                        cardItem.setEndTime(eachJsonObj.optLong("endTime"));
                        cardItem.setType(eachJsonObj.optString("type"));
                        cardItem.setTitle(eachJsonObj.optString("title"));
                        cardItem.setSummary(eachJsonObj.optString("summary"));
                        cardItem.setChangedTitle(eachJsonObj.optString("signedTitle"));
                        cardItem.setChangedSummary(eachJsonObj.optString("signedSummary"));
                        cardItem.setTextColor(eachJsonObj.optString("textColor"));
                        cardItem.setEmColor(eachJsonObj.optString("emColor"));
                        cardItem.setIconUrl(eachJsonObj.optString("iconUrl"));
                        cardItem.setChangedIconUrl(eachJsonObj.optString("signedIconUrl"));
                        cardItem.setRouteUrl(eachJsonObj.optString("routeUrl"));
                        cardItem.setButton(eachJsonObj.optString("button"));
                        cardItem.setChangedButton(eachJsonObj.optString("signedButton"));
                        cardItem.setTaskShow(eachJsonObj.optBoolean("isTaskShow"));

                        // taskInfo is set only when the key holds a JSON object; otherwise the
                        // field stays null, so readers of getTaskInfo must handle null.
                        JSONObject taskJson = eachJsonObj.optJSONObject("taskInfo");
                        if (taskJson != null) {
                            cardItem.setTaskInfo(TaskInfo.parse(taskJson));
                        }

                        cardBookBean.addBsCardItem(cardItem);
                    }
                }
            }
        }
        return cardBookBean;
    }

    /**
     * One head card. It holds two sets of display text: the plain fields for the state before
     * check-in, and the changed* fields for the state after it. It also holds short-card and
     * long-card image variants and optional task data.
     */
    public static class BsCardItem {
        private String type; // 卡片类型
        private String title; // 卡片的未签到标题
        private String summary; // 卡片的未签到副标题
        private String changedTitle; // 卡片的签到完成标题
        private String changedSummary; // 卡片的签到完成副标题
        private String textColor; // 主标题和副标题的颜色
        private String iconUrl; // 卡片的iconUrl
        private String routeUrl; // 页面跳转的路由地址
        private String button; // 按钮文字
        private String changedButton; // 签到完成的按钮文字
        private long startTime; // 开始时间
        private long endTime; // 结束时间
        private String id;
        private String jumpType;
        private String changedIconUrl; // 签到完成的iconUrl
        private String firstCheckInImgUrl; // 首次签到卡片的图片
        /**
         * The parser never sets isDefault, so it stays false unless a caller marks a card as the
         * default with setDefault.
         */
        private boolean isDefault = false; // 是否是默认卡片
        private String firstCheckInLongImgUrl; // 首次签到长卡片的图片
        private String imgUrl; // 普通签到卡片的图片
        private String longImgUrl; // 普通签到长卡片的图片
        private String buttonIcon;  // 短卡按钮上的icon图标
        private String longButtonIcon; // 长卡按钮上的icon图标
        private String catImgUrl; // 猫图
        private String envelopeTitle;  // 短卡中红包的标题
        private String envelopeTextColor; // 短卡中红包的标题的颜色
        private String emColor; // 副标题高亮字的颜色
        private String buttonImgUrl; // 按钮图片
        private boolean isTaskShow; // 是否展示任务
        private TaskInfo taskInfo;

        /**
         * A card counts as valid when the pre-check-in title and summary are both non-empty.
         * TextUtils.isEmpty treats null and "" alike. The changed* texts are not checked here.
         */
        public boolean isCardValid() {
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(summary);
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getChangedTitle() {
            return changedTitle;
        }

        public void setChangedTitle(String changedTitle) {
            this.changedTitle = changedTitle;
        }

        public String getChangedSummary() {
            return changedSummary;
        }

        public void setChangedSummary(String changedSummary) {
            this.changedSummary = changedSummary;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getRouteUrl() {
            return routeUrl;
        }

        public void setRouteUrl(String routeUrl) {
            this.routeUrl = routeUrl;
        }

        public String getButton() {
            return button;
        }

        public void setButton(String button) {
            this.button = button;
        }

        public String getChangedButton() {
            return changedButton;
        }

        public void setChangedButton(String changedButton) {
            this.changedButton = changedButton;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getJumpType() {
            return jumpType;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public String getChangedIconUrl() {
            return changedIconUrl;
        }

        public void setChangedIconUrl(String changedIconUrl) {
            this.changedIconUrl = changedIconUrl;
        }

        public String getFirstCheckInImgUrl() {
            return firstCheckInImgUrl;
        }

        public void setFirstCheckInImgUrl(String firstCheckInImgUrl) {
            this.firstCheckInImgUrl = firstCheckInImgUrl;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }

        public String getFirstCheckInLongImgUrl() {
            return firstCheckInLongImgUrl;
        }

        public void setFirstCheckInLongImgUrl(String firstCheckInLongImgUrl) {
            this.firstCheckInLongImgUrl = firstCheckInLongImgUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLongImgUrl() {
            return longImgUrl;
        }

        public void setLongImgUrl(String longImgUrl) {
            this.longImgUrl = longImgUrl;
        }

        public String getButtonIcon() {
            return buttonIcon;
        }

        public void setButtonIcon(String buttonIcon) {
            this.buttonIcon = buttonIcon;
        }

        public String getLongButtonIcon() {
            return longButtonIcon;
        }

        public void setLongButtonIcon(String longButtonIcon) {
            this.longButtonIcon = longButtonIcon;
        }

        public String getCatImgUrl() {
            return catImgUrl;
        }

        public void setCatImgUrl(String catImgUrl) {
            this.catImgUrl = catImgUrl;
        }

        public String getButtonImgUrl() {
            return buttonImgUrl;
        }

        public void setButtonImgUrl(String buttonImgUrl) {
            this.buttonImgUrl = buttonImgUrl;
        }

        public String getEnvelopeTitle() {
            return envelopeTitle;
        }

        public void setEnvelopeTitle(String envelopeTitle) {
            this.envelopeTitle = envelopeTitle;
        }

        public String getEnvelopeTextColor() {
            return envelopeTextColor;
        }

        public void setEnvelopeTextColor(String envelopeTextColor) {
            this.envelopeTextColor = envelopeTextColor;
        }

        public String getEmColor() {
            return emColor;
        }

        public void setEmColor(String emColor) {
            this.emColor = emColor;
        }

        public boolean isTaskShow() {
            return isTaskShow;
        }

        public void setTaskShow(boolean taskShow) {
            isTaskShow = taskShow;
        }

        public TaskInfo getTaskInfo() {
            return taskInfo;
        }

        public void setTaskInfo(TaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        /**
         * Both times at 0 means no time window, so the card is always valid. Otherwise both bounds
         * are exclusive. For example, with startTime 1000 and endTime 2000, the current millis
         * 1500 gives true, while 1000 or 2000 give false. If only endTime is 0, the check is now <
         * 0, which fails for any real clock.
         */
        public boolean isTimeValid() {
            if (startTime == 0 && endTime == 0) {
                return true;
            }
            long currentTimeMills = System.currentTimeMillis();
            return currentTimeMills > startTime && currentTimeMills < endTime;
        }
    }

    /**
     * 任务信息
     */
    public static class TaskInfo {
        /**
         * Progress is kept as a string, while total is an int, because each is read with a
         * different opt getter.
         */
        private String process;   // 任务进度
        private int total;  // 任务总量
        private String intro;  // 动态文案

        private int actTaskId;  // 任务id

        private String taskTitle;     // 任务标题
        private int type;             // 任务类型

        private int status;  // 任务状态

        private String largeImgUrl;
        private String smallImgUrl;

        private String bgUrl;
        private String longBgUrl;

        /**
         * This stays null when parse found no "rewards" array; getRewards hides that from callers.
         */
        private List<Reward> rewards;

        /**
         * The caller must pass a non-null object, and BsCardItem's parse checks this before
         * calling. Missing string keys become "" and missing ints become 0.
         */
        public static TaskInfo parse(JSONObject taskJson) {
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.setProcess(taskJson.optString("process"));
            taskInfo.setTotal(taskJson.optInt("total"));
            taskInfo.setIntro(taskJson.optString("intro"));
            taskInfo.setTaskTitle(taskJson.optString("taskTitle"));
            taskInfo.setActTaskId(taskJson.optInt("actTaskId"));
            taskInfo.setType(taskJson.optInt("type"));
            taskInfo.setStatus(taskJson.optInt("status"));
            taskInfo.setLargeImgUrl(taskJson.optString("largeImgUrl"));
            taskInfo.setSmallImgUrl(taskJson.optString("smallImgUrl"));
            taskInfo.setBgUrl(taskJson.optString("bgUrl"));
            taskInfo.setLongBgUrl(taskJson.optString("longBgUrl"));

            JSONArray array = taskJson.optJSONArray("rewards");
            if (array != null) {
                taskInfo.setRewards(Reward.parse(array));
            }

            return taskInfo;
        }

        /**
         * String getters return the stored value through StringUtils2.notNull, while setters store
         * exactly what they receive.
         */
        public String getProcess() {
            return StringUtils2.notNull(process);
        }

        public void setProcess(String process) {
            this.process = process;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getIntro() {
            return StringUtils2.notNull(intro);
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public int getActTaskId() {
            return actTaskId;
        }

        public void setActTaskId(int actTaskId) {
            this.actTaskId = actTaskId;
        }

        public String getTaskTitle() {
            return StringUtils2.notNull(taskTitle);
        }

        public void setTaskTitle(String taskTitle) {
            this.taskTitle = taskTitle;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getLargeImgUrl() {
            return StringUtils2.notNull(largeImgUrl);
        }

        public void setLargeImgUrl(String largeImgUrl) {
            this.largeImgUrl = largeImgUrl;
        }

        public String getSmallImgUrl() {
            return StringUtils2.notNull(smallImgUrl);
        }

        public void setSmallImgUrl(String smallImgUrl) {
            this.smallImgUrl = smallImgUrl;
        }

        public String getBgUrl() {
            return StringUtils2.notNull(bgUrl);
        }

        public void setBgUrl(String bgUrl) {
            this.bgUrl = bgUrl;
        }

        public String getLongBgUrl() {
            return StringUtils2.notNull(longBgUrl);
        }

        public void setLongBgUrl(String longBgUrl) {
            this.longBgUrl = longBgUrl;
        }

        /**
         * When no rewards were parsed, this returns a new empty list on each call, so items added
         * to that returned list are not kept.
         */
        public List<Reward> getRewards() {
            return rewards == null ? new ArrayList<>() : rewards;
        }

        public void setRewards(List<Reward> rewards) {
            this.rewards = rewards;
        }

        /**
         * Reads the coin amount from the first reward only; later rewards are ignored. That
         * reward's prizeContent is itself a JSON object string. For example, {"prizeValue":50}
         * gives 50. The result is 0 when there are no rewards, when prizeContent is empty, when it
         * is not valid JSON, or when it has no int prizeValue.
         */
        public int getCoin() {
            List<Reward> rewardList = getRewards();
            if (rewardList.isEmpty()) {
                return 0;
            }

            Reward reward = rewardList.get(0);
            // This reads the raw field directly rather than through getPrizeContent, so the null
            // case is handled by the isEmpty check below.
            String prizeContent = reward.prizeContent;
            if (TextUtils.isEmpty(prizeContent)) {
                return 0;
            }

            try {
                JSONObject jsonObject = new JSONObject(prizeContent);
                return jsonObject.optInt("prizeValue");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }

    }

    /**
     * 任务奖励信息
     */
    public static class Reward {

        private String prizeContent;
        private int rewardType;  // 奖励类型
        private String icon;
        private String desc;

        /**
         * The caller must pass a non-null array. This always returns a new list, empty when the
         * array is empty, and it skips entries that are not JSON objects, as the card parser does.
         */
        public static List<Reward> parse(JSONArray array) {
            List<Reward> rewards = new ArrayList<>();
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject eachObj = array.optJSONObject(i);
                if (eachObj != null) {
                    Reward reward = new Reward();
                    // prizeContent is stored as raw text and not decoded here; getCoin parses it
                    // later on demand.
                    reward.setPrizeContent(eachObj.optString("prizeContent"));
                    reward.setRewardType(eachObj.optInt("rewardType"));
                    reward.setIcon(eachObj.optString("icon"));
                    reward.setDesc(eachObj.optString("desc"));
                    rewards.add(reward);
                }
            }
            return rewards;
        }

        public String getPrizeContent() {
            return StringUtils2.notNull(prizeContent);
        }

        public void setPrizeContent(String prizeContent) {
            this.prizeContent = prizeContent;
        }

        public int getRewardType() {
            return rewardType;
        }

        public void setRewardType(int rewardType) {
            this.rewardType = rewardType;
        }

        public String getIcon() {
            return StringUtils2.notNull(icon);
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDesc() {
            return StringUtils2.notNull(desc);
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
