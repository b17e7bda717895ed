package com.norveza.android.ui.error;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.netcheck.CheckResult;
import com.bravadex.android.netcheck.NetCheckListener;
import com.bravadex.android.netcheck.NetCheckManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 网络诊断对话框：显示时对给定地址做网络诊断，显示结果；诊断日志写到缓存目录，
 * 可点击上传日志或刷新。
 */
public class NetCheckDialog extends Dialog {
    private final String mCheckHost;
    private final NetCheckManager mNetCheckManager = new NetCheckManager();
    private final LinearLayout mRootView;
    private final TextView mMessageView;
    private final Button mUploadButton;
    private ResultListener mResultListener;
    private File mLogDir;

    public interface ResultListener {
        void onRefresh(View rootView);

        void onUploadLog(View rootView, String dirPath, long dirSize);

        void onCheckReturn(CheckResult checkResult);
    }

    public NetCheckDialog(Context context, String checkHost) {
        super(context);
        mCheckHost = checkHost;
        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mRootView.setPadding(padding, padding, padding, padding);
        mMessageView = new TextView(context);
        mRootView.addView(mMessageView);
        Button refreshButton = new Button(context);
        refreshButton.setText("刷新");
        refreshButton.setOnClickListener(v -> {
            dismiss();
            if (mResultListener != null) {
                mResultListener.onRefresh(mRootView);
            }
        });
        mRootView.addView(refreshButton);
        mUploadButton = new Button(context);
        mUploadButton.setText("上传日志");
        mUploadButton.setEnabled(false);
        mUploadButton.setOnClickListener(v -> {
            if (mResultListener != null && mLogDir != null) {
                mResultListener.onUploadLog(mRootView, mLogDir.getAbsolutePath(), dirSize(mLogDir));
            }
        });
        mRootView.addView(mUploadButton);
        setContentView(mRootView);
    }

    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public void show() {
        super.show();
        mMessageView.setText("正在诊断网络…");
        mNetCheckManager.startCheck(getContext(), mCheckHost, 0, new NetCheckListener() {
            @Override
            public void onProgress(int status) {
            }

            @Override
            public void onResult(CheckResult result) {
                mMessageView.setText(result.message);
                mLogDir = writeLog(result.log);
                mUploadButton.setEnabled(mLogDir != null);
                if (mResultListener != null) {
                    mResultListener.onCheckReturn(result);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        mNetCheckManager.cancel();
        super.dismiss();
    }

    private File writeLog(String log) {
        File dir = new File(getContext().getCacheDir(), "netcheck");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "netcheck.log"))) {
            out.write((log != null ? log : "").getBytes(StandardCharsets.UTF_8));
            return dir;
        } catch (IOException e) {
            return null;
        }
    }

    private static long dirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }
}
