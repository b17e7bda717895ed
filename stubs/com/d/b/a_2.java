package com.d.b;

import android.content.Context;

/**
 * Stand-in for Lenovo's device id library (a vendor system service the host does not have): the
 * service never connects, and the id calls answer unsupported.
 */
public class a_2 {

    public interface a_3<T> {
        void serviceConnected(T tag, a_2 libSupport);
    }

    public void a(Context context, a_3<String> callback) {
    }

    public String getOAID() {
        return null;
    }

    public boolean isSupported() {
        return false;
    }
}
