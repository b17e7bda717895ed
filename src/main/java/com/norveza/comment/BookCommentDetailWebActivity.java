/*
 * Hosts a comment-detail web page inside the browser activity and lets the user reply through a
 * native compose bar attached as a footer. The page is set up from a CommentPageInfo passed in the
 * intent. The page's JavaScript then calls the inner bridge class to choose the comment being
 * answered, change the input hint, name its callback method and report the top state. Sending runs
 * a three-step task chain: progress on the UI thread, the network submit on a worker thread, then
 * the result back on the UI thread. handleCommitResult then refetches a secret through mHandler
 * and resubmits, starts a login, or pushes the new comment back into the page through a JavaScript
 * URL. commentPageInfo is the one mutable object shared by the bridge, the submission and the
 * result handling.
 */
package com.norveza.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.bravadex.android.talent.baseact.BaseActivityTalent;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.share.model.ShareParams;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.browser.BrowserState;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.webutil.BookstoreJsUtil;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.api.web.JsBridgeHandler;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.support.global.scheduler.TaskScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SafeHandler.MessageListener so that the secret request started in requestSecret
 * reports back through handleMessage on this activity.
 */
public class BookCommentDetailWebActivity extends BrowserActivity implements SafeHandler.MessageListener {

    private static final String TAG = CommonUtils.addSqPrefix("BookCommentDetailWebActivity");

    /**
     * Intent extra key written by launch and read back in both onCreate and onNewIntent; the value
     * is a Serializable CommentPageInfo.
     */
    private static final String COMMENTPAGE_INFO = "COMMENTPAGE_INFO";

    /**
     * Shared request state. Bridge calls write the reply target into it, submitComment adds the
     * text and user, and handleCommitResult writes the returned mids before the object is sent
     * back to the page as JSON.
     */
    private CommentPageInfo commentPageInfo;

    /**
     * Kept so that handleMessage can resubmit the same text once a fresh secret has arrived.
     */
    private String replyContent;

    private SafeHandler mHandler;

    /**
     * Captured when the user sends. submitComment and handleCommitResult both read it, so it must
     * be set before submitComment runs.
     */
    private DbUserInfo userInfo;

    private TaskManager mTaskManager;

    /**
     * Created lazily on the first top-state report from the page and reused after that.
     */
    private MenuItem topMenuItem = null;

    /**
     * Root comment id copied at initPage; getReplyType compares the replied mid against it.
     */
    private String rootMid;

    /**
     * Captured in onCreateOptionsMenuItems; updateTopMenu needs it to add and refresh the top
     * item.
     */
    private ActionBar actionBar;
    
    private String replyType;

    private ComposeMessageInputView composeInput;

    /**
     * Returns the comment-specific bridge, so the page can reach the extra reply and top-state
     * methods below.
     */
    @Override
    public JsBridgeHandler createDefaultJsObject() {
        return createWebJsApi();
    }
    
