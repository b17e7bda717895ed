/*
 * Gathers the log files that UserLogManager wrote for one category and wraps them in a
 * gzip-compressed JSON envelope. The result is then encrypted and encoded, and posted to the user
 * log URL. sendLogs does this on a single background thread: it builds the URL from AppLog's base
 * and the upload key, lists the matching files, builds the body and hands the same list to
 * LogSendCallback. On a 200 response the callback deletes the files that were sent. For category 0
 * it also shows a toast on success and on error, and category 5 clears a network-error preference
 * flag.
 */
package com.norveza.base.log2;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.trackermanager.R;
import com.norveza.security.AesUtil;
import com.norveza.security.SecurityCodec;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class UserLogSender {
    private final String KEY = "YOUR_AES_KEY_16B";
    private final String HEADER = "{\"userLog\":[";
    private final String FOOTER = "]}";

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private List<LogFileItem> logFiles = new ArrayList<LogFileItem>();
    private File logDir;

    // 初始化 logFiles
    private List<LogFileItem> listLogFiles(int type) {
        // logFiles and logDir are shared by every call on this instance, and the lock on logFiles
        // serializes the listing.
        synchronized (logFiles) {
            if (this.logDir != null) {
                return null;
            }
            if (TextUtils.isEmpty(UserLogManager.filePath)) {
                return null;
            }
            logDir = new File(UserLogManager.filePath);
            logDir.mkdirs();

            File[] files = FileUtils2.listFilesSortedByModified(logDir);
            String typeStr = "";
            if (type != 0)
                typeStr = ".type" + type;
            if (files != null && files.length > 0) {
                // Arrays.sort reorders the files by path name, so the modification-time order
                // returned by the helper does not survive.
                Arrays.sort(files);

                for (File file : files) {
                    String fileName = file.getName();
                    // Type 0 takes only files whose names have no ".type" in them. Any other type
                    // takes files whose names contain ".typeN".
                    if (TextUtils.isEmpty(typeStr)) {
                        if (!fileName.contains(".type")) {
                            logFiles.add(new LogFileItem(file));
                        }
                    } else if (fileName.contains(typeStr)) {
                        logFiles.add(new LogFileItem(file, type));
                    }
                }
            }
            return logFiles;

        }
    }

    private int totalLength(List<LogFileItem> files) {
        int length = 0;
        for (LogFileItem item : files) {
            length += item.getLength();
        }
        AppLog.debug("UserLogSender"," length = " + length);
        return length;
    }

    private String compressLogs(List<LogFileItem> logFiles) {
        // Example: 100000 bytes of logs plus the 12-character header and the 2-character footer
        // give 100014. The buffer starts at 10001 bytes and grows as needed.
        int writeSize = HEADER.length() + FOOTER.length();
        int length = totalLength(logFiles) + writeSize;
        ByteArrayOutputStream bs = new ByteArrayOutputStream(length / 10);
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new GZIPOutputStream(bs), "UTF-8");
            writer.write(HEADER);

            InputStreamReader reader = null;
            char[] buffer = new char[8192];
            int count = 0;
            // File contents are copied as they are between the header and the footer, and no
            // commas are inserted between files.
            for (int i = 0, N = logFiles.size(); i < N; ++i) {
                LogFileItem item = logFiles.get(i);
                try {
                    reader = new InputStreamReader(new FileInputStream(item.getFile()), Charset.forName("UTF-8"));
                    while ((count = reader.read(buffer)) >= 0) {
                        writer.write(buffer, 0, count);
                    }
                } catch (Exception e) {
                    // A file that fails partway is logged and skipped, but any characters already
                    // copied from it stay in the stream.
                    AppLog.errorTrace("UserLogSender", e);
                } finally {
                    CommonUtils.closeQuietly(reader);
                }
            }

            writer.write(FOOTER);
            writer.flush();
        } catch (IOException e) {
            AppLog.errorTrace("UserLogSender", e);
        } finally {
            // Closing the writer finishes the gzip trailer, which is why toByteArray is called
            // only after this finally block.
            CommonUtils.closeQuietly(writer);
        }
        byte[] bytes = bs.toByteArray();

        // 整体加密
        try {
            // The bytes are first AES-encrypted with KEY and the padded key from
            // UserLogManager.getKey. They are then encoded with SecurityCodec using
            // Base64.NO_WRAP, so that bytesToString can turn them into a String.
            bytes = AesUtil.aesEncryptBytes(KEY, UserLogManager.getInstance().getKey(), bytes);
            bytes = SecurityCodec.encode(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            AppLog.errorTrace("UserLogSender", e);
        }
        return bytesToString(bytes);
    }

    /**
     * Returns "" if decoding fails. UTF-8 is a charset every Java platform must support.
     */
    public static String bytesToString(byte[] bytes) {
        String value = "";
        try {
            value = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.errorTrace("UserLogSender", e);
        }
        return value;
    }

    public void send() {
        sendLogs(0);
    }

    public void sendLogs(final int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The upload key is appended directly to the base URL, and a non-zero type adds a
                // query. For example, type 5 gives base + key + "?category=5".
                String sendUrl = AppLog.getUserLogUrl() + UserLogManager.getInstance().getUploadKey(); //传给服务器
                if (type != 0)
                    sendUrl = sendUrl + "?category=" + type;
                final String[] urls = new String[] { sendUrl };
                AppLog.debug("UserLogSender"," sendUrl = " + sendUrl);
                
                if (TextUtils.isEmpty(sendUrl) || TextUtils.isEmpty(UserLogManager.filePath)) {
                    return;
                }
                
                File file = new File(UserLogManager.filePath);
                // Only the null check on this listing is used; the files that are actually sent
                // come from listLogFiles.
                File[] files = FileUtils2.listFilesSortedByModified(file);
                if (files == null) {
                    return;
                }

                final List<LogFileItem> list = listLogFiles(type);
                if (list == null || list.isEmpty()) {
                    return;
                }
                String body = compressLogs(list);

                RequestParams params = new RequestParams();
                params.addParam("log", body);
                ServiceManager.getService(NorvezaHost.class).applyUserInfo(params);

                // The callback receives the same list that was compressed, so a successful upload
                // deletes exactly those files.
                HttpRequestSender.create().post(urls, params, new LogSendCallback(list, type));
            }

        });
    }

    private static class LogSendCallback extends StringCallback {
        private List<LogFileItem> logFiles;
        private int mType = 0;

        public LogSendCallback(List<LogFileItem> logFiles, int type) {
            this.logFiles = logFiles;
            this.mType = type;
        }

        @Override
        public void onError(Throwable t) {
            // Only category 0 shows a toast; errors for other categories produce no feedback here.
            if (mType == 0) {
                Application context = AppContextHolder.getApplication();
                ToastHelper.showShortToast(context.getResources().getString(R.string.log_send_error));
            }
        }

        @Override
        public void onSucceed(int status, String data) {
            // Any other status leaves the files on disk.
            if (200 == status) {
                if (mType == 0) {
                    Application context = AppContextHolder.getApplication();
                    ToastHelper.showShortToast(context.getResources().getString(R.string.log_send_ok));
                }

                if (mType == 5) {
                    SharedPrefsUtils.putBoolean("com.norveza.controller_preferences", "key_net_error_log", false);
                }

                UserLogManager.getInstance().deleteLogs(logFiles);
            }
        }
    }
}
