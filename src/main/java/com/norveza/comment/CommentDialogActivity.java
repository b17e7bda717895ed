/*
 * Shows a comment editor as a short window pinned to the bottom of the screen, where the user
 * types text or picks emoji, and sends it with the page info passed in by the caller. start()
 * packs the extras, onCreate sizes the window, and initView wires the edit field, character
 * counter, send button and emoji panel. The keyboard and virtual-key callbacks recompute the
 * window height whenever the keyboard, emoji panel or navigation bar appears or disappears.
 * Sending checks the network and login, then either uses a cached secret or requests one through
 * secretHandler, whose reply reaches handleMessage and then commitComment. commitComment runs a
 * background send followed by a UI-thread result handler, and the overridden finish() asks before
 * discarding unsent text unless committed was set first.
 */
package com.norveza.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.ScreenUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;
import com.bravadex.android.utils.task.TaskManager;
import com.norveza.account2.AccountUtil;
import com.norveza.account.ResultCallback;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.AppConfig;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.ui.emoji.Emoji;
import com.norveza.android.ui.emoji.EmojiManager;
import com.norveza.android.ui.emoji.EmojiSlidePageView;
import com.norveza.android.ui.emoji.EmojiconEditText;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.util.WeakHandler;
import com.norveza.common.util.ContentFormatter;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.share.model.ShareParams;
import com.norveza.statistics.StatisticsManager;
import com.norveza.support.global.AppLog;
import com.norveza.y4.BookDescInfo;
import com.norveza.y4.BookInfoRequest;

import java.io.Serializable;

/**
 * Implements WeakHandler.MessageListener so that replies to the secret request made with
 * secretHandler are delivered to handleMessage.
 */
public class CommentDialogActivity extends ActionBarActivity implements WeakHandler.MessageListener {
    private static final String TAG = "CommentView";

    /**
     * Window height with no keyboard or panel, set to 200dp in onCreate; every resize path adds
     * the keyboard or navigation-bar height to this base.
     */
    private int baseHeight;
    private EmojiconEditText editText;
    private TextView countText;
    /**
     * Original counter colors, captured in initView so afterTextChanged can restore them once 10
     * or more characters remain.
     */
    private ColorStateList countTextColors;
    private Button sendButton;
    private ImageView faceButton;
    private SqAlertDialog discardDialog;
    private TextView copyText;

    private WindowManager.LayoutParams windowParams;
    private EmojiSlidePageView facePage;

    /**
     * Set by onKeyboardPopup; in island mode it is forced back to false when the measured keyboard
     * height is 0.
     */
    private boolean mKeyboardShown;
    /**
     * 是否表情模式
     */
    private boolean faceMode;

    /**
     * 表情是否弹出过
     */
    private boolean facePanelShown;

    /**
     * 是否有孤岛
     */
    private boolean islandMode;

    /**
     * EditText是否获取过焦点
     */
    private boolean editFocused;

    /**
     * 虚拟键盘高度
     */
    private int keyboardHeight;

    /**
     * 标记当前弹出对话框横竖屏状态
     */
    private boolean mDialogFullScreen = false;

    /**
     * Once true, finish() closes without the discard prompt; only markCommittedAndFinish sets it.
     */
    private boolean committed = false;

    /**
     * Holds the most recent send pipeline; commitComment ignores new sends while this one is
     * unfinished.
     */
    private TaskManager mTaskManager;

    /**
     * Text captured by submitComment and finish; commitComment copies it into pageInfo.
     */
    private String mContent;
    /**
     * Shared limit for the input length filter, the send-button check and the remaining-count
     * colors.
     */
    private int maxLength = 200;

    /**
     * Passed to UpdateSecreteTransation.requestSecret; the reply comes back to handleMessage on
     * this activity.
     */
    private WeakHandler secretHandler = new WeakHandler(this);
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Trimming keeps send disabled for whitespace-only input, so "   " gives length 0 and
            // a disabled button, while 1 to 200 non-blank characters enable it.
            int length = s.toString().trim().length();
            if (length > 0 && length <= maxLength) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String countLabel = String.format(getString(R.string.commenttext_count), s.length());
            // Uses the untrimmed length, unlike onTextChanged, so spaces count toward the limit
            // shown to the user.
            int remainCount = maxLength - s.length();

