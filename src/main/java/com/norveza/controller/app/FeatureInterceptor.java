/*
 * Hook that receives a feature request and a callback with a single onProceed method.
 */
package com.norveza.controller.app;

public interface FeatureInterceptor {

    void intercept(boolean startFeature, String requestFeature, InterceptCallback  callback);

    interface InterceptCallback {

        void onProceed();

    }

}
