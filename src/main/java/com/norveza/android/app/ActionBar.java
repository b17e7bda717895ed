/*
 * Builds a title bar from an inflated layout with three parts: a left zone (text, back arrow and a
 * second view), a centred title (or an alternative hsv title inflated from a stub, or a custom
 * centre view), and a right area with a menu zone plus a "more" button for an overflow menu. Menu
 * items enter through addMenuItem. Highlighted ones become views in the zone and are tracked in
 * menuItems, while the rest go to a lazily created OverflowMenu that keeps its own list. Click,
 * state and update callbacks from both places are forwarded to listeners stored on the bar. The
 * title's padding is rebalanced after measuring, a GestureDetector reports double taps, and
 * colours and backgrounds are applied through the skin library's DynamicAttrs.
 */
package com.norveza.android.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.SkinBinder;
import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.observer.DynamicView;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.UiTypeConfig;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.android.ui.menu.MenuItem.OnMenuItemClickListener;
import com.norveza.android.ui.menu.OverflowMenu;
import com.norveza.android.ui.menu.PopupMenu;
import com.norveza.android.ui.menu.PopupMenu.ItemsUpdateListener;
import com.norveza.android.ui.menu.PopupMenu.MenuStateChangeListener;
import com.norveza.controller.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 标题栏：左侧返回区域、标题、右侧菜单区域及溢出菜单
 */
public class ActionBar extends VariableBgView {

    /** 双击响应事件*/
    public interface OnDoubleClickListener {
        /**
         * Called from the gesture listener when a double tap lands on the bar, with the ActionBar
         * itself passed as the view.
         */
        void onDoubleClick(View view);
    }

    /** StatusBarTintManager*/
    private SystemBarTintManager mSystemBarTintManager;

    /** 最左侧的文字*/
    private TextView leftZonesText;
    /**
     * Back arrow image; it shares the left-zone click listener and skin with leftZonesText, and
     * setBackImageViewVisible shows only one of the two at a time.
     */
    private ImageView backImageView;
    /** 标题*/
    private TextView titleCenter;
    /** 中间区域的自定义View*/
    private View contentCenterView;
    /**
     * Title inside the hsv centre zone; it stays null until setTitleMode or inflateCenterTitleStub
     * inflates its stub, so every use checks it for null.
     */
    private TextView hsvTitleCenter;
    /**
     * Second view of the left zone, with its own text, visibility and click listener.
     */
    private TextView leftSecondView;
    /** 左侧区域布局*/
    private View leftZones;
    /** 右侧显示区域布局*/
    private LinearLayout menuZones;
    /** 右侧显示的区域*/
    private View rightZones;
    /** 下划线*/
    private View bottomLine;
    /** 标题文字*/
    private String mTitleText;
    /** 标题左右内边距的基础值*/
    private int titlePaddingBase = 0;
    /** 显示在菜单区域中的菜单项*/
    private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
    /** Menu 有选项时的显示布局*/
    private FrameLayout rightMoreLayout;
    /** 右侧Menu的图标*/
    private ImageView rightMenuImage;
    /** Menu的红点*/
    private ImageView rightMenuRedImage;

    /** OverflowMenu 的顶部间距*/
    private int overflowMenuTopGap = -1;
    /** OverflowMenu 的右侧间距*/
    private int overflowMenuRightGap = -1;

    /**
     * Background for items placed in the menu zone; when the value is zero or less,
     * applyMenuItemSkin passes 0 to DynamicAttrs instead.
     */
    private int menuZonesItemBackground = R.drawable.item2_drawable_color;
    /**
     * Overflow menu background; it is read when the menu is first created and pushed to an
     * existing menu by setOverflowMenuBackgroundResId.
     */
    private int overflowMenuBackground = R.drawable.overflowmenu_bg_shape;
    /**
     * Created lazily by ensureOverflowMenu for the first non-highlighted item and set back to null
     * by clearMenu, so every use checks for null.
     */
    private OverflowMenu overFlowMenu;

    /** Listener of double click*/
    private OnDoubleClickListener doubleClickListener;

    /**
     * Created at the end of init with this bar; updateMenuItem asks it to refresh after rebinding
     * a zone item view.
     */
    private ActionBarAlphaHelper alphaScrollHandler;

    /**
     * Last alpha passed to setBackgroundAlpha, kept so reapplyBackgroundAlpha can set it again on
     * the current background drawable.
     */
    private int backgroundAlpha = 0xFF;

    //组件 回调 侦听器
    private ItemsUpdateListener menuItemsUpdateListener;
    /**
     * Read at callback time by the wrapper that ensureOverflowMenu installs, so it takes effect
     * whether it is set before or after the menu exists.
     */
    private MenuStateChangeListener menuStateChangeListener;
    /**
     * Used by zone item clicks when they happen, and handed by value to the overflow menu, which
     * is why setOnMenuItemClickListener also updates an existing menu.
     */
    private OnMenuItemClickListener menuItemClickListener;

