/*
 * Parses a shelf card operation payload into a list of BsCardItem cards, each of which may carry a
 * TaskInfo with its own list of Reward entries. The static parse walks the JSON list array and
 * copies each object's keys into a BsCardItem through its setters. For task data it nests
 * TaskInfo.parse, which in turn calls Reward.parse. The resulting BsCardOperateData owns one
 * mutable list that callers can also edit through the set, add and remove methods. Each card
 * checks whether it can be shown with isCardValid and isTimeValid, and TaskInfo derives a coin
 * amount from the first reward's prizeContent JSON.
 */
package com.norveza.operation.beans;

import android.text.TextUtils;

import com.bravadex.android.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架运营数据，包括签到和运营。
 */
public class BsCardOperateData {
    /**
     * The two card type values are strings, the same form in which parse stores each card's type.
     */
    public static final String CARD_TYPE_CHECKIN = "1";
    public static final String CARD_TYPE_OPERATE = "2";

    /**
     * A single list owned by this object. getBsCardItemList hands out this same instance, so
     * changes made through it show up here. Being final, the list is never replaced, only cleared
     * and refilled.
     */
    private final List<BsCardItem> bsCardItemList = new ArrayList<>();

    public List<BsCardItem> getBsCardItemList() {
        return bsCardItemList;
    }

    /**
     * Replaces the contents rather than the list, so references obtained earlier from
     * getBsCardItemList stay valid and see the new items. The list argument must be non-null.
     */
    public void setBsCardItemList(final List<BsCardItem> list) {
        bsCardItemList.clear();
        bsCardItemList.addAll(list);
    }

    /**
     * Appends without any duplicate or null check.
     */
    public void addBsCardItem(final BsCardItem cardItem) {
        bsCardItemList.add(cardItem);
    }

    /**
     * Matching uses equals, which BsCardItem does not override, so only the same instance matches.
     * Only its first occurrence is removed, and an absent item leaves the list unchanged.
     */
    public void rmBsCardItem(final BsCardItem cardItem) {
        if (bsCardItemList.contains(cardItem)) {
            bsCardItemList.remove(cardItem);
        }
    }

    /**
     * 创建数据实体。
     *
     * @param object 数据源。
     * @return 创建后的数据实体。
     */
    public static BsCardOperateData parse(final JSONObject object) {
        // A null source gives null, while a source without a list array still gives an empty,
        // non-null data object.
        if (object == null) {
            return null;
        }

        final BsCardOperateData bsCardOperateData = new BsCardOperateData();

        // Entries that are not JSON objects are skipped, so the item count can be smaller than the
        // array length. Array order is kept.
        final JSONArray cards = object.optJSONArray("list");
        if (cards != null) {
            final int cardsSize = cards.length();
            for (int i = 0; i < cardsSize; i++) {
                final JSONObject card = cards.optJSONObject(i);
                if (card != null) {
                    final BsCardItem cardItem = new BsCardItem();
                    // A missing optString key becomes an empty string, and a missing optLong or
                    // optBoolean key becomes 0 or false. None of the string fields set here is
                    // left null.
                    cardItem.setButtonImgUrl(card.optString("buttonImgUrl"));
                    cardItem.setCatImgUrl(card.optString("catImgUrl"));
                    cardItem.setEnvelopeTextColor(card.optString("envelopeTextColor"));
                    cardItem.setEnvelopeTitle(card.optString("envelopeTitle"));
                    cardItem.setFirstCheckInImgUrl(card.optString("firstCheckInImgUrl"));
                    cardItem.setFirstCheckInLongImgUrl(card.optString("firstCheckInLongImgUrl"));
                    cardItem.setImgUrl(card.optString("imgUrl"));
                    cardItem.setLongImgUrl(card.optString("longImgUrl"));
                    cardItem.setButtonIcon(card.optString("buttonIcon"));
                    cardItem.setLongButtonIcon(card.optString("longButtonIcon"));
                    // Several JSON keys differ from the setter names: moduleId fills id, beginTime
                    // fills startTime, and the signed keys fill the changed fields.
                    cardItem.setId(card.optString("moduleId"));
                    cardItem.setJumpType(card.optString("jumpType"));
                    cardItem.setStartTime(card.optLong("beginTime"));
                    cardItem.setEndTime(card.optLong("endTime"));
                    cardItem.setType(card.optString("type"));

                    cardItem.setTitle(card.optString("title"));
                    cardItem.setSummary(card.optString("summary"));
                    cardItem.setChangedTitle(card.optString("signedTitle"));
                    cardItem.setChangedSummary(card.optString("signedSummary"));
                    cardItem.setTextColor(card.optString("textColor"));
                    cardItem.setEmColor(card.optString("emColor"));

                    cardItem.setIconUrl(card.optString("iconUrl"));
                    cardItem.setChangedIconUrl(card.optString("signedIconUrl"));

                    cardItem.setRouteUrl(card.optString("routeUrl"));
                    cardItem.setButton(card.optString("button"));
                    cardItem.setChangedButton(card.optString("signedButton"));

                    cardItem.setTaskShow(card.optBoolean("isTaskShow"));

                    // taskInfo is assigned only when the key holds an object, so getTaskInfo
                    // returns null for cards without one.
                    final JSONObject taskInfo = card.optJSONObject("taskInfo");
                    if (taskInfo != null) {
                        cardItem.setTaskInfo(TaskInfo.parse(taskInfo));
                    }

                    bsCardOperateData.addBsCardItem(cardItem);
                }
            }
        }

        return bsCardOperateData;
    }

