/*
 * Stand-in for orange's AIDL interface com.taobao.orange.aidl.IConfigListener, local calls only.
 */
package com.taobao.orange.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IConfigListener extends IInterface {

    void onConfigUpdate(String groupName, Map allConfig) throws RemoteException;

    abstract class IConfigListenerStub extends Binder implements IConfigListener {

        private static final String DESCRIPTOR = "com.taobao.orange.aidl.IConfigListener";

        public IConfigListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConfigListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IConfigListener ? (IConfigListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
