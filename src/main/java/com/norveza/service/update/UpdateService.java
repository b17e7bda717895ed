/*
 * Downloads one update package at a time from the "downLoadUrl" extra, shows progress in a custom
 * notification, and opens the package installer when the download finishes. onStartCommand checks
 * the request, builds the notification and a handler on the calling thread's looper, then starts a
 * worker thread. The worker streams the response into a file and reports back only through handler
 * messages: 3 for progress, 2 for completion with the file, and 4 for failure. The downloading
 * flag, the progress field and the notification objects are shared between those two threads.
 */
package com.norveza.service.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bravadex.android.utils.CompatUtils;
import com.bravadex.android.utils.RemoteViewsUtils;
import com.norveza.home.MainActivity;
import com.norveza.android.http.HttpCallback;
import com.norveza.android.http.HttpRequester;
import com.norveza.android.http.RequestParams;
import com.uc.util.base.file.FileUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.utils.NotificationChannels;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.Constants;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.log.util.Logger;
import com.norveza.controller.main.R;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateService  extends Service {
    private NotificationManager notificationManager;
    /**
     * Built once per download in onStartCommand. Every progress message reuses notification and
     * remoteViews, updating the views and re-posting under id 1001.
     */
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews remoteViews;
    private UpdateHandler handler;
    /**
     * Set by the worker when a response arrives, then read afterwards to either install or delete
     * the file.
     */
    private File downloadedFile = null;
    /**
     * Checked after each buffer read; when true, copying stops and the partial file is deleted
     * instead of installed.
     */
    private boolean cancelDownload = false;
    /**
     * Last whole percent announced to the handler. Case 3 displays this field rather than the
     * message payload, and only completion resets it to 0.
     */
    private int progress = 0;
    private final int startMode = Service.START_STICKY;
    /**
     * Blocks a second concurrent download; set before the worker starts and cleared in the
     * worker's finally block.
     */
    private boolean downloading = false;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("downLoadUrl"))) {
            Logger.i("UpdateService", "onStartCommand() intent :" + (intent == null ? "null" : "url is null"));
            return super.onStartCommand(intent, flags, startId);
        }
        // A second start while a download runs only shows a toast, and the running download
        // continues unchanged.
        if (downloading) {
            ToastUtils.showToast("正在下载更新，马上就好...");
            return super.onStartCommand(intent, flags, startId);
        }

        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getContext())) {
            ToastUtils.showToast(this.getString(R.string.net_error_text));
            return super.onStartCommand(intent, flags, startId);
        }
        String downloadUrl = intent.getStringExtra("downLoadUrl");
        // Set here as well as in the worker, so a start that arrives before the thread runs is
        // already rejected.
        downloading = true;
        Logger.i("UpdateService", "onStartCommand service start succes，ready to download...");
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(this, NotificationChannels.getDefaultChannelId());
        notificationBuilder
                .setSmallIcon(R.drawable.notification_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                .setTicker(getString(R.string.app_name) + "更新")
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_LIGHTS);

        if (CompatUtils.supportsNotificationPriority()) {
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        }
        remoteViews = new RemoteViews(getPackageName(), R.layout.layout_service_update);
        RemoteViewsUtils.applyTextStyle(this, remoteViews, R.id.update_id_text);
        RemoteViewsUtils.applyTextStyle(this, remoteViews, R.id.update_id_tvProcess);
        notificationBuilder.setContent(remoteViews);

        // Tapping the notification opens MainActivity with the bookshelf tab extra.
        Intent jumpIntent = new Intent(this, MainActivity.class);//跳转的activity
        jumpIntent.putExtra("com.norveza.intent.extra.TAB_NAME", "tag_bookshelf");
        PendingIntent intentz = PendingIntent.getActivity(this, 0, jumpIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(intentz);
        notification = notificationBuilder.build();

        if (notificationManager != null) {
            // The channel is created before notifying because the builder was made with that
            // channel's id.
            NotificationChannels.createDefaultChannel(notificationManager);
            notificationManager.notify(1001, notification);
        }
        // Must be assigned before startDownload, because the worker dereferences handler for every
        // message. It runs on the looper of the thread calling onStartCommand, so notification and
        // toast work happens there and not on the worker.
        handler = new UpdateHandler(Looper.myLooper(), this);
        // Shows 0% right away. Case 3 reads the progress field, so the 0 payload itself is not
        // used.
        Message msg = handler.obtainMessage(3, 0);
        handler.sendMessage(msg);
        if (!TextUtils.isEmpty(downloadUrl))
            startDownload(downloadUrl);

        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {

                    Logger.i("UpdateService", "start download file：url=" + url);
                    downloading = true;
                    // A one-element array lets the anonymous callback record a failure; it is
                    // checked as soon as execute returns.
                    final boolean[] failed = {false};
                    RequestParams params = new RequestParams(false);
                    params.setAddCommonParams(false);
                    HttpRequester.getInstance().execute(new String[]{url}, params, new HttpCallback() {
                        @Override
                        public void onResponse(Response resp) throws IOException {
                            // The declared body size, used only as the divisor for percentages.
                            final long length = resp.body().contentLength();
                            InputStream input = resp.body().byteStream();
                            if (input == null)
                                return;
                            int count;
                            byte buffer[] = new byte[1024];
                            // mkdir creates only the last directory level, and a failure is just
                            // logged.
                            File fp = new File(Constants.DOWNLOAD_DIR);
                            if (!fp.exists() && !fp.isDirectory()) {
                                if (!fp.mkdir()) {
                                    Logger.d(CommonUtils.addSqPrefix("UpdateService"), "创建目录失败");
                                }
                            }
                            // The file name is everything after the last slash, so ".../app-2.apk"
                            // gives "app-2.apk". A URL with no slash uses the whole string, since
                            // lastIndexOf returns -1 and substring starts at 0.
                            String fileName = url.substring(url.lastIndexOf("/")+1);
                            downloadedFile = new File(Constants.DOWNLOAD_DIR + fileName);
                            // Any earlier file with the same name is removed so writing starts
                            // from an empty file.
                            if (downloadedFile.exists()) {
                                FileUtils.delete(downloadedFile);
                            }
                            if (downloadedFile.createNewFile()) {
                                Logger.d(CommonUtils.addSqPrefix("UpdateService"), "创建文件成功");
                            } else {
                                Logger.d(CommonUtils.addSqPrefix("UpdateService"), "创建文件失败");
                            }
                            BufferedInputStream bis = new BufferedInputStream(input);
                            FileOutputStream fos = null;
                            BufferedOutputStream bos = null;
                            try {
                                fos = new FileOutputStream(downloadedFile);
                                bos = new BufferedOutputStream(fos);
                                long toal = 0;
                                // The cancel flag is checked after each read, so once it is set
                                // the buffer just read is discarded and nothing more is written.
                                while ((count = bis.read(buffer)) != -1 && !cancelDownload) {
                                    bos.write(buffer, 0, count);
                                    toal += count;
                                    // Example: with length 2,048,000 and 20,480 bytes written, the
                                    // ratio is 0.01, giving 1. That is 1 above the stored 0, so
                                    // the field is updated and a message is sent. Whole-percent
                                    // steps limit the notification to about 100 updates.
                                    int progress = (int) (((double) toal / length) * 100);
                                    if (progress - UpdateService.this.progress >= 1) {
                                        UpdateService.this.progress = progress;
                                        Message msg = handler.obtainMessage(3, progress);
                                        handler.sendMessage(msg);
                                    }
                                }
                                bos.flush();
                                fos.flush();
                            } finally {
                                try {
                                    // Closing the BufferedOutputStream also closes fos, so fos is
                                    // closed directly only when the buffered wrapper was never
                                    // created.
                                    if (bos != null) {
                                        bos.close();
                                    } else if (fos != null) {
                                        fos.close();
                                    }
                                } finally {
                                    // This inner finally closes the input side even if closing the
                                    // output throws.
                                    input.close();
                                    bis.close();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Request req, IOException exception) {
                            failed[0] = true;
                        }
                    });
                    // A failure reported through onFailure becomes an exception, so it takes the
                    // same path as any other error and ends in message 4.
                    if (failed[0]) {
                        throw new IOException("download failed");
                    }
                    // On success the file goes to the handler, which installs it and stops the
                    // service. A cancelled download is deleted and nothing is installed.
                    if (!cancelDownload) {
                        Message msg = handler.obtainMessage(2, downloadedFile);
                        handler.sendMessage(msg);
                    } else {
                        if (downloadedFile.delete()) {
                            Logger.d(CommonUtils.addSqPrefix("UpdateService"), "删除文件成功");
                        } else {
                            Logger.d(CommonUtils.addSqPrefix("UpdateService"), "删除文件失败");
                        }
                    }
                } catch (Exception e) {
                    Message msg = handler.obtainMessage(4, "下载更新文件失败");
                    handler.sendMessage(msg);
                } finally {
                    // Cleared on every outcome so a later start can download again.
                    downloading=false;
                }
            }
        }.start();

    }


    private void installApk(File apkFile, Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context is the service, not an activity.
        // The file is passed as a file URI with the APK MIME type so the package installer handles
        // it.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    class UpdateHandler extends Handler {
        private Context context;

        public UpdateHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;
            switch (msg.what) {
                // 下载完成，安装
                case 2:
                    // Resets the shared progress so the next download counts from 0 again.
                    progress = 0;
                    if (notificationManager != null)
                        notificationManager.cancel(1001);
                    installApk((File) msg.obj, context);
                    UpdateService.this.stopSelf();
                    break;
                // 下载出错
                case 4:
                    // Shows fixed text and removes the notification; the text carried in msg.obj
                    // is not read here.
                    ToastUtils.showToast("下载失败");
                    if (notificationManager != null)
                        notificationManager.cancel(1001);
                    break;
                // 提示消息
                case 0:
                    // Expects a non-null obj, since toString is called on it.
                    ToastUtils.showToast(msg.obj.toString());
                    break;
                // 进度更新
                case 3:
                    // Updates the same RemoteViews, reattaches them and re-posts under id 1001, so
                    // the existing notification is replaced in place rather than a new one added.
                    remoteViews.setTextViewText(R.id.update_id_tvProcess, "已下载" + progress + "%");
                    remoteViews.setProgressBar(R.id.update_id_pbDownload, 100, progress, false);
                    notification.contentView = remoteViews;
                    if (notificationManager != null) {
                        NotificationChannels.createDefaultChannel(notificationManager);
                        notificationManager.notify(1001, notification);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
