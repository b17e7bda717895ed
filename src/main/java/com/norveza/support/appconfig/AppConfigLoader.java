/*
 * Fetches the remote configuration from the first of the server URLs that AppConfigManager builds,
 * sending the current config timestamp as lastUpdateTime. A non-null result goes to
 * AppConfigManager.applyRemoteConfig, which installs and caches it, and only then to the optional
 * listener. Both overloads fall back to the aggregate server list joined with the default config
 * path when given nothing usable.
 */
package com.norveza.support.appconfig;

import android.text.TextUtils;

import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;

public class AppConfigLoader {

    public static void loadConfig(String serverUrl, ConfigLoadListener listener) {
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "/api/render/load/config";
        }
        String[] serverUrls = AppConfigManager.getServerUrls("aggregate", serverUrl);
        loadConfig(serverUrls, listener);
    }

    public static void loadConfig(String[] serverUrls, ConfigLoadListener listener) {
        if (serverUrls == null || serverUrls.length == 0) {
            serverUrls = AppConfigManager.getServerUrls("aggregate", "/api/render/load/config");
        }
        long lastUpdateTime = AppConfigManager.getTimestamp();
        // Only serverUrls[0] is requested; getServerUrls always returns three entries, padding
        // with the first server, so index 0 exists on the default path.
        NetFacade.createTask(serverUrls[0])
                .addParam("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .addParam("userId", AppConfigContext.getUserId())
                .addParam("params", "{\"resources\":{\"ShuqiAndroidConfig\":{\"lastUpdateTime\":" + lastUpdateTime + "}}}")
                .setRetryable(true)
                .setEncrypted(true)
                .dispatch(new TypedCallback<ConfigResponse>() {
                    @Override
                    public void onSuccess(HttpResult<ConfigResponse> httpResult) {
                        // Any exception from applyRemoteConfig, such as validate's
                        // NullPointerException for a missing section, is caught here, and the
                        // listener is then not called.
                        try {
                            if (httpResult.getResult() != null) {
                                ConfigResponse response = httpResult.getResult();
                                AppConfigManager.getInstance().applyRemoteConfig(response);
                                if (listener != null) {
                                    listener.onConfigLoaded(response);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e) {

                    }
                });
    }

    /**
     * Called on the network callback with the response after AppConfigManager has already applied
     * it.
     */
    public interface ConfigLoadListener {

        void onConfigLoaded(ConfigResponse response);
    }

}