    /**
     * Each constructor runs init after the superclass constructor, so the layout is inflated into
     * this view before any setter can be called.
     */
    public ActionBar(Context context) {
        super(context);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Converts the base title padding to pixels once; adjustTitlePadding adds it to both sides
        // of the title.
        titlePaddingBase = CommonUtils.dip2px(context, titlePaddingBase);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout must be inflated into this view before the findViewById calls below, or every
        // child lookup would return null.
        inflater.inflate(R.layout.action_bar_layout, this);
        final int titlebarHeight = (int)getResources().getDimension(R.dimen.action_bar_height);
        // Sets fixed-height params from the action_bar_height dimension; setHeight replaces them
        // later.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titlebarHeight));
        setBackgroundColorResId(R.drawable.titlebar_bg);

        // The background starts fully opaque, matching the initial 0xFF in backgroundAlpha.
        Drawable bg = getBackground();
        if (null != bg) {
            bg.setAlpha(0xFF);
        }

        leftZonesText = (TextView)findViewById(R.id.left_zones_imagetext);
        backImageView = (ImageView)findViewById(R.id.left_back_image_view);
        titleCenter = (TextView)findViewById(R.id.title_text_center);
        leftSecondView = (TextView)findViewById(R.id.left_second_view);
        leftZones = findViewById(R.id.titlebar_left_zones);
        rightZones = findViewById(R.id.titlebar_right_zones);
        bottomLine = findViewById(R.id.bottom_line);
        // The bottom divider is forced visible only in the type-two UI; otherwise it keeps the
        // visibility from the layout.
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            bottomLine.setVisibility(View.VISIBLE);
        }
        // mTitleText is still null at this point, so this clears both the title and the left text.
        setTitle(mTitleText);

