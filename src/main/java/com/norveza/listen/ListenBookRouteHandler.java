/*
 * Parses the route's biz JSON and opens the listen-book activity through the ListenBookController
 * service, passing the whole biz string. This happens only when "listenBookData" has type 0 and
 * voice mode is off. Empty biz, a missing object, other types and malformed JSON all do nothing.
 */
package com.norveza.listen;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.controller.api.listen.ListenBookController;
import com.norveza.reader.speech.VoiceStateManager;
import com.norveza.router.RouteInterceptor;
import com.norveza.router.SqRouter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听书页面首页的路由拦截
 */
public class ListenBookRouteHandler implements RouteInterceptor {
    @Override
    public void intercept(Activity context, SqRouter.RouteParam routeParam) {
        String biz = routeParam.getBiz();
        if (TextUtils.isEmpty(biz)){
            return;
        }
        try {
            JSONObject boboJson = new JSONObject(biz);
            JSONObject listenBookDataJson = boboJson.optJSONObject("listenBookData");
            if (listenBookDataJson == null){
                return;
            }
            // optInt returns 0 when "type" is absent, so a listenBookData object without a type is
            // treated as type 0.
            int type = listenBookDataJson.optInt("type");
            if(0 == type){
                if (VoiceStateManager.getInstance().isVoiceModeEnabled()) {
                    return;
                }
                ServiceManager.getService(ListenBookController.class).startListenBookActivity(context, biz);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
