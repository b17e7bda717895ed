/*
 * Fetches IP information off the main thread and reports it back on the main thread. requestIpInfo
 * runs GetIpEventRequest in a background task and posts one callback to the main handler.
 * fetchIpInfo wraps it and replaces the messages with its own. The shared instance is created on
 * the first getInstance call.
 */
package com.norveza.net.transaction;

import com.norveza.controller.network.data.Result;
import com.norveza.model.bean.gson.GetIpEventInfo;
import com.norveza.model.bean.gson.IpInfo;
import com.norveza.net.GetIpEventRequest;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.scheduler.TaskScheduler;

/**
 * 获取 Ip 相关数据
 */
public class IpInfoFetcher {

    private static IpInfoFetcher instance;
    public static IpInfoFetcher getInstance(){
        if (instance == null){
            instance = new IpInfoFetcher();
        }
        return instance;
    }

    public void fetchIpInfo(final IpInfoCallback callback){
        requestIpInfo(new IpInfoCallback() {
            @Override
            public void onResult(boolean success, IpInfo ipInfo, String message) {
                if (success) {
                    // Only the messages change: success passes the received ipInfo along, and
                    // failure always passes null.
                    callback.onResult(true, ipInfo, "获取成功");
                } else {
                    callback.onResult(false, null, "获取失败");
                }
            }
        });
    }

    public void requestIpInfo(final IpInfoCallback callback) {
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                GetIpEventRequest request = new GetIpEventRequest();
                Result<GetIpEventInfo> data = request.getNetData();
                // Only code 200 with a non-null result takes the data path; any other code or a
                // null result falls through to the failure post below.
                if (data.getCode() == 200) {
                    final GetIpEventInfo eventInfo = data.getResult();
                    if (eventInfo != null) {
                        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A 200 response whose IP info is null still reports failure.
                                if (eventInfo.getmIpInfo() != null){
                                    callback.onResult(true, eventInfo.getmIpInfo(), "成功");
                                } else {
                                    callback.onResult(false, null, "失败");
                                }
                            }
                        });
                        // Returning here keeps the failure post below from also firing, so the
                        // callback runs once per request.
                        return;
                    }
                }

                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, null, "失败");
                    }
                });
            }
        }, false);
    }

    public interface IpInfoCallback{
        void onResult(boolean success, IpInfo ipInfo, String message);
    }
}
