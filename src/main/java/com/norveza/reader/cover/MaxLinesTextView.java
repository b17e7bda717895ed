/*
 * Draws a plain string over as many lines as fit in the height its parent allows. When the text
 * does not fit, the last line is shortened with an ellipsis and an underlined "more" label is
 * drawn at its right edge, and a tap on that label calls a listener. onMeasure breaks the text
 * into lineContents and sets contentHeight and truncated; onDraw uses these and records moreRect;
 * onTouchEvent uses moreRect. As a result, "more" taps work only after a draw has produced a
 * shortened last line.
 */
package com.norveza.reader.cover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行文字，按可用高度截断，截断时最后一行文字结尾显示（更多）
 */
public class MaxLinesTextView extends View implements ISkinView {

    /**
     * Show longer ellipsis . Meaning '…';
     */
    private static final String ELLIPSIS = new String(new char[]{'\u2026'});

    /**
     * 文本内容
     */
    private String content;

    /** 正文画笔 **/
    private Paint paint;

    /** more文字画笔 **/
    private Paint moreTextPaint;

    /** 字体度量对象 **/
    private Paint.FontMetrics fontMetrics;

    /** 行高 **/
    private float lineHeight;

    /* 行间距 **/
    private float lineSpacingExtra = 20f;

    /**
     * 文本字体大小
     */
    private float textSize = 0;

    /**
     * 文本颜色
     */
    private int textColor = Color.GRAY;

    /* *
     * 文本实际使用的高度
     **/
    private float contentHeight = 0f;

    /** 使用 contentHeight 计算后，显示的行 **/
    List<String> lineContents = new ArrayList<>();

    /** 是否截断展示 **/
    private boolean truncated = false;

    /** more文字 **/
    private String moreText = "更多";

    /** 更多文字点击事件 **/
    private OnClickListener onMoreClickListener = null;

    /**
     * Moving farther than this from the down point cancels a press on "more".
     */
    private final int touchSlop;

    /** 本次触摸按下是否在 more 文字区域按下 **/
    private boolean downOnMore = false;

    /** 触摸按下时的 X 坐标 **/
    private float downX = 0f;

    /** 触摸按下时的 Y 坐标 **/
    private float downY = 0f;

    /** more 文字相应的绘制区域 **/
    private Rect moreRect = new Rect();

