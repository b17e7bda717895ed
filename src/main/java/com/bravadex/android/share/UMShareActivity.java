/*
 * Runs one share from start to end inside a short-lived activity. startShare puts the ShareData
 * into ShareCache and launches the activity; onCreate reads it back and, after a short delay, sets
 * up the loading dialog and either shares to a preset platform or shows a board (the default
 * ShareBoardDialog or a custom handler's UI). A chosen platform passes through an optional
 * pre-share step, then doShare builds an Umeng ShareAction on a worker thread and fires it on the
 * UI thread, while ShareResultListener reports the outcome and closes the activity. onResume and
 * the cancel path also close it, and finish notifies the FinishListener.
 */
package com.bravadex.android.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.share.a.BitmapLoader;
import com.bravadex.android.share.a.CustomShareCallback;
import com.bravadex.android.share.a.CustomShareHandler;
import com.bravadex.android.share.a.FinishListener;
import com.bravadex.android.share.a.PlatformClickListener;
import com.bravadex.android.share.a.PlatformResultListener;
import com.bravadex.android.share.a.ShareBuilder;
import com.bravadex.android.share.a.ShareListener;
import com.bravadex.android.share.a.UrlCallback;
import com.bravadex.android.share.b.LoadingDialog;
import com.bravadex.android.share.b.ShareBoardDialog;
import com.bravadex.android.share.utils.PlatformUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.share.utils.ShareCache;
import com.bravadex.android.share.utils.ShareUiUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;
import com.bravadex.android.utils.task.TaskManager;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.List;

/**
 * 分享中转Activity，实际分享工作由此Activity存续期间完成且结束
 */
public class UMShareActivity extends Activity {

    private static final boolean DEBUG = ShareBuilder.DEBUG;
    // 分享数据
    private ShareData shareData;
    // 加载对话框
    private Dialog loadingDialog;
    // 分享交互对话框
    private ShareBoardDialog shareDialog;
    // 分享行为监听器
    private List<PlatformResultListener> listeners;
    // 分享前监听器
    private ShareListener preShareListener;
    // 点击分享平台按钮监听器
    private List<PlatformClickListener> clickListeners;
    // 分享回调
    private ShareResultListener shareCallback;
    // 分享是否开始，注意是已经调用平台分享方法
    private boolean shareStarted;

    private CustomShareHandler customHandler;
    /**
     * True when the custom handler took over the board UI; onResume then asks the handler, not the
     * board, whether to close.
     */
    private boolean handledByCustom;
    // 业务完成后收尾侦听
    private FinishListener finishListener;
    // 分享结果视图载体，用以显示提示信息
    private UrlCallback shareViewHost;
    // 图片加载器，当分享数据结构中的image为空时，由此加载分享图片
    private BitmapLoader imageLoader;

