/*
 * Stands in for ListenBookController. Each method loads the "listen_tts_feature" implementation
 * through loadFeature, then calls the same method on it with the same arguments. A call may wait
 * until every interceptor lets it through. If no service can be created, the call is dropped.
 */
package com.norveza.controller.feature;

import android.app.Activity;

import com.norveza.controller.api.listen.ListenBookController;

public class ListenBookFeatureLoader extends FeatureServiceLoader<ListenBookController> implements ListenBookController{

    @Override
    protected Class<ListenBookController> getServiceType() {
        // This type is only the fallback for when the named class cannot be loaded.
        return ListenBookController.class;
    }

    @Override
    public void getServiceClass(final int type,
            final ServiceClassCallback callback) {
        this.loadFeature(new ServiceCallback<ListenBookController>() {
            @Override
            public void onComplete(ListenBookController service) {
                // A null service means both loading routes failed, so the request is dropped and
                // the callback is never called.
                if (null != service) {
                    service.getServiceClass(type, callback);
                }
            }
        });
    }

    @Override
    public void startListenBookActivity(final Activity activity,
            final String bookID) {
        this.loadFeature(new ServiceCallback<ListenBookController>() {
            @Override
            public void onComplete(ListenBookController service) {
                // The activity and book ID are held by the callback until loading finishes.
                if (null != service) {
                    service.startListenBookActivity(activity, bookID);
                }
            }
        });
    }

    @Override
    public void finishListenBookActivity() {
        this.loadFeature(new ServiceCallback<ListenBookController>() {
            @Override
            public void onComplete(ListenBookController service) {
                // Even a finish request loads the feature first if it is not yet cached.
                if (null != service) {
                    service.finishListenBookActivity();
                }
            }
        });
    }

    @Override
    protected String getFeatureName() {
        return "listen_tts_feature";
    }

    @Override
    protected String getImplClassName() {
        // Loaded by reflection with the application class loader, so the name must match the
        // implementing class exactly.
        return "com.norveza.tts.ListenBookServiceImpl";
    }
}
