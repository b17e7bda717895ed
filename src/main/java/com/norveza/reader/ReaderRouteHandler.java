/*
 * Route interceptor that opens a book by passing the route's biz payload, as JSON, to BookOpener
 * along with the source activity.
 */
package com.norveza.reader;

import android.app.Activity;

import com.norveza.router.RouteInterceptor;
import com.norveza.router.SqRouter;
import com.norveza.y4.BookOpener;

/**
 * 阅读器路由跳转入口
 */

public class ReaderRouteHandler implements RouteInterceptor {

    @Override
    public void intercept(Activity srcActivity, SqRouter.RouteParam routeParam) {
        BookOpener.openBookFromJson(srcActivity, routeParam.getBiz());
    }

}