    /**
     * The data travels through ShareCache under the key "shareData" instead of Intent extras;
     * onCreate reads it back from there, and any earlier entry is replaced.
     */
    public static void startShare(Context ctx, ShareData shareData) {
        ShareCache.remove("shareData");
        ShareCache.put("shareData", shareData);
        ctx.startActivity(new Intent(ctx, UMShareActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareData = (ShareData) ShareCache.get("shareData");
        // Without data there is nothing to share, so the activity closes at once and no listener
        // is told.
        if (null == shareData) {
            if (DEBUG) {
                Log.e("ShareAgent", "分享数据为空");
            }
            finish();
            return;
        }
        // 这里稍微延迟一下初始化Dialog
        ShareUiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDialog();
                startShareFlow();
            }
        }, 50L);
    }

    private void initDialog() {
        customHandler = shareData.getCustomHandler();
        if (null != customHandler) {
            // A custom handler may supply its own dialog; a null result falls back to
            // LoadingDialog.
            loadingDialog = customHandler.createDialog(this);
        }
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
        }
        // 配置友盟SDK使用的Loading Dialog
        Config.dialogSwitch = true;
        // The SDK is handed this dialog through a static field; onDestroy clears it again.
        Config.dialog = loadingDialog;
    }

    private void startShareFlow() {
        listeners = shareData.getListeners();
        preShareListener = shareData.getPreShareListener();
        clickListeners = shareData.getClickListeners();
        finishListener = shareData.getFinishListener();
        shareViewHost = shareData.getShareViewHost();
        imageLoader = shareData.getImageLoader();

        PlatformConfig.PLATFORM platform = shareData.getPlatform();
        // A preset platform bypasses the board: if it is installed the share starts at once, else
        // every listener gets code 3 for it and the activity closes, without click listeners being
        // called.
        if (null != platform) {
            if (PlatformUtils.isInstalled(platform, shareViewHost)) {
                doShare(platform);
            } else {
                for (PlatformResultListener listener : listeners) {
                    String msg = getResources().getString(R.string.umeng_socialize_share_fail);
                    if (null != listener) {
                        listener.onResult(platform, 3, msg);
                    }
                }
                finish();
            }
            return;
        }

        // An exception while showing the board is only logged and the activity stays open.
        try {
            showShareDialog();
        } catch (Exception e) {
            Log.e("ShareAgent", e.getMessage());
        }
    }

    protected void showShareDialog() {
        if (null != customHandler) {
            // The handler returns true when it shows its own UI; its callback then routes clicks
            // and cancel into the same methods the board uses. False falls through to the default
            // board.
            handledByCustom = customHandler.handle(this, new CustomShareCallback() {
                @Override
                public void onPlatformClick(PlatformConfig.PLATFORM platform) {
                    onPlatformClicked(platform);
                }

                @Override
                public void onCancel() {
                    onShareCancelled();
                }
            });
            if (handledByCustom) {
                return;
            }
        }

        shareDialog = new ShareBoardDialog(this);
        shareDialog.setTitle(shareData.getDialogTitle());
        shareDialog.setPlatforms(shareData.getPlatforms());
        shareDialog.setNightMode(shareData.isNightMode());
        // The isShowShareDialog flag is passed as the board's auto-columns setting.
        shareDialog.setAutoColumns(shareData.isShowShareDialog());
        shareDialog.setListener(new ShareBoardDialog.PlatformListener() {
            @Override
            public void onPlatformSelected(PlatformConfig.PLATFORM platform) {
                onPlatformClicked(platform);
            }
        });
        shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onShareCancelled();
            }
        });
        shareDialog.show();
    }

    /**
     * Reports PLATFORM.NONE with code 2 to each listener, then closes after 200 ms.
     */
    private void onShareCancelled() {
        for (PlatformResultListener listener : listeners) {
            String msg = getResources().getString(R.string.umeng_socialize_share_cancel);
            if (null != listener) {
                listener.onResult(PlatformConfig.PLATFORM.NONE, 2, msg);
            }
        }
        ShareUiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200L);
    }

    private void onPlatformClicked(PlatformConfig.PLATFORM platform) {
        boolean installed = PlatformUtils.isInstalled(platform, shareViewHost);
        // Click listeners hear about every selection, with whether the app is installed, before
        // any other check.
        for (PlatformClickListener listener : clickListeners) {
            listener.onClick(platform, installed);
        }
        boolean connected = NetworkUtils.isNetworkConnected();
        // Installed but offline shows a network error and leaves the board open for another
        // choice; not installed does nothing more here.
        if (installed && !connected) {
            ShareUiUtils.showMessage(shareViewHost, getString(R.string.net_error_text));
        }
        // Only an installed platform with a connection goes on: the handler is reset, the board
        // dismissed, and the choice stored so buildShareAction picks platform-specific text and
        // media.
        if (installed && connected) {
            if (null != customHandler) {
                customHandler.reset();
            }
            if (null != shareDialog) {
                shareDialog.dismiss();
            }
            shareData.setPlatform(platform);
            if (null != preShareListener) {
                runPreShare(platform);
            } else {
                doShare(platform);
            }
        }
    }

    private void runPreShare(final PlatformConfig.PLATFORM platform) {
        if (null == preShareListener) {
            return;
        }
        // Three chained steps: onStart on the UI thread, onPrepare on a worker thread with the
        // ShareData it may change, then onComplete and doShare back on the UI thread, so the
        // action is built from the prepared data.
        new TaskManager("pre_share").next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult data) {
                preShareListener.onStart();
                return data;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult data) {
                preShareListener.onPrepare(shareData);
                return data;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult data) {
                preShareListener.onComplete();
                doShare(platform);
                return data;
            }
        }).execute();
    }

    private void doShare(final PlatformConfig.PLATFORM platform) {
        // 这里需要做一些时间比较长的操作，由于里面包含UI操作，所以分为UI线程和后台线程
        new TaskManager("create_action").next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult data) {
                loadingDialog.show();
                return data;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult data) {
                // Built on a worker thread because buildMedia may load a bitmap through
                // imageLoader and rescale it; the action reaches the last UI step as element 0 of
                // the task results.
                ShareAction action = buildShareAction();
                action.setPlatform(PlatformUtils.toShareMedia(platform));
                data.setResults(new Object[]{action});
                return data;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult data) {
                ShareAction action = (ShareAction) data.getResults()[0];
                loadingDialog.dismiss();
                // Marking shareStarted after this call lets the next onResume close the activity;
                // listeners get onStart only after the share call returns.
                action.share();
                // 后续流程交给SDK处理
                shareStarted = true;
                for (PlatformResultListener listener : listeners) {
                    if (null != listener) {
                        listener.onStart(platform);
                    }
                }
                if (DEBUG) {
                    Log.i("ShareAgent", "onStart");
                }
                return data;
            }
        }).execute();
    }

    public ShareAction buildShareAction() {
        ShareData data = shareData;
        ShareAction action = new ShareAction(this);
        // A fresh ShareResultListener per build, holding the listeners and host weakly, becomes
        // the SDK callback.
        shareCallback = new ShareResultListener(this, data.getListeners(), data.getShareViewHost());

        String text = data.getText();
        // With a text resource, text becomes that resource formatted with (title, text); e.g. a
        // resource "%1$s: %2$s" with title "News" and text "Hi" yields "News: Hi".
        if (0 != data.getTextResId()) {
            // SINA uses its own resource, falling back to textResId, and then sends a single space
            // as the title.
            if (data.getPlatform() == PlatformConfig.PLATFORM.SINA) {
                // 调用获取新浪平台专用文案
                if (data.getSinaTextResId() == 0) {
                    data.setSinaTextResId(data.getTextResId());
                }
                text = getString(data.getSinaTextResId(), data.getTitle(), text);
                data.setTitle(" ");
            } else {
                text = getString(data.getTextResId(), data.getTitle(), text);
            }
        }
        action.withTitle(data.getTitle())
                .withText(text)
                .withTargetUrl(data.getTargetUrl())
                .setPlatform(PlatformUtils.toShareMedia(data.getPlatform()))
                .setCallback(shareCallback);

        // 更多平台时把链接拼接到文本中，文本为空时才附带图片
        if (data.getPlatform() != PlatformConfig.PLATFORM.MORE) {
            action.withMedia(buildMedia());
        } else {
            // The URL is joined to the text with no separator, so media is added only when text
            // and URL are both empty.
            if (!TextUtils.isEmpty(data.getTargetUrl())) {
                text = (text + data.getTargetUrl());
                action.withText(text);
            }
            if (TextUtils.isEmpty(text)) {
                action.withMedia(buildMedia());
            }
        }
        return action;
    }

    /**
     * Image source order: the ShareData bitmap, then a bitmap loaded from imageUrl when a loader
     * is set, then imageResId, then the app's img_app drawable; a loader returning null falls
     * through to the resource ids.
     */
    private UMImage buildMedia() {
        ShareData data = shareData;
        Bitmap bitmap = data.getImage();
        String imageUrl = data.getImageUrl();
        if (bitmap == null && !TextUtils.isEmpty(imageUrl)) {
            if (null != imageLoader) {
                bitmap = imageLoader.loadBitmap(imageUrl);
            }
        }
        if (bitmap != null) {
            return buildMediaForPlatform(bitmap, data.getPlatform());
        }
        if (data.getImageResId() != 0) {
            return new UMImage(ShareContext.getContext(), data.getImageResId());
        }
        return new UMImage(ShareContext.getContext(), R.drawable.img_app);
    }

    private UMImage buildMediaForPlatform(Bitmap bitmap, PlatformConfig.PLATFORM platform) {
        UMImage image = new UMImage(ShareContext.getContext(), bitmap);
        // For SINA only, if the image's bytes exceed 500 * 1024 = 512000, one half-size copy
        // replaces it, e.g. 1200x800 becomes 600x400; the copy is not checked again.
        if (platform == PlatformConfig.PLATFORM.SINA) {
            if (null != image.asBinImage()) {
                if (image.asBinImage().length > 500 * 1024) {
                    Bitmap result = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
                    image = new UMImage(ShareContext.getContext(), result);
                }
            }
        }
        return image;
    }

    private boolean isShareDialogShowing() {
        return null != shareDialog && shareDialog.isShowing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities launched during sharing are passed on to the SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.i("ShareAgent",
                    "onResume:hasShare " + shareStarted + ", mShareDialog=null? " + (null == shareDialog));
        }
        // Closing is decided only after the share call was made: the custom path closes when the
        // handler reports disabled, the board path when no board is showing, which includes a
        // preset platform where no board was created.
        if (shareStarted) {
            if (handledByCustom) {
                if (null != customHandler && !customHandler.isEnabled()) {
                    finish();
                }
            } else if (!isShareDialogShowing()) {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 去除activity切换动画
        overridePendingTransition(0, 0);
        // The FinishListener runs on every call to finish, including those from
        // ShareResultListener and the cancel path.
        if (null != finishListener) {
            finishListener.onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK for this activity; the static Config.dialog is cleared so it no longer
        // refers to this destroyed activity's dialog.
        UMShareAPI.get(this).release();
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            // 务必置空
            Config.dialog = null;
        }
    }

}