        rightMoreLayout = (FrameLayout)findViewById(R.id.titlebar_right_more_layout);
        rightMenuImage = (ImageView)findViewById(R.id.titlebar_right_menu_img);
        rightMenuRedImage = (ImageView)findViewById(R.id.titlebar_right_menu_red_img);
        // The menu icon and its container share one listener that toggles the overflow menu.
        rightMenuImage.setOnClickListener(mOnClickListener);
        rightMoreLayout.setOnClickListener(mOnClickListener);
        GestureDetector mCompatGesture = new GestureDetector(getContext(), new GestureListener());
        final GestureDetector mCompatGestureDetector = mCompatGesture;
        // Every touch on the bar goes to the gesture detector, and its return value decides
        // whether the touch is consumed.
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return mCompatGestureDetector.onTouchEvent(event);
            }
        });

        alphaScrollHandler = new ActionBarAlphaHelper(this);
    }

    /**
     * Sets the height on this view and on the inner actionbar_container; the container must
     * already have layout params, because they are read and edited in place.
     */
    public void setHeight(int height) {
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        ViewGroup container = (ViewGroup)findViewById(R.id.actionbar_container);
        android.view.ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public void addRightMenuView(View rightMenu, android.view.ViewGroup.LayoutParams layoutParams) {
        // If the view already has a parent, all of that parent's children are removed to free it.
        // The more layout is then emptied and holds only this view.
        if (rightMenu.getParent() != null) {
            ((ViewGroup)rightMenu.getParent()).removeAllViews();
        }
        rightMoreLayout.removeAllViews();
        rightMoreLayout.addView(rightMenu, layoutParams);
    }

    /**
     * Switches the bar to the read palette: background, title colour, back icon with a colour
     * selector, overflow background, and a visible bottom line tinted read_c6.
     */
    public void applyReadTheme() {
        setBackgroundColorResId(R.color.read_c7);
        setTitleColorResId(R.color.read_c3);
        setLeftZoneSkin(R.drawable.icon_actionbar_back, R.color.read_cc1_color_selector);
        setOverflowMenuBackgroundResId(R.drawable.read_overflowmenu_bg_shape);
        setBottomLineVisibility(View.VISIBLE);
        DynamicAttrs.setBackground(getContext(), getBottomLine(), R.color.read_c6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The title's width from the previous pass is saved before measuring, so padding is
        // recomputed only when the title's width actually changes, not on every measure.
        int measuredWidth = titleCenter.getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measuredWidth != titleCenter.getMeasuredWidth()) {
            adjustTitlePadding();
        }
    }

    public void adjustTitlePadding() {
        // Pads the title so it stays centred even when the left and right zones differ in width.
        // Example: a 48px left zone, a 96px right zone and a base of 0 give addWidth 48, so
        // paddingLeft becomes 48 and paddingRight 0. Hidden zones count as width 0, and equal
        // widths leave the existing padding unchanged.
        if (titleCenter.isShown()) {
            int widthLeft = leftZones.isShown() ? leftZones.getMeasuredWidth() : 0;
            int widthRight = rightZones.isShown() ? rightZones.getMeasuredWidth() : 0;
            int addWidth = widthRight - widthLeft;
            if (0 == addWidth) {
                return;
            }
            int paddingRight = titlePaddingBase;
            int paddingLeft = titlePaddingBase;
            // 在较窄的一侧补齐差值，使标题居中
            if (addWidth > 0) {
                paddingLeft += Math.abs(addWidth);
            } else {
                paddingRight += Math.abs(addWidth);
            }
            int measuredWidth = titleCenter.getMeasuredWidth();
            // The new padding is applied only if it fits inside the title's measured width;
            // otherwise the previous padding stays.
            if ((paddingLeft + paddingRight) <= measuredWidth) {
                titleCenter.setPadding(paddingLeft, 0, paddingRight, 0);
            }
        }
    }

    @Override
    public void applyBitmap(Bitmap userBitmap) {
        // A bitmap background replaces the flat one, so the divider line is hidden before the
        // superclass applies it.
        bottomLine.setVisibility(GONE);
        super.applyBitmap(userBitmap);
    }

    public void setRightMenuVisibility(int visibility) {
        rightMoreLayout.setVisibility(visibility);
    }

    public ActionBar clearMenu() {
        // Empties both the zone and the overflow menu and drops the overflow instance. The next
        // non-highlighted item then builds a fresh OverflowMenu with the current background and
        // listeners.
        if (rightMenuImage != null) {
            rightMenuImage.setVisibility(View.GONE);
        }
        if (menuZones != null) {
            menuZones.removeAllViews();
            menuZones.setVisibility(View.GONE);
        }
        if (menuItems != null) {
            menuItems.clear();
        }
        if (overFlowMenu != null) {
            overFlowMenu.clearItems();
            overFlowMenu = null;
        }
        return this;
    }

    /**
     * 移除菜单项，并将其View从父布局中移除
     */
    public ActionBar removeMenuItem(MenuItem menuItem) {
        // The item is looked for in the zone list first and only then in the overflow menu. In
        // either case its view is detached from whatever parent holds it. Null items are ignored.
        if (menuItem != null) {
            if (menuItems.contains(menuItem)) {
                menuItems.remove(menuItem);
            } else if (overFlowMenu != null) {
                overFlowMenu.removeItem(menuItem);
            }
            View menuItemView = menuItem.getView();
            if (menuItemView != null) {
                ViewParent parent2 = menuItemView.getParent();
                if (parent2 != null) {
                    ViewGroup parent3 = (ViewGroup)parent2;
                    parent3.removeView(menuItemView);
                }
            }
        }
        return this;
    }

    /**
     * 高亮的menuItem 添加到 menuZone 中, 如果不是高亮的menuItem, 添加到 OverflowMenu 中
     */
    public ActionBar addMenuItem(MenuItem menuItem) {
        // Highlighted items go into the visible zone at the position computed by
        // PopupMenu.findInsertPosition, and a negative position means append. The view is inserted
        // before the list is updated, and both use the same position.
        if (menuItem.isHighlighted()) {
            int insertPos = PopupMenu.findInsertPosition(menuItem, menuItems);
            addMenuItemToZone(menuItem, insertPos);
            if (insertPos >= 0) {
                menuItems.add(insertPos, menuItem);
            } else {
                menuItems.add(menuItem);
            }
        } else {
            // Other items go to the overflow menu, which is created on first use. The red dot is
            // refreshed because the new item may carry one.
            ensureOverflowMenu();
            overFlowMenu.addMenuItem(menuItem);
            updateMoreRedDot();
        }
        return this;
    }

    /**overflowmenu中有带红点的menuitem时显示红点*/
    private void updateMoreRedDot() {
        // Shows the red dot on the more button when any overflow item has its red point set and
        // hides it otherwise; before the overflow menu exists it does nothing.
        if (overFlowMenu == null) {
            return;
        }
        boolean hasRedPoint = false;
        // This local list shadows the field of the same name and holds only overflow items.
        List<MenuItem> menuItems = overFlowMenu.getMenuItems();
        for (MenuItem item : menuItems) {
            if (item.isRedPoint()) {
                hasRedPoint = true;
                break;
            }
        }
        rightMenuRedImage.setVisibility(hasRedPoint ? View.VISIBLE : View.GONE);
    }

    public MenuItem findMenuItemById(int id) {
        // Zone items are searched first, so an id present in both places resolves to the zone
        // item; the result is null if neither has it.
        int size = menuItems.size();
        for (int i = 0; i < size; ++i) {
            MenuItem menuItem = menuItems.get(i);
            if (menuItem.getItemId() == id) {
                return menuItem;
            }
        }
        if (overFlowMenu == null) {
            return null;
        }
        return overFlowMenu.findItemById(id);
    }

    public MenuItem getMenuItemAt(int index) {
        // Indexes only the zone items, never the overflow ones; an out-of-range index gives null.
        if (index >= 0 && index < menuItems.size()) {
            return menuItems.get(index);
        }
        return null;
    }

    public List<MenuItem> getAllMenu() {
        // Builds a new list with zone items first, then overflow items, so changing the result
        // does not touch the bar.
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.addAll(menuItems);

        if (overFlowMenu != null) {
            items.addAll(overFlowMenu.getMenuItems());
        }

        return items;
    }

    public List<MenuItem> getMenuItems() {
        // Returns the live zone list itself; changes made to it are not reflected in the zone
        // views.
        return menuItems;
    }

    public void hideOverflowMenuItems() {
        if (overFlowMenu != null) {
            // Only asks the overflow menu to refresh through notifyMenuSetChanged, and does
            // nothing before the menu exists.
            overFlowMenu.notifyMenuSetChanged();
        }
    }

    private void ensureOverflowMenu() {
        // The menu and its listeners are set up only once. The state and update listeners are
        // wrapped so they read this bar's fields at call time, while the click listener is passed
        // as its current value.
        if (overFlowMenu == null) {
            overFlowMenu = new OverflowMenu(rightMoreLayout);
            overFlowMenu.setBackgroundResId(overflowMenuBackground);
            overFlowMenu.setOnMenuStateChangeListener(new MenuStateChangeListener() {
                @Override
                public void onMenuShow() {
                    if (menuStateChangeListener != null) {
                        menuStateChangeListener.onMenuShow();
                    }
                }

                @Override
                public void onMenuDismiss() {
                    if (menuStateChangeListener != null) {
                        menuStateChangeListener.onMenuDismiss();
                    }
                }
            });
            overFlowMenu.setOnMenuItemClickListener(menuItemClickListener);
            overFlowMenu.setOnMenuItemsUpdateListener(new ItemsUpdateListener() {
                @Override
                public void onItemsUpdate(List<MenuItem> items) {
                    if (menuItemsUpdateListener != null) {
                        menuItemsUpdateListener.onItemsUpdate(items);
                    }
                }
            });
        }

        // These lines run on every call, so each non-highlighted add makes the more layout visible
        // again, along with the menu icon in the type-one UI.
        rightMoreLayout.setVisibility(View.VISIBLE);

        if (UiTypeConfig.getInstance().isTypeOne()) {
            if (rightMenuImage != null) {
                rightMenuImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addMenuItemToZone(final MenuItem menuItem, int pos) {
        // The zone layout is looked up on the first highlighted item and then reused.
        if (menuZones == null) {
            menuZones = (LinearLayout)findViewById(R.id.titlebar_menu_zones);
        }

        menuZones.setVisibility(View.VISIBLE);

        // Each view gets its own listener bound to its item, which forwards to whichever
        // menuItemClickListener is set at click time.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onClick(menuItem);
                }
            }
        };

        View menuItemView;
        View customView = menuItem.getCustomView();
        // A custom view is wrapped in a CustomViewWrapper, and only custom views that implement
        // TintableItem receive the zone background, icon tint and text colour. Items without a
        // custom view get a view from ActionBarMenu, skinned the same way.
        if (customView != null) {
            menuItemView = new CustomViewWrapper(getContext(), customView);
            wrapCustomView((CustomViewWrapper)menuItemView, customView, menuItem);
            if (customView instanceof TintableItem) {
                applyMenuItemSkin(menuItem, menuItemView);
                TintableItem tintableItem = (TintableItem)customView;
                applyMenuIcon(tintableItem);
                applyMenuTextColor(tintableItem);
            }
        } else {
            menuItemView = createMenuItemView(menuItem);
        }

        menuItemView.setOnClickListener(onClickListener);
        menuItemView.setEnabled(menuItem.isEnabled());
        menuItemView.setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);

        // A positive group id is used as the item view's width in pixels, and only when the view
        // already has layout params.
        int groupId = menuItem.getGroupId();
        if (groupId > 0) {
            android.view.ViewGroup.LayoutParams lp = menuItemView.getLayoutParams();
            if (lp != null) {
                lp.width = menuItem.getGroupId();
            }
        }

        menuItem.setView(menuItemView);
        // To insert at a position, the children from pos to the end are removed, the new view is
        // appended, and the removed ones are added back. Example: children A, B, C with pos 1
        // become A, X, B, C; a pos past the end simply appends.
        if (pos >= 0) {
            int childCount = menuZones.getChildCount();
            if (childCount > 0) {
                List<View> children = new ArrayList<View>();
                for (int i = pos; i < childCount; ++i) {
                    children.add(menuZones.getChildAt(i));
                }

                int oldChildsCount = children.size();
                for (int i = 0; i < oldChildsCount; ++i) {
                    menuZones.removeView(children.get(i));
                }

                menuZones.addView(menuItemView);

                for (int i = 0; i < oldChildsCount; ++i) {
                    menuZones.addView(children.get(i));
                }
            } else {
                menuZones.addView(menuItemView);
            }

        } else {
            menuZones.addView(menuItemView);

        }

    }

    private void applyMenuTextColor(TintableItem tintableItem) {
        // A selected colour of 0 means the item has none, so the bookshelf selector is used
        // instead.
        int defaultTxtColorId = R.color.bookshelf_cc1_color_selector;
        int colorResId = tintableItem.getSelectedColor();
        colorResId = colorResId == 0 ? defaultTxtColorId : colorResId;
        tintableItem.setTextColor(SkinResourceUtils.getColorStateList(colorResId));
    }

    private void applyMenuIcon(TintableItem tintableItem) {
        int normalColor = tintableItem.getNormalColor();
        int defaultIconColorId = R.color.bookshelf_cc1_color_selector;

        // The normal colour value is used as a drawable resource id. When it is non-zero, that
        // drawable is tinted with the bookshelf selector and set as the icon; if tinting or
        // setting throws, the icon stays as it was.
        if (normalColor != 0) {
            Drawable drawable = SkinResourceUtils.getDrawable(normalColor);
            try {
                drawable = TintUtils.tintList(drawable, SkinResourceUtils.getColorStateList(defaultIconColorId));
                tintableItem.setIconDrawable(drawable);
            } catch (Exception e) {

            }
        }
    }

    private void applyMenuItemSkin(MenuItem menuItem, View menuItemView) {
        // Items get the stored zone background, and a non-positive value becomes 0. A non-zero
        // item resource id also becomes the view's id, so the item can be found by findViewById.
        if (menuZonesItemBackground > 0) {
            DynamicAttrs.setBackground(getContext(), menuItemView, menuZonesItemBackground);
        } else {
            DynamicAttrs.setBackground(getContext(), menuItemView, 0);
        }
        if (menuItem.getResId() != 0) {
            menuItemView.setId(menuItem.getResId());
        }
    }

    private View createMenuItemView(MenuItem menuItem) {
        View menuItemView = ActionBarMenu.createMenuItemView(getContext(), menuItem);
        applyMenuItemSkin(menuItem, menuItemView);
        return menuItemView;
    }

    private void wrapCustomView(ViewGroup warpView, View customView, MenuItem menuItem) {
        // The wrapper wraps its content in width and matches the zone's height. The custom view
        // gets the same params, except that a positive group id becomes its fixed width.
        int groupId = menuItem.getGroupId();
        LinearLayout.LayoutParams warpLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (groupId > 0) {
            menuItem.setGroupId(groupId);
        }
        warpView.setLayoutParams(warpLp);

        FrameLayout.LayoutParams customViewLp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (groupId > 0) {
            customViewLp.width = groupId;
        }

        // A view can have only one parent, so the custom view is detached from any previous one
        // before it is added to the wrapper.
        ViewParent customViewParent = customView.getParent();
        if (customViewParent != null && customViewParent instanceof ViewGroup) {
            ViewGroup ancView = (ViewGroup)customViewParent;
            ancView.removeView(customView);
        }

        customView.setLayoutParams(customViewLp);
        warpView.addView(customView);
    }

    /**
     * 右侧按钮图片, 按钮的点击事件
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the menu icon and its container to show or hide the overflow menu.
            toggleOverflowMenu();
        }
    };

    /**
     * 设置菜单区域条目的背景，并应用到已显示的条目
     */
    public void setMenuZonesItemBackground(int resid) {
        // The stored value applies to items added later; children already in the zone are updated
        // only while the zone is visible.
        menuZonesItemBackground = resid;
        if (menuZones != null && menuZones.getVisibility() == View.VISIBLE) {
            int childCount = menuZones.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = menuZones.getChildAt(i);
                DynamicAttrs.setBackground(getContext(), child, resid);
            }
        }
    }

    /** overflow 显示与隐藏切换*/
    public boolean toggleOverflowMenu() {
        // Returns true only when the bar is visible and an overflow menu exists, in which case the
        // menu is positioned and toggled.
        boolean result = false;
        if (getVisibility() == View.VISIBLE) {
            if (overFlowMenu != null) {
                // 计算其top 和 right 位置
                View target = this;
                int[] temp = new int[2];
                // The right offset defaults to 6dp while no right gap has been set, since the
                // field starts at -1.
                int x = overflowMenuRightGap;
                if (x < 0) {
                    x = CommonUtils.dip2px(getContext(), 6.0f);
                }
                int y;
                // The vertical anchor is the bottom of the more layout in window coordinates, or
                // the bottom of the whole bar when that layout is gone.
                if (rightMoreLayout.getVisibility() == View.GONE) {
                    getLocationInWindow(temp);
                    y = temp[1] + getHeight();
                } else {
                    target = rightMoreLayout;
                    target.getLocationInWindow(temp);
                    y = temp[1] + target.getHeight();
                }
                // A set top gap replaces the default 4dp offset, minus 4dp. Example at density 3:
                // a more layout at window y 24 with height 48 gives 72. With no gap, 12 is added
                // for 84; a gap of 30 adds 18 for 90.
                if (overflowMenuTopGap >= 0) {
                    y += (overflowMenuTopGap - CommonUtils.dip2px(getContext(), 4.0f));
                } else {
                    y += CommonUtils.dip2px(getContext(), 4.0f);
                }
                overFlowMenu.setPosition((Gravity.TOP | Gravity.RIGHT), x, y);
                overFlowMenu.toggle();

                result = true;
            }
        }
        return result;
    }

    public OverflowMenu getOverFlowMenu() {
        return overFlowMenu;
    }

    /**
     * overFlowMenu 的顶部间距
     */
    public void setOverflowMenuTopGap(int gap) {
        overflowMenuTopGap = gap;
    }

    /**
     * overFlowMenu 的显示在右侧的间距
     */
    public void setOverflowMenuRightGap(int gap) {
        overflowMenuRightGap = gap;
    }

    public void onThemeUpdate() {
        // Rebinds each zone item view built by ActionBarMenu to its item so it redraws from the
        // item's current state; wrapped custom views are skipped.
        Iterator<MenuItem> iterator = menuItems.iterator();
        while (iterator.hasNext()) {
            MenuItem menuItem = iterator.next();
            View menuItemView = menuItem.getView();
            if (menuItemView instanceof ActionBarMenu.MenuItemView) {
                ActionBarMenu.MenuItemView itemView = (ActionBarMenu.MenuItemView)menuItemView;
                itemView.setMenuItem(menuItem);
            }
        }
    }

    /**
     * 更新某个菜单项的显示状态
     */
    public void updateMenuItem(final MenuItem menuItem) {
        // The overflow menu is notified whichever place the item lives in. Zone views are updated
        // only for highlighted items that have a view: enabled state, visibility and, for
        // ActionBarMenu views, a rebind followed by an alpha-helper refresh. Non-highlighted items
        // then refresh the red dot.
        if (overFlowMenu != null) {
            overFlowMenu.notifyMenuItemChanged(menuItem);
        }

        if (menuZones != null) {
            if (menuItem.isHighlighted()) {
                View menuItemView = menuItem.getView();
                if (menuItemView != null) {
                    menuItemView.setEnabled(menuItem.isEnabled());
                    menuItemView.setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);

                    if (menuItemView instanceof ActionBarMenu.MenuItemView) {
                        ActionBarMenu.MenuItemView itemView = (ActionBarMenu.MenuItemView)menuItemView;
                        itemView.setMenuItem(menuItem);
                        if (alphaScrollHandler != null) {
                            alphaScrollHandler.refreshView();
                        }
                    }
                }
            }
        }
        if (!menuItem.isHighlighted()) {
            updateMoreRedDot();
        }
    }

    public void dismissOverflowMenu() {
        if (overFlowMenu != null) {
            overFlowMenu.dismiss();
        }
    }

    /**
     * 设置ActionBar 标题
     */
    public void setTitle(String title) {
        // Setting a title also clears the left-zone text, so setLeftTitle has to be called after
        // setTitle for both to show.
        mTitleText = title;
        titleCenter.setText(title);
        leftZonesText.setText(null);
        if (hsvTitleCenter != null) {
            hsvTitleCenter.setText(title);
        }
        invalidate();
    }

    public void setContentCenterVisible(boolean visible) {
        // Shows either the custom centre view or the plain title; without a custom view, only the
        // title's visibility changes.
        if (contentCenterView != null) {
            contentCenterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        titleCenter.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setContentCenterView(View view, android.view.ViewGroup.LayoutParams lp) {
        // Size comes from lp, or fills the parent when lp is null, but size and margins from the
        // view's existing margin params win over both. The view is then placed between the left
        // and right zones and centred vertically in actionbar_container. A null view only clears
        // the field.
        contentCenterView = view;
        if (contentCenterView != null) {
            android.view.ViewGroup.LayoutParams oldLp = contentCenterView.getLayoutParams();
            RelativeLayout.LayoutParams newLp = null;
            if (lp != null) {
                newLp = new RelativeLayout.LayoutParams(lp.width, lp.height);
            } else {
                newLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
            }
            if (oldLp instanceof MarginLayoutParams) {
                MarginLayoutParams marLp = (MarginLayoutParams)oldLp;
                newLp.width = marLp.width;
                newLp.height = marLp.height;
                newLp.leftMargin = marLp.leftMargin;
                newLp.topMargin = marLp.topMargin;
                newLp.rightMargin = marLp.rightMargin;
                newLp.bottomMargin = marLp.bottomMargin;
            }
            newLp.addRule(RelativeLayout.LEFT_OF, R.id.titlebar_right_zones);
            newLp.addRule(RelativeLayout.RIGHT_OF, R.id.titlebar_left_zones);
            newLp.addRule(RelativeLayout.CENTER_VERTICAL);
            ((ViewGroup)findViewById(R.id.actionbar_container)).addView(contentCenterView, newLp);
        }
    }

    public View getContentCenterView() {
        return contentCenterView;
    }

    public void setTitle(int resId) {
        // Resolves the string resource and delegates to setTitle(String), which also clears the
        // left text.
        Resources res = getResources();
        String title = res.getString(resId);
        setTitle(title);
    }

    public String getTitle() {
        return mTitleText;
    }

    /**
     * Re-centres the title and redraws the bar after its content changed.
     */
    public void updateDisplay() {
        adjustTitlePadding();
        invalidate();
    }

    public void setTitleColor(int color) {
        Context context = getContext();
        // When the context is a DynamicView, a SkinBinder batch first records a text colour of 0
        // for each title view, including the hsv title once it is inflated. The given colour is
        // then set directly on every view.
        if (context instanceof DynamicView) {
            SkinBinder.Batch batch = SkinBinder.with((DynamicView)context)
                    .add(SkinBinder.ViewAttrs.of(leftZonesText).setTextColor(0))
                    .add(SkinBinder.ViewAttrs.of(titleCenter).setTextColor(0))
                    .add(SkinBinder.ViewAttrs.of(leftSecondView).setTextColor(0));
            if (hsvTitleCenter != null) {
                batch.add(SkinBinder.ViewAttrs.of(hsvTitleCenter).setTextColor(0));
            }
            batch.apply();
        }
        leftZonesText.setTextColor(color);
        titleCenter.setTextColor(color);
        if (hsvTitleCenter != null) {
            hsvTitleCenter.setTextColor(color);
        }
        leftSecondView.setTextColor(color);
    }

    public void setCenterTitleColor(int color) {
        // Changes only the centre titles; the left text and the second view keep their colour,
        // unlike with setTitleColor.
        titleCenter.setTextColor(color);
        if (hsvTitleCenter != null) {
            hsvTitleCenter.setTextColor(color);
        }
    }

    public void setTitleColorResId(int colorResId) {
        // Works through DynamicAttrs with a resource id, whereas setTitleColor takes an already
        // resolved colour.
        DynamicAttrs.setTextColor(getContext(), leftZonesText, colorResId);
        DynamicAttrs.setTextColor(getContext(), titleCenter, colorResId);
        if (hsvTitleCenter != null) {
            DynamicAttrs.setTextColor(getContext(), hsvTitleCenter, colorResId);
        }
        DynamicAttrs.setTextColor(getContext(), leftSecondView, colorResId);
    }

    public void setTitleAlpha(float alpha) {
        // Alpha is applied to the left text and the plain title only, not to the hsv title.
        leftZonesText.setAlpha(alpha);
        titleCenter.setAlpha(alpha);
    }

    public void setTitleTextSize(int unit, float size) {
        titleCenter.setTextSize(unit, size);
        if (hsvTitleCenter != null) {
            hsvTitleCenter.setTextSize(unit, size);
        }
    }

    public void setTitleOnClickListener(View.OnClickListener listener) {
        titleCenter.setOnClickListener(listener);
        if (hsvTitleCenter != null) {
            hsvTitleCenter.setOnClickListener(listener);
        }
    }

    public void setTitleMode(int mode) {
        // The stub is inflated first so the hsv zone exists. Mode 0 shows the plain title and mode
        // 1 the hsv zone; any other value only inflates the stub.
        inflateCenterTitleStub();
        if (0 == mode) {
            findViewById(R.id.hsv_center_zones).setVisibility(View.GONE);
            titleCenter.setVisibility(View.VISIBLE);
        } else if (1 == mode) {
            titleCenter.setVisibility(View.GONE);
            findViewById(R.id.hsv_center_zones).setVisibility(View.VISIBLE);
        }
    }

    private void inflateCenterTitleStub() {
        // Inflates at most once, because hsvTitleCenter is non-null afterwards; if the stub is
        // already gone, the title is still looked up by id.
        if (hsvTitleCenter == null) {
            ViewStub centerZonnesViewStub = (ViewStub)findViewById(R.id.hsv_center_zones_viewstub);
            if (centerZonnesViewStub != null) {
                centerZonnesViewStub.inflate();
            }
            hsvTitleCenter = (TextView)findViewById(R.id.hsv_title_text_center);
        }
    }

    public void setLeftZoneOnClickListener(View.OnClickListener listener) {
        // The text and the back arrow share one listener, so tapping either one triggers the same
        // action.
        leftZonesText.setOnClickListener(listener);
        backImageView.setOnClickListener(listener);
    }

    /**
     * 设置左按钮第二个View的OnClickListener
     * @param listener 监听器
     */
    public void setLeftSecondViewOnClickListener(View.OnClickListener listener) {
        leftSecondView.setOnClickListener(listener);
    }

    public void setLeftZoneSkin(int drawableResId, int colorResId) {
        // The same drawable and colour selector go to the text's left drawable and to the back
        // arrow, and the text's selected state is reset.
        DynamicAttrs.setDrawableLeftStateList(getContext(), leftZonesText, drawableResId, colorResId);
        DynamicAttrs.setSrcStateList(getContext(), backImageView, drawableResId, colorResId);
        leftZonesText.setSelected(false);
    }

    public void setLeftZoneVisible(boolean visible) {
        leftZones.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackImageViewVisible(boolean visible) {
        // Shows either the arrow or the left text, never both.
        backImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        leftZonesText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setLeftZoneImageSelected(boolean selected) {
        leftZonesText.setSelected(selected);
    }

    public boolean isLeftZoneImageSelected() {
        return leftZonesText.isSelected();
    }

    /**
    * 设置左按钮第二个View的可见性
    * @param visibility View可见性
    */
    public void setLeftSecondViewVisibility(int visibility) {
        // Skips the call when the view already has the requested visibility.
        if (leftSecondView.getVisibility() == visibility) {
            return;
        }
        leftSecondView.setVisibility(visibility);
    }

    /**
     * 左按钮第二个View是否可见
     * @return true可见, false不可见
     */
    public boolean isLeftSecondViewVisible() {
        return leftSecondView.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置左边返回键的可见性
     * @param visibility View可见性
     */
    public void setLeftBackArrowVisibility(int visibility) {
        // Unlike setBackImageViewVisible, this gives both views the same visibility.
        backImageView.setVisibility(visibility);
        leftZonesText.setVisibility(visibility);
    }

    public ImageView getBackImageView() {
        return backImageView;
    }

    public void setLeftTitle(String title) {
        leftZonesText.setText(title);
    }

    public TextView getTitleViewCenter() {
        return titleCenter;
    }

    public void setTitleTypface(Typeface typeface) {
        if (null != titleCenter) {
            titleCenter.setTypeface(typeface);
        }
        if (hsvTitleCenter != null) {
            hsvTitleCenter.setTypeface(typeface);
        }
    }

    public void setLeftSecondViewTitle(String title) {
        leftSecondView.setText(title);
    }

    public TextView getLeftSecondView() {
        return leftSecondView;
    }

    public ImageView getRightMenuItemImageView() {
        return rightMenuImage;
    }

    public void setImgZoneBackgroundResource(int resId) {
        // Applies one background resource to the left text, the back arrow, the second view and
        // the menu icon.
        DynamicAttrs.setBackground((Object) getContext(), (View) leftZonesText, resId);
        DynamicAttrs.setBackground((Object) getContext(), (View) backImageView, resId);
        DynamicAttrs.setBackground((Object) getContext(), (View) leftSecondView, resId);
        DynamicAttrs.setBackground((Object) getContext(), (View) rightMenuImage, resId);
    }

    public void setBackgroundColorResId(int colorResId) {
        DynamicAttrs.setBackground(getContext(), this, colorResId);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        doubleClickListener = onDoubleClickListener;
    }

    public void setOnMenuItemsUpdateListener(ItemsUpdateListener listener) {
        menuItemsUpdateListener = listener;
    }

    public void setOnMenuStateChangeListener(MenuStateChangeListener listener) {
        this.menuStateChangeListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
        // The overflow menu keeps its own reference to the click listener, so an existing menu is
        // updated here; zone items read the field at click time.
        if (overFlowMenu != null) {
            overFlowMenu.setOnMenuItemClickListener(listener);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown consumes the touch, so the detector receives the
            // following events and can recognise a double tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Notifies the listener with the bar itself, then defers to the default handling.
            if (doubleClickListener != null) {
                doubleClickListener.onDoubleClick(ActionBar.this);
            }
            return super.onDoubleTap(e);
        }

    }

    /**
     * Frame that hosts a menu item's custom view in the zone. It registers itself as its own click
     * handler, so a click runs the listener set by ActionBar and then performs a click on the
     * custom view, letting the custom view's own listener fire too.
     */
    private static class CustomViewWrapper extends FrameLayout implements View.OnClickListener {
        private OnClickListener mOnClickListener;
        private View mCustomView;

        public CustomViewWrapper(Context context, View customView) {
            super(context);
            this.mCustomView = customView;
        }

        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            if (mCustomView != null) {
                mCustomView.performClick();
            }
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            // The listener is stored here and the wrapper registers itself instead, so every click
            // passes through onClick above.
            mOnClickListener = l;
            super.setOnClickListener(this);
        }
    }

    /**
     * 设置状态栏着色管理器
     */
    public void setSystemBarTintManager(SystemBarTintManager tint) {
        mSystemBarTintManager = tint;
    }

    /**
     * 控制状态栏着色是否启用
     * 
     * @param enabled true, ActionBar 顶部添加状态栏高度的内边距
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        // Does nothing without a tint manager. When enabled, the top padding equals the status bar
        // height so content sits below the tinted bar; when disabled, the padding is set to 0.
        if (mSystemBarTintManager != null) {
            setPadding(getPaddingLeft(), enabled ? getStatusBarHeight(getContext()) : 0, getPaddingRight(), getPaddingBottom());
            mSystemBarTintManager.setStatusBarTintEnabled(enabled);
        }
    }

    /**
     * 设置状态栏的颜色
     */
    public void setStatusBarTintColor(int statusBarColor) {
        if (mSystemBarTintManager != null) {
            // Ignored until setSystemBarTintManager has been called.
            mSystemBarTintManager.setStatusBarTintColor(statusBarColor, true);
        }
    }

    public void setOverflowMenuBackgroundResId(int drawable) {
        // Stored for a menu created later and applied at once to an existing one.
        overflowMenuBackground = drawable;
        if (overFlowMenu != null) {
            overFlowMenu.setBackgroundResId(drawable);
        }
    }
    /**
     * 获取StatusBar高度
     */
    public static int getStatusBarHeight(Context context) {
        // Delegates to CommonUtils; setStatusBarTintEnabled uses the result for the top padding.
        return CommonUtils.getStatusBarHeight(context);
    }

    public void setLeftTitlePaintFlags(int paintUderlineText) {
        leftZonesText.setPaintFlags(paintUderlineText);
    }

    public void setBottomLineVisibility(int visible) {
        bottomLine.setVisibility(visible);
    }

    public View getBottomLine() {
        return bottomLine;
    }

    /**
     * Set the alpha channel of ActionBar's background
     */
    public void setBackgroundAlpha(int alpha) {
        this.backgroundAlpha = alpha;
        Drawable background = getBackground();
        if (background != null) {
            // mutate gives this view its own drawable state, so the alpha change does not reach
            // other views that share the same drawable.
            background.mutate().setAlpha(alpha);
        }
    }

    public void reapplyBackgroundAlpha() {
        // Sets the stored alpha again on whatever drawable is currently the background, such as
        // one installed by setBackgroundColorResId.
        setBackgroundAlpha(backgroundAlpha);
    }

    public ActionBarAlphaHelper getAlphaScrollHandler() {
        return alphaScrollHandler;
    }
}
