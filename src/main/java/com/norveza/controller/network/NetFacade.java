/*
 * Static entry point of the network module. init fills the shared NetworkConfig singleton and
 * returns it for further setup. The create methods wrap one URL in a GET, POST or simple request.
 * registerMonitor, clearState and release manage the process-wide listener held by ListenerHolder,
 * which HttpRequestSender calls during requests.
 */
package com.norveza.controller.network;

import android.app.Application;

import com.norveza.controller.network.builder.GetRequest;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.controller.network.builder.RequestBuilder;
import com.norveza.controller.network.builder.SimpleRequest;
import com.norveza.controller.network.constant.NetworkConfig;
import com.norveza.controller.network.listener.ListenerHolder;
import com.norveza.controller.network.listener.NetworkListener;
import com.norveza.controller.network.utils.FileLogger;

/**
 * 网络模块入口
 *
 */
public class NetFacade {
    /**
     * 初始化接口
     */
    public static NetworkConfig init(Application application, boolean isDebug,
                                     String appName) {
        NetworkConfig conf = NetworkConfig.getInstance();
        conf.setApplication(application);
        conf.setDebug(isDebug);
        conf.setCustomKey(appName);
        return conf;
    }

    public static void setDebug(boolean ifDebug) {
        NetworkConfig.getInstance().setCacheEnabled(ifDebug);
    }

    public static GetRequest createConfig(String[] url) {
        // A null or empty array falls back to a single space as the URL; only the first element is
        // ever used.
        String urls = " ";
        if (url != null && url.length > 0) {
            urls = url[0];
        }
        return new RequestBuilder.GetBuilder(urls).newGetRequest();
    }

    /**
     * 创建请求任务
     */
    public static PostRequest createTask(String url) {
        return new RequestBuilder.PostBuilder(url).newPostRequest();
    }

    /**
     * 创建请求任务
     */
    public static PostRequest createTaskFromUrls(String[] url) {
        // Same fallback as createConfig: a missing array yields " ", and any URLs after the first
        // are ignored.
        String urls = " ";
        if (url != null && url.length > 0) {
            urls = url[0];
        }
        return new RequestBuilder.PostBuilder(urls).newPostRequest();
    }

    /**
     * 创建简单请求
     */
    public static SimpleRequest createLoader(String url) {
        return new SimpleRequest(url);
    }

    /**
     * 注册监听器
     */
    public static void registerMonitor(NetworkListener listener) {
        ListenerHolder.setListener(listener);
    }

    /**
     * 清除引用
     */
    public static void clearState() {
        ListenerHolder.clearListener();
    }

    /**
     * 释放资源
     */
    public static void release() {
        clearState();
        FileLogger.release();
    }

}
