/*
 * Renders the header row of one download group in the batch download list, along with the group's
 * combined size. bind sets the top divider, expand arrow, selection icon, open button and
 * bottom-line indent from the expand, first-row and edit-mode flags. Taps on the open button are
 * reported to a GroupActionListener with the bound model. The size text is summed from the group's
 * child items and cached per view instance.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.main.R;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.common.file.ReaderUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDownGroupView extends FrameLayout {

    private ImageView selectedIcon;

    private View groupDriver;

    private ImageView groupImage;

    private TextView nameView;

    private ImageView openIcon;

    private TextView sizeView;

    private View bottomLine;

    /**
     * Maps a key from buildCacheKey to the formatted size text, so rebinding the same group skips
     * summing its children. The cached text is reused for as long as the book id, download type
     * and child count stay the same.
     */
    private Map<String, String> sizeCache = new HashMap<>();

    public BookDownGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once per
     * instance.
     */
    public BookDownGroupView(Context context) {
        this(context, null);
    }

    public BookDownGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.all_book_download_group_item, this, false);
        addView(rootView);
        initViews(rootView);
    }

    private void initViews(View rootView) {
        groupDriver = rootView.findViewById(R.id.group_driver);
        selectedIcon = rootView.findViewById(R.id.selected_imageview);
        groupImage = rootView.findViewById(R.id.all_book_download_group_img);
        nameView = rootView.findViewById(R.id.all_book_download_group_name);
        openIcon = rootView.findViewById(R.id.all_book_download_group_name_open);
        sizeView = rootView.findViewById(R.id.download_size);
        bottomLine = rootView.findViewById(R.id.v_book_download_group_item_bottom_line);
    }

    /**
     * A null model returns before any view changes. isFirst shows the top divider, isExpand picks
     * the down or right arrow and indents the bottom line by 16dp, and editMode swaps the open
     * button for the size text.
     */
    public void bind(AllBookDownloadInfo model, final GroupActionListener listener,
                     boolean isExpand, boolean isFirst, boolean editMode) {
        if (model == null) {
            return;
        }
        // The cast requires the bottom line's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLine.getLayoutParams();

        if (isFirst) {
            groupDriver.setVisibility(VISIBLE);
        } else {
            groupDriver.setVisibility(GONE);
        }

        if (isExpand) {
            groupImage.setBackgroundResource(R.drawable.icon_book_download_group_arrow_down);
        } else {
            groupImage.setBackgroundResource(R.drawable.icon_book_download_group_arrow_right);
        }
        selectedIcon.setSelected(model.isSelected());

        // A new click listener is installed on each bind and captures the current model, so a
        // reused view reports the group it was last bound to.
        openIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupOpen(model);
                }
            }
        });

        if (editMode) {
            sizeView.setVisibility(VISIBLE);
            openIcon.setVisibility(GONE);
            openIcon.setClickable(false);
            // In edit mode, a group whose children are editable keeps its arrow and hides its own
            // selection icon. Otherwise the arrow becomes INVISIBLE, keeping its space, and the
            // group selection icon is shown.
            boolean isShowChild = model.isChildEditable();
            groupImage.setVisibility(isShowChild ? VISIBLE : INVISIBLE);
            selectedIcon.setVisibility(isShowChild ? GONE : VISIBLE);
        } else {
            sizeView.setVisibility(INVISIBLE);
            openIcon.setVisibility(VISIBLE);
            openIcon.setClickable(true);
            groupImage.setVisibility(VISIBLE);
            selectedIcon.setVisibility(GONE);
        }

        if (params != null) {
            if (isExpand) {
                params.leftMargin = CommonUtils.dip2px(AppContextHolder.getApplication(), 16);
            } else {
                params.leftMargin = 0;
            }
        }
        nameView.setText(model.getBookName());
        sizeView.setText(getSizeText(model));
    }

    /**
     * A missing or empty cache entry triggers calculateSize, and the result is stored under the
     * key.
     */
    private String getSizeText(AllBookDownloadInfo model) {
        String key = buildCacheKey(model);
        String text = sizeCache.get(key);
        if (TextUtils.isEmpty(text)) {
            text = calculateSize(model);
            sizeCache.put(key, text);
        }
        return text;
    }

    /**
     * Example: book id "42", download type "a" and three children give "42_a_3"; a null child list
     * counts as 0.
     */
    private String buildCacheKey(AllBookDownloadInfo model) {
        String bookId = model.getBookId();
        String downloadType = model.getDownloadType();
        List<AllBookDownloadInfo>  infoList = model.getChildBookDownloadInfoList();
        int size = 0;
        if (infoList != null) {
            size = infoList.size();
        }
        return bookId + "_" + downloadType + "_" + size;
    }

    /**
     * Adds up getFileTotalSize over every child; a null model, null list or empty list gives 0
     * bytes. The sum is converted with ReaderUtils.bytesToMegabytesMin and suffixed with "M".
     */
    private String calculateSize(AllBookDownloadInfo model) {
        long totalSize = 0;
        if (model != null) {
            List<AllBookDownloadInfo>  infoList = model.getChildBookDownloadInfoList();
            if (infoList != null && !infoList.isEmpty()) {
                for (AllBookDownloadInfo info : infoList) {
                    totalSize += info.getFileTotalSize();
                }
            }
        }

        return ReaderUtils.bytesToMegabytesMin(totalSize) + "M";
    }

    /**
     * Receives the bound group when its open button is tapped; bind skips the call when the
     * listener is null.
     */
    public interface GroupActionListener {
        void onGroupOpen(AllBookDownloadInfo group);
    }
}
