/*
 * Handler that carries out a route itself, instead of launching a fixed activity or URL.
 */
package com.norveza.router;

import android.app.Activity;

public interface RouteInterceptor {

    void intercept(Activity activity, SqRouter.RouteParam param);
}
