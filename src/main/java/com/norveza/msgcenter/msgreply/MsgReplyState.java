/*
 * Drives the "replies to me" tab of the message centre. It plugs ReplyListAdapter and
 * ReplyDataLoader into the shared message-list base state and adds an input box at the bottom for
 * answering one reply. Tapping reply on a row stores that row in selectedReply and opens the
 * input. Sending checks the network and the text, then makes sure a comment secret exists; if none
 * is cached it requests one, and handleMessage resumes the send once it arrives. The reply is then
 * posted through a three-step task chain: UI, worker thread, UI. Events on the bus update the
 * praise, top, perfect and god flags of listed rows and store them through ReplyStateStore.
 */
package com.norveza.msgcenter.msgreply;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.ui.emoji.EmojiManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.comment.BookCommentDetailWebActivity;
import com.norveza.comment.CommentPageInfo;
import com.norveza.comment.CommentReplyRequester;
import com.norveza.comment.ComposeMessageInputView;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.msgcenter.MsgBaseState;
import com.norveza.msgcenter.MsgDataSource;
import com.norveza.msgcenter.MsgListAdapter;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.SafeHandler;

import java.util.List;

/**
 * 消息回复状态类。
 * 管理回复消息列表的显示、用户交互和评论回复功能。
 * 提供评论输入、功能操作、数据加载等完整的回复消息管理功能。
 */
public class MsgReplyState extends MsgBaseState<MsgReply> implements SafeHandler.MessageListener {
    /**
     * Log tag passed to AppLog in handleMessage.
     */
    private static final String TAG = CommonUtils.addSqPrefix("MsgReplyState");

    /** 评论输入框 */
    private ComposeMessageInputView composeInput;

    /** 待发送的评论内容 */
    private String pendingContent;

    /** 安全的Handler */
    private SafeHandler mHandler;

    /** 当前选中的回复消息 */
    private MsgReply selectedReply;

    /**
     * 创建内容视图。
     * 初始化评论输入框和事件监听器。
     *
     * @param inflater 布局填充器
     * @param root 根视图
     * @param savedInstanceState 保存的实例状态
     * @return 内容视图
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Called before the input view is built; only the call is made and its return value is
        // dropped.
        EmojiManager.getInstance().getEmojis();
        // The base state builds the list here. bindListItemClick returns without binding if
        // pullListView or its list is still null, so it runs after this call.
        View view = super.onCreateContentView(inflater, root, savedInstanceState);
        // 初始化评论输入块
        initComposeInput();
        // Registration here pairs with the unregister in onDestroy, so this state receives
        // MsgReplyStateEvent only while it is alive.
        bindListItemClick();
        // 注册回复操作事件监听
        EventBus.register(this);
        return view;
    }

    /**
     * 创建消息列表适配器。
     * 返回专用的回复消息适配器实例。
     *
     * @return 回复消息适配器
     */
    @Override
    protected MsgListAdapter<MsgReply> createAdapter() {
        // The reply callback closes over this state, so a tap on a row's reply control opens this
        // state's input box.
        ReplyListAdapter adapter = new ReplyListAdapter(getContext());
        adapter.setOnReplyListener(new MsgReplyItemView.ReplyListener() {
            @Override
            public void onReply(MsgReply reply) {
                // 显示评论输入框进行回复
                if (composeInput != null) {
                    // The reply being answered is stored here and read later by sendReply; it
                    // stays set until another row is tapped, so a later send still targets this
                    // reply.
                    selectedReply = reply;
                    composeInput.setVisibility(View.VISIBLE);
                    composeInput.showKeyboard();
                    composeInput.setEmojiconEditTextHint("回复 " + reply.getNickName());
                }
            }
        });
        return adapter;
    }

    /**
     * 创建消息数据源。
     * 返回专用的回复数据加载器。
     *
     * @return 回复消息数据源
     */
    @Override
    protected MsgDataSource<MsgReply> createDataSource() {
        // A new loader is returned on each call; the loader keeps its own paging state.
        return new ReplyDataLoader();
    }

