package com.norveza.preference;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * One row of a PreferenceActivity list. The setters return the row so that it can be built in one
 * chain; a change to a shown row redraws the list.
 */
public class Preference {

    /** 判断新值是否可以生效 */
    public interface ValueGuard {
        boolean accept(Preference preference, Object newValue);
    }

    /** 行内控件被点击时先询问它，返回true表示已处理，控件不再执行默认动作 */
    public interface ActionGuard {
        boolean allow(Preference preference);
    }

    /** 设置后此行可点击，点击由页面的intercept处理 */
    public interface InterceptListener {
        boolean intercept(Preference preference);
    }

    private final Context context;
    private final String key;
    private int layoutResId = R.layout.preference_item;
    private String title;
    private String summary;
    private String rightText;
    private boolean arrowVisible;
    private boolean dividerVisible;
    private boolean firstDividerVisible;
    private boolean bottomPlaceholderVisible;
    private boolean redPointVisible;
    protected ValueGuard valueGuard;
    protected ActionGuard actionGuard;
    private InterceptListener interceptListener;
    private PreferenceAdapter adapter;

    public Preference(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }

    public Preference setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public Preference setTitle(String title) {
        this.title = title;
        notifyChanged();
        return this;
    }

    public Preference setSummary(String summary) {
        this.summary = summary;
        notifyChanged();
        return this;
    }

    public Preference setRightText(String rightText) {
        this.rightText = rightText;
        notifyChanged();
        return this;
    }

    public Preference setArrowVisible(boolean visible) {
        this.arrowVisible = visible;
        notifyChanged();
        return this;
    }

    public Preference setDividerVisible(boolean visible) {
        this.dividerVisible = visible;
        notifyChanged();
        return this;
    }

    public Preference setFirstDividerVisible(boolean visible) {
        this.firstDividerVisible = visible;
        notifyChanged();
        return this;
    }

    public Preference setBottomPlaceholderVisible(boolean visible) {
        this.bottomPlaceholderVisible = visible;
        notifyChanged();
        return this;
    }

    public Preference setRedPointVisible(boolean visible) {
        this.redPointVisible = visible;
        notifyChanged();
        return this;
    }

    public Preference setValueGuard(ValueGuard valueGuard) {
        this.valueGuard = valueGuard;
        return this;
    }

    public Preference setActionGuard(ActionGuard actionGuard) {
        this.actionGuard = actionGuard;
        return this;
    }

    public Preference setInterceptListener(InterceptListener listener) {
        this.interceptListener = listener;
        notifyChanged();
        return this;
    }

    /** 有点击处理的行才可点击 */
    public boolean isClickable() {
        return interceptListener != null;
    }

    /** 行被点击，页面没有拦截时调用 */
    public void performClick(View view) {
    }

    void attach(PreferenceAdapter adapter) {
        this.adapter = adapter;
    }

    public void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || !Integer.valueOf(layoutResId).equals(view.getTag(R.id.preference_title))) {
            view = createView(parent);
            view.setTag(R.id.preference_title, layoutResId);
        }
        updateView(view);
        return view;
    }

    protected View createView(ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(layoutResId, container, false);
    }

    protected void updateView(View view) {
        setText(view, R.id.preference_title, title);
        setText(view, R.id.preference_summary, summary);
        setText(view, R.id.preference_right_text, rightText);
        setVisible(view, R.id.preference_arrow, arrowVisible);
        setVisible(view, R.id.preference_red_point, redPointVisible);
        setVisible(view, R.id.preference_divider, dividerVisible);
        setVisible(view, R.id.preference_first_divider, firstDividerVisible);
        setVisible(view, R.id.preference_bottom_placeholder, bottomPlaceholderVisible);
    }

    private static void setText(View root, int id, String text) {
        View view = root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    static void setVisible(View root, int id, boolean visible) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
