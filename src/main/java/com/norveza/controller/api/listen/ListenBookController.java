/*
 * Starts and finishes a listening activity. It resolves a Service class for an engine type through
 * ServiceClassCallback rather than as a return value.
 */
package com.norveza.controller.api.listen;

import android.app.Activity;
import android.app.Service;

public interface ListenBookController {

    void startListenBookActivity(Activity context, String origin);

    void finishListenBookActivity();

    void getServiceClass(int currentEngineType, ServiceClassCallback callback);

    interface ServiceClassCallback {
        void onServiceResolved(Class<? extends Service> serviceClass);
    }
}