    /**
     * 显示空视图。
     * 根据用户登录状态显示不同的空视图内容。
     */
    @Override
    public void showEmptyView() {
        // The params are set before super.showEmptyView so the base class draws with them.
        EmptyView.Params params = new EmptyView.Params();
        params.setIcon(R.drawable.live_fans_empty);

        // 根据用户登录状态设置不同的提示信息
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        // Both an anonymous user and a signed-in user who is not VIP get the login button and
        // prompt; only a VIP user sees the plain empty text.
        if (AccountUtil.isAnonymous(userInfo) || !AccountUtil.isVip(userInfo)) {
            params.setButtonVisibleFlag(true);
            params.setButtonText(R.string.msg_reply_login);
            params.setEmptyText(R.string.msg_reply_login_text);
            params.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到登录页面
                    ShareParams shareParams = new ShareParams.Builder().setPlatform(201)
                            .setTitle("my_message").build();
                    // Starts the account login flow from the hosting activity with the share
                    // parameters built just above.
                    AccountManagerProvider.getInstance().login(getActivity(), shareParams, null, -1);
                }
            });
        } else {
            params.setButtonVisibleFlag(false);
            params.setEmptyText(R.string.msg_empty);
        }

        setEmptyViewParams(params);
        super.showEmptyView();
    }

    /**
     * 当状态被选中时的回调。
     */
    @Override
    public void onSelected() {
        super.onSelected();
    }

    /**
     * 绑定列表项点击事件。
     * 为消息列表项设置点击监听器，实现跳转到评论详情页面的功能。
     */
    private void bindListItemClick() {
        // Skips binding when the list isn't built yet; rows then do not open the detail page.
        if (pullListView == null || pullListView.getListView() == null) {
            return;
        }
        pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }
                // The click position is used directly as an index into the adapter's list, and the
                // element is cast to MsgReply.
                MsgReply msgReply = (MsgReply) adapter.getLists().get(position);
                openCommentDetail(msgReply);
            }
        });
    }

    /**
     * 打开评论详情页面。
     * 根据评论信息构建评论页面信息并跳转到详情页。
     *
     * @param msgReply 回复消息数据对象
     */
    private void openCommentDetail(MsgReply msgReply) {
        // Rows without a jump URL open nothing, and the network check comes second, so no toast
        // appears for them.
        if (msgReply == null || TextUtils.isEmpty(msgReply.getJumpUrl())) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(getContext().getString(R.string.net_error_text));
            return;
        }
        // Copies the row's book, author, root message and source fields plus the jump URL into the
        // page info the detail screen reads.
        CommentPageInfo commentPageInfo = new CommentPageInfo();
        commentPageInfo.setAuthor(msgReply.getAuthorName());
        commentPageInfo.setAuthorId(msgReply.getAuthorId());
        commentPageInfo.setBookId(msgReply.getBookId());
        commentPageInfo.setBookName(msgReply.getBookName());
        commentPageInfo.setMethod(msgReply.getMethod());
        commentPageInfo.setRootMid(msgReply.getRootMid());
        commentPageInfo.setRootUid(msgReply.getRootUid());
        commentPageInfo.setSource(msgReply.getSource());
        commentPageInfo.setUrl(msgReply.getJumpUrl());
        // The context is cast to Activity, so this state must live in an Activity context.
        BookCommentDetailWebActivity.launch((Activity) getContext(), commentPageInfo);
    }

    /**
     * 回复状态事件类。
     * 用于在不同组件之间传递回复相关的状态信息。
     */
    public static class MsgReplyStateEvent {
        /**
         * mid picks the row. type is "1" to "4" in the same order as MsgReplyFuncView indices
         * (praise, top, perfect, god). status is "1" for on and any other value for off.
         */
        public String mid;
        public String type;
        public String status;
    }

    /**
     * 订阅回复状态事件。
     * 处理点赞、置顶等操作的状态更新。
     * 
     * @param event 回复状态事件对象
     */
    @Subscribe
    public void onEventMainThread(MsgReplyStateEvent event) {
        // Events that arrive before the adapter exists are dropped.
        if (adapter == null) {
            return;
        }
        String mid = event.mid;
        String type = event.type;
        // Any status other than exactly "1", including null, is read as false.
        boolean status = TextUtils.equals("1", event.status); // "1"为选中
        List<MsgReply> replies = adapter.getLists();
        // The loop stops at the first row whose mid matches, so only that row changes if the list
        // holds duplicate mids.
        for (MsgReply reply : replies) {
            if (reply == null) {
                continue;
            }
            // Example: mid "m9", type "2", status "0" finds the row with mid "m9" and calls
            // setTop(false). A type outside "1" to "4" changes no flag, but the row is still saved
            // and the list redrawn.
            if (TextUtils.equals(reply.getMid(), mid)) {
                if (TextUtils.equals(type, String.valueOf(1))) {
                    reply.setPraised(status); // 点赞
                } else if (TextUtils.equals(type, String.valueOf(2))) {
                    reply.setTop(status); // 置顶
                } else if (TextUtils.equals(type, String.valueOf(3))) {
                    reply.setJing(status); // 精华
                } else if (TextUtils.equals(type, String.valueOf(4))) {
                    reply.setGodReply(status); // 大神回复
                }
                // Persisting here lets loadInitialData in ReplyDataLoader restore the flag the
                // next time cached data is shown.
                ReplyStateStore.saveState(reply);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 初始化评论输入框。
     * 创建并配置评论内容的输入组件。
     */
    private void initComposeInput() {
        // The handler is created with this state as its listener, so secret-request results come
        // back to handleMessage.
        mHandler = new SafeHandler(this);
        composeInput = new ComposeMessageInputView(getContext());
        // The input stays hidden until a row's reply control is tapped in the adapter callback.
        composeInput.setVisibility(View.GONE);
        // The input view reports whether the length is legal; only then is the text kept in
        // pendingContent and submitComment run.
        composeInput.setOnClickSendListener(new ComposeMessageInputView.OnSendListener() {
            @Override
            public void onSendMessage(boolean isLegalLength, String content) {
                if (isLegalLength) {
                    pendingContent = content;
                    submitComment();
                } else {
                    // For a rejected length, blank text gets the minimum-length warning and any
                    // other text gets the "too fast" message.
                    if (TextUtils.isEmpty(content.trim())) {
                        showMsg(getContext().getString(R.string.write_book_comment_min_word_waring));
                    } else {
                        showMsg(getContext().getString(R.string.net_work_pub_too_fast));
                    }
                }
            }

            @Override
            public void onInputTouched() {
            }

            @Override
            public void onFaceToggled() {
            }
        });
        // Added as a footer view of this state; its position is updated again on every root layout
        // in onRootViewLayout.
        addFooterView(composeInput);
    }

    /**
     * 提交评论。
     * 验证评论内容并处理密钥请求或直接发送回复。
     */
    private void submitComment() {
        // 无网络的情况
        if (!NetworkUtils.isNetworkConnected()) {
            // The progress dialog is dismissed here as well, so a send retried after a secret
            // request doesn't leave the loading box showing.
            showMsg(getContext().getString(R.string.net_error_text));
            // 直接关闭loading框
            dismissProgressDialog();
            return;
        }
        // Only the trimmed copy is checked for emptiness; the text sent later is the untrimmed
        // pendingContent.
        String content = pendingContent.trim();
        if (TextUtils.isEmpty(content) || content.length() <= 0) {
            showMsg(getContext().getString(R.string.write_book_comment_min_word_waring));
            return;
        }
        // 点评密钥为空时，先请求点评密钥
        if (TextUtils.isEmpty(UpdateSecreteTransation.getSecret())) {
            requestSecretAndSend();
        } else {
            // With a cached secret the reply is sent at once. Without one, requestSecretAndSend
            // starts a round trip that ends in handleMessage, case 100, which calls sendReply with
            // the same pendingContent.
            sendReply(pendingContent);
        }
    }

    /**
     * 请求密钥并发送回复。
     * 显示加载状态并请求点评密钥。
     */
    private void requestSecretAndSend() {
        // The input panels are closed before the loading dialog so the keyboard doesn't cover it
        // during the secret request.
        composeInput.dismissInputPanels();
        showProgressDialog(getString(R.string.write_book_comment_loading_text));
        // The result is posted to mHandler and handled in handleMessage, case 100 for success data
        // and case -100 for failure.
        UpdateSecreteTransation.requestSecret(mHandler);
    }

    /**
     * 发送回复内容。
     * 创建评论页面信息并发送回复到服务器。
     *
     * @param content 回复内容
     */
    private void sendReply(String content) {
        // With no reply chosen nothing is sent.
        if (selectedReply == null) {
            return;
        }
        CommentPageInfo pageInfo = new CommentPageInfo();
        pageInfo.setBookId(selectedReply.getBookId());
        pageInfo.setBookName(selectedReply.getBookName());
        pageInfo.setAuthorId(selectedReply.getAuthorId());
        pageInfo.setAuthor(selectedReply.getAuthorName());
        pageInfo.setSource(selectedReply.getSource());
        pageInfo.setRootMid(selectedReply.getRootMid());
        pageInfo.setRootUid(selectedReply.getRootUid());
        pageInfo.setRepliedMid(selectedReply.getMid());
        pageInfo.setRepliedUid(selectedReply.getFromUserId());
        pageInfo.setContent(content);

        // Held in a final local so the worker-thread task below can read it.
        final CommentPageInfo commentPageInfo = pageInfo;
        TaskManager taskManager = getTaskManager();
        // If the task manager is missing or already running a chain, this send is dropped and only
        // the dialog is closed, so a second tap during a send does not post twice.
        if (taskManager == null || taskManager.getState() == TaskManager.State.RUNNING) {
            dismissProgressDialog();
            return;
        }
        // Tasks run in the order added and pass one TaskResult along: the first shows progress on
        // the UI thread, the second posts the reply on a worker thread, the third handles the
        // outcome on the UI thread.
        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                composeInput.dismissInputPanels();
                showProgressDialog(getString(R.string.write_book_comment_loading_text));
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            // The network call runs off the UI thread, and its ReplyResult is carried to the next
            // task through taskResult.
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                CommentReplyRequester.ReplyResult result = CommentReplyRequester
                        .commitBookReply(commentPageInfo);
                taskResult.setResult(result);
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            // The input is hidden before the result is handled, whatever the outcome; a null
            // result is shown as a network error.
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                dismissProgressDialog();
                composeInput.dismissInputPanels();
                composeInput.setVisibility(View.GONE);
                CommentReplyRequester.ReplyResult result =
                        (CommentReplyRequester.ReplyResult) taskResult.getResult();
                if (result != null) {
                    handleSubmitResult(result);
                } else {
                    ToastHelper.showShortToast(getContext().getString(R.string.net_error_text));
                }
                return taskResult;
            }
        }).execute();
    }

    /**
     * 处理回复发送结果。
     * 根据不同的错误码和响应结果提供相应的处理逻辑。
     *
     * @param result 回复请求结果
     */
    private void handleSubmitResult(CommentReplyRequester.ReplyResult result) {
        // The checks below run in a fixed order, so the first matching code decides the message
        // and the later checks are skipped.
        if (result == null) {
            return;
        }
        // Code 10008 starts a silent login flow instead of showing a message.
        if (result.isCode10008()) {
            ShareParams shareParams = new ShareParams.Builder().setPlatform(201)
                    .setSilent(true).build();
            AccountManagerProvider.getInstance().login(getActivity(), shareParams, null, -1);
        } else if (result.isCode10006()) {
            // 密钥无效，重新请求密钥
            requestSecretAndSend();
        } else if (result.isCode21505()) {
            // Codes 21505, 21503 and 21504 each show their own fixed string resource.
            showMsg(AppContextHolder.getApplication().getString(R.string.net_work_pub_too_fast));
        } else if (result.isCode21503()) {
            showMsg(getString(R.string.comment_upper_bound));
        } else if (result.isCode21504()) {
            showMsg(getString(R.string.write_book_comment_more_word));
        } else if (result.isNetworkError()) {
            showMsg(getString(R.string.net_error_text));
        } else {
            // Reached only when none of the specific codes matched and there was no network error.
            boolean isSuccess = result.isSuccess();
            boolean isLevelHigh = result.isLevelHigh();
            if (isSuccess) {
                // The typed text is cleared only on success, so a failed reply keeps it for
                // another try.
                composeInput.clearInput();
                showMsg(isLevelHigh ? result.levelMessage : getString(R.string.reward_reply_success));
            } else {
                // On failure the server message is shown when present, otherwise a generic error
                // string.
                String message = TextUtils.isEmpty(result.message) ?
                        getString(R.string.write_book_comment_error) : result.message;
                showMsg(message);
            }
        }
    }

    /**
     * 软键盘弹出状态变化回调。
     * 处理软键盘出现和消失时的界面调整。
     * 
     * @param isPopup 键盘是否弹出
     */
    @Override
    public void onKeyboardPopup(boolean isPopup) {
        // The new keyboard height is passed to the input so it can reposition itself.
        super.onKeyboardPopup(isPopup);
        if (composeInput != null) {
            composeInput.onKeyboardVisibilityChanged(isPopup, getKeyboardHeight());
            boolean isShowFacePanel = composeInput.isFacePanelShown();
            // 键盘消失且未显示表情面板时隐藏输入框
            if (!isPopup && !isShowFacePanel) {
                // When the keyboard closes while the emoji panel is shown, the input stays visible
                // so the panel remains usable.
                composeInput.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 按键释放事件处理。
     * 处理返回键，优先关闭评论输入框。
     * 
     * @param keyCode 按键码
     * @param event 按键事件
     * @return 是否消费了该事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while the input is on screen, so the first press closes the
            // input and the next one reaches the base class.
            if (composeInput != null && composeInput.isShown()) {
                // 返回键优先关闭评论输入框
                composeInput.onBackPressed();
                composeInput.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 根视图布局变化回调。
     * 处理布局变化时的输入框位置调整。
     * 
     * @param changed 布局是否发生变化
     * @param left 左边界
     * @param top 上边界
     * @param right 右边界
     * @param bottom 下边界
     */
    @Override
    public void onRootViewLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onRootViewLayout(changed, left, top, right, bottom);
        if (composeInput != null) {
            // The footer container and the new bounds are passed so the input can follow root
            // layout changes.
            composeInput.onLayoutChanged(getFooterViewContainer(), left, top, right, bottom);
        }
    }

    /**
     * 暂停页面时的处理。
     * 隐藏输入面板和键盘。
     */
    @Override
    public void onPause() {
        // Leaving the page always closes the panels and hides the input, so it comes back hidden.
        super.onPause();
        if (composeInput != null) {
            composeInput.dismissInputPanels();
            composeInput.setVisibility(View.GONE);
        }
    }

    /**
     * 显示消息提示。
     * 
     * @param message 要显示的消息内容
     */
    public void showMsg(String message) {
        // Every user-facing message from this state goes through this one short toast.
        ToastHelper.showShortToast(message);
    }

    /**
     * 处理消息回调。
     * 处理密钥请求的成功和失败回调。
     * 
     * @param msg 接收到的消息
     */
    @Override
    public void handleMessage(Message msg) {
        // Only the two secret-request results, -100 and 100, are handled; other codes are ignored.
        switch (msg.what) {
            // The failure bundle's action, url, code and message are logged, then the cached
            // secret is cleared so the next submit requests a new one.
            case -100: {
                Bundle bundle = msg.getData();
                String actionName = bundle.getString("action");
                String url = bundle.getString("url");
                int code = bundle.getInt("code");
                String message = bundle.getString("message");
                AppLog.error(TAG, "onErrorResponse() action=" + actionName + ",code=" + code
                        + ",message=" + message + ",url= " + url);
                UpdateSecreteTransation.clearSecret();
                dismissProgressDialog();
                showMsg(getContext().getString(R.string.net_error_text));
                break;
            }
            // Success data arrives as a serializable GetSecretInfo under "data"; without that key
            // nothing is done.
            case 100: {
                Bundle bundle = msg.getData();
                if (bundle.containsKey("data")) {
                    UpdateSecreteTransation.GetSecretInfo info =
                            (UpdateSecreteTransation.GetSecretInfo) bundle.getSerializable("data");
                    // The send goes on only if the info reports success and carries a non-empty
                    // secret.
                    if (info != null && info.isSuccess() && !TextUtils.isEmpty(info.secret)) {
                        String result = info.secret;
                        AppLog.error(TAG, "onResponse() result data received");
                        // The secret is cached before sending, so sendReply and later submits
                        // reuse it without another request.
                        UpdateSecreteTransation.setSecret(result);
                        sendReply(pendingContent);
                    } else {
                        AppLog.error(TAG, "onResponse() result data error:"
                                + (info == null ? " info = null" : "info=" + info));
                        // Any other response closes the dialog and shows the generic comment
                        // error.
                        dismissProgressDialog();
                        showMsg(getContext().getString(R.string.write_book_comment_error));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 销毁时的清理工作。
     * 注销事件总线监听。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreateContentView, so events stop reaching this state
        // once it is destroyed.
        EventBus.unregister(this);
    }
}
