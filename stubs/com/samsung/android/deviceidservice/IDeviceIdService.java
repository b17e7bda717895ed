package com.samsung.android.deviceidservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for Samsung's device id service interface (a device service the host does not have):
 * the called members only.
 */
public interface IDeviceIdService extends IInterface {

    String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

    String getOAID() throws RemoteException;

    abstract class Stub {
        /** The interface the binder's own process registered, or null. */
        public static IDeviceIdService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDeviceIdService ? (IDeviceIdService) local : null;
        }
    }
}
