/*
 * Root frame that hosts a freshly created reader view. When the presenter supports mark info, it
 * routes touches to a title overlay before the reader. The overlay is found by the tag
 * "title_page_view". If the overlay is shown it gets each event first, and when it takes a down or
 * move event the reader view receives the same event too, so both see the gesture.
 */
package com.norveza.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.reader.NorvezaReaderView;

/**
 * 自定义根布局
 * 实现自定义事件拦截机制
 */
public class ReaderRootView extends FrameLayout {

    private Context mContext;

    private NorvezaReaderView readerView;

    private NorvezaReaderPresenter mReaderPresenter;

    public ReaderRootView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    public ReadView getReadView(){
        if(readerView != null){
            // Any previous reader view is removed, so repeated calls keep exactly one reader view
            // at index 0, beneath other children.
            removeView(readerView);
        }
        readerView = new NorvezaReaderView(mContext);
        addView(readerView,0,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        return readerView;
    }

    public void setReaderPresenter(NorvezaReaderPresenter readerPresenter){
        mReaderPresenter = readerPresenter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a presenter or mark info support, normal FrameLayout dispatch applies.
        if(mReaderPresenter == null || !mReaderPresenter.isMarkInfoSupported()){
            return super.dispatchTouchEvent(ev);
        }

        View titleView = findViewWithTag("title_page_view");
        if(titleView != null &&
                titleView.isShown()){
            if(titleView.dispatchTouchEvent(ev)){
                // Up and cancel events taken by the overlay are not passed to the reader view.
                if(readerView.getReaderView()!=null && (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE)) {
                    readerView.getReaderView().dispatchTouchEvent(ev);
                }
                return true;
            } else if (readerView.getReaderView()!=null && readerView.getReaderView().dispatchTouchEvent(ev)) {
                return true;
            }
        } else if (readerView.getReaderView()!=null && readerView.getReaderView().dispatchTouchEvent(ev)) {
            return true;
        }
        // Falls back to normal dispatch when neither the overlay nor the reader view consumed the
        // event.
        return super.dispatchTouchEvent(ev);
    }
}
