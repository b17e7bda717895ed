/*
 * Holds the state of one popup menu entry: a fixed id, a title or custom view, an icon given as a
 * resource id or a drawable, colors, a text size, and flags such as enabled, checked, red point
 * and close-on-click. Items are built with one of the constructors and changed with setters,
 * several of which return the item for chaining. PopupMenu.addMenuItem links the item to its menu,
 * replaces its click listener and uses mIndex to place it in the list. MenuItemAdapter reads the
 * getters to fill a row, and treats 0 for icon, icon color, text color and text size as not set.
 */
package com.norveza.android.ui.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

public class MenuItem {

    /**
     * Fixed at construction; findItemIndex returns the first item whose id matches, because
     * duplicate ids are not rejected.
     */
    protected final int mId;
    /**
     * Ordering priority read by findInsertPosition when the item is added; -1 means no priority,
     * and such an item goes after all prioritized ones. Changing it after insertion does not move
     * the item.
     */
    protected int mIndex = -1;
    protected CharSequence mTitle;
    protected Context mContext;
    protected boolean mEnabled = true;
    protected boolean visible = true;
    protected boolean checked = false;
    /**
     * When true, the adapter shows the row's red point icon; otherwise it hides that icon.
     */
    protected boolean redPoint = false;
    protected int titleRes = 0;
    protected int subtitleRes = 0;
    /**
     * 0 means no icon, and the adapter then hides the row's icon view.
     */
    protected int mIconResId = 0;
    /**
     * The adapter passes this where it would otherwise pass R.color.cc1_color_selector, so it
     * holds a color resource id; 0 selects that default selector.
     */
    protected int iconColor = 0;
    protected int textColor = 0;
    /**
     * A positive value is applied in dip; 0 makes the adapter restore the text size of the
     * inflated layout.
     */
    protected int textSize;
    /**
     * Read by the wrapper listener that PopupMenu.addMenuItem installs: true dismisses the menu
     * before the click is forwarded.
     */
    protected boolean closeOnClick = true;
    protected boolean highlighted = false;
    protected String jumpUrl;
    private int groupId;
    private View mView;
    private View mCustomView;
    //是否使用字体加粗
    private boolean bold;
    private int resId;
    private Drawable mDrawable;
    private Map<String, Object> extras;
    private PopupMenu popupMenu;
    /**
     * OverflowMenuView calls this when an enabled row is tapped; addMenuItem overwrites whatever
     * was set here before.
     */
    protected OnMenuItemClickListener clickListener;

    //字体
    private Typeface mTypeface;

    /**
     * Title stays null and the icon id stays 0, so only the custom view carries content.
     */
    public MenuItem(Context context, int id, View customView) {
        mContext = context;
        mId = id;
        mCustomView = customView;
    }

    public MenuItem(Context context, int id, CharSequence title) {
        mContext = context;
        mId = id;
        mTitle = title;
        mIconResId = 0;
    }

    public MenuItem(Context context, int id, CharSequence title, int iconResId) {
        mContext = context;
        mId = id;
        mTitle = title;
        mIconResId = iconResId;
    }

    /**
     * Both color arguments are color resource ids, in the same way as iconColor.
     */
    public MenuItem(Context context, int id, CharSequence title, int textColor, int iconResId, int iconColor) {
        mContext = context;
        mId = id;
        mTitle = title;
        this.textColor = textColor;
        mIconResId = iconResId;
        this.iconColor = iconColor;
    }

    /**
     * The drawable is shown in the row's separate network icon view and tinted there, not in the
     * resource icon view.
     */
    public MenuItem(Context context, int id, CharSequence title, Drawable drawable) {
        mContext = context;
        mId = id;
        mTitle = title;
        mIconResId = 0;
        mDrawable = drawable;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setPopupMenu(PopupMenu menu) {
        popupMenu = menu;
    }

    public int getItemId() {
        return mId;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isRedPoint() {
        return redPoint;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    /**
     * The visible row changes only after the owning menu calls notifyMenuItemChanged or
     * notifyMenuSetChanged, or shows again.
     */
    public MenuItem setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    /**
     * Must be set before the item is passed to addMenuItem, because the position is computed only
     * at insertion.
     */
    public MenuItem setIndex(int index) {
        mIndex = index;
        return this;
    }

    public int getIndex() {
        return mIndex;
    }

    public boolean isCloseOnClick() {
        return closeOnClick;
    }

    /**
     * Get the icon res id.
     *
     * @return icon res id, 0 if no icon
     */
    public int getIconResId() {
        return mIconResId;
    }

    /**
     * get icon color
     *
     * @return icon color, 0 if not set
     */
    public int getIconColor() {
        return iconColor;
    }

    /**
     * set text color
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * get text color
     *
     * @return text color, 0 if not set
     */
    public int getTextColor() {
        return this.textColor;
    }

    public int getGroupId() {
        return groupId;
    }

    public MenuItem setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }

    public OnMenuItemClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MenuItem setHighlighted(boolean hl) {
        highlighted = hl;
        return this;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getSubtitleRes() {
        return subtitleRes;
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        this.mView = view;
    }

    public View getCustomView() {
        return this.mCustomView;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public MenuItem setJumpUrl(String url) {
        this.jumpUrl = url;
        return this;
    }

    public MenuItem setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getResId() {
        return resId;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public boolean isBold() {
        return bold;
    }

    public interface OnMenuItemClickListener {
        void onClick(MenuItem item);
    }
}
