package com.norveza.controller.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.launch.Launcher;
import com.norveza.support.appconfig.AppConfigLoader;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.appconfig.ConfigResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * After the start, the app's requests go out signed with their params encrypted, the server
 * stand-in decodes them, and its replies are parsed back; a failed call ends in the code's own
 * error.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestJobTest {

    @Test
    public void encryptedRequestIsReadByTheServerAndItsReplyParsed() throws Exception {
        new Launcher().run(null, "click:同意;allow");

        // the start's config request again: its encrypted params tell the server which config the
        // app holds, so the server answers with its time and no config
        List<ConfigResponse> configs = new ArrayList<>();
        AppConfigLoader.loadConfig("/jsan/render/load/config/app", configs::add);
        assertTrue(configs.get(0).serverTime > 0);
        assertNull(configs.get(0).norvezaAndroidConfig);

        final List<HttpResult<Object>> results = new ArrayList<>();
        NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/no/such/path"))
                .dispatch(new TypedCallback<Object>() {
                    @Override
                    public void onSuccess(HttpResult<Object> result) {
                        results.add(result);
                    }

                    @Override
                    public void onFailure(HttpException e) {
                    }
                });
        assertFalse(results.get(0).isSuccessCode());
        assertNotNull(results.get(0).getHttpException());
        assertEquals(10103, results.get(0).getCode());
    }
}