    public static void launch(Activity activity, CommentPageInfo pageInfo) {
        Intent intent = new Intent(activity, BookCommentDetailWebActivity.class);
        intent.putExtra(COMMENTPAGE_INFO, pageInfo);
        ActivityLauncher.startActivity(activity, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug(TAG, "onNewIntent");
        // Replaces the stored intent so that later getIntent calls see the new extras rather than
        // the ones from the first launch.
        setIntent(intent);
        CommentPageInfo commentPageInfo =
                (CommentPageInfo) intent.getSerializableExtra(COMMENTPAGE_INFO);
        this.commentPageInfo = commentPageInfo;
        // An empty type defaults to "1", the same rule as in onCreate; keep the two in step.
        if (commentPageInfo != null && TextUtils.isEmpty(commentPageInfo.getType())) {
            commentPageInfo.setType("1");
        }
        // Reloads the page and resets the title, hint and history item for the new extras.
        initPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWatchKeyboardStatusFlag(true);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_book_comments_detail));
        // Receives the -100 and 100 messages from UpdateSecreteTransation.requestSecret.
        mHandler = new SafeHandler(this);
        composeInput = new ComposeMessageInputView(this);
        // Starts hidden. postReplyNotice shows it once the page picks a comment, and a successful
        // send hides it again.
        composeInput.setVisibility(View.GONE);
        composeInput.setOnClickSendListener(new ComposeMessageInputView.OnSendListener() {
            @Override
            public void onSendMessage(boolean isNewSend, String sendMessage) {
                // A false isNewSend means the compose view refused the send; only a toast is shown
                // and nothing is submitted.
                if (isNewSend) {
                    // Read again on every send so the submit carries the account that is current
                    // at that moment.
                    userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
                    replyContent = sendMessage;
                    submitComment(replyContent);
                } else {
                    showMsg(getString(R.string.net_work_pub_too_fast));
                }
            }

            @Override
            public void onFaceToggled() {
            }

            @Override
            public void onInputTouched() {
            }
        });
        addFooterView(composeInput);
        CommentPageInfo commentPageInfo =
                (CommentPageInfo) getIntent().getSerializableExtra(COMMENTPAGE_INFO);
        this.commentPageInfo = commentPageInfo;
        if (commentPageInfo != null && TextUtils.isEmpty(commentPageInfo.getType())) {
            commentPageInfo.setType("1");
        }
        initPage();
    }

    /**
     * Does nothing when there is no page info or the url is empty, so the title, hint and menu
     * keep their defaults.
     */
    private void initPage() {
        if (commentPageInfo != null && !TextUtils.isEmpty(commentPageInfo.getUrl())) {
            loadUrl(commentPageInfo.getUrl());
            rootMid = commentPageInfo.getRootMid();
            if (TextUtils.equals(commentPageInfo.getSource(), "author")) {
                setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
            }

            // Sources "11" and "12" take this branch. "12" shows the history item and "11" leaves
            // it as created, which is hidden. Every other source hides it.
            if (!isMainCommentSource()) {
                setCommentHint(
                        getString(R.string.text_comment));
                if (TextUtils.equals("12", commentPageInfo.getSource())) {
                    setActionBarTitle(getString(R.string.bookCommentDetailWebActivityTitle));

                    ActionBar mBdActionBar = getBdActionBar();
                    MenuItem historyItem = mBdActionBar
                            .findMenuItemById(R.id.bookCommentDetailWebActivityHistory);
                    // The item may not be found, for example before the options menu has been
                    // built, so the update is guarded.
                    if (historyItem != null) {
                        historyItem.setVisible(true);
                        mBdActionBar.updateMenuItem(historyItem);
                    }
                } else {
                    setActionBarTitle(getString(R.string.book_comment_detail_topic_title));
                }
            } else {
                setActionBarTitle(getString(R.string.title_book_comments_detail));
                ActionBar mBdActionBar = getBdActionBar();
                MenuItem historyItem = mBdActionBar
                        .findMenuItemById(R.id.bookCommentDetailWebActivityHistory);
                if (historyItem != null) {
                    historyItem.setVisible(false);
                    mBdActionBar.updateMenuItem(historyItem);
                }
            }

            // The hint is set again for these sources. Main sources other than "16" and "author"
            // keep the compose view's own default hint.
            if (TextUtils.equals("11", commentPageInfo.getSource())
                    || TextUtils.equals("12", commentPageInfo.getSource())
                    || TextUtils.equals("16", commentPageInfo.getSource())
                    || TextUtils.equals("author", commentPageInfo.getSource())) {
                setCommentHint(getString(R.string.text_comment));
            }
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        this.actionBar = actionBar;
        MenuItem globalMenuItem = new MenuItem(this,
                R.id.bookCommentDetailWebActivityHistory,
                getString(R.string.bookCommentDetailWebActivityHistory));
        globalMenuItem.setHighlighted(true);
        // Added hidden; initPage decides whether the history entry becomes visible for the current
        // source.
        globalMenuItem.setVisible(false);
        actionBar.addMenuItem(globalMenuItem);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem menuItem) {
        super.onOptionsMenuItemSelected(menuItem);
        if (menuItem.getItemId() == R.id.bookCommentDetailWebActivityHistory) {
            // Opens the topic list in a plain browser page, titled with the menu label. Nothing
            // happens when no list url was passed in.
            if (commentPageInfo != null && !TextUtils.isEmpty(commentPageInfo.getTopicListUrl())) {
                String menuName = getString(R.string.bookCommentDetailWebActivityHistory);
                String topicListUrl = commentPageInfo.getTopicListUrl();
                BrowserActivity.open(this, new BrowserParams(menuName, topicListUrl));
            }
        }
        if (menuItem.getItemId() == R.id.book_comment_detail_web_top_menu) {
            if (commentPageInfo != null) {
                String topState;
                // The item's current title shows the state. A title showing the top label sends
                // "1", and the cancel label or any other title sends "0". This mirrors
                // updateTopMenu, which sets the top label for status "0".
                if (TextUtils.equals(menuItem.getTitle(),
                        getString(R.string.book_comment_detail_top_menu))) {
                    topState = "1";
                } else if (TextUtils.equals(menuItem.getTitle(),
                        getString(R.string.book_comment_detail_cancel_top_menu))) {
                    topState = "0";
                } else {
                    topState = "0";
                }
                updateTopState(topState);
            }
        }
    }

    /**
     * Calls the page's changeTopState function with the status through a JavaScript URL. The call
     * is skipped when there is no browser view or the activity is finishing.
     */
    public void updateTopState(String status) {
        String jsUrl = BookstoreJsUtil.getJavascriptMethodUrl("changeTopState", status);
        if (getBrowserView() != null && !isFinishing()) {
            getBrowserView().loadUrl(jsUrl, false);
        }
    }

    @Override
    public void onKeyboardPopup(boolean popup) {
        super.onKeyboardPopup(popup);
        // Passes the keyboard height so the compose bar can place itself and its panels above the
        // keyboard.
        composeInput.onKeyboardVisibilityChanged(popup, getKeyboardHeight());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key finishes the activity directly, and the event is still passed on
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // The secret request failed. The stored secret is cleared and the progress dialog from
            // requestSecret is dismissed.
            case -100:
                Bundle bundle = message.getData();
                String action = bundle.getString("action");
                String url = bundle.getString("url");
                int httpCode = bundle.getInt("code");
                String httpMessage = bundle.getString("message");
                AppLog.error(TAG, "onErrorResponse() action="
                        + action + ",code=" + httpCode + ",message=" + httpMessage
                        + ",url= " + url);
                UpdateSecreteTransation.clearSecret();
                dismissProgressDialog();
                showMsg(getString(R.string.write_book_comment_error));
                break;
            // A result whose key is absent leaves the progress dialog up. A null, failed or
            // empty-secret result ends with an error toast. A valid secret is stored and the saved
            // replyContent is submitted again.
            case 100:
                Bundle data = message.getData();
                if (data.containsKey("data")) {
                    UpdateSecreteTransation.GetSecretInfo info = (UpdateSecreteTransation.GetSecretInfo) data
                            .getSerializable("data");
                    if (info == null
                            || !info.isSuccess()
                            || TextUtils.isEmpty(info.secret)) {
                        AppLog.error(TAG, "onResponse() result data error:"
                                + (info == null ? " info = null" : "info=" + info));
                        dismissProgressDialog();
                        showMsg(getString(R.string.write_book_comment_error));
                        break;
                    }
                    AppLog.error(TAG, "onResponse() result data received");
                    //重新获取密钥
                    UpdateSecreteTransation.setSecret(info.secret);
                    // Resubmits through the same path as a user send, so a second 10006 reply
                    // would request yet another secret.
                    submitComment(replyContent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRootViewLayout(boolean visible, int left, int top, int right, int bottom) {
        super.onRootViewLayout(visible, left, top, right, bottom);
        // Keeps the compose bar aligned with the footer container whenever the root view is laid
        // out.
        composeInput.onLayoutChanged(getFooterViewContainer(), left, top, right, bottom);
    }

    public SqWebJsApiBase createWebJsApi() {
        return new BookCommentWebJavaScript(getBrowserState());
    }

    /**
     * Android runs JavascriptInterface methods off the UI thread, so every view change below is
     * posted to the UI thread. The int methods return 1 when they handled the data and 0
     * otherwise.
     */
    private class BookCommentWebJavaScript extends SqWebJsApiBase {

         public BookCommentWebJavaScript(BrowserState browserState) {
             super(browserState);
         }
         
         @JavascriptInterface
         @com.uc.webview.export.JavascriptInterface
         public int clickReplyComment(String data) {
             AppLog.error("SqWebJsApiBase", "clickReplyComment:" + data);
             if(!TextUtils.isEmpty(data)) {
                 CommentPageInfo pageInfo = CommentPageInfo.parsrJson(data);
                 if(pageInfo != null) {
                     commentPageInfo.setAuthorId(pageInfo.getAuthorId());
                     commentPageInfo.setAuthor(pageInfo.getAuthor());
                     commentPageInfo.setBookId(pageInfo.getBookId());
                     commentPageInfo.setTitle(pageInfo.getTitle());
                     commentPageInfo.setBookName(pageInfo.getBookName());
                     commentPageInfo.setRepliedNickName(pageInfo.getRepliedNickName());
                     commentPageInfo.setRepliedMid(pageInfo.getRepliedMid());
                     commentPageInfo.setRepliedUid(pageInfo.getRepliedUid());
                     commentPageInfo.setRootMid(pageInfo.getRootMid());
                     commentPageInfo.setRootUid(pageInfo.getRootUid());
                     commentPageInfo.setMethod(pageInfo.getMethod());
                     commentPageInfo.setType(pageInfo.getType());
                     //调用者昵称
                     commentPageInfo.setNickName(pageInfo.getNickName());
                     // Opens the compose bar for the chosen comment. This is skipped when the page
                     // gave no replied nickname.
                     postReplyNotice(commentPageInfo);
                     // For example, with rootMid "r1" and a page that sends repliedMid "r1",
                     // replyType becomes "reply_main"; any other mid gives "reply_sub".
                     replyType = getReplyType();
                     if (AppConfig.DEBUG) {
                         AppLog.debug("SqWebJsApiBase", "comment detail update:" + replyType);
                     }
                     return 1;
                 }
             } else {
                 ToastHelper.showShortToast("参数空异常");
             }

             return 0;
         }

         @JavascriptInterface
         @com.uc.webview.export.JavascriptInterface
         public int setReplyCommentBox(String data) {

             AppLog.error("SqWebJsApiBase", "setReplyCommentBox:" + data);
             if (!TextUtils.isEmpty(data)) {
                 try {
                     JSONObject jsonObject = new JSONObject(data);
                     String status = JsonUtils.getDecodedString(jsonObject,"status");
                     if (TextUtils.equals(status, "1")) {
                         if (!hasDestroy()) {
                             runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     setCommentHint(getString(R.string.comment_send_button_text));
                                 }
                             });
                         }
                     }
                     return 1;
                 } catch (JSONException exception) {
                     exception.printStackTrace();
                     return 0;
                 }
             } else {
                 ToastHelper.showShortToast("参数空异常");
             }
             return 0;
         }
         
         @JavascriptInterface
         @com.uc.webview.export.JavascriptInterface
         public int setReplyCommentMethod(String data) {
             AppLog.error("SqWebJsApiBase", "setReplyCommentMethod:" + data);
             if (!TextUtils.isEmpty(data)) {
                 try {
                     JSONObject jsonObject = new JSONObject(data);
                     String method = JsonUtils.getDecodedString(jsonObject,"method");
                     if (!TextUtils.isEmpty(method)) {
                         commentPageInfo.setMethod(method);
                     }
                     return 1;
                 } catch (JSONException exception) {
                     exception.printStackTrace();
                     return 0;
                 }
             } 
             return 0;
         }
         
         @JavascriptInterface
         @com.uc.webview.export.JavascriptInterface
         public void callRefreshTopStatusResult(final String data) {
             if (!TextUtils.isEmpty(data)) {
                 TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                     @Override
                     public void run() {
                         try {
                             JSONObject jsonObject = new JSONObject(data);
                             String status = jsonObject.optString("status");
                             if (!TextUtils.isEmpty(status)) {
                                 updateTopMenu(status);
                             } else {
                                 ToastHelper.showShortToast(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
                             }
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }
                 });
             } else {
                 ToastHelper.showShortToast(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
             }
         }

         @JavascriptInterface
         @com.uc.webview.export.JavascriptInterface
         public int notifyStatusChange(String data) {
            AppLog.error("SqWebJsApiBase", "notifyStateChange:" + data);

             if (!TextUtils.isEmpty(data)) {
                 try {
                     JSONObject jsonObject = new JSONObject(data);
                     String mid = JsonUtils.getDecodedString(jsonObject,"mid");
                     String func = JsonUtils.getDecodedString(jsonObject,"func");
                     String status = JsonUtils.getDecodedString(jsonObject,"status");
                     return 1;
                 } catch (JSONException exception) {
                     exception.printStackTrace();
                     return 0;
                 }
             }
             return 0;
         }
    }
    
    private void setCommentHint(String string) {
        composeInput.setEmojiconEditTextHint(string);
    }

    /**
     * True for every source other than "11" and "12", including a null source. commentPageInfo
     * must be non-null here.
     */
    private boolean isMainCommentSource() {
        return !TextUtils.equals("11", commentPageInfo.getSource())
                && !TextUtils.equals("12", commentPageInfo.getSource());
    }

    /**
     * Shows the compose bar, raises the keyboard and turns the hint into a reply prompt followed
     * by the nickname. It returns early when there is no nickname or the activity is destroyed.
     */
    private void postReplyNotice(final CommentPageInfo pageInfo) {
        if (pageInfo == null || TextUtils.isEmpty(pageInfo.getRepliedNickName())) {
            return;
        }
        if (hasDestroy()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                composeInput.setVisibility(View.VISIBLE);
                composeInput.showKeyboard();
                setCommentHint("回复 " + pageInfo.getRepliedNickName());
            }
        });

    }

    /**
     * The progress dialog stays up until handleMessage dismisses it or submits again.
     */
    private void requestSecret() {
        showProgressDialog(getString(R.string.write_book_comment_loading_text));
        UpdateSecreteTransation.requestSecret(mHandler);
    }

    /**
     * Fills in the text and the sender from userInfo. A new TaskManager is made for each call and
     * cleared in its last step.
     */
    private void submitComment(String commentText) {
        commentPageInfo.setContent(commentText);
        commentPageInfo.setSqUid(userInfo.getUserId());
        commentPageInfo.setNickName(userInfo.getNickName());
        commentPageInfo.setRepliedNickName(commentPageInfo.getRepliedNickName());
        mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("commit_book_reply"));
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                showProgressDialog(getString(R.string.write_book_comment_loading_text));
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                try {
                    // Source "author" goes to the author-reply request and every other source goes
                    // to the book-reply request.
                    if (TextUtils.equals("author", commentPageInfo.getSource())) {
                        CommentReplyRequester.ReplyResult result = CommentReplyRequester.commitAuthorReply(commentPageInfo);
                        taskResult.setResults(new Object[]{result});
                    } else {
                        CommentReplyRequester.ReplyResult result = CommentReplyRequester.commitBookReply(commentPageInfo);
                        taskResult.setResults(new Object[]{result});
                    }
                } catch (Exception ex) {
                    // An exception leaves the results unset, so the final step shows the
                    // network-error toast instead of handling a result.
                    ex.printStackTrace();
                }
                return taskResult;
            }
        })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        dismissProgressDialog();
                        mTaskManager = null;
                        // Any stored result, even a null one, reaches handleCommitResult, which
                        // returns silently for null.
                        if (taskResult.getResults() != null && taskResult.getResults().length > 0) {
                            String source = commentPageInfo.getSource();
                            CommentReplyRequester.ReplyResult result = (CommentReplyRequester.ReplyResult) taskResult.getResults()[0];
                            handleCommitResult(result);
                        } else {
                            showMsg(getString(R.string.net_error_text));
                        }
                        return taskResult;
                    }
                })
                .execute();
    }

    /**
     * Codes 10006, 10008 and 21505 end handling early, before the success or error toasts. 10006
     * fetches a new secret and resubmits through handleMessage, 10008 starts a silent login with
     * platform 201, and 21505 shows the too-fast toast.
     */
    private void handleCommitResult(CommentReplyRequester.ReplyResult result) {
        if (result == null) {
            return;
        }

        if (result.isCode10006()) {
            requestSecret();
            return;
        } else if (result.isCode10008()) {
            ShareParams shareParams = new ShareParams.Builder()
                    .setPlatform(201)
                    .setSilent(true)
                    .build();
            AccountManagerProvider.getInstance().login(this, shareParams, null,
                    -1);
            return;
        } else if (result.isCode21505()) {
            showMsg(AppContextHolder.getApplication().getString(R.string.net_work_pub_too_fast));
            return;
        }
        final boolean isSuc = result.isSuccess();
        final boolean isMemLevelHigh = result.isLevelHigh();
        if (isSuc) {
            // On success the bar is closed, hidden and emptied, so the next reply must be started
            // again from the page.
            composeInput.dismissInputPanels();
            composeInput.setVisibility(View.GONE);
            composeInput.clearInput();
            if (commentPageInfo != null && TextUtils.equals(commentPageInfo.getSource(), "author")) {
                if (AppConfig.DEBUG) {
                    AppLog.debug(TAG, "comment detail reply from " + replyType);
                }
                replyType = "";
            }

            DbUserInfo info = AccountManagerProvider.getInstance().getCurrentUserInfo();
            commentPageInfo.setRootSmUid(info.getUserId());
            if (!hasDestroy()) {
                // For a main source the returned mid becomes the new comment's id and the root
                // becomes its replied mid. For example, with source "16", mid "m9" and rootMid
                // "r1", mid is "m9" and repliedMid is "r1". For sources "11" and "12" the returned
                // mid becomes the root mid.
                if (!TextUtils.isEmpty(result.mid)) {
                    if (isMainCommentSource()) {
                        commentPageInfo.setMid(result.mid);
                        commentPageInfo.setRepliedMid(commentPageInfo.getRootMid());
                    } else {
                        commentPageInfo.setRootMid(result.mid);
                    }
                }

                // When the result reports a high level, nothing is inserted into the page and the
                // server's levelMessage is shown instead of the success text.
                if (!isMemLevelHigh) {
                    // Type "1" also records the sender's id as repliedUcUid before the object is
                    // sent to the page.
                    if ("1".equals(commentPageInfo.getType())) {
                        commentPageInfo.setRepliedUcUid(userInfo.getUserId());
                    }
                    insertCommentData(commentPageInfo);
                }
            }
        }

        if (isSuc) {
            if (isMemLevelHigh) {
                showMsg(result.levelMessage);
            } else {
                showMsg(getString(R.string.reward_reply_success));
            }
        } else if (result.isCode21503()) {
            showMsg(getString(R.string.comment_upper_bound));
        } else if (result.isCode21504()) {
            showMsg(getString(R.string.write_book_comment_more_word));
        } else {
            showMsg(getString(R.string.write_book_comment_error));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the keyboard state again after resuming, so the compose bar lines up with a
        // keyboard that is still open.
        if (isKeyboardShown()) {
            onKeyboardPopup(true);
        }
    }

    /**
     * Serialises the whole page info to JSON and hands it to the page method the bridge named,
     * through a bookstore method URL. Nothing happens without a method name or while finishing.
     */
    private void insertCommentData(CommentPageInfo commentPageInfo) {
        if (commentPageInfo != null && !TextUtils.isEmpty(commentPageInfo.getMethod())) {
            String jsUrl = BookstoreJsUtil.getBookstoreMethodUrl(6, commentPageInfo.getMethod(),
                    CommentPageInfo.objectToJson(commentPageInfo));
            AppLog.error(TAG, "回调网页插入数据:" + CommentPageInfo.objectToJson(commentPageInfo));
            if (!isFinishing()) {
                AppLog.debug(TAG, "onNewIntent:  jsUrl = " + jsUrl);
                loadJavascriptUrl(jsUrl);
            }
        }
    }

    /**
     * The top item is created once and added to actionBar, so onCreateOptionsMenuItems must have
     * run first. Status "0" shows the top label and "1" the cancel label; other non-empty values
     * keep the old title but still refresh the item.
     */
    private void updateTopMenu(String status) {
        if (!TextUtils.isEmpty(status)) {
            if (topMenuItem == null) {
                topMenuItem = new MenuItem(this,
                        R.id.book_comment_detail_web_top_menu,
                        "");
                topMenuItem.setHighlighted(true);
                topMenuItem.setVisible(true);
                actionBar.addMenuItem(topMenuItem);
            }
            AppLog.debug(TAG, " mAllowPullFreshFlag = " + status);
            if (TextUtils.equals(status, "0")) {
                topMenuItem.setTitle(getString(R.string.book_comment_detail_top_menu));
            } else if (TextUtils.equals(status, "1")) {
                topMenuItem.setTitle(getString(R.string.book_comment_detail_cancel_top_menu));
            }
            actionBar.updateMenuItem(topMenuItem);
        }
    }

    /**
     * Compares the root captured at initPage with the mid the page most recently chose to reply
     * to.
     */
    private boolean isRepliedToRoot() {
        return TextUtils.equals(rootMid, commentPageInfo.getRepliedMid());
    }
    
    private String getReplyType() {
        return isRepliedToRoot() ? "reply_main" : "reply_sub";
    }

    @Override
    public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onWebScrollChanged(View view, int l, int t) {
        super.onWebScrollChanged(view, l, t);
    }
    
    /**
     * Returns false when the activity has no BaseActivityTalent, so callers then treat it as still
     * alive.
     */
    private boolean hasDestroy() {
        BaseActivityTalent talent = getTalent(BaseActivityTalent.class);
        if (talent != null) {
            return talent.hasDestroy();
        }
        return false;
    }

    /**
     * Left empty, so a retry tap does nothing on this page.
     */
    @Override
    public void onRetryClicked() {
    }

}
