/*
 * Renders one download item row in the batch download list. bind copies the name, size, creation
 * time and speaker from an AllBookDownloadInfo. updateState then maps the book type, status code
 * and percent onto the state icon, circular progress bar, status text and finished marker.
 * updateSelectionState swaps the right-hand status area for a selection icon. The views are looked
 * up once in init and reused on every bind, so updateState clears the error style first and
 * setStatusVisible re-shows or hides all four status views for each state.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DateFormatUtils;
import com.norveza.controller.main.R;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.support.global.AppLog;
import com.norveza.ui.viewport.CircleProgressBarView;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.voice.VoiceFileUtil;

import java.util.List;

public class BookDownChildView extends FrameLayout {
    private TextView nameView;

    private TextView sizeView;

    private TextView timeView;

    private TextView speakerView;

    private TextView tapView;

    private TextView finishView;

    private ImageView stateIcon;

    private CircleProgressBarView progressBar;

    /**
     * Kept from init for the dp-to-pixel conversion in setChildBottomLineStyle.
     */
    private Context mContext;

    /**
     * Layout params of the divider under the row, kept so setChildBottomLineStyle can change its
     * left margin without another lookup. The cast in init requires the divider's parent in the
     * layout to be a RelativeLayout.
     */
    private RelativeLayout.LayoutParams bottomLineParams;

    private ImageView selectedIcon;
    private View rightRootView;

    private static final String TAG = CommonUtils.addSqPrefix("BookDownChildView");

    public BookDownChildView(Context context, List<AllBookDownloadInfo> downloadingItem) {
        super(context);
        init(context);
    }

    public BookDownChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookDownChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated without attaching and then added, so the row's root gets layout params
        // generated for this FrameLayout; the findViewById calls below then search that inflated
        // subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.all_book_download_child_item, this, false);
        addView(view);
        nameView = findViewById(R.id.item_book_down_name);
        sizeView = findViewById(R.id.item_book_down_size);
        timeView = findViewById(R.id.item_book_down_time);
        speakerView = findViewById(R.id.item_book_tts_speaker);
        tapView = findViewById(R.id.item_book_down_tap);
        progressBar = findViewById(R.id.item_book_down_circleProgressbar);
        finishView = findViewById(R.id.item_book_down_finish);
        stateIcon = findViewById(R.id.item_book_down_state_icon);
        View bottomLineView = findViewById(R.id.v_book_download_child_item_bottom_line);
        bottomLineParams = (RelativeLayout.LayoutParams) bottomLineView.getLayoutParams();

        selectedIcon = findViewById(R.id.selected_imageview);
        rightRootView = findViewById(R.id.item_book_down_right_root_view);
    }

    /**
     * A null model returns before any view changes, leaving the previous content in place. When
     * visible is true the row is in selection mode: the selection icon is shown and the status
     * area hidden.
     */
    public void bind(AllBookDownloadInfo model, boolean visible) {
        if (model == null) {
            return;
        }
        nameView.setText(model.getBookDownloadDetail());
        sizeView.setText(String.valueOf(ReaderUtils.bytesToMegabytesMin(model.getFileTotalSize())) + "M");
        setTimeText(model.getCreateTime(), timeView);
        setSpeaker(model.getSpeaker());

        updateState(model.getDownloadBookType(), model.getDownloadStatus(), model.getDownloadPercent());
        updateSelectionState(model, visible);
    }

    /**
     * The selection icon and the right-hand status area never show together: one is VISIBLE and
     * the other GONE. The icon's selected flag mirrors model.isSelected() even while the icon is
     * hidden.
     */
    private void updateSelectionState(AllBookDownloadInfo model, boolean visible) {
        selectedIcon.setVisibility(visible ? VISIBLE : GONE);
        selectedIcon.setSelected(model.isSelected());
        rightRootView.setVisibility(visible ? GONE : VISIBLE);
    }

    /**
     * When block is true the divider spans the full width; when false it is indented by 16dp,
     * converted to pixels for the current density. Does nothing if init found no layout params.
     */
    public void setChildBottomLineStyle(boolean block) {
        if (bottomLineParams == null) {
            return;
        }
        if (block) {
            bottomLineParams.leftMargin = 0;
        } else {
            bottomLineParams.leftMargin = CommonUtils.dip2px(mContext, 16);
        }
    }

    /**
     * There are two status numberings. Book type "-1" uses 1 for waiting, 2 for running, 3 for
     * error, 4 for finished and 5 for paused. Every other type uses 0 for waiting, 1 and 3 for
     * running, 5 for finished and 6 for paused, while -1, 2 and 4 show pause or retry depending on
     * progress. Unknown codes leave all views as they were.
     */
    public void updateState(String bookType, int downloadStatus, float percent) {

        AppLog.debug(TAG, "bookType = " + bookType + " state = " + downloadStatus + " percent = " + percent);
        // A raw 100 is shown as 99, so the text and bar never read 100%; completion appears only
        // through the finished state. Example: status 2 of type "-1" at percent 100 shows "99%".
        if (percent == 100) {
            percent = 99;
        }
        // Cleared first so a reused row that last showed an error does not keep the error styling;
        // only the error branches set it back to true.
        progressBar.setErrorState(false);

        // book type "-1" uses its own numbering of the download status
        if ("-1".equals(bookType)) {
            switch (downloadStatus) {
                case 1:
                case 2:
                    // The percent is truncated: 42.7 becomes 42 and the text "42%".
                    int progress = (int) percent;
                    String text = progress + "%";

                    // Waiting rows show an empty bar and the wait text instead of the percentage.
                    if (downloadStatus == 1) {
                        DynamicAttrs.setSrcSingleColor(getContext(), stateIcon, R.drawable.book_down_icon, R.color.c3);
                        progressBar.setProgress(0);
                        text = getResources().getString(R.string.download_book_wait);
                    } else {
                        progressBar.setProgressBySize(progress);
                        DynamicAttrs.setSrcSingleColor(getContext(), stateIcon, R.drawable.book_down_run, R.color.c3);
                    }
                    setStatusVisible(false);
                    tapView.setText(text);
                    break;
                case 5:
                    DynamicAttrs.setSrcSingleColor(getContext(), stateIcon, R.drawable.book_down_pause, R.color.c3);
                    progressBar.setProgressBySize(0);
                    setStatusVisible(false);
                    tapView.setText(getResources().getString(R.string.download_book_pause));
                    break;
                // Same visibility set as setStatusVisible(true): only the finished marker is
                // visible, and the tap text is INVISIBLE so it keeps its space.
                case 4:
                    finishView.setVisibility(VISIBLE);
                    stateIcon.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    tapView.setVisibility(INVISIBLE);
                    break;
                // The error state keeps the bar at the failed percent in error style and offers
                // the retry text.
                case 3:
                    progressBar.setErrorState(true);
                    DynamicAttrs.setSrcSingleColor(getContext(), stateIcon,
                            R.drawable.book_down_error_normal, R.color.c10_1);
                    progressBar.setProgressBySize((int) percent);
                    setStatusVisible(false);
                    tapView.setText(getResources().getString(R.string.download_book_retry));
                    break;
                default:
                    break;
            }
            // Returns so the other numbering below never runs for type "-1".
            return;
        }
        switch (downloadStatus) {
            case -1:
            case 2:
            case 4:

                int progress = (int) percent;
                // Status 2 or 4 with some progress is shown as paused, with the pause icon and
                // text. Status -1, or no progress yet, gets the error style with retry. Example:
                // status 4 at 30.0 shows pause; status 4 at 0, or status -1 at 30, shows retry.
                if (progress > 0 && downloadStatus != -1) {
                    DynamicAttrs.setSrcSingleColor(getContext(), stateIcon, R.drawable.book_down_pause, R.color.c3);
                    tapView.setText(getResources().getString(R.string.download_book_pause));
                } else {
                    progressBar.setErrorState(true);
                    DynamicAttrs.setSrcSingleColor(getContext(), stateIcon,
                            R.drawable.book_down_error_normal, R.color.c10_1);
                    tapView.setText(getResources().getString(R.string.download_book_retry));
                }

                progressBar.setProgressBySize(progress);

                setStatusVisible(false);

                break;
            // Status 5 is the finished state for these types.
            case 5:

                setStatusVisible(true);

                break;
            case 0:
            case 1:
            case 3:

                progress = (int) percent;
                String text = progress + "%";

                progressBar.setErrorState(false);
                // Status 0 is waiting: it shows the wait icon and text, with progress clamped to
                // at least 0 through setProgress. Statuses 1 and 3 show the run icon and the
                // truncated percentage.
                if (downloadStatus == 0) {
                    DynamicAttrs.setSrcSingleColor(getContext(), stateIcon, R.drawable.book_down_icon, R.color.c3);
                    progressBar.setProgress(progress <= 0 ? 0 : progress);
                    text = getResources().getString(R.string.download_book_wait);
                } else {
                    progressBar.setProgressBySize(progress);
                    DynamicAttrs.setSrcSingleColor(getContext(), stateIcon, R.drawable.book_down_run, R.color.c3);
                }
                tapView.setText(text);

                setStatusVisible(false);

                break;
            // Status 6 shows pause while the bar stays at the current percent.
            case 6:

                progressBar.setProgressBySize((int) percent);
                DynamicAttrs.setSrcSingleColor(getContext(), stateIcon, R.drawable.book_down_pause, R.color.c3);
                tapView.setText(getResources().getString(R.string.download_book_pause));

                setStatusVisible(false);

                break;
            default:
                break;
        }
    }

    /**
     * true shows only the finished marker; false shows the icon, bar and text and hides the
     * marker. The tap text uses INVISIBLE rather than GONE, so its space in the row stays reserved
     * either way.
     */
    private void setStatusVisible(boolean isVisible) {
        if (isVisible) {
            finishView.setVisibility(VISIBLE);
            stateIcon.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            tapView.setVisibility(INVISIBLE);
        } else {
            finishView.setVisibility(GONE);
            stateIcon.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            tapView.setVisibility(VISIBLE);
        }
    }

    private void setTimeText(long time, TextView textView) {
        String lastReadTime = DateFormatUtils.formatTimestampMillis(String.valueOf(time),
                DateFormatUtils.DateFormatType.FORMAT_4);
        textView.setText(lastReadTime);
    }

    private void setSpeaker(String speaker) {
        // Hidden for null, empty or the literal text "null"; otherwise shows whatever
        // VoiceFileUtil.getSpeakerFilePath returns for the speaker.
        if (TextUtils.isEmpty(speaker) || TextUtils.equals("null", speaker)) {
            speakerView.setVisibility(GONE);
        } else {
            speakerView.setVisibility(VISIBLE);
            speakerView.setText(VoiceFileUtil.getSpeakerFilePath(speaker));
        }
    }
}
