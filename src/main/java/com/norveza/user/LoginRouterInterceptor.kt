/*
 * Route middleware that lets navigation continue only after the user is logged in or logs in
 * successfully.
 */
package com.norveza.user

import android.app.Activity
import com.norveza.router.RouteMiddleware
import com.norveza.router.RouteTarget
import com.norveza.router.SqRouter

class LoginRouterInterceptor : RouteMiddleware {
    override fun handle(activity: Activity?, target: RouteTarget?, param: SqRouter.RouteParam?, callback: RouteMiddleware.Continuation) {
        // Without an activity, or on a failed login, the continuation is never called and the
        // route stops.
        if (activity == null) {
            return
        }
        LoginManager.login(activity, object : LoginManager.OnLoginCompleteListener {
            override fun onComplete(success: Boolean) {
                if (success) {
                    callback.onContinue()
                }
            }
        })
    }

}