    /**
     * One card as read by parse: plain fields with getters and setters, plus two checks,
     * isCardValid on its text and isTimeValid on the clock.
     */
    public static class BsCardItem {
        private String title;
        private String summary;

        /**
         * These four changed fields are read from signedTitle, signedSummary, signedIconUrl and
         * signedButton. They sit beside title, summary, iconUrl and button rather than replacing
         * them.
         */
        private String changedTitle;
        private String changedSummary;
        private String iconUrl;
        private String changedIconUrl;
        private String routeUrl;
        private String button;
        private String changedButton;
        private String type;
        /**
         * Never read from JSON; parse leaves it false and only setDefault changes it.
         */
        private boolean isDefault = false;

        /**
         * 卡片时间戳。
         */
        private long startTime;
        /**
         * Compared directly with System.currentTimeMillis in isTimeValid; a missing key parses to
         * 0.
         */
        private long endTime;

        private String firstCheckInImgUrl;
        private String firstCheckInLongImgUrl;

        /**
         * 卡片ID。
         */
        private String id;

        /**
         * 卡片跳转Type。
         */
        private String jumpType;
        private String textColor;

        private String imgUrl;
        private String longImgUrl;
        private String buttonIcon;
        private String longButtonIcon;
        private String catImgUrl;
        private String buttonImgUrl;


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

