/*
 * Buy model that extends BuyModelBase and acts as a SafeHandler message listener;
 * BuyModelPaymentListener reads its mContext to start account logins.
 */
package com.norveza.bookcoverweb.model;

import android.content.Context;
import android.os.Message;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.support.global.app.SafeHandler;

public class BuyModel extends BuyModelBase implements SafeHandler.MessageListener {
    private static final String TAG = CommonUtils.addSqPrefix("BuyModel");

    Context mContext;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        }
    }
}
