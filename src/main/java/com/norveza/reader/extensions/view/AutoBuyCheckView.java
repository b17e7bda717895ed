/*
 * Shows a check icon followed by a text label on one row. updateCheckState stores the selection
 * from a CheckboxItem and swaps the icon to match, applyTheme recolors the label, and onLayout
 * places the icon and then the label from left to right. Only updateCheckState changes the checked
 * flag, so isChecked reports the last bound state and is false until then.
 */
package com.norveza.reader.extensions.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.controller.main.R;
import com.norveza.reader.extensions.CheckboxItem;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * 自动购买勾选视图
 */
public class AutoBuyCheckView extends StatusItem {
    //是否选中
    private boolean checked = false;

    private ImageWidget checkBox;
    /**
     * Icon side length in pixels, converted from 14dp at construction. It is also used to center
     * the icon vertically.
     */
    private int iconSize;

    private TextWidget label;

    /**
     * Horizontal gap in pixels, converted from 8.5dp, between the icon's right edge and the label.
     */
    private int mMarginLeft;

    public AutoBuyCheckView(Context context) {
        super(context);
        checkBox = new ImageWidget(context);
        label = new TextWidget(context);
        label.setText(context.getString(R.string.reader_auto_buy_text));
        label.setTextSize(14);
        iconSize = DeviceUtils.dip2px(context, 14f);
        mMarginLeft = DeviceUtils.dip2px(context, 8.5f);

        addWidget(checkBox);
        addWidget(label);
    }

    public void applyTheme() {
        label.setTextColor(ReaderSkinResources.getColorC2());
    }

    /**
     * 更新勾选状态
     *
     * @param checkboxItem 勾选框信息
     */
    public void updateCheckState(CheckboxItem checkboxItem) {
        checked = checkboxItem.isSelected();
        // Both the checked and the unchecked bitmap get the same skin tint, so only the picture
        // differs between the two states.
        int check = SkinResourceUtils.getColor(com.norveza.y4.R.color.read_page_c2);
        Bitmap checkBitmap = checked
                ? BitmapFactory.decodeResource(getContext().getResources(),
                com.norveza.y4.R.drawable.read_page_checkbox_checked)
                : BitmapFactory.decodeResource(getContext().getResources(),
                com.norveza.y4.R.drawable.read_page_checkbox_uncheck);
        BitmapDrawable checkBoxDrawable = new BitmapDrawable(checkBitmap);
        checkBox.setImageDrawable(TintUtils.tint(checkBoxDrawable, check));
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed again only when the bounds changed; otherwise the earlier placement
        // is kept.
        if (!changed) {
            return;
        }

        // Centers the icon vertically. A row height of 40px and an iconSize of 28px give a top of
        // (40 - 28) / 2 = 6.
        checkBox.setBounds(0, (getHeight() - iconSize) / 2, iconSize, iconSize);

        // The label starts after the icon plus the margin and spans the full row height.
        label.setBounds(checkBox.getRight() + mMarginLeft, 0, label.getMeasuredWidth(), getHeight());
    }
}
