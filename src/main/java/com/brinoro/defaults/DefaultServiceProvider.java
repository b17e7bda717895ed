/*
 * Bundles an environment, logger and tracker behind the ServiceProvider getters, filling in
 * defaults for any the caller does not pass. The shorter constructors delegate to the
 * four-argument one, which also resolves the context into a static field shared by all instances.
 */
package com.brinoro.defaults;

import android.content.Context;

import com.brinoro.export.AppContexts;
import com.brinoro.export.Environment2;
import com.brinoro.export.Logger2;
import com.brinoro.export.ServiceProvider;
import com.brinoro.export.Tracker;

public class DefaultServiceProvider implements ServiceProvider {

    /**
     * Static, so each construction overwrites the value seen by every instance.
     */
    static Context context;
    private Environment2 environment;
    private Logger2 logger;
    private Tracker tracker;

    public DefaultServiceProvider() {
        // Passes a null context so the four-argument constructor resolves it from AppContexts,
        // while the environment is given the app context directly.
        this(null, new SecureEnvironment(AppContexts.getContext()), new TlogLogger(), new DefaultTracker());
    }

    public DefaultServiceProvider(Context context, Environment2 environment) {
        this(context, environment, new TlogLogger(), new DefaultTracker());
    }

    public DefaultServiceProvider(Context context, Environment2 environment, Logger2 logger, Tracker tracker) {
        if ( context == null ) {
            this.context = AppContexts.getContext();
        } else {
            this.context = context;
        }

        this.environment = environment;
        this.logger = logger;
        this.tracker = tracker;
    }

    @Override
    public Logger2 getLogger() {
        return logger;
    }

    @Override
    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public Environment2 getEnvironment() {
        return environment;
    }
}