    public MaxLinesTextView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.getTouchSlop();
        init();
    }

    public MaxLinesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.getTouchSlop();
        init();
    }

    public MaxLinesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.getTouchSlop();
        init();
    }

    public MaxLinesTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        touchSlop = ViewConfiguration.getTouchSlop();
        init();
    }

    private void init() {
        // The default size is 15dp, and both the body and "more" paints start at this size and the
        // same gray color.
        textSize = DisplayUtils.dip2px(getContext(), 15f);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);

        moreTextPaint = new Paint();

        moreTextPaint.setAntiAlias(true);
        moreTextPaint.setTextSize(textSize);
        moreTextPaint.setFilterBitmap(true);
        moreTextPaint.setColor(textColor);
        // setFlags replaces the whole flag set, so only underline and anti-alias remain on this
        // paint afterwards.
        moreTextPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    public void setContent(String content) {
        this.content = content;
        // Lines are computed in onMeasure, so new content needs a fresh layout before it can be
        // drawn.
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Changes the paint without invalidating; the owner has to trigger a redraw, as
        // BookCoverPage does after recoloring.
        paint.setColor(textColor);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // Only the body paint changes, and no relayout is requested, so line breaks and the "more"
        // size stay as they are until the next measure.
        paint.setTextSize(textSize);
    }

    /**
     * 设置行间距
     * @param lineSpacingExtra 行间距，单位：px
     */
    public void setLineSpacingExtra(float lineSpacingExtra){
        // Used in lineHeight at the next measure; nothing here requests one.
        this.lineSpacingExtra = lineSpacingExtra;
    }

    public void setMoreTextColor(int color){
        if(moreTextPaint != null){
            moreTextPaint.setColor(color);
        }
    }

    public void setOnMoreClickListener(OnClickListener listener) {
        this.onMoreClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The desired width is the whole text on one line, and resolveSize clamps it to the spec.
        // For example, text 2000px wide under an AT_MOST 900 spec measures 900.
        int width = (int) Math.ceil(!TextUtils.isEmpty(content) ? paint.measureText(content) : 0);
        int measureWidth = resolveSize(width, widthMeasureSpec);

        // The spec size is used as the available height whatever the mode, so the number of lines
        // depends entirely on what the parent passes.
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if(!TextUtils.isEmpty(content)){
            breakLines(measureWidth, parentHeight);
        } else {
            contentHeight = 0f;
            lineContents.clear();
            truncated = false;
            moreRect.setEmpty();
        }

        int measureHeight = (int) Math.ceil(contentHeight);
        Log.d("MaxLinesTextView", "onMeasure: parentHeight: " + parentHeight
                + ", final width: " + measureWidth + ", final height: " + measureHeight);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    private void breakLines(int usedWidth, int wantedHeight) {
        // 计算实际内容尺寸
        if(TextUtils.isEmpty(content)) {
            contentHeight = 0f;
            return;
        } else{
            contentHeight = 0f;
        }

        fontMetrics = paint.getFontMetrics();
        // Each line takes from the font's top to its descent, plus the extra spacing. With top
        // -44, descent 12 and spacing 20, a line is 76px.
        lineHeight = (fontMetrics.descent - fontMetrics.top) + lineSpacingExtra;
        int contentLength = content.length();
        int shownLength = 0;
        lineContents.clear();

        // 按可用高度逐行截取文字
        while (shownLength < contentLength && contentHeight + lineHeight < wantedHeight) {
            // breakText counts how many characters starting at shownLength fit within usedWidth.
            int measuredCount = paint.breakText(content, shownLength
                    , contentLength, true, usedWidth, null);
            lineContents.add(content.substring(shownLength, shownLength + measuredCount));
            contentHeight += lineHeight;
            shownLength += measuredCount;
        }
        // When not even one line fits, the view still reserves one line of height and advances
        // shownLength, but lineContents stays empty, so onDraw draws nothing.
        if (contentHeight == 0.0f) {
            // 可用高度不足一行时，按一行高度计算
            contentHeight = lineHeight;
            shownLength += paint.breakText(content, shownLength, contentLength, true, usedWidth, null);
        }
        truncated = shownLength < contentLength;
        Log.d("MaxLinesTextView", "breakTexts: contentLength:" + contentLength
                + ", shownLength: " + shownLength
                + ", wantedHeight: " + contentHeight
                + ", lineContents: " + lineContents
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(lineContents.isEmpty()){
            return;
        }
        final int lineCount = lineContents.size();
        // Centers the glyphs inside the first line box. With top -44, bottom 14 and a line height
        // of 76: 29 + 38 - 14 = 53.
        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 + lineHeight / 2 - fontMetrics.bottom;
        //第一行baseline
        float firstBaseline = baseline;
        for (int i = 0; i < lineCount; i++) {
            String lineContent = lineContents.get(i);
            if (i >= lineCount - 1 && truncated) {// 末尾添加省略提示
                float textWidth = paint.measureText(lineContent);
                float moreWidth = moreTextPaint.measureText(moreText);
                // Room for twice the "more" width is kept free. If the last line already fits
                // inside that, it is drawn in full with no label, and moreRect is cleared so taps
                // pass through.
                if (textWidth < getWidth() - moreWidth * 2) {
                    canvas.drawText(lineContent, 0, baseline, paint);
                    moreRect.setEmpty();
                } else {
                    int length = lineContent.length();
                    // Drops characters until the line fits, then removes one more to make room for
                    // the ellipsis. If 30 characters fit after trimming, 29 characters plus "…"
                    // are drawn.
                    while (length > 1 && textWidth > getWidth() - moreWidth * 2) {
                        textWidth = paint.measureText(lineContent, 0, --length);
                    }
                    lineContent = lineContent.substring(0, Math.max(length - 1, 0)) + ELLIPSIS;
                    canvas.drawText(lineContent, 0, baseline, paint);
                    canvas.drawText(moreText, getWidth() - moreWidth, baseline, moreTextPaint);
                    moreRect.left = (int) (getWidth() - moreWidth);
                    moreRect.right = getWidth();
                    // The tap box is measured from the top of the first line. For the third line
                    // with 76px lines, it runs from 152 to 228.
                    moreRect.top = (int) (baseline - firstBaseline);
                    moreRect.bottom = (int) (moreRect.top + lineHeight);
                }
            } else {
                canvas.drawText(lineContent, 0, baseline, paint);
            }
            baseline += lineHeight;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a shortened last line and a recorded "more" box, touches go to View's normal
        // handling.
        if(!truncated || moreRect.isEmpty()){
            return super.onTouchEvent(event);
        }else{
            boolean handle = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downOnMore = isInMoreArea(downX, downY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        downOnMore = false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    x = event.getX();
                    y = event.getY();
                    // A click needs the press to start inside the box, stay within the slop, and
                    // end inside the box.
                    if (downOnMore && isInMoreArea(x, y) && onMoreClickListener != null) {
                        onMoreClickListener.onClick(this);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    downOnMore = false;
            }
            // While the press is still on "more", the event is consumed here. Otherwise it goes to
            // View's normal handling, since handle is always true.
            if(downOnMore){
                return handle;
            }else{
                return handle && super.onTouchEvent(event);
            }
        }
    }

    private boolean isInMoreArea(float x, float y) {
        // The bounds are inclusive, so a touch exactly on an edge counts as inside.
        return x >= moreRect.left && x <= moreRect.right
                && y >= moreRect.top && y <= moreRect.bottom;
    }

    @Override
    public void onThemeUpdate() {
    }
}
