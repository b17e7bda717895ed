/*
 * Route interceptor that ignores its route parameters and opens the help and feedback page from
 * the given activity.
 */
package com.norveza.feedback;

import android.app.Activity;

import com.norveza.common.utils.FeedbackUrlUtils;
import com.norveza.router.RouteInterceptor;
import com.norveza.router.SqRouter;

/**
 * 跳转到反馈的路由拦截
 */
public class FeedBackRouteHandler implements RouteInterceptor {
    @Override
    public void intercept(Activity context, SqRouter.RouteParam routeParam) {
        FeedbackUrlUtils.openHelpFeedback(context);
    }
}
