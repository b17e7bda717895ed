/*
 * Lets a signed-in user write a comment, with an optional star rating and emoji, and submit it.
 * start() puts the page info in CacheHelper, and onCreate takes it out; initView then wires the
 * views, restores the saved draft and starts an author check. The publish item checks the network
 * and login, then calls startCommit. startCommit first fetches a secret through messageHandler if
 * none is cached; the reply arrives in handleMessage. submitComment then runs a worker task and a
 * UI task, and the UI task hands the result to handleResult. On success handleResult may open
 * BookCommentWebActivity and then finishes. onPause keeps the draft until saveDraft is cleared by
 * a successful submit.
 */
package com.norveza.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.talent.baseact.BaseActivityTalent;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;
import com.bravadex.android.utils.task.TaskManager;
import com.norveza.account.ResultCallback;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.AppConfig;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.emoji.Emoji;
import com.norveza.android.ui.emoji.EmojiManager;
import com.norveza.android.ui.emoji.EmojiSlidePageView;
import com.norveza.android.ui.emoji.EmojiconEditText;
import com.norveza.android.ui.menu.MenuItem;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.browser.util.WeakHandler;
import com.norveza.support.global.AppLog;
import com.norveza.cache.CacheHelper;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.database.model.DbUserInfo;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.statistics.StatisticsManager;

/**
 * Editor for a book or author comment. The page info arrives through CacheHelper rather than the
 * Intent, so start() must run before the activity is created.
 */
public class BookCommentActivity extends ActionBarActivity implements WeakHandler.MessageListener {
    private static final String TAG = "BookCommentActivity";

    /**
     * 传递评论的Page Info.
     */
    private static final String PAGE_INFO_KEY = "comment_page_info";

    /**
     * 标识评论页面来源.
     */
    private static final String FROM_TYPE_KEY = "comment_page_from_type";

    /**
     * Thread name for the author check, passed through addThreadPrefix.
     */
    private static final String AUTHOR_CHECK_TASK_NAME = "AUTHOR_IS_USER_NAME";

    /**
     * Used when start is called without a from type and when the Intent has no such extra.
     */
    private static final int DEFAULT_FROM_TYPE = 0;
    
    /** 评论类型一 */
    public static final int COMMENT_TYPE_1 = 1;

    /** 评论类型二  */
    public static final int COMMENT_TYPE_2 = 2;

    /** 评论类型三  */
    public static final int COMMENT_TYPE_3 = 3;

    /** 评论类型四  */
    public static final int COMMENT_TYPE_4 = 4;

    /** 评论类型五  */
    public static final int COMMENT_TYPE_5 = 5;

    /**
     * Default only; initView replaces it with the config value "commentTitleMax", falling back to
     * this number.
     */
    private int titleMax = 36;

    /**
     * Character limit for the comment. Publishing is allowed only for a trimmed length of 1 to
     * this value. The edit filter allows twice this many characters (1600 with the default), and
     * the counter goes negative past the limit.
     */
    private int contentMax = 800;

    /**
     * Stays true until handleResult sees a success. onPause writes the draft only while it is
     * true, so a published comment is not restored next time.
     */
    private boolean saveDraft = true;

    /** 布局和数据信息. */
    private CommentPageInfo pageInfo;

    /** 发布. */
    private MenuItem publishMenuItem;

    /** 评分条. */
    private RatingBar ratingBar;

    /** 输入框. */
    private EmojiconEditText commentEdit;

    /** 显示可输入文字的上限个数. */
    private TextView textCountView;

    /** 表情面板. */
    private EmojiSlidePageView emojiPanel;

    /** 表情和键盘切换按钮. */
    private ImageView faceToggle;

    /**
     * Set from the Intent extra in onCreate, falling back to DEFAULT_FROM_TYPE.
     */
    private int fromType;

    /**
     * Written only by onKeyboardPopup while the editor has focus. The face toggle reads it to
     * choose between hiding the keyboard and showing it.
     */
    private boolean keyboardShown;

    /**
     * Starts true because initView requests focus on the editor. While it is false,
     * onKeyboardPopup leaves the icon and the emoji panel alone.
     */
    private boolean editFocused = true;

    /**
     * Passed to requestSecret; the replies come back through handleMessage.
     */
    private WeakHandler messageHandler = new WeakHandler(this);

    /**
     * Static, so it is shared by all instances. loadAuthorStatus assigns it, and its UI task sets
     * it back to null.
     */
    private static TaskManager authorCheckTask;

