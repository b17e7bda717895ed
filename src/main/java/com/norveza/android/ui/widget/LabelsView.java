package com.norveza.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.search.view.FlowLayout;

import java.util.List;

/**
 * 标签列表：每个数据一个TextView，按行排列，可点击，可按选择方式选中
 */
public class LabelsView extends FlowLayout {

    public enum SelectType {
        /**
         * 单选，点已选中的标签不会取消
         */
        SINGLE_IRREVOCABLY
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    private SelectType mSelectType;
    private OnLabelClickListener mLabelClickListener;
    private OnLabelSelectChangeListener mLabelSelectChangeListener;
    private List<?> mLabels;

    public LabelsView(Context context) {
        super(context);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectType(SelectType selectType) {
        mSelectType = selectType;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mLabelClickListener = listener;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        mLabelSelectChangeListener = listener;
    }

    /**
     * 用数据重建全部标签，原有选中状态清除
     */
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        mLabels = labels;
        if (labels == null) {
            return;
        }
        int padH = DisplayUtils.dip2px(getContext(), 12);
        int padV = DisplayUtils.dip2px(getContext(), 6);
        int margin = DisplayUtils.dip2px(getContext(), 5);
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            final TextView label = new TextView(getContext());
            label.setPadding(padH, padV, padH, padV);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setSingleLine(true);
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            label.setText(provider.getLabelText(label, position, labels.get(i)));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLabelClicked(label, position);
                }
            });
            addView(label, params);
        }
    }

    /**
     * 选中给定位置的标签（其余取消选中）
     */
    public void setSelects(int[] positions) {
        if (positions == null) {
            return;
        }
        int last = -1;
        for (int position : positions) {
            if (position >= 0 && position < getChildCount()) {
                last = position;
            }
        }
        if (last >= 0) {
            select(last);
        }
    }

    private void onLabelClicked(TextView label, int position) {
        if (mSelectType == SelectType.SINGLE_IRREVOCABLY && !label.isSelected()) {
            select(position);
        }
        if (mLabelClickListener != null) {
            mLabelClickListener.onLabelClick(label, mLabels.get(position), position);
        }
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            boolean select = i == position;
            if (label.isSelected() != select) {
                label.setSelected(select);
                if (mLabelSelectChangeListener != null) {
                    mLabelSelectChangeListener.onLabelSelectChange(label, mLabels.get(i), select, i);
                }
            }
        }
    }
}
