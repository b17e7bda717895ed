/*
 * A draggable debug overlay that shows statistics log text in one of five scrolling panes, WA,
 * UT-OTHER, UT-EXP, UT-CLICK and ACCS, chosen with buttons. Each pane has its own StringBuilder;
 * the append methods prepend an entry plus a separator on the pane's UI thread and show the whole
 * buffer, so the newest entry is on top. reset drops all buffers and blanks the panes, the hide
 * button asks DebugFloatManager to hide the layer for the hosting activity, and dragging the mask
 * view moves the inflated content.
 */
package com.norveza.developer;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.base.log.statistics.StatisticsLogManager;
import com.norveza.controller.main.R;

class FloatLayer extends FrameLayout implements View.OnClickListener{
    private  View rootView;
    private TextView waContextText;
    /**
     * One buffer per pane, holding that pane's full text with the newest entry first; reset
     * replaces them with new builders rather than clearing them.
     */
    private StringBuilder waLog = new StringBuilder();
    private TextView utOtherContextText;
    private TextView utExpContextText;
    private TextView utClickContextText;
    private TextView accsContextText;
    private StringBuilder utOtherLog = new StringBuilder();
    private StringBuilder utExpLog = new StringBuilder();
    private StringBuilder utClickLog = new StringBuilder();
    private StringBuilder accsLog = new StringBuilder();
    /**
     * Label naming which pane is showing, or that the panes were cleared.
     */
    private TextView contextTipText;
    public FloatLayer(Context context) {
        super(context);
        init(context);
    }

    public FloatLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public FloatLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    public void onClick(View v) {
        // Each pane button shows its own pane, hides the other four and updates the label; buffers
        // are left untouched, so switching panes loses no text.
        if (v.getId() == R.id.reset_float_layer) {

            reset();
        } else if (v.getId() == R.id.ut_context_button_other) {
            utOtherContextText.setVisibility(View.VISIBLE);
            waContextText.setVisibility(View.GONE);
            utClickContextText.setVisibility(View.GONE);
            utExpContextText.setVisibility(View.GONE);
            accsContextText.setVisibility(View.GONE);
            contextTipText.setText("Current Info UT-OTHER");
        } else if (v.getId() == R.id.ut_context_button_exp) {
            utExpContextText.setVisibility(View.VISIBLE);
            waContextText.setVisibility(View.GONE);
            utOtherContextText.setVisibility(View.GONE);
            utClickContextText.setVisibility(View.GONE);
            accsContextText.setVisibility(View.GONE);
            contextTipText.setText("Current Info UT-EXP");
        } else if (v.getId() == R.id.ut_context_button_click) {
            utClickContextText.setVisibility(View.VISIBLE);
            waContextText.setVisibility(View.GONE);
            utOtherContextText.setVisibility(View.GONE);
            utExpContextText.setVisibility(View.GONE);
            accsContextText.setVisibility(View.GONE);
            contextTipText.setText("Current Info UT-CLICK");
        } else if (v.getId() == R.id.wa_context_button) {
            waContextText.setVisibility(View.VISIBLE);
            utOtherContextText.setVisibility(View.GONE);
            utClickContextText.setVisibility(View.GONE);
            utExpContextText.setVisibility(View.GONE);
            accsContextText.setVisibility(View.GONE);
            contextTipText.setText("Current Info WA");
        }else if (v.getId() == R.id.accs_context_button) {
            waContextText.setVisibility(View.GONE);
            utOtherContextText.setVisibility(View.GONE);
            utClickContextText.setVisibility(View.GONE);
            utExpContextText.setVisibility(View.GONE);
            accsContextText.setVisibility(View.VISIBLE);
            contextTipText.setText("Current Info ACCS");
        } else if (v.getId() == R.id.hide_float_layer) {
            // The cast needs the layer to have been built with an Activity context; any other
            // context throws ClassCastException here.
            DebugFloatManager.getInstance().setFloatVisible((Activity) getContext(), false);

        }
    }

