package com.c.a.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Huawei open-device-id service interface (a device service the host does not
 * have): a binder interface with the called members only.
 */
public interface a_2 extends IInterface {

    String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

    String getOaid() throws RemoteException;

    boolean bmT() throws RemoteException;

    abstract class a_3 {
        /** The interface the binder's own process registered, or null. */
        public static a_2 aa(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof a_2 ? (a_2) local : null;
        }
    }
}
