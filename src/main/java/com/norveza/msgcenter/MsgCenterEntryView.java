/*
 * Horizontal, centered entry row for the message center. It inflates its own layout, shows the
 * newest message title or an empty-state text, and opens MsgCenterActivity when tapped. All three
 * constructors go through init, so the text is filled once at creation and afterwards only when a
 * caller invokes refreshEntryText.
 */
package com.norveza.msgcenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.msgcenter.data.MsgCenterManager;

public class MsgCenterEntryView extends LinearLayout {

    private TextView entryTextView;

    public MsgCenterEntryView(Context context) {
        super(context);
        init(context);
    }

    public MsgCenterEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgCenterEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Inflating with this view as root attaches the layout's children directly, so
        // findViewById on this view can locate the text view.
        LayoutInflater.from(context).inflate(R.layout.view_msg_entry, this);
        entryTextView = (TextView) findViewById(R.id.message_center_entry_tv_entry);
        refreshEntryText();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgCenterActivity.launch(v.getContext());
            }
        });
    }

    public void refreshEntryText() {
        int totalNum = MsgCenterManager.getTotalNum();
        String recentMessageTitle = MsgCenterManager.getRecentMessageTitle();
        // The title is shown only when the manager reports at least one message and a non-empty
        // title. A count of zero hides even a stored title.
        if (totalNum > 0 && !TextUtils.isEmpty(recentMessageTitle)) {
            entryTextView.setText(recentMessageTitle);
        } else {
            entryTextView.setText(R.string.msg_center_empty_text);
        }
    }

    /**
     * Builds an unstarted float property animator with ease-in-out timing and the given duration;
     * the caller must start it.
     */
    private static ObjectAnimator createFloatAnimator(Object target, String propertyName,
                                                      int duration, float... values) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, propertyName, values);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    public void onEntryReserved() {
    }

}
