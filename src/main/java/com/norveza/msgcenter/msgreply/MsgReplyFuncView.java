/*
 * Inflates a bar of five tappable layouts and turns each tap into a numeric index for one
 * registered OnFuncClickListener: 0 reply, 1 praise, 2 top, 3 perfect, 4 god. Callers drive the
 * look of the bar through three setters. Two of them take the same index scheme, 1 to 4, to mark a
 * button selected or enabled. The third shows or hides the top, perfect and god buttons by role.
 * All constructors funnel into init, so every field is filled before any setter can be called.
 */
package com.norveza.msgcenter.msgreply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norveza.controller.main.R;

/**
 * 消息回复功能视图类。
 * 提供回复、点赞、置顶、精华、大神等功能按钮的显示和点击分发。
 */
public class MsgReplyFuncView extends RelativeLayout implements View.OnClickListener {

    /** 回复按钮布局 */
    private LinearLayout replyLayout;

    /** 点赞按钮布局 */
    private LinearLayout praiseLayout;

    /** 置顶按钮布局 */
    private LinearLayout topLayout;

    /** 精华按钮布局 */
    private LinearLayout perfectLayout;

    /** 大神按钮布局 */
    private LinearLayout godLayout;

    /** 功能按钮点击监听器 */
    private OnFuncClickListener funcClickListener;

    /**
     * 构造函数。
     * 
     * @param context 上下文
     */
    public MsgReplyFuncView(Context context) {
        // Each constructor calls init after super, so the child views exist as soon as the object
        // is built.
        super(context);
        init(context);
    }

    /**
     * 构造函数。
     * 
     * @param context 上下文
     * @param attrs 属性集合
     */
    public MsgReplyFuncView(Context context, AttributeSet attrs) {
        // Used when the view is inflated from XML; the attributes go to RelativeLayout and the
        // content is still built by init.
        super(context, attrs);
        init(context);
    }

    /**
     * 构造函数。
     * 
     * @param context 上下文
     * @param attrs 属性集合
     * @param defStyle 样式资源ID
     */
    public MsgReplyFuncView(Context context, AttributeSet attrs, int defStyle) {
        // The style only reaches the RelativeLayout base; init does not read attrs or defStyle.
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 设置功能按钮点击监听器。
     * 
     * @param listener 点击监听器
     */
    public void setOnFuncClickListener(OnFuncClickListener listener) {
        // Only one listener is kept, and a later call replaces it; passing null makes onClick
        // ignore every tap.
        this.funcClickListener = listener;
    }

    /**
     * 设置指定功能按钮的选中状态。
     * 
     * @param funcIndex 功能按钮索引
     * @param selected 是否选中
     */
    public void setFuncSelected(int funcIndex, boolean selected) {
        // Index 0 (reply) and any value outside 1 to 4 fall through with no effect, so the reply
        // button can't be marked selected here; for example, setFuncSelected(2, true) selects only
        // the top layout.
        switch (funcIndex) {
            case 1: // 点赞按钮
                praiseLayout.setSelected(selected);
                break;
            case 2: // 置顶按钮
                topLayout.setSelected(selected);
                break;
            case 3: // 精华按钮
                perfectLayout.setSelected(selected);
                break;
            case 4: // 大神按钮
                godLayout.setSelected(selected);
                break;
        }
    }

    /**
     * 设置指定功能按钮的启用状态。
     * 
     * @param funcIndex 功能按钮索引
     * @param enabled 是否启用
     */
    public void setFuncEnabled(int funcIndex, boolean enabled) {
        // Uses the same 1 to 4 mapping as setFuncSelected, and values outside it are ignored in
        // the same way.
        switch (funcIndex) {
            case 1: // 点赞按钮
                praiseLayout.setEnabled(enabled);
                break;
            case 2: // 置顶按钮
                topLayout.setEnabled(enabled);
                break;
            case 3: // 精华按钮
                perfectLayout.setEnabled(enabled);
                break;
            case 4: // 大神按钮
                godLayout.setEnabled(enabled);
                break;
        }
    }

    /**
     * 根据状态设置置顶、精华、大神按钮的可见性。
     * 
     * @param isAdmin 是否为管理员
     * @param isGod 是否为大神
     */
    public void setFuncVisibilityByState(boolean isAdmin, boolean isGod) {
        // Admin is checked first, so isAdmin=true, isGod=true shows top and perfect and hides god.
        // Reply and praise visibility is never changed here.
        if (isAdmin) {
            // 显示置顶和精华，隐藏大神按钮
            topLayout.setVisibility(VISIBLE);
            // GONE rather than INVISIBLE is used in the other branches so hidden buttons give up
            // their space in the layout.
            perfectLayout.setVisibility(VISIBLE);
            godLayout.setVisibility(GONE);
        } else if (isGod) {
            // 仅显示大神按钮
            topLayout.setVisibility(GONE);
            perfectLayout.setVisibility(GONE);
            godLayout.setVisibility(VISIBLE);
        } else {
            // 隐藏置顶、精华和大神按钮
            topLayout.setVisibility(GONE);
            perfectLayout.setVisibility(GONE);
            godLayout.setVisibility(GONE);
        }
    }

    /**
     * 初始化视图组件。
     *
     * @param context 上下文
     */
    private void init(Context context) {
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below must come after this line.
        LayoutInflater.from(context).inflate(R.layout.view_msg_reply_func, this);

        // Each child found here is kept so the setters and onClick can reach it without looking it
        // up again.
        replyLayout = findViewById(R.id.reply_layout);
        praiseLayout = findViewById(R.id.praise_layout);
        topLayout = findViewById(R.id.top_layout);
        perfectLayout = findViewById(R.id.perfect_layout);
        godLayout = findViewById(R.id.god_layout);

        // 设置点击监听器
        replyLayout.setOnClickListener(this);
        // All five layouts share this view as their click handler, and onClick tells them apart by
        // view id.
        praiseLayout.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        perfectLayout.setOnClickListener(this);
        godLayout.setOnClickListener(this);
    }

    /**
     * 处理按钮点击事件。
     * 根据点击的按钮类型分发到对应的监听器回调。
     * 
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // The listener is read into a local once, so the null check and the callback use the same
        // reference.
        OnFuncClickListener listener = funcClickListener;
        if (null == listener) {
            return;
        }
        
        // The ids map to the indices documented on OnFuncClickListener; a click from any other
        // view passed in sends no callback.
        int id = v.getId();
        if (id == R.id.reply_layout) {
            listener.onFuncClick(0); // 回复功能
        } else if (id == R.id.praise_layout) {
            listener.onFuncClick(1); // 点赞功能
        } else if (id == R.id.top_layout) {
            listener.onFuncClick(2); // 置顶功能
        } else if (id == R.id.perfect_layout) {
            listener.onFuncClick(3); // 精华功能
        } else if (id == R.id.god_layout) {
            listener.onFuncClick(4); // 大神功能
        }
    }

    /**
     * 功能按钮点击监听器接口。
     * 用于处理各种功能按钮的点击事件。
     */
    public interface OnFuncClickListener {
        /**
         * 功能按钮点击回调。
         * 
         * @param funcIndex 功能按钮索引，0-回复，1-点赞，2-置顶，3-精华，4-大神
         */
        void onFuncClick(int funcIndex);
    }
}
