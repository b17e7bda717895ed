/*
 * Draws one row of the reply notification list and runs the row's action panel. bind copies a
 * MsgReply into the views, restores a locally saved praise state from ReplyStateStore, and sets
 * panel visibility, selection, divider style and background. A panel tap with code 0 goes to the
 * ReplyListener; codes 1 to 4 run performFunc. performFunc chains three tasks on a TaskManager: a
 * UI pass-through, a work-thread server request, then a UI step that toggles the flag on success,
 * saves it, and refreshes the panel only if the view still shows that reply.
 */
package com.norveza.msgcenter.msgreply;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountUtil;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.emoji.EmojiconTextView;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.msgcenter.msgnotice.TimeFormatter;

/**
 * Rows may be rebound to other replies while an action is in flight, which is why the action
 * result checks the bound reply by reference.
 */
public class MsgReplyItemView extends RelativeLayout {
    private Context mContext;
    private TextView gapText;
    private View gapView;
    private NetImageView imageView;
    private TextView nameView;
    private TextView timeView;
    private TextView mTitleView;
    private EmojiconTextView contentView;

    private MsgReplyFuncView funcView;
    private TextView authorView;
    /**
     * The reply most recently passed to bind; performFunc compares against it to see whether the
     * view was rebound.
     */
    private MsgReply replyData;
    private ReplyListener replyListener;