    /**
     * Non-null while a submission is in flight; submitComment refuses to start a second one until
     * the UI task clears it.
     */
    private TaskManager mTaskManager;

    /**
     * Same as the three-argument form, with DEFAULT_FROM_TYPE.
     */
    public static void start(Activity activity, CommentPageInfo pageInfo) {
        start(activity, pageInfo, DEFAULT_FROM_TYPE);
    }

    /**
     * Only one page info can be pending at a time, because every caller writes the same CacheHelper
     * key. onCreate removes the entry as soon as it reads it.
     */
    public static void start(Activity activity, CommentPageInfo pageInfo, int fromType) {
        // Only the from type travels in the Intent; the page info object goes through the cache.
        CacheHelper.putObject(PAGE_INFO_KEY, pageInfo);
        Intent intent = new Intent(activity, BookCommentActivity.class);
        intent.putExtra(FROM_TYPE_KEY, fromType);
        ActivityLauncher.startActivity(activity, intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry is removed here, so a later onCreate that finds no pending entry finishes at
        // once without inflating any views.
        pageInfo = (CommentPageInfo) CacheHelper.getAndRemove(PAGE_INFO_KEY);
        if (pageInfo == null) {
            finish();
            return;
        }

        readFromTypeExtra();

        setWatchKeyboardStatusFlag(true);

        setTitle(getString(R.string.book_comment_top_title_name));
        setContentView(R.layout.act_book_comment);
        // Must follow setContentView, because initView looks up views by id.
        initView();
    }

    private void readFromTypeExtra() {
        if (getIntent() != null) {
            fromType = getIntent().getIntExtra(FROM_TYPE_KEY, DEFAULT_FROM_TYPE);
        }
    }

    /**
     * Acts only on item id 0, the publish item added in onCreateOptionsMenuItems. A non-anonymous
     * normal user commits at once. Anyone else is told to log in, and the commit runs only if the
     * login callback reports 0.
     */
    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        if (item.getItemId() == 0) {
            CommonUtils.hideSoftInput(BookCommentActivity.this, getWindow().getDecorView());

            if (!NetworkUtils.isNetworkConnected()) {
                showMsg(getString(R.string.net_error_text));
                return;
            }
            DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUser();

            if (!AccountUtil.isAnonymous(user) && AccountUtil.isNormalUser(user)) {
                startCommit();
                return;
            }

            showMsg(getString(R.string.remind_user_to_login));

            ShareParams loginParams = new ShareParams.Builder()
                    .setPlatform(201)
                    .build();
            AccountManagerProvider.getInstance().login(BookCommentActivity.this, loginParams, new ResultCallback() {
                @Override
                public void onResult(int result) {
                    if (result == 0) {
                        startCommit();
                    }
                }
            }, -1);
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        // Id 0 is what onOptionsMenuItemSelected matches. The stored reference lets textWatcher
        // enable and disable the item; until it is set, textWatcher ignores text changes.
        MenuItem item = new MenuItem(BookCommentActivity.this, 0, "发布");
        item.setHighlighted(true);
        actionBar.addMenuItem(item);
        publishMenuItem = item;
    }

    /**
     * Handles the replies to requestSecret. Message 100 with a usable secret caches the secret and
     * goes on to submitComment; a missing, failed or empty secret ends the attempt with an error
     * toast.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                Bundle bundle = msg.getData();
                if (bundle.containsKey("data")) {
                    UpdateSecreteTransation.GetSecretInfo mGetSecretInfo = (UpdateSecreteTransation.GetSecretInfo) bundle.getSerializable("data");
                    if (mGetSecretInfo != null && mGetSecretInfo.isSuccess() && !TextUtils.isEmpty(mGetSecretInfo.secret)) {
                        AppLog.e(TAG, "onResponse() result data received");
                        UpdateSecreteTransation.setSecret(mGetSecretInfo.secret);
                        submitComment();
                    } else {
                        AppLog.e(TAG, "onResponse() result data error:" + (mGetSecretInfo == null ? " info = null" : "info=" + mGetSecretInfo));
                        dismissProgressDialog();
                        showMsg(getString(R.string.write_book_comment_error));
                    }
                }
                break;
            }
            // Clearing the cached secret makes the next startCommit request a fresh one instead of
            // reusing it.
            case -100: {
                Bundle dataBundle = msg.getData();
                String action = dataBundle.getString("action");
                int code = dataBundle.getInt("code");
                String message = dataBundle.getString("message");
                String url = dataBundle.getString("url");
                AppLog.e(TAG, "onErrorResponse() action=" + action + ","
                        + "code=" + code + ",message=" + message
                        + ",url= " + url);

                UpdateSecreteTransation.clearSecret();
                dismissProgressDialog();
                showMsg(getString(R.string.write_book_comment_error));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActionBarBackPressed() {
        CommonUtils.hideSoftInput(BookCommentActivity.this, getWindow().getDecorView());
        super.onActionBarBackPressed();
    }

    /**
     * Only reacts while the editor has focus. When the keyboard opens, the icon becomes the face
     * and the emoji panel closes; when it closes, the icon becomes the keyboard.
     */
    @Override
    public void onKeyboardPopup(boolean popup) {
        super.onKeyboardPopup(popup);
        if (editFocused) {
            if (popup) {
                faceToggle.setImageResource(R.drawable.book_comment_face_but);
                emojiPanel.dismiss();
            } else {
                faceToggle.setImageResource(R.drawable.book_comment_keyboard_but);
            }
            keyboardShown = popup;
        }
    }

    /**
     * Runs on every pause, so leaving the page keeps the text and the rating; initView and
     * loadAuthorStatus read them back.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (saveDraft) {
            CommentDraft.setCommentContent(commentEdit.getText().toString());
            CommentDraft.saveRating(ratingBar.getRating());
        }

    }

    /**
     * The progress dialog shown here is dismissed later, either by submitComment and its tasks or
     * by handleMessage.
     */
    private void startCommit() {
        showProgressDialog();
        // 如果secret为空，先去请求secret
        if (TextUtils.isEmpty(UpdateSecreteTransation.getSecret())) {
            UpdateSecreteTransation.requestSecret(messageHandler);
        } else {
            submitComment();
        }
    }

    /**
     * The network is checked again because this can run after the asynchronous secret request. A
     * submission already in flight makes this call a no-op apart from closing the dialog.
     */
    private void submitComment() {
        if (!NetworkUtils.isNetworkConnected()) {
            showMsg(getString(R.string.net_error_text));
            dismissProgressDialog();
            return;
        }
        if (mTaskManager != null && !mTaskManager.isFinished()) {
            dismissProgressDialog();
            return;
        }

        // These two sources hide the rating bar in initView, so they send a score of 0.
        if (isOriginalSource() || isAuthorDetailSource()) {
            pageInfo.setScore(0.0f);
        } else {
            pageInfo.setScore(ratingBar.getRating());
        }

        pageInfo.setContent(commentEdit.getText().toString());

        mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("commit_book_comment"));

        // Any exception from CommentHelper is only printed, so the results stay unset. The UI task
        // then shows the generic error if getResults is null or empty.
        mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tc) {
                try {
                    if (isAuthorDetailSource()) {
                        tc.setResults(new Object[]{CommentHelper.commitAuthorComment(pageInfo)});
                    } else {
                        tc.setResults(new Object[]{CommentHelper.commitBookComment(pageInfo)});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return tc;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tc) {
                dismissProgressDialog();
                // Cleared first, so that a retry is possible whatever the result.
                mTaskManager = null;

                Object[] obs = tc.getResults();
                    if (obs != null && obs.length > 0) {
                    CommentHelper.CommentResult result = (CommentHelper.CommentResult) tc.getResults()[0];
                    handleResult(result);
                } else {
                    showMsg(getString(R.string.write_book_comment_error));
                }
                return tc;
            }
        }).execute();
    }

    /**
     * A null result returns silently, and "too fast" keeps the draft. On success, the new mid, the
     * current user's id and nickname, and the high-risk flag are written into pageInfo, which the
     * web page may receive. If login is needed, the login runs with no callback and the activity
     * stays open. Otherwise the secret may be cleared and a message is shown; success also tracks
     * the event and finishes.
     */
    private void handleResult(CommentHelper.CommentResult result) {
        if (result == null) {
            return;
        }
        if (AppConfig.DEBUG) {
            Log.d(CommonUtils.addSqPrefix(TAG), "result = " + result);
        }

        if (result.isTooFast()) {
            // 提交评论过于频繁
            showMsg(getString(R.string.net_work_comment_too_fast));
            return;
        }

        final boolean isSuccess = result.isSuccess();
        final boolean isHighRisk = result.isHighRisk();

        if (isSuccess) {
            DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUser();
            pageInfo.setRootMid(result.mid);
            pageInfo.setRootUcUid(user.getUserId());
            pageInfo.setNickName(user.getNickName());

            if (isHighRisk) {
                pageInfo.setIsHighRiskMessage(true);
            } else {
                pageInfo.setIsHighRiskMessage(false);
            }
            // The draft is reset here, and saveDraft is cleared so the pause that follows finish()
            // does not write the posted text back.
            saveDraft = false;
            CommentDraft.setCommentContent("");
            CommentDraft.saveRating(5.0f);

            BaseActivityTalent talent = getTalent(BaseActivityTalent.class);
            boolean isBottomDialogShown = false;
            if (talent != null) {
                isBottomDialogShown = talent.isBottomDialogShown();
            }
            // The web page opens only when no bottom dialog is showing, the url is non-empty and
            // the source is not the author detail page.
            if (!isBottomDialogShown) {
                if (!TextUtils.isEmpty(pageInfo.getUrl()) && !isAuthorDetailSource()) {
                    BookCommentWebActivity.start(this, pageInfo);
                }
            }
        }

        if (result.needLogin()) {
            // 登录失效，重新登录
            ShareParams loginParams = new ShareParams.Builder()
                    .setPlatform(201)
                    .setNeedLogin(true)
                    .build();
            AccountManagerProvider.getInstance().login(BookCommentActivity.this, loginParams, null, -1);
        } else {
            // An expired secret is dropped so the next startCommit requests a new one.
            if (result.isSecretInvalid()) {
                // 如果secret过期，清空secret
                UpdateSecreteTransation.clearSecret();
            }

            if (isSuccess) {
                if (isHighRisk) {
                    showMsg(result.message);
                } else {
                    showMsg(getString(R.string.write_book_comment_success));
                }

                trackCommentSuccess();
                finish();
            } else {
                if (result.isUpperBound()) {
                    showMsg(getString(R.string.comment_upper_bound));
                } else {
                    showMsg(getString(R.string.write_book_comment_error));
                }
            }
        }
    }

    /**
     * Only comments with a non-empty book id are tracked.
     */
    private void trackCommentSuccess() {
        CommentPageInfo info = pageInfo;

        if (info == null) {
            return;
        }

        String bookId = info.getBookId();
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        StatisticsManager.StatisticsEvent event = new StatisticsManager.StatisticsEvent();
        event.setPage("page_virtual_comment").setEvent("book_comment_success")
                .addParam("book_id", bookId);
        StatisticsManager.getInstance().track(event);
    }

    private void initView() {
        // Must come before the length filter and the watchers, which use contentMax.
        titleMax = com.norveza.support.appconfig.AppConfig.getInt("commentTitleMax", titleMax);
        contentMax = com.norveza.support.appconfig.AppConfig.getInt("commentContentMax", contentMax);

        LinearLayout ratingBarLayout = (LinearLayout) findViewById(R.id.ll_ratingbar);
        ratingBar = (RatingBar) findViewById(R.id.book_comment_level);
        commentEdit = (EmojiconEditText) findViewById(R.id.book_comment_edit);
        textCountView = (TextView) findViewById(R.id.book_comment_text_number_textview);
        emojiPanel = (EmojiSlidePageView) findViewById(R.id.book_comment_face_pager);
        faceToggle = (ImageView) findViewById(R.id.book_comment_face_or_keyboard);
        // With the keyboard up, a click swaps it for the emoji panel; otherwise it shows the
        // keyboard and closes the panel.
        faceToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardShown) {
                    CommonUtils.hideSoftInput(BookCommentActivity.this, commentEdit);
                    emojiPanel.show();
                } else {
                    CommonUtils.showSoftInput(BookCommentActivity.this, commentEdit);
                    emojiPanel.dismiss();
                }
            }
        });

        emojiPanel.setOnItemClickedListener(new EmojiSlidePageView.OnEmojiClickListener() {

            @Override
            public void onEmojiClicked(Emoji emojiItem) {
                // The delete item removes backward from the cursor; any other item inserts its
                // code.
                if (emojiItem.isDelete()) {
                    commentEdit.deleteBackward();
                } else {
                    commentEdit.commitEmoji(emojiItem.getCode());
                }
            }
        });
        // 输入长度上限为内容上限的两倍，超出部分由计数提示
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(contentMax * 2)});
        // The watcher is added before setText(content), so a restored draft sets the counter and
        // the publish state.
        commentEdit.addTextChangedListener(textWatcher);
        commentEdit.setEmojiconSize(CommonUtils.dip2px(BookCommentActivity.this, 20));
        loadAuthorStatus();

        String content = CommentDraft.getCommentContent();
        if (!TextUtils.isEmpty(content)) {
            // Emojis are loaded only when there is a draft for setText to render.
            EmojiManager.getInstance().getEmojis();
        }

        // Matches submitComment, which sends a score of 0 for these sources.
        if (this.isOriginalSource() || this.isAuthorDetailSource()) {
            ratingBarLayout.setVisibility(View.GONE);
        }

        commentEdit.setText(content);

        // Tracks editor focus. On regaining focus with the keyboard already up, it replays
        // onKeyboardPopup(true) so the icon and the panel match the keyboard.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (commentEdit == v) {
                    editFocused = hasFocus;
                    if (hasFocus) {
                        faceToggle.setVisibility(View.VISIBLE);
                        if (isKeyboardShown()) {
                            BookCommentActivity.this.onKeyboardPopup(true);
                        }
                    }
                }
            }
        });
        commentEdit.requestFocus();

        commentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showSoftInput(BookCommentActivity.this, commentEdit);
            }
        }, 400);
    }

    /**
     * 加载作者的账号状态.
     */
    private void loadAuthorStatus() {
        // Overwrites the static field on each call.
        authorCheckTask = new TaskManager(CommonUtils.addThreadPrefix(AUTHOR_CHECK_TASK_NAME));

        authorCheckTask.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tc) {
                // A null result leaves the task results empty; the UI task then only restores the
                // rating.
                Result<Boolean> result = new AuthorCheckRequest(pageInfo.getAuthorId()).request();
                if (result.getResult() != null) {
                    tc.setResults(new Object[]{result.getResult()});
                }

                return tc;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tc) {
                authorCheckTask = null;
                Object[] objects = tc.getResults();
                if (objects != null && objects.length > 0) {
                    // Both branches restore the saved rating; only the hint differs, and a true
                    // value picks the original-comment hint.
                    boolean isUserName = (Boolean) objects[0];

                    if (!isUserName) {
                        commentEdit.setHint(getString(R.string.title_book_comments_hint));
                        ratingBar.setRating(CommentDraft.getSavedRating());
                    } else {
                        commentEdit.setHint(getString(R.string.title_origin_comments_hint));
                        ratingBar.setRating(CommentDraft.getSavedRating());
                    }
                } else {
                    ratingBar.setRating(CommentDraft.getSavedRating());
                }

                return tc;
            }
        }).execute();
    }

    /**
     * TextUtils.equals treats null as a value, so a null source matches neither check.
     */
    private boolean isAuthorDetailSource() {
        return TextUtils.equals(pageInfo.getSource(), "author_detail");
    }

    private boolean isOriginalSource() {
        return TextUtils.equals(pageInfo.getSource(), "original");
    }

    /**
     * Two checks use different lengths. The publish state uses the trimmed length, and the counter
     * uses the raw length. For example, 805 characters with 10 trailing spaces trim to 795, so
     * publishing is enabled while the counter shows -5.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int after) {
            if (publishMenuItem == null) {
                return;
            }
            // Whitespace-only text trims to 0 and disables publishing. updateMenuItem is called
            // only when the enabled state actually flips.
            int contentNumber = s.toString().trim().length();
            if (contentNumber <= 0 || contentNumber > contentMax) {
                if (publishMenuItem.isEnabled()) {
                    publishMenuItem.setEnabled(false);
                    getBdActionBar().updateMenuItem(publishMenuItem);
                }
            } else {
                if (!publishMenuItem.isEnabled()) {
                    publishMenuItem.setEnabled(true);
                    getBdActionBar().updateMenuItem(publishMenuItem);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int before, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // With contentMax 800: 795 characters leave 5, shown in c4; 805 characters leave -5,
            // shown in c10_1; 700 characters hide the counter.
            final int remain = contentMax - s.length();
            if (remain >= 0 && remain < 10) {
                textCountView.setVisibility(View.VISIBLE);
                textCountView.setText(String.valueOf(remain));
                DynamicAttrs.setTextColor(textCountView.getContext(), textCountView, R.color.c4);

            } else if (remain < 0) {
                textCountView.setVisibility(View.VISIBLE);
                textCountView.setText(String.valueOf(remain));
                DynamicAttrs.setTextColor(textCountView.getContext(), textCountView,
                        R.color.c10_1);
                textCountView.setTextColor(SkinResourceUtils.getColor(R.color.c10_1));
            } else {
                textCountView.setVisibility(View.GONE);
            }
        }
    };
}