        public void setDefault(final boolean aDefault) {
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

        /**
         * TextUtils.isEmpty is true for null or empty text, and parse stores an empty string for a
         * missing key. A card missing either title or summary therefore fails this check. The
         * changed title and summary are not checked.
         */
        public boolean isCardValid() {
            // 标题和内容不能为空。
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(summary);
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

        private String envelopeTitle;
        private String envelopeTextColor;

        public String getEnvelopeTitle() {
            return envelopeTitle;
        }

        public void setEnvelopeTitle(final String envelopeTitle) {
            this.envelopeTitle = envelopeTitle;
        }

        public String getEnvelopeTextColor() {
            return envelopeTextColor;
        }

        public void setEnvelopeTextColor(final String envelopeTextColor) {
            this.envelopeTextColor = envelopeTextColor;
        }

        private String emColor;

        public String getEmColor() {
            return emColor;
        }

        public void setEmColor(final String emColor) {
            this.emColor = emColor;
        }

        private boolean isTaskShow;
        private TaskInfo taskInfo;

        public boolean isTaskShow() {
            return isTaskShow;
        }

        public void setTaskShow(final boolean taskShow) {
            isTaskShow = taskShow;
        }

        public TaskInfo getTaskInfo() {
            return taskInfo;
        }

        public void setTaskInfo(final TaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        public boolean isTimeValid() {
            // 没有时间戳时默认有效。
            if (startTime == 0 && endTime == 0) {
                return true;
            }

            // Outside the all-zero case, now must lie strictly between the bounds. Example: start
            // 1000 and end 2000 give true at 1500 but false at 1000 or 2000. Start 1000 with end 0
            // is always false, since now is never below 0.
            final long currentTime = System.currentTimeMillis();
            return currentTime > startTime && currentTime < endTime;
        }

    }

    /**
     * Task details attached to a card. parse copies the fields one to one and builds the reward
     * list, and getCoin derives an amount from that list.
     */
    public static class TaskInfo {
        private String process;
        private int total;
        private String intro;
        private String taskTitle;
        private int actTaskId;
        private int type;
        private int status;
        private String largeImgUrl;
        private String smallImgUrl;
        private String bgUrl;
        private String longBgUrl;
        private List<Reward> rewards;

        /**
         * jsonObject must be non-null, which BsCardOperateData.parse ensures before calling.
         * Missing int keys become 0 and missing string keys become empty strings.
         */
        public static TaskInfo parse(final JSONObject jsonObject) {
            final TaskInfo taskInfo = new TaskInfo();
            taskInfo.setProcess(jsonObject.optString("process"));
            taskInfo.setTotal(jsonObject.optInt("total"));
            taskInfo.setIntro(jsonObject.optString("intro"));
            taskInfo.setTaskTitle(jsonObject.optString("taskTitle"));
            taskInfo.setActTaskId(jsonObject.optInt("actTaskId"));
            taskInfo.setType(jsonObject.optInt("type"));
            taskInfo.setStatus(jsonObject.optInt("status"));
            taskInfo.setLargeImgUrl(jsonObject.optString("largeImgUrl"));
            taskInfo.setSmallImgUrl(jsonObject.optString("smallImgUrl"));
            taskInfo.setBgUrl(jsonObject.optString("bgUrl"));
            taskInfo.setLongBgUrl(jsonObject.optString("longBgUrl"));

            // rewards is left null when the key is absent or not an array; getRewards covers that
            // case.
            final JSONArray rewards = jsonObject.optJSONArray("rewards");
            if (rewards != null) {
                taskInfo.setRewards(Reward.parse(rewards));
            }

            return taskInfo;
        }

        public String getProcess() {
            // Every string getter of TaskInfo and Reward passes its field through
            // StringUtils2.safeString, while the setters store values unchanged.
            return StringUtils2.safeString(process);
        }

        public void setProcess(final String process) {
            this.process = process;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(final int total) {
            this.total = total;
        }

        public String getIntro() {
            return StringUtils2.safeString(intro);
        }

        public void setIntro(final String intro) {
            this.intro = intro;
        }

        public int getActTaskId() {
            return actTaskId;
        }

        public void setActTaskId(final int actTaskId) {
            this.actTaskId = actTaskId;
        }

        public String getTaskTitle() {
            return StringUtils2.safeString(taskTitle);
        }

        public void setTaskTitle(final String taskTitle) {
            this.taskTitle = taskTitle;
        }

        public int getType() {
            return type;
        }

        public void setType(final int type) {
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(final int status) {
            this.status = status;
        }

        public String getLargeImgUrl() {
            return StringUtils2.safeString(largeImgUrl);
        }

        public void setLargeImgUrl(final String largeImgUrl) {
            this.largeImgUrl = largeImgUrl;
        }

        public String getSmallImgUrl() {
            return StringUtils2.safeString(smallImgUrl);
        }

        public void setSmallImgUrl(final String smallImgUrl) {
            this.smallImgUrl = smallImgUrl;
        }

        public String getBgUrl() {
            return StringUtils2.safeString(bgUrl);
        }

        public void setBgUrl(final String bgUrl) {
            this.bgUrl = bgUrl;
        }

        public String getLongBgUrl() {
            return StringUtils2.safeString(longBgUrl);
        }

        public void setLongBgUrl(final String longBgUrl) {
            this.longBgUrl = longBgUrl;
        }

        public List<Reward> getRewards() {
            // A null list yields a fresh empty list on each call, so adding to that result stores
            // nothing. A parsed list is returned as the same instance.
            return rewards == null ? new ArrayList<Reward>() : rewards;
        }

        public void setRewards(final List<Reward> rewards) {
            this.rewards = rewards;
        }

        /**
         * Only the first reward counts. Its prizeContent field is read directly, parsed as a JSON
         * object, and its prizeValue returned. No rewards, empty content, invalid JSON or a
         * missing prizeValue all give 0. Example: prizeContent {"prizeValue":50} gives 50, and any
         * second reward is ignored.
         */
        public int getCoin() {
            final List<Reward> rewards = getRewards();
            if (rewards.isEmpty()) {
                return 0;
            }
            final String prizeContent = rewards.get(0).prizeContent;
            if (TextUtils.isEmpty(prizeContent)) {
                return 0;
            }
            try {
                final JSONObject object = new JSONObject(prizeContent);
                return object.optInt("prizeValue");
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * One reward entry of a task, as built by Reward.parse from the rewards array.
     */
    public static class Reward {
        private String prizeContent;
        private int rewardType;
        private String icon;
        private String desc;

        /**
         * Entries that are not objects are skipped, so the list may be shorter than the array. The
         * method always returns a list, empty for an empty array. The rewards argument must be
         * non-null.
         */
        public static List<Reward> parse(final JSONArray rewards) {
            final List<Reward> list = new ArrayList<>();
            final int size = rewards.length();
            for (int i = 0; i < size; i++) {
                final JSONObject object = rewards.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                final Reward reward = new Reward();
                reward.setPrizeContent(object.optString("prizeContent"));
                reward.setRewardType(object.optInt("rewardType"));
                reward.setIcon(object.optString("icon"));
                reward.setDesc(object.optString("desc"));
                list.add(reward);
            }
            return list;
        }

        public String getPrizeContent() {
            return StringUtils2.safeString(prizeContent);
        }

        public void setPrizeContent(final String prizeContent) {
            this.prizeContent = prizeContent;
        }

        public int getRewardType() {
            return rewardType;
        }

        public void setRewardType(final int rewardType) {
            this.rewardType = rewardType;
        }

        public String getIcon() {
            return StringUtils2.safeString(icon);
        }

        public void setIcon(final String icon) {
            this.icon = icon;
        }

        public String getDesc() {
            return StringUtils2.safeString(desc);
        }

        public void setDesc(final String desc) {
            this.desc = desc;
        }
    }
}
