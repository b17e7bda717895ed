package com.norveza.service;

import android.content.Context;

import com.norveza.controller.account.ContextFactory;

/**
 * The "ad" service: AdView asks it for its host and keeps the result when it is an AdViewHost.
 */
public class AdViewFactory implements ContextFactory {

    @Override
    public Object create(Context context) {
        return context;
    }
}
