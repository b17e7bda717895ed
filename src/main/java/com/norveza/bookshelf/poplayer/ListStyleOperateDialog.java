/*
 * Builds a list-style notice popup with a header image and title, a main title, a ListView of
 * items, a description line and one button that closes it. When the base class asks for content,
 * views are looked up and bindData applies server-supplied text, colors, sizes and backgrounds,
 * falling back to resource strings. setTheme then tints a mask for night mode, and the adapter is
 * attached when the list is non-empty. The background and header images load through ImageLoader;
 * when no bitmap comes back, they fall back to a gradient or a bundled drawable. Touches outside
 * do not close it, and a bottom close image, if present, is hidden after showing.
 */
package com.norveza.bookshelf.poplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.NetImageView;
import com.norveza.bean.ListStyleItem;
import com.norveza.bookshelf.util2.BookShelfConfig;
import com.norveza.controller.main.R;
import com.norveza.operate.dialog.BaseOperateDialog;
import com.norveza.operate.dialog.ListStyleOperateData;
import com.norveza.support.global.app.AppContextHolder;

import java.util.List;

/**
 * 通知弹窗页面（listview展示）
 */
public class ListStyleOperateDialog extends BaseOperateDialog<ListStyleOperateData> implements View.OnClickListener {
    /**
     * 弹窗主标题
     */
    private TextView mTitle;
    /**
     * 弹窗按钮标题
     */
    private TextView positiveButton;
    /**
     * listView
     */
    private ListView mListView;
    /**
     * 弹窗数据源
     */
    private ListStyleOperateData operateData;
    /**
     * ListView 适配器
     */
    private ListStyleOperateAdapter adapter;

    /**
     * 背景布局
     */
    private RelativeLayout backgroundLayout;
    /**
     * 头部图片
     */
    private NetImageView headerIcon;
    /**
     * 头部标题
     */
    private TextView headerTitle;
    /**
     * 底部文案区域
     */
    private TextView descText;

    public ListStyleOperateDialog(Context context, ListStyleOperateData dialogData, String subDialogType4BI) {
        super(context, dialogData, subDialogType4BI);
        // Kept as a typed field so bindData and the image fallbacks can read the styling values
        // directly.
        operateData = dialogData;
    }