    public MsgReplyItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_msg_reply, this);
        gapView = findViewById(R.id.gap_view);
        gapText = (TextView) findViewById(R.id.gap_text);
        imageView = (NetImageView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);
        timeView = (TextView) findViewById(R.id.time);
        mTitleView = (TextView) findViewById(R.id.title);
        contentView = (EmojiconTextView) findViewById(R.id.content);
        funcView = (MsgReplyFuncView) findViewById(R.id.msg_reply_func);
        authorView = (TextView) findViewById(R.id.author);
    }

    public void setOnReplyListener(ReplyListener l) {
        this.replyListener = l;
    }

    /**
     * isFirst and isEnd only choose the separator style; a null reply leaves the view showing its
     * previous content.
     */
    public void bind(final MsgReply reply, boolean isFirst, boolean isEnd) {
        if (reply == null) {
            return;
        }
        replyData = reply;
        // 加载头像
        imageView.setImageResource(R.drawable.icon_msg_reply_head);
        // A placeholder head icon is set first so a reused row does not flash the previous user's
        // avatar while the URL loads.
        imageView.setImageUrl(reply.getHeadPic());
        nameView.setText(reply.getNickName());
        timeView.setText(TimeFormatter.formatTime(reply.getTimeStamp()));
        String originComment = reply.getDesc();
        // Emoji size is 20dp converted to pixels for the current screen density.
        contentView.setEmojiconSize(CommonUtils.dip2px(NorvezaApplication.getContext(), 20));
        contentView.setText(!TextUtils.isEmpty(originComment) ? originComment : "");
        contentView.setVisibility(TextUtils.isEmpty(reply.getDesc()) ? GONE : VISIBLE);
        mTitleView.setText(reply.getTitle());
        mTitleView.setVisibility(TextUtils.isEmpty(reply.getTitle()) ? GONE : VISIBLE);
        // A type of "10103" marks a system reply, and the current user owning the root comment
        // unlocks owner actions; the panel uses both to hide or show its buttons.
        boolean isSystem = TextUtils.equals("10103", reply.getType());
        boolean isAuthor = TextUtils.equals(reply.getRootUid(), AccountUtil.getCurrentUserId());
        funcView.setFuncVisibilityByState(isSystem, isAuthor);
        // Only the praise flag is restored from the local store; top, jing and god-reply come from
        // the parsed server data.
        final ReplyStateStore.ReplyStateFlags stateFlags = ReplyStateStore.loadState(reply.getMid());
        if (stateFlags != null) {
            reply.setPraised(stateFlags.getPraise());
        }
        // 1: 点赞, 2: 置顶, 3: 加精, 4: 神回复
        funcView.setFuncEnabled(1, !reply.isPraised());
        // A praised reply shows praise selected and disabled, so it cannot be praised twice from
        // this row.
        funcView.setFuncSelected(1, reply.isPraised());
        funcView.setFuncSelected(2, reply.isTop());
        funcView.setFuncSelected(3, reply.isJing());
        funcView.setFuncSelected(4, reply.isGodReply());
        boolean isBookReply = reply.isAuthor();
        authorView.setVisibility(isBookReply ? VISIBLE : GONE);
        // Book-author replies use color c11 for the name and others c3, applied through the skin
        // system so theme switches keep it.
        DynamicAttrs.setTextColor(getContext(), nameView, isBookReply ? R.color.c11 : R.color.c3);
        //设置分隔
        if (isFirst) {
            // The first row shows the header gap text even if it is also the last; middle rows
            // show a divider and the last row shows neither.
            gapText.setVisibility(VISIBLE);
            gapView.setVisibility(GONE);
        } else if (!isEnd) {
            gapText.setVisibility(GONE);
            gapView.setVisibility(VISIBLE);
        } else {
            gapText.setVisibility(GONE);
            gapView.setVisibility(GONE);
        }
        //设置面板点击
        funcView.setOnFuncClickListener(new MsgReplyFuncView.OnFuncClickListener() {
            @Override
            public void onFuncClick(int func) {
                // 0: 回复
                if (func == 0) {
                    if (replyListener != null) {
                        replyListener.onReply(reply);
                    }
                    return;
                }
                // Codes 1 to 4 are server actions; code 0 never reaches performFunc.
                performFunc(func);
            }
        });
        // Rows with a jump URL get the clickable background drawable; rows without one get the
        // plain selector.
        if (!TextUtils.isEmpty(reply.getJumpUrl())) {
            DynamicAttrs.setBackground(getContext(), this, R.drawable.item1_drawable_color);
        } else {
            DynamicAttrs.setBackground(getContext(), this, R.drawable.item1_shape_selector_n);
        }
    }

    /**
     * Runs one panel action against the reply bound at tap time, reporting failures by toast.
     */
    private void performFunc(final int func) {
        // Without a connection, the action stops after the toast and no task is queued.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(mContext.getString(R.string.net_error_text));
            return;
        }
        // The TaskManager is created on the first action and reused for the life of this view.
        if (mTaskManager == null) {
            mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("msg_reply_func_state"), true);
        }
        // Taps made while a previous action is still running are dropped, so one row has at most
        // one request in flight.
        if (mTaskManager.getState() == TaskManager.State.RUNNING) {
            return;
        }
        // Captures the reply now so a later bind to another reply cannot redirect this request or
        // its result.
        final MsgReply data = replyData;
        mTaskManager
                .addTask(
                        new Task(Task.RunningStatus.UI_THREAD) {
                            @Override
                            public TaskResult onExecute(TaskResult tr) {
                                return tr;
                            }
                        })
                .addTask(
                        new Task(Task.RunningStatus.WORK_THREAD) {
                            @Override
                            public TaskResult onExecute(TaskResult tr) {
                                Result result = new Result();
                                final String mid = data.getMid();
                                String authorId = data.getAuthorId();
                                // Top, jing and god-reply send the opposite of the current flag,
                                // e.g. isTop false requests act=add.
                                if (1 == func) {
                                    result = MsgReplyFuncRequest.praise(mid,
                                            data.getRootMid());
                                } else if (2 == func) {
                                    boolean isTop = !data.isTop();
                                    result = MsgReplyFuncRequest.setTop(mid, authorId, isTop);
                                } else if (3 == func) {
                                    boolean isJing = !data.isJing();
                                    result = MsgReplyFuncRequest.setPerfect(mid, authorId, isJing);
                                } else if (4 == func) {
                                    boolean isGodReply = !data.isGodReply();
                                    result = MsgReplyFuncRequest.setGod(mid, data.getRootMid(), isGodReply);
                                }
                                // The Result is handed to the next UI task through the TaskResult.
                                tr.setResult(result);
                                return tr;
                            }
                        })
                .addTask(
                        new Task(Task.RunningStatus.UI_THREAD) {
                            @Override
                            public TaskResult onExecute(TaskResult tr) {
                                Result result = (Result) tr.getResult();
                                if (result != null) {
                                    // Only code 200 counts as success; a missing status parses as
                                    // 0 and lands in the failure branch.
                                    if (200 == result.getCode().intValue()) {
                                        boolean status = false;
                                        if (1 == func) {
                                            // Praise only ever becomes true, and its button is
                                            // disabled so the user cannot repeat it.
                                            data.setPraised(true);
                                            if (data == replyData) {
                                                funcView.setFuncEnabled(func, false);
                                            }
                                            status = true;
                                        } else if (2 == func) {
                                            // The flag is flipped again locally, matching the
                                            // request: e.g. top false sent "add", and on success
                                            // status becomes true and setTop(true) runs.
                                            status = !data.isTop();
                                            data.setTop(status);
                                        } else if (3 == func) {
                                            status = !data.isJing();
                                            data.setJing(status);
                                        } else if (4 == func) {
                                            status = !data.isGodReply();
                                            data.setGodReply(status);
                                        }
                                        // The flag is always stored on the captured reply, but the
                                        // panel is only redrawn if this view still shows that
                                        // reply.
                                        if (data == replyData) {
                                            funcView.setFuncSelected(func, status);
                                        }
                                        // Persisting the state lets the next bind restore the
                                        // praise flag for this mid.
                                        ReplyStateStore.saveState(data);
                                    } else {
                                        // Prefers the server message and falls back to the generic
                                        // network error text when the message is empty.
                                        ToastHelper.showShortToast(TextUtils.isEmpty(result.getMsg()) ?
                                                mContext.getString(R.string.net_error_text) :
                                                result.getMsg());
                                    }
                                } else {
                                    ToastHelper.showShortToast(mContext.getString(R.string.web_error_text));
                                }
                                return tr;
                            }
                        })
                .execute();
    }

    /**
     * Holds the action task chain; null until the first panel action.
     */
    private TaskManager mTaskManager;

    public interface ReplyListener {
        void onReply(MsgReply msgReply);
    }
}
