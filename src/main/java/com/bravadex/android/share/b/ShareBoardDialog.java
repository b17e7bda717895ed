/*
 * Bottom-anchored share board that lists platforms in a GridView and passes the tapped platform to
 * a PlatformListener. The title, platform list and column mode are read once by initView during
 * onCreate, so they must be set before the dialog is first shown; later calls do not redraw the
 * board. The listener is read at click time, so it can be replaced at any point. With no platforms
 * supplied, a default list of six is used.
 */
package com.bravadex.android.share.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.share.PlatformConfig;
import com.bravadex.android.share.R;

import java.util.ArrayList;
import java.util.List;

public class ShareBoardDialog extends Dialog {

    private RelativeLayout rootView;
    private GridView gridView;
    private PlatformAdapter adapter;
    private Context mContext;
    private TextView mTitleTextView;
    private PlatformListener listener;
    private boolean nightMode;
    private String mTitle;
    /**
     * When true, more than five platforms are laid out three per row. Otherwise every platform
     * sits in one row.
     */
    private boolean autoColumns = true;

    private List<PlatformConfig.PLATFORM> platforms = new ArrayList<>();

    public ShareBoardDialog(Context context) {
        super(context, R.style.umeng_socialize_shareboard);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_socialize_shareboard_page_layout);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        // The window is full width, pinned to the bottom, and dims what lies behind it to 70%.
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.umeng_socialize_shareboard_animation);
        setCanceledOnTouchOutside(true);
        initView();
    }

    public void setNightMode(boolean value) {
        nightMode = value;
    }

    public void setAutoColumns(boolean autoColumns) {
        this.autoColumns = autoColumns;
    }

    public void setListener(PlatformListener listener) {
        this.listener = listener;
    }

    private void initView() {
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        mTitleTextView = (TextView) findViewById(R.id.share_title);
        gridView = (GridView) findViewById(R.id.share_mode_gridview);
        // A transparent selector removes the default pressed highlight on grid cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // If no title was set, the layout's own text stays.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTextView.setText(mTitle);
        }

        // An empty list falls back to the defaults. The new list replaces the field, so a caller's
        // empty list is left unchanged.
        if (platforms == null || platforms.isEmpty()) {
            platforms = new ArrayList<>();
            platforms.add(PlatformConfig.PLATFORM.WEIXIN);
            platforms.add(PlatformConfig.PLATFORM.WEIXIN_CIRCLE);
            platforms.add(PlatformConfig.PLATFORM.SINA);
            platforms.add(PlatformConfig.PLATFORM.QQ);
            platforms.add(PlatformConfig.PLATFORM.QZONE);
            platforms.add(PlatformConfig.PLATFORM.MORE);
        }
        int columns = platforms.size();
        if (autoColumns) {
            // Example: the six defaults give 3 columns over two rows, five platforms give 5
            // columns, and two platforms give 2.
            gridView.setNumColumns(columns > 5 ? 3 : columns);
        } else {
            // Without auto mode, all items go in one row however many there are.
            gridView.setNumColumns(columns);
        }
        adapter = new PlatformAdapter(mContext, platforms);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the field when the click happens; it is the same list the adapter was
                // given.
                PlatformConfig.PLATFORM platform = platforms.get(position);
                onPlatformClick(platform);
            }
        });
    }

    private void onPlatformClick(PlatformConfig.PLATFORM platform) {
        // With no listener set, clicks do nothing.
        if (listener != null) {
            listener.onPlatformSelected(platform);
        }
    }

    /**
     * Null is ignored and the previous list is kept. The list is stored by reference and read in
     * onCreate.
     */
    public void setPlatforms(List<PlatformConfig.PLATFORM> platforms) {
        if (platforms != null) {
            this.platforms = platforms;
        }
    }

    public void setTitle(String title) {
        // Empty titles are ignored, so once a title is set it cannot be cleared through this
        // method.
        if (!TextUtils.isEmpty(title)) {
            mTitle = title;
        }
    }

    public interface PlatformListener {

        void onPlatformSelected(PlatformConfig.PLATFORM platform);
    }
}
