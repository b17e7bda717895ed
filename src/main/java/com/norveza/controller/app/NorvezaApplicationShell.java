/*
 * Application subclass that, at the start of onCreate, starts the service manager with the
 * built-in registry plus one online voice entry and adds a DynamicInstaller as a feature
 * interceptor, before NorvezaApplication's own onCreate runs.
 */
package com.norveza.controller.app;

import com.bravadex.android.gaea.core.ServiceRegistryImpl;
import com.norveza.android.qigsaw.router.DynamicInstaller;
import com.norveza.app.NorvezaApplication;
import com.norveza.controller.api.ui.ShareUiHandler;
import com.norveza.controller.voiceonline.GaeaOnlineVoiceManagerImpl;

public class NorvezaApplicationShell extends NorvezaApplication {

    @Override
    public void onCreate() {
        // Comes before super.onCreate, so the services and the interceptor are already in place
        // when NorvezaApplication's startup runs.
        installGaea();
        super.onCreate();
    }

    private void installGaea() {
        GaeaContext.attach(getApplicationContext(), new ServiceRegistryCallback() {
            @Override
            public void onRegistry(ServiceRegistryImpl registry) {
                // Called from the NorvezaServiceRegistry constructor after all the built-in services
                // are registered.
                if (registry == null) {
                    return;
                }
                // Only this key is added here. All other services come from NorvezaServiceRegistry.
                registry.registerService("online_voice_service", ShareUiHandler.class, new ServiceRegistryImpl.SingletonProvider() {
                    @Override
                    public Object createService() throws ServiceRegistryImpl.ServiceNotFoundException {
                        return createOnlineVoiceService();
                    }

                    // The ShareUiHandler return type makes the compiler check
                    // GaeaOnlineVoiceManagerImpl against the class it is registered under.
                    public ShareUiHandler createOnlineVoiceService() throws ServiceRegistryImpl.ServiceNotFoundException {
                        return new GaeaOnlineVoiceManagerImpl();
                    }
                });
            }
        });
        // Added after attach. addFeatureInterceptor skips an interceptor that is already in the
        // list.
        GaeaContext.addFeatureInterceptor(new DynamicInstaller());
    }

}