            countText.setVisibility(View.VISIBLE);

            // With 195 characters, remainCount is 5 and the counter turns c4; with 180 it is 20
            // and the colors captured in initView come back.
            if (remainCount >= 0 && remainCount < 10) {
                DynamicAttrs.setTextColor(countText.getContext(), countText, R.color.c4);
            }
            else if (remainCount < 0) {
                DynamicAttrs.setTextColor(countText.getContext(), countText, R.color.c10_1);
            } else if (countTextColors != null) {
                countText.setTextColor(countTextColors);
            }

            countText.setText(countLabel);
        }
    };

    private static final int INVALID_VALUE = -1;

    /**
     * Deserialized from the "mCommentPageInfo" extra written by start(), then filled in further by
     * commitComment and handleCommentResult before and after sending.
     */
    private CommentPageInfo pageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before content is set, as the platform requires, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentView(R.layout.comment_edit_layout);
        setStatusBarTintEnabled(false);

        // The window's own attributes are edited and kept in windowParams so later keyboard
        // callbacks can change only the height and reapply them; for example, at density 3, 200dp
        // becomes a 600px base height.
        windowParams = getWindow().getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.BOTTOM;
        baseHeight = CommonUtils.dip2px(this, 200.0F);
        windowParams.height = baseHeight;
        getWindow().setAttributes(windowParams);


        // The extra keys here must match those written in start().
        pageInfo = (CommentPageInfo) getIntent().getSerializableExtra("mCommentPageInfo");
        islandMode = getIntent().getBooleanExtra("island", false);

        initView(getIntent().getStringExtra("copyString"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In island mode updateFaceMode hides the copied text while the keyboard is up, so on
        // resume it is shown again only if the keyboard is down.
        if (islandMode && !mKeyboardShown) {
            copyText.setVisibility(View.VISIBLE);
        }
    }

    private void initView(String copyString) {
        copyString = ContentFormatter.format(copyString, false);

        editText = (EmojiconEditText) findViewById(R.id.book_comment_edit);
        copyText = (TextView) findViewById(R.id.copystring);
        copyText.setText(copyString);
        sendButton = (Button) findViewById(R.id.sendmessage_bt);
        sendButton.setEnabled(false);


        // Records editFocused, which updateFaceMode requires before it changes anything; if the
        // keyboard is already up when focus arrives, the face button is synced at once.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (editText == v) {
                    editFocused = hasFocus;
                    if (hasFocus && mKeyboardShown) {
                        updateFaceMode(true);
                    }
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the gesture and hides the emoji panel so
                // the keyboard can take its place; returning false lets the edit field still
                // handle the touch itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                facePage.setVisibility(View.GONE);
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistic below is recorded after submitComment returns, whatever the
                // outcome of the send.
                submitComment();
                StatisticsManager.StatBuilder statBuilder = new StatisticsManager.StatBuilder();
                statBuilder.setPage("page_read").setEvent("comment_cl_send").build();
                StatisticsManager.getInstance().record(statBuilder);
            }
        });

        countText = (TextView) findViewById(R.id.book_comment_number_tv);
        countTextColors = countText.getTextColors();
        facePage = (EmojiSlidePageView) findViewById(R.id.book_comment_face_pg);
        faceButton = (ImageView) findViewById(R.id.book_comment_face_iv);

        // Emoji input exists only outside island mode; in island mode the face button stays hidden
        // and the copied text is shown or hidden by onResume and updateFaceMode.
        if (!islandMode) {
            copyText.setVisibility(View.VISIBLE);
            faceButton.setVisibility(View.VISIBLE);
            faceButton.setImageResource(R.drawable.book_comment_face_but);
            faceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (facePage.getVisibility() == View.GONE) {
                        faceButton.setVisibility(View.VISIBLE);
                    }

                    // faceMode mirrors keyboard visibility as set by updateFaceMode, so a tap
                    // while the keyboard is up swaps to the emoji panel, and a tap while the panel
                    // is up brings the keyboard back.
                    if (faceMode) {
                        facePage.show();
                        facePanelShown = true;
                        CommonUtils.hideSoftInput(editText.getContext(), editText);
                    } else {
                        facePage.dismiss();
                        facePanelShown = false;
                        CommonUtils.showSoftInput(editText.getContext(), editText);
                    }
                }
            });

            facePage.setOnItemClickedListener(new EmojiSlidePageView.OnEmojiClickListener() {
                @Override
                public void onEmojiClicked(Emoji item) {
                    // The delete item removes one character before the cursor; any other item
                    // inserts its emoji code.
                    if (item.isDelete()) {
                        editText.deleteBackward();
                    } else {
                        editText.commitEmoji(item.getCode());
                    }
                }
            });

            EmojiManager.getInstance().getEmojis();
        } else {
            faceButton.setVisibility(View.GONE);
        }

        // Caps input at maxLength, so a longer paste is cut to 200 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        editText.addTextChangedListener(textWatcher);
        // Setting the text after the watcher is attached fires afterTextChanged, which makes the
        // counter visible showing 0 from the start.
        editText.setText("");

        int px = CommonUtils.dip2px(this, 20F);
        editText.setEmojiconSize(px);

        focusEditAndShowKeyboard();
    }

    /**
     * Checks run in this order: empty content, network, then login; when login is needed,
     * loginForResult resumes at requestSecretThenCommit after a successful login.
     */
    protected void submitComment() {
        mContent = getContent();
        if (TextUtils.isEmpty(mContent)) {
            Context context = NorvezaApplication.getContext();
            Resources resources = context.getResources();
            String contentNull = resources.getString(R.string.report_content_null);

            mContent = contentNull;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.net_error));
            return;
        }

        boolean needLogin = false;
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
        // Login is required for an anonymous account or for any account that is not a normal user.
        if (AccountUtil.isAnonymous(userInfo) || !AccountUtil.isNormalUser(userInfo)) {
            needLogin = true;
        }

        if (needLogin) {
            showToast(getString(R.string.remind_user_to_login));

            ShareParams request = new ShareParams.Builder().setPlatform(201).build();
            loginForResult(request);
            return;
        }

        requestSecretThenCommit();

    }

    /**
     * 更新密钥，然后提交评论
     */
    private void requestSecretThenCommit() {
        // With no cached secret, the request is made asynchronously and handleMessage calls
        // commitComment once it succeeds; otherwise the comment is sent directly.
        String oldSecret = UpdateSecreteTransation.getSecret();
        if (TextUtils.isEmpty(oldSecret)) {
            UpdateSecreteTransation.requestSecret(secretHandler);
        } else {
            commitComment();
        }
        // Runs right after either branch, setting committed so finish() closes without the discard
        // prompt.
        markCommittedAndFinish();
    }

    // 虚拟按键的显示和隐藏
    @Override
    public void onVirtualKeyPopup(boolean isShown) {
        super.onVirtualKeyPopup(isShown);
        int virtualKeyHeight = getVirtualKeyHeight();

        // Without a virtual key bar there is nothing to adjust.
        if (virtualKeyHeight <= 0) {
            return;
        }

        if (mKeyboardShown) {
            keyboardHeight = getWindowKeyboardHeight();
        }

        if (windowParams == null) {
            return;
        }

        // With a 600px base, an 800px keyboard and a 126px key bar: the panel shown with the bar
        // visible gives 1526px, and with the bar hidden 1274px; with neither keyboard nor panel
        // up, the height is 726px or 600px.
        if (mKeyboardShown || facePanelShown) {
            windowParams.height = baseHeight + keyboardHeight;
            if (facePanelShown) {
                windowParams.height = windowParams.height + (isShown ? 1 : -1) * virtualKeyHeight;
            }
        } else {
            windowParams.height = baseHeight + (isShown ? virtualKeyHeight : 0);
        }
        getWindow().setAttributes(windowParams);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onKeyboardPopup(boolean isShown) {
        super.onKeyboardPopup(isShown);

        mKeyboardShown = isShown;

        if (mKeyboardShown) {
            keyboardHeight = getWindowKeyboardHeight();

            // In island mode a zero keyboard height is treated as no keyboard, so onResume and the
            // discard dialog act as if it were hidden.
            if (islandMode && keyboardHeight == 0) {
                mKeyboardShown = false;
            }
        }

        // Gets the raw isShown value, so the face button and panel follow the callback even when
        // island mode cleared mKeyboardShown.
        updateFaceMode(isShown);

        if (windowParams == null) {
            return;
        }

        // The emoji panel reuses the keyboard height, so switching between keyboard and panel does
        // not resize the window; with both gone, the height falls to base plus navigation bar.
        if (facePanelShown || isShown) {
            windowParams.height = baseHeight + keyboardHeight;
            getWindow().setAttributes(windowParams);
        } else {
            windowParams.height = baseHeight + getNavigationBarHeight();
            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the attributes makes any later keyboard callback stop at its null check instead
        // of resizing a destroyed window.
        windowParams = null;
    }

    /**
     * 获取键盘高度
     */
    private int getWindowKeyboardHeight() {
        Display wd = getWindowManager().getDefaultDisplay();
        DisplayMetrics wdDm = new DisplayMetrics();
        wd.getMetrics(wdDm);
        int screenHeight = wdDm.heightPixels;

        final Rect rect = new Rect();

        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int keyboardHeight = screenHeight - rect.bottom;
        if (ScreenUtils.hasNavBar()) {
            // 加上虚拟导航栏的高度
            wd.getRealMetrics(wdDm);
            int realHeight = wdDm.heightPixels;
            keyboardHeight += realHeight > screenHeight ? (realHeight - screenHeight) : 0;
        }
        return keyboardHeight;
    }

    // 获取当前手机是否有虚拟键盘，以及高度
    private int getNavigationBarHeight() {
        // Returns the gap between the real display height and the reported height when a
        // navigation bar exists and the real height is larger, otherwise 0.
        Display wd = getWindowManager().getDefaultDisplay();
        DisplayMetrics wdDm = new DisplayMetrics();
        wd.getMetrics(wdDm);
        int screenHeight = wdDm.heightPixels;

        if (ScreenUtils.hasNavBar()) {
            wd.getRealMetrics(wdDm);
            int realHeight = wdDm.heightPixels;
            if (realHeight > screenHeight) {
                // 虚拟导航栏高度
                return realHeight - screenHeight;
            }
        }
        return 0;
    }

    private void updateFaceMode(boolean keyboardShown) {
        // Does nothing until the edit field has held focus at least once.
        if (editFocused) {
            // Keyboard up: the face icon is shown and the panel closed; keyboard down: the
            // keyboard icon invites the user to switch back.
            if (keyboardShown) {
                faceButton.setImageResource(R.drawable.book_comment_face_but);
                facePage.dismiss();
                facePanelShown = false;

                if (islandMode) {
                    copyText.setVisibility(View.GONE);
                }
            } else {
                faceButton.setImageResource(R.drawable.book_comment_keyboard_but);

                if (islandMode) {
                    copyText.setVisibility(View.VISIBLE);
                }
            }

            // Read by the face button click to decide whether to open the panel or the keyboard.
            faceMode = keyboardShown;
        }
    }

    public void showDiscardDialog() {
        // Touching outside cancels the dialog and refocuses the editor; the positive button
        // discards the text through markCommittedAndFinish, which sets committed so finish()
        // proceeds; the negative button reopens the keyboard only if it is hidden.
        discardDialog = new SqAlertDialog.Builder(this)
                .setDialogStyle(4)
                .setTitleViewVisible(false)
                .setCloseButtonVisible(false)
                .setMessageGravity(Gravity.CENTER)
                .setMessage(getString(R.string.no_save_afterback))
                .setDialogFullScreen(mDialogFullScreen)
                .setCanceledOnTouchOutside(true)// 点击遮盖层dialog消失
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        focusEditAndShowKeyboard();
                    }
                })
                .setPositiveButton(getString(R.string.backedit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardDialog.dismiss();
                        markCommittedAndFinish();
                    }
                })
                .setNegativeButton(getString(R.string.goonedit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardDialog.dismiss();
                        if (!mKeyboardShown) {
                            focusEditAndShowKeyboard();
                        }
                    }
                })
                .show2();
    }

    /**
     * The soft-input request is posted to run 400 ms later on the view's thread rather than right
     * after requestFocus.
     */
    private void focusEditAndShowKeyboard() {
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showSoftInput(editText.getContext(), editText);
            }
        }, 400);
    }

    private void markCommittedAndFinish() {
        // Must be set before finish() so the discard prompt is skipped.
        committed = true;

        AppLog.d(TAG, "commitBookComment  mEditText.setText()");
        editText.clearFocus();
        finish();
    }

    @Override
    public void finish() {
        AppLog.d(TAG, "黑屏   界面关闭  调用finish");

        // Hides the keyboard first so it does not linger after the window closes.
        if (mKeyboardShown) {
            CommonUtils.hideSoftInput(editText.getContext(), editText);
        }

        mContent = getContent();

        // Unsent non-empty text keeps the window open with the discard dialog, but only while this
        // activity is on top; empty text, or committed set, closes at once.
        if (!TextUtils.isEmpty(mContent) && !committed) {
            Activity topActivity = ActivityStack.getTopActivity();
            if (topActivity instanceof CommentDialogActivity) {
                showDiscardDialog();
                return;
            }

        }

        super.finish();
        overridePendingTransition(R.anim.anim_menu_close, 0);
    }

    @Override
    public void showToast(String message) {
        ToastHelper.showShortToast(message);
    }

    /**
     * Returns the raw untrimmed text; when editText is not yet set, it returns a resource string
     * instead.
     */
    protected String getContent() {
        String content = null;
        if (editText != null) {
            content = editText.getText().toString();
        } else {
            Context context = NorvezaApplication.getContext();
            Resources resources = context.getResources();
            String contentNull = resources.getString(R.string.report_content_null);

            content = contentNull;
        }
        return content;
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Error reply: the fields are only logged, and the cached secret is cleared so the
            // next send requests a fresh one.
            case -100:
                final Bundle errorData = msg.getData();
                final String action4Err = errorData.getString("action");
                String url4Err = errorData.getString("url");
                int code = errorData.getInt("code");
                String message = errorData.getString("message");
                AppLog.d(TAG, "onErrorResponse() action=" + action4Err + ",code=" + code + ",message=" + message + ",url= " + url4Err);
                UpdateSecreteTransation.clearSecret();
                showToast(getString(R.string.write_book_comment_error));
                break;
            case 100:
                Bundle data = msg.getData();
                // Messages without a "data" entry are ignored; the secret is stored and the
                // comment sent only for a successful reply with a non-empty secret.
                if (data.containsKey("data")) {
                    Serializable serializable = data.getSerializable("data");

                    UpdateSecreteTransation.GetSecretInfo info = (UpdateSecreteTransation.GetSecretInfo) serializable;
                    if (info != null && info.isSuccess() && !TextUtils.isEmpty(info.secret)) {
                        AppLog.d(TAG, "onResponse() secret received");
                        UpdateSecreteTransation.setSecret(info.secret);
                        commitComment();
                    } else {
                        AppLog.d(TAG, "onResponse() result data error:" + (info == null ? " info = null" : "info=" + info));
                        showToast(getString(R.string.write_book_comment_error));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交评论
     */
    private void commitComment() {
        // The network is checked again because this can run later, from the secret reply or after
        // login.
        boolean networkConnected = NetworkUtils.isNetworkConnected();
        if (!networkConnected){
            showToast(getString(R.string.net_error_text));
            return;
        }

        TaskManager currentManager = mTaskManager;

        // Drops the call while a previous send is still running, which prevents duplicate
        // comments.
        if (currentManager != null && !currentManager.isFinished()) {
            return;
        }

        pageInfo.setContent(mContent);
        pageInfo.setType("1");
        pageInfo.setSource("store");

        // The two tasks run in order: the send on a worker thread, then the result handling on the
        // UI thread with the TaskResult passed along.
        mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("commit_book_comment"));
        mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult context) {
                try {
                    // The author id is fetched from the book info only when missing; a null book
                    // info leaves it null.
                    if (TextUtils.isEmpty(pageInfo.getAuthorId())) {
                        BookDescInfo bookInfo = (BookDescInfo) new BookInfoRequest(
                                pageInfo.getBookId()).getNetData().getResult();

                        String authorId = bookInfo == null ? null : bookInfo.getAuthorId();
                        pageInfo.setAuthorId(authorId);
                    }
                    CommentHelper.CommentResult sendResult = CommentHelper.send(pageInfo);
                    context.setResults(new Object[]{sendResult});
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return context;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult context) {
                Object results[] = context.getResults();
                if (results != null && results.length > 0) {
                    CommentHelper.CommentResult result = (CommentHelper.CommentResult) context.getResults()[0];
                    handleCommentResult(result);

                } else {
                    showToast(getString(R.string.write_book_comment_error));
                }
                return context;
            }
        }).execute();
    }

    /**
     * Order matters: a null result is ignored, too-fast stops with a toast, own comments fill in
     * pageInfo, needLogin retries after login, and only then are the secret cleared and the
     * outcome toast chosen.
     */
    private void handleCommentResult(CommentHelper.CommentResult result) {
        if (result == null) {
            return;
        }
        if (AppConfig.DEBUG) {
            Log.d(CommonUtils.addSqPrefix("CommentView"), "result = " + result);
        }

        if (result.isTooFast()) {
            showToast(getString(R.string.net_work_comment_too_fast));
            return;
        }

        boolean isSelf = result.isSelf();
        boolean isHighRisk = result.isHighRisk();
        if (isSelf) {
            DbUserInfo authorInfo = AccountManagerProvider.getInstance().getUserInfo();

            // For the user's own comment, pageInfo receives the new message id, the user's id and
            // nickname, and the high-risk flag.
            pageInfo.setRootMid(result.mid);
            pageInfo.setRootUcUid(authorInfo.getUserId());

            pageInfo.setNickName(authorInfo.getNickName());
            if (isHighRisk) {
                pageInfo.setIsHighRiskMessage(true);
            } else {
                pageInfo.setIsHighRiskMessage(false);
            }

        }

        if (result.needLogin()) {
            ShareParams request = new ShareParams.Builder()
                    .setPlatform(201).setNeedLogin(true)
                    .build();
            loginForResult(request);
            return;
        }

        if (result.needClearSecret()) {
            UpdateSecreteTransation.clearSecret();
        }


        if (isSelf) {
            if (isHighRisk) {
                // High-risk comments show the server's riskMessage instead of the success text.
                showToast(result.riskMessage);
            } else {
                showToast(getString(R.string.write_book_comment_success));
            }
        } else {
            if (result.isUpperBound()) {
                showToast(getString(R.string.comment_upper_bound));
            } else {
                showToast(getString(R.string.write_book_comment_error));
            }
        }
    }

    private void loginForResult(ShareParams request) {
        AccountManagerProvider.getInstance().login(this, request, new ResultCallback() {
            @Override
            public void onResult(int code) {
                // Only result code 0 retries the secret and send; any other code ends the flow
                // silently.
                if (code == 0) {
                    requestSecretThenCommit();
                }
            }
        }, -1);

    }

    /**
     * CommentPageInfo travels as an extra and onCreate reads it back with getSerializableExtra;
     * the transition is applied to the calling activity.
     */
    public static void start(Activity context, String copyString, CommentPageInfo pageInfo, boolean island) {
        Intent launcherIntent = new Intent();
        launcherIntent.setClass(context, CommentDialogActivity.class);
        launcherIntent.putExtra("copyString", copyString);
        launcherIntent.putExtra("island", island);
        launcherIntent.putExtra("mCommentPageInfo", pageInfo);
        context.startActivity(launcherIntent);
        context.overridePendingTransition(0, R.anim.anim_menu_open);
    }
}
