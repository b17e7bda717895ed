/*
 * A bottom sheet that shows platforms in a grid and reports the tapped one to a listener. Callers
 * set the title, platforms, night mode, column rule and listener before show. onCreate then styles
 * the window and initView builds the grid from those values, so changes made after the dialog is
 * first created do not reach the grid. An empty or null platform list falls back to a fixed set of
 * five.
 */
package com.norveza.service.share.board;

import android.content.Context;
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

import com.bravadex.android.share.PlatformConfig.PLATFORM;
import com.bravadex.android.skin.base.SkinDialog;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

public class ShareBoardDialog extends SkinDialog {

    public interface OnPlatformClickListener {
        void onPlatformClick(PLATFORM platform);
    }

    private Context mContext;
    private RelativeLayout rootView;
    private TextView mTitleTextView;
    private GridView gridView;
    private PlatformAdapter adapter;
    private List<PLATFORM> platforms;

    private String mTitle;
    private boolean nightMode;
    /**
     * Defaults to true, so without setAutoColumns a board with more than four platforms wraps to
     * three columns.
     */
    private boolean autoColumns = true;
    private OnPlatformClickListener listener;

    public ShareBoardDialog(Context context) {
        super(context, R.style.umeng_socialize_shareboard);
        mContext = context;
        platforms = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_socialize_shareboard_page);
        // Makes the window full width, anchors it to the bottom and dims what lies behind it.
        // Touching outside cancels the dialog.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.7f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.umeng_socialize_shareboard_animation);
        setCanceledOnTouchOutside(true);
        initView();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setAutoColumns(boolean autoColumns) {
        this.autoColumns = autoColumns;
    }

    public void setListener(OnPlatformClickListener listener) {
        this.listener = listener;
    }

    private void initView() {
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        mTitleTextView = (TextView) findViewById(R.id.share_title);
        gridView = (GridView) findViewById(R.id.share_mode_gridview);
        gridView.setSelector(new ColorDrawable(0));

        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTextView.setText(mTitle);
        }

        // The default is a new list, so a caller's empty list is replaced rather than filled.
        if (platforms == null || platforms.isEmpty()) {
            platforms = new ArrayList<>();
            platforms.add(PLATFORM.WEIXIN);
            platforms.add(PLATFORM.WEIXIN_CIRCLE);
            platforms.add(PLATFORM.QQ);
            platforms.add(PLATFORM.QZONE);
            platforms.add(PLATFORM.MORE);
        }
        // With autoColumns, the five defaults give 3 columns in two rows and four platforms give
        // 4. Without it, all platforms sit in one row.
        int numbers = platforms.size();
        if (autoColumns) {
            gridView.setNumColumns(numbers > 4 ? 3 : numbers);
        } else {
            gridView.setNumColumns(numbers);
        }
        adapter = new PlatformAdapter(mContext, platforms);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list the adapter shows, so the two stay in
                // step.
                PLATFORM platform = platforms.get(position);
                onPlatformSelected(platform);
            }
        });
    }

    private void onPlatformSelected(PLATFORM platform) {
        if (listener != null) {
            listener.onPlatformClick(platform);
        }
    }

    /**
     * Null is ignored and the current list is kept. A non-null list is kept by reference, not
     * copied.
     */
    public void setPlatforms(List<PLATFORM> platforms) {
        if (platforms != null) {
            this.platforms = platforms;
        }
    }

    /**
     * An empty or null title keeps the previous one, and initView leaves the layout's own text
     * when none was set.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.mTitle = title;
        }
    }
}
