package com.norveza.net.stat;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.support.global.AppLog;

/**
 * 统计上报：把一条统计内容连同类型发往统计地址（AppLog.getStatUrls），在后台线程发送。
 * 类型 "3" 为应用墙安装，"4" 为阅读统计包名。
 */
public class StatUploader extends NetRequestTask<String> {

    private String mContent;
    private String mType;

    public StatUploader setContent(String content) {
        mContent = content;
        return this;
    }

    public StatUploader setType(String type) {
        mType = type;
        return this;
    }

    public void upload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getNetData();
            }
        }, "StatUploader").start();
    }

    public static void reportPackage(String packageName) {
        new StatUploader().setContent(packageName).setType("4").upload();
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        params.addParam("type", mType);
        params.addParam("content", mContent);
        params.addParam("timestamp", String.valueOf(CommonUtils.currentTimeSeconds()));
        params.addParams(CommonParams.getCommonParams());
        return params;
    }

    @Override
    protected String[] getUrls() {
        return AppLog.getStatUrls();
    }

    @Override
    protected String parseData(String source, Result<String> result) {
        return source;
    }
}