    @Override
    public void show() {
        super.show();
        // Looked up only after super.show() has run; if no such view exists, nothing is hidden.
        View closeImg = findViewById(com.norveza.controller.main.R.id.bottomCloseImg);
        if (closeImg != null) {
            closeImg.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateContentView(ViewGroup rootView) {
        View view = LayoutInflater.from(getMActivity()).inflate(R.layout.list_style_operate, rootView);
        //外部点击弹框不消失
        setCanceledOnTouchOutside(false);
        headerIcon = view.findViewById(R.id.list_style_operate_icon_header);
        headerTitle = view.findViewById(R.id.list_style_operate_header_title);
        mTitle = view.findViewById(R.id.app_dialog_title);
        positiveButton = view.findViewById(R.id.app_dialog_btn);
        descText = view.findViewById(R.id.app_dialog_bottom_desc);
        mListView = view.findViewById(R.id.app_dialog_listview);
        backgroundLayout = view.findViewById(R.id.app_dialog_rl);

        // Only the button gets this listener, so onClick's ID check matches nothing else in this
        // dialog.
        view.findViewById(R.id.app_dialog_btn).setOnClickListener(this);
        // Runs after every view field is assigned, because bindData and setTheme write to those
        // views. bindData may start image loads whose callbacks later write to backgroundLayout
        // and headerIcon.
        bindData();
        setTheme();

        List<ListStyleItem> list = ((ListStyleOperateData) getDialogData()).getMListStyleOperate();
        // With a null or empty list, no adapter is set and the list area stays empty.
        if (list != null && !list.isEmpty()) {
            adapter = new ListStyleOperateAdapter(getMActivity());
            adapter.setList(list);
            mListView.setAdapter(adapter);
            // 两项及以上时固定列表高度
            if (list.size() >= 2) {
                // With two or more rows, the height is fixed at 152dp converted to pixels (456px
                // at 3x density), so longer lists scroll inside it. A single row keeps the
                // layout's height.
                int height = DisplayUtils.dip2px(AppContextHolder.getApplication(), 152);
                mListView.getLayoutParams().height = height;
            }
        }
        return view;
    }

    private void setTheme() {
        // The mask color is picked from the night-mode setting when the content is built; a later
        // switch does not repaint it.
        boolean nightMode = SkinSettingManager.getInstance().isNightMode();
        View maskView = findViewById(com.norveza.controller.main.R.id.list_operate_style_view);
        maskView.setBackgroundColor(nightMode ? getMActivity().getResources().
                getColor(com.norveza.controller.main.R.color.c_nightlayer_final) : getMActivity().getResources().getColor(com.norveza.controller.main.R.color.c_nightlayer_vary));
    }

    @Override
    protected int getDialogType() {
        // Type code reported to the base class, taken from BookShelfConfig.
        return BookShelfConfig.viewTypeThree;
    }

    /**
     * 数据绑定
     */
    private void bindData() {
        // 背景图
        String bgImgUrl = operateData.getBgImgUrl();
        String bgColorFrom = operateData.getBgColorFrom();
        String bgColorTo = operateData.getBgColorTo();
        Boolean bgIsRadius = operateData.getBgIsRadius();

        // Only a null URL skips the image load; an empty string is still handed to the loader. If
        // no bitmap comes back, the gradient is the fallback on both paths.
        if (bgImgUrl != null) {
            loadBackgroundImage(bgImgUrl,bgColorFrom,bgColorTo,bgIsRadius);
        }else {
            applyGradientBackground(bgColorFrom,bgColorTo,bgIsRadius);
        }

        //头部图
        String headertitleImgUrl = operateData.getHeadertitleImgUrl();
        // A missing or empty header URL shows the bundled icon at once. Otherwise, the icon stays
        // unset until the load callback fills it.
        if (!TextUtils.isEmpty(headertitleImgUrl)){
            loadHeaderImage(headertitleImgUrl);
        }else {
            headerIcon.setImageDrawable(getMActivity().getResources().getDrawable(R.drawable.list_style_operate_header_icon));
        }

        // 文案
        String defaultTitle = getMActivity().getResources().getString(R.string.inviolable_shaky_dialog_top_title);
        // These resource strings are used whenever the matching server field is empty.
        String defaultBtnText = getMActivity().getResources().getString(R.string.inviolable_shaky_dialog_btn_content);
        String defaultDesc = getMActivity().getResources().getString(R.string.inviolable_shaky_dialog_bottom_desc);
        String defaultHeaderTitle = getMActivity().getResources().getString(R.string.inviolable_shaky_dialog_header_title);
        if (operateData != null) {
            //header文案标题
            String headerTitleText = !TextUtils.isEmpty(operateData.getHeaderTitle()) ? operateData.getHeaderTitle() : defaultHeaderTitle;
            headerTitle.setText(headerTitleText);
            // Each color string must be in a form Color.parseColor accepts, such as "#RRGGBB".
            String headertitlefontColor = operateData.getHeadertitlefontColor();
            if (!TextUtils.isEmpty(headertitlefontColor)){
                DynamicAttrs.setTextColor(getMActivity(), headerTitle, Color.parseColor(headertitlefontColor));
            }
            // A size of 0 keeps the layout's size. setTextSize(int) reads any other value as sp,
            // so 16 means 16sp.
            int headertitleFontSize = operateData.getHeadertitleFontSize();
            if (headertitleFontSize != 0){
                headerTitle.setTextSize(headertitleFontSize);
            }

            //主标题
            String titleText = !TextUtils.isEmpty(operateData.getTitle()) ? operateData.getTitle() : defaultTitle;
            mTitle.setText(titleText);
            String fontColor = operateData.getFontColor();
            if (!TextUtils.isEmpty(fontColor)){
                mTitle.setTextColor(Color.parseColor(fontColor));
            }
            int fontSize = operateData.getFontSize();
            if (fontSize != 0){
                mTitle.setTextSize(fontSize);
            }

            //主按钮
            String positiveText = !TextUtils.isEmpty(operateData.getPositiveTitle()) ? operateData.getPositiveTitle() : defaultBtnText;
            positiveButton.setText(positiveText);
            String positiveFontColor = operateData.getPositiveFontColor();
            if (!TextUtils.isEmpty(positiveFontColor)){
                positiveButton.setTextColor(Color.parseColor(positiveFontColor));
            }
            int positiveFontSize = operateData.getPositiveFontSize();
            if (positiveFontSize != 0){
                positiveButton.setTextSize(positiveFontSize);
            }
            String positiveColorFrom = operateData.getPositiveColorFrom();
            String positiveColorTo = operateData.getPositiveColorTo();
            int positiveRadius = operateData.getPositiveRadius();
            // The button gradient applies only when both colors are set and the radius is not
            // negative. It runs left to right, and the radius is given in dp and converted to
            // pixels; a radius of 0 gives square corners.
            if (!TextUtils.isEmpty(positiveColorFrom) && !TextUtils.isEmpty(positiveColorTo) && positiveRadius >= 0){
                int[] colors = new int[]{Color.parseColor(positiveColorFrom), Color.parseColor(positiveColorTo)};
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                gradientDrawable.setCornerRadius(DisplayUtils.dip2px(getMActivity(), positiveRadius));
                positiveButton.setBackground(gradientDrawable);
            }

            //底部文案
            String descStr = !TextUtils.isEmpty(operateData.getDescTitle()) ? operateData.getDescTitle() : defaultDesc;
            descText.setText(descStr);
            // As with the titles, a size of 0 or an empty color keeps the layout's styling for the
            // description line.
            final int descTitleSize = operateData.getDescFontSize();
            if (descTitleSize != 0) {
                descText.setTextSize(descTitleSize);
            }
            final String descTitleColor = operateData.getDescFontColor();
            if (!TextUtils.isEmpty(descTitleColor)) {
                descText.setTextColor(Color.parseColor(descTitleColor));
            }
        } else {
            // With no data, only these three texts get defaults; the header text keeps whatever
            // the layout supplies.
            mTitle.setText(defaultTitle);
            positiveButton.setText(defaultBtnText);
            descText.setText(defaultDesc);
        }

    }

    /**
     * 背景默认渐变色
     */
    private void applyGradientBackground(String bgColorFrom, String bgColorTo, Boolean bgIsRadius) {
        // The gradient is drawn only when both colors are set and bgIsRadius is true; otherwise
        // the layout's own background stays. It runs top to bottom with a corner radius of 15
        // pixels (setCornerRadius takes pixels, not dp).
        if (!TextUtils.isEmpty(bgColorFrom) && !TextUtils.isEmpty(bgColorTo) && bgIsRadius){
            int[] colors = new int[]{Color.parseColor(bgColorFrom), Color.parseColor(bgColorTo)};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setCornerRadius(15);
            backgroundLayout.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * 头部图 加载网络图片
     */
    private void loadHeaderImage(String headertitleImgUrl) {
        ImageLoader.getInstance().load(headertitleImgUrl, new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object tag, ImageLoadResult loadResult) {
                // A null result leaves the header as it is. A result with a null bitmap shows the
                // bundled icon, the same as having no URL.
                if (loadResult != null) {
                    final Bitmap bitmap = loadResult.bitmap;
                    if (bitmap != null) {
                        headerIcon.setImageBitmap(bitmap);
                    }else {
                        headerIcon.setImageDrawable(getMActivity().getResources().getDrawable(R.drawable.list_style_operate_header_icon));
                    }
                }
            }
        });
    }

    /**
     * 使用Imageloader加载背景图片，失败时使用渐变色背景
     */
    private void loadBackgroundImage(String coverUrl,String bgColorFrom,String bgColorTo,Boolean bgIsRadius) {
        ImageLoader.getInstance().load(coverUrl, new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object tag, ImageLoadResult loadResult) {
                // A null result leaves the background untouched. A null bitmap falls back to the
                // gradient, using the colors and flag captured from bindData.
                if (loadResult != null) {
                    Bitmap bitmap = loadResult.bitmap;
                    if (bitmap != null) {
                        // The loaded image replaces the layout background entirely, with no
                        // rounded corners applied.
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        backgroundLayout.setBackground(drawable);
                    } else {
                        applyGradientBackground(bgColorFrom, bgColorTo, bgIsRadius);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the positive button closes the dialog from here; outside touches were disabled when
        // the content was built.
        if (v.getId() == com.norveza.controller.main.R.id.app_dialog_btn) {
           dismiss();
        }
    }
}
