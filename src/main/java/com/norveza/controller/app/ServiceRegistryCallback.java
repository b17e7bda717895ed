package com.norveza.controller.app;

import com.bravadex.android.gaea.core.ServiceRegistryImpl;

/**
 * Receives the registry after its built-in services are registered, so more entries can be added.
 */
public interface ServiceRegistryCallback {

    void onRegistry(ServiceRegistryImpl registry);

}
