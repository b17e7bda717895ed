/*
 * Route interceptor that passes the route's biz payload to AppInvokeUtils.invokeByScheme, which
 * opens an app by scheme or fetches its APK.
 */
package com.norveza.service.external;

import android.app.Activity;

import com.norveza.router.RouteInterceptor;
import com.norveza.router.SqRouter;

public class AppInvokeRouteHandler implements RouteInterceptor {

    @Override
    public void intercept(Activity activity, SqRouter.RouteParam param) {
        AppInvokeUtils.invokeByScheme(activity, param.getBiz());
    }
}
