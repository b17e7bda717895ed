package com.norveza.tts;

import android.app.Activity;
import android.content.Intent;

import com.norveza.controller.api.listen.ListenBookController;
import com.norveza.support.global.app.ActivityStack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听书 feature 的实现, ListenBookFeatureLoader 按类名加载: 朗读服务是 TtsVoiceService,
 * 听书页是 TtsListenBookActivity.
 */
public class ListenBookServiceImpl implements ListenBookController {

    /**
     * origin 是路由的 biz: {"listenBookData": {...}}, 听书页从 intent 的 listenBookData 读书籍数据
     */
    @Override
    public void startListenBookActivity(Activity context, String origin) {
        if (context == null) {
            return;
        }
        try {
            JSONObject listenBookData = new JSONObject(origin).optJSONObject("listenBookData");
            if (listenBookData == null) {
                return;
            }
            Intent intent = new Intent(context, TtsListenBookActivity.class);
            intent.putExtra("listenBookData", listenBookData.toString());
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finishListenBookActivity() {
        Activity activity = ActivityStack.findActivity(TtsListenBookActivity.class);
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void getServiceClass(int currentEngineType, ServiceClassCallback callback) {
        if (callback != null) {
            callback.onServiceResolved(TtsVoiceService.class);
        }
    }
}
