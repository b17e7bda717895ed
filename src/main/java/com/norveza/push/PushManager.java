package com.norveza.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送保活：启动推送通道服务，登记保活组件，收到唤醒广播（NotifyPushReceive）时回调 ReviveCallback。
 */
public class PushManager {

    public static final String ACTION_START = "com.norveza.push.action.start";

    private static final PushManager INSTANCE = new PushManager();

    private final List<PushModule> mComponents = new ArrayList<>();
    private ReviveCallback mCallback;
    private boolean mInit;
    private boolean mDebug;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInit() {
        return mInit;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public synchronized void addComponent(PushModule module) {
        if (module != null && !mComponents.contains(module)) {
            mComponents.add(module);
        }
    }

    /**
     * 初始化可用的组件，启动通道服务，并发出启动广播。
     */
    public void start(Context context, String appName, Class<? extends Service> serviceClass, int notifyId,
                      String appKey, String appSecret) {
        Context appContext = context.getApplicationContext();
        synchronized (this) {
            if (mInit) {
                return;
            }
            mInit = true;
        }
        for (PushModule module : components()) {
            if (module.isEnabled(appContext)) {
                module.init(appContext);
            }
        }
        if (serviceClass != null) {
            try {
                appContext.startService(new Intent(appContext, serviceClass));
            } catch (Exception e) {
                if (mDebug) {
                    e.printStackTrace();
                }
            }
        }
        sendAction(appContext, ACTION_START);
    }

    public void setCallback(ReviveCallback callback) {
        mCallback = callback;
    }

    /**
     * 被唤醒：交给回调处理。
     */
    void onRevive() {
        ReviveCallback callback = mCallback;
        if (callback != null) {
            callback.onRevive();
        }
    }

    public void stopComponents(Context context) {
        for (PushModule module : components()) {
            module.stop(context);
        }
    }

    private synchronized List<PushModule> components() {
        return new ArrayList<>(mComponents);
    }

    public static void sendAction(Context context, String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
