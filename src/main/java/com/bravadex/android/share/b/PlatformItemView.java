/*
 * One share-board cell: it inflates an icon-plus-label layout into itself, and setData picks the
 * drawable and string resource for a platform. The child views are looked up in init during
 * construction, so setData can run any time after. Six PLATFORM values have artwork. Any other
 * value leaves whatever icon and label the cell already had, which matters because the adapter
 * rebinds recycled cells.
 */
package com.bravadex.android.share.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.share.PlatformConfig;
import com.bravadex.android.share.R;

public class PlatformItemView extends RelativeLayout {

    private ImageView icon;
    private TextView label;
    private boolean nightMode;
    private Context mContext;

    public PlatformItemView(Context context, boolean nightMode) {
        super(context);
        mContext = context;
        this.nightMode = nightMode;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.umeng_socialize_shareboard_item_layout, this);
        // The inflated layout must contain share_icon and share_mode, otherwise setData throws on
        // a null view.
        icon = (ImageView) findViewById(R.id.share_icon);
        label = (TextView) findViewById(R.id.share_mode);
    }

    public void setData(PlatformConfig.PLATFORM platform) {
        // A null platform throws NullPointerException here, as any switch on a null enum does.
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
            // Example: a recycled cell that showed QQ and is then bound to an unlisted value still
            // shows the QQ icon and label.
            default:
                break;
        }
    }
}
