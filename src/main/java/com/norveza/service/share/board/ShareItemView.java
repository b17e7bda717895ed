/*
 * A grid cell that inflates an icon-and-label layout into itself. setData picks the drawable and
 * label string for each of six platform constants.
 */
package com.norveza.service.share.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.share.PlatformConfig.PLATFORM;
import com.norveza.controller.main.R;

public class ShareItemView extends RelativeLayout {

    private Context mContext;
    private ImageView icon;
    private TextView label;
    private boolean nightMode;

    public ShareItemView(Context context, boolean nightMode) {
        super(context);
        mContext = context;
        this.nightMode = nightMode;
        init(context);
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly to the cell.
     * The icon and label found here are reused on every setData.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.umeng_socialize_shareboard_item, this);
        icon = (ImageView) findViewById(R.id.share_icon);
        label = (TextView) findViewById(R.id.share_mode);
    }

    /**
     * Each listed platform sets both the icon and the label. Any other constant, such as NONE,
     * changes neither, so the view keeps whatever it showed before. A null platform throws
     * NullPointerException.
     */
    public void setData(PLATFORM platform) {
        switch (platform) {
            case WEIXIN:
                icon.setImageResource(R.drawable.umeng_socialize_wechat);
                label.setText(getContext().getString(R.string.umeng_socialize_text_weixin_key));
                break;
            case WEIXIN_CIRCLE:
                icon.setImageResource(R.drawable.umeng_socialize_wxcircle);
                label.setText(getContext().getString(R.string.umeng_socialize_text_weixin_circle_key));
                break;
            case SINA:
                icon.setImageResource(R.drawable.umeng_socialize_sina);
                label.setText(getContext().getString(R.string.umeng_socialize_text_sina_key));
                break;
            case QQ:
                icon.setImageResource(R.drawable.umeng_socialize_qq);
                label.setText(getContext().getString(R.string.umeng_socialize_text_qq_key));
                break;
            case QZONE:
                icon.setImageResource(R.drawable.umeng_socialize_qzone);
                label.setText(getContext().getString(R.string.umeng_socialize_text_qq_zone_key));
                break;
            case MORE:
                icon.setImageResource(R.drawable.umeng_socialize_more);
                label.setText(getContext().getString(R.string.umeng_socialize_text_more_key));
                break;
        }
    }
}
