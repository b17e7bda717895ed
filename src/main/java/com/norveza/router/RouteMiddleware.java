/*
 * Step run before a route is dispatched. It lets the chain continue only by calling onContinue on
 * the Continuation it is given.
 */
package com.norveza.router;

import android.app.Activity;

public interface RouteMiddleware {

    void handle(Activity activity, RouteTarget routeTarget, SqRouter.RouteParam param,
                Continuation continuation);

    interface Continuation {
        /**
         * 表示中间件处理完成，可以继续处理
         */
        void onContinue();
    }
}