    private void init(Context context) {
        // Inflated with a null root, so layout_ attributes on the layout's root element are
        // dropped; addView below gives it the FrameLayout's default parameters.
        rootView = LayoutInflater.from(context).inflate(R.layout.float_layer_layout, null);
        contextTipText = (TextView) rootView.findViewById(R.id.context_text_tip);
        waContextText = (TextView) rootView.findViewById(R.id.wa_context_text);
        utOtherContextText = (TextView) rootView.findViewById(R.id.ut_other_context_text);
        utExpContextText = (TextView) rootView.findViewById(R.id.ut_exp_context_text);
        utClickContextText = (TextView) rootView.findViewById(R.id.ut_click_context_text);
        accsContextText = (TextView) rootView.findViewById(R.id.accs_context_text);
        // ScrollingMovementMethod lets each pane scroll its text by touch once a log runs past the
        // pane's height.
        waContextText.setMovementMethod(ScrollingMovementMethod.getInstance());
        utOtherContextText.setMovementMethod(ScrollingMovementMethod.getInstance());
        utExpContextText.setMovementMethod(ScrollingMovementMethod.getInstance());
        utClickContextText.setMovementMethod(ScrollingMovementMethod.getInstance());
        accsContextText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Every button routes to onClick, which tells them apart by view id.
        Button utOtherButton =(Button) rootView.findViewById(R.id.ut_context_button_other);
        utOtherButton.setOnClickListener(this);

        Button utExpButton =(Button) rootView.findViewById(R.id.ut_context_button_exp);
        utExpButton.setOnClickListener(this);

        Button utClickButton =(Button) rootView.findViewById(R.id.ut_context_button_click);
        utClickButton.setOnClickListener(this);

        Button waButton =(Button) rootView.findViewById(R.id.wa_context_button);
        waButton.setOnClickListener(this);

        Button accsButton =(Button) rootView.findViewById(R.id.accs_context_button);
        accsButton.setOnClickListener(this);

        Button resetButton =(Button) rootView.findViewById(R.id.reset_float_layer);
        resetButton.setOnClickListener(this);

        Button closeButton =(Button) rootView.findViewById(R.id.hide_float_layer);
        closeButton.setOnClickListener(this);
        // rootView must be attached before findViewById on this layer can reach the mask inside
        // it.
        addView(rootView);
        // Drag handler: remembers the last raw screen point and moves rootView's left and top
        // edges by each step's change.
        findViewById(R.id.mask).setOnTouchListener(new View.OnTouchListener() {
            private int x;
            private int y;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw coordinates are screen-based, so they stay stable while the view
                        // itself moves under the finger.
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        //获取移动后的位置
                        int nowX = ((int) event.getRawX());
                        int nowY = ((int) event.getRawY());
                        // Delta since the previous event, not since the press; e.g. last point
                        // (100, 200) and now (130, 190) give movedX 30 and movedY -10.
                        int movedX = nowX - x;
                        int movedY = nowY - y;

                        // Storing the new point makes the next move measure only its own step.
                        x=nowX;
                        y=nowY;

                        int newLeft = rootView.getLeft()+movedX;
                        int newTop = rootView.getTop()+movedY;
                        // setLeft and setTop shift only those two edges; right and bottom keep
                        // their values.
                        rootView.setLeft(newLeft);
                        rootView.setTop(newTop);
                        rootView.postInvalidate();
                        break;
                    }

                    default:break;
                }
                // Consuming every event, ACTION_DOWN included, is what keeps ACTION_MOVE events
                // coming to this listener.
                return true;
            }
        });

    }

    public void reset() {
        // Append runnables already posted still write to whichever buffer the field holds when
        // they run.
        waLog = new StringBuilder();
        utOtherLog = new StringBuilder();
        utExpLog = new StringBuilder();
        utClickLog = new StringBuilder();
        accsLog = new StringBuilder();
        clearLogViews();
    }

    private void clearLogViews() {
        waContextText.setText("");
        utOtherContextText.setText("");
        utExpContextText.setText("");
        utClickContextText.setText("");
        accsContextText.setText("");
        // The label reports the empty state but no pane visibility changes, so the last chosen
        // pane stays shown.
        contextTipText.setText("Current Info Is Empty");
    }

    public void appendUtOtherLog(final StatisticsLogManager.LogEntry logEntry){
         // Posting to the text view runs the update on its UI thread, so this can be called from
         // any thread.
         utOtherContextText.post(
             new Runnable() {
                 @Override
                 public void run() {
                     // Four inserts at index 0 build the prefix in reverse: the buffer then reads
                     // dashes, newline, the entry's toString, newline, then the older text, e.g.
                     // old text A becomes the dash line, E and A on separate lines.
                     utOtherLog.insert(0, "\n");
                     utOtherLog.insert(0, logEntry.toString());
                     utOtherLog.insert(0, "\n");
                     utOtherLog.insert(0, "------------------------");
                     utOtherContextText.setText(utOtherLog.toString());
                 }
             }
         );

    }

    public void appendUtExpLog(final StatisticsLogManager.LogEntry logEntry){
        // Same prepend-and-show scheme as appendUtOtherLog, for the UT-EXP pane.
        utExpContextText.post(
            new Runnable() {
                @Override
                public void run() {
                    utExpLog.insert(0, "\n");
                    utExpLog.insert(0, logEntry.toString());
                    utExpLog.insert(0, "\n");
                    utExpLog.insert(0, "------------------------");
                    utExpContextText.setText(utExpLog.toString());
                }
            }
        );
    }

    public void appendUtClickLog(final StatisticsLogManager.LogEntry logEntry){
        // Same scheme again for the UT-CLICK pane; visibility and label are not changed, so an
        // entry may land in a pane that is currently hidden.
        utClickContextText.post(
            new Runnable() {
                @Override
                public void run() {
                    utClickLog.insert(0, "\n");
                    utClickLog.insert(0, logEntry.toString());
                    utClickLog.insert(0, "\n");
                    utClickLog.insert(0, "------------------------");
                    utClickContextText.setText(utClickLog.toString());
                }
            }
        );
    }


}
