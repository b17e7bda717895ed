/*
 * Defines the cross-process contract of the configuration service, together with the Binder
 * plumbing that carries it. Callers obtain an IOrangeApiService from asInterface. In the same
 * process they get the stub object itself and calls are direct. Otherwise they get an
 * IOrangeApiServiceProxy, which flattens each call into a Parcel, sends it under a numbered
 * transaction code and unflattens the reply. On the receiving side onTransact reads the same
 * fields in the same order and calls the abstract methods a subclass implements. Proxy and stub
 * must agree on every code, the interface token and the field order, because a Parcel carries no
 * field names.
 */
package com.taobao.orange.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taobao.orange.OConfig;

import java.util.Map;

public interface IOrangeApiService extends IInterface {
    void initConfig(OConfig oConfig) throws RemoteException;

    String getConfig(String group, String key, String defaultVal) throws RemoteException;

    Map getConfigs(String group) throws RemoteException;

    String getConfigValue(String group, String key) throws RemoteException;

    /**
     * needNotifyIfAbsent crosses the process boundary as an int (1 or 0), because the proxy and
     * stub encode booleans that way.
     */
    void registerListenerWithFlag(String groupName, IConfigListener listener, boolean needNotifyIfAbsent) throws RemoteException;

    void registerListener(String groupName, IConfigListener listener) throws RemoteException;

    void unregisterListener(String groupName) throws RemoteException;

    void flush() throws RemoteException;

    void removeConfigs(String[] namespaces) throws RemoteException;

    void setUserId(String userId) throws RemoteException;

    /**
     * compare crosses as a Binder handle, not as data, so the receiving side calls back into the
     * process that created it.
     */
    void registerCandidateCompare(String group, String username, ParcelableCandidateCompare compare) throws RemoteException;

    /**
     * The receiving end and the local implementation in one object: subclasses supply the eleven
     * service methods, and onTransact feeds decoded calls into them.
     */
    public static abstract class IOrangeApiServiceStub extends Binder implements IOrangeApiService {
        /**
         * Client-side implementation that every non-local binder is wrapped in. Each method
         * follows the same steps. It obtains a request and a reply parcel, writes the interface
         * token and then the arguments, and transacts with its code. It then calls readException
         * to rethrow any exception the service reported, reads the result, and recycles both
         * parcels in finally so they go back to the pool even when the call throws.
         */
        private static class IOrangeApiServiceProxy implements IOrangeApiService {

            /**
             * Handle to the service's Binder in the other process; calls on it go through the
             * kernel driver.
             */
            private IBinder mRemote;

            public IBinder asBinder() {
                return mRemote;
            }

            public void initConfig(OConfig oConfig) throws RemoteException {
                Parcel parcel1;
                Parcel parcel2;
                parcel1 = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    // The token must be written first, because the stub's enforceInterface checks
                    // it before reading any argument.
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    // A leading int marks presence: 1 followed by the flattened config, or 0 alone
                    // for null. This lets case 1 in onTransact rebuild null instead of reading a
                    // config that was never written.
                    if (oConfig != null) {
                        parcel1.writeInt(1);
                        oConfig.writeToParcel(parcel1, 0);
                    }
                    else
                    {
                        parcel1.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that returns once the remote onTransact
                    // has filled parcel2. It throws RemoteException (for example
                    // DeadObjectException) if the service process is gone.
                    mRemote.transact(1, parcel1, parcel2, 0);
                    // Must come before reading any result, because the stub writes the
                    // no-exception header ahead of the return value.
                    parcel2.readException();
                }
                finally
                {
                    parcel2.recycle();
                    parcel1.recycle();
                }
                return;
            }

            public String getConfig(String group, String key, String defaultVal) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                String s3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(group);
                    parcel2.writeString(key);
                    parcel2.writeString(defaultVal);
                    mRemote.transact(2, parcel2, parcel3, 0);
                    parcel3.readException();
                    // Matches the stub's order of writeNoException followed by writeString; a null
                    // result arrives as null.
                    s3 = parcel3.readString();
                }
                finally
                {
                    parcel3.recycle();
                    parcel2.recycle();
                }
                return s3;
            }

            public Map getConfigs(String group) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(group);
                    mRemote.transact(3, parcel2, parcel3, 0);
                    parcel3.readException();
                    // readHashMap needs a class loader to rebuild the values, and the proxy's own
                    // loader is used. The return inside try still runs finally, but only after the
                    // map has been fully read out of parcel3.
                    return parcel3.readHashMap(getClass().getClassLoader());
                }
                finally
                {
                    parcel3.recycle();
                    parcel2.recycle();
                }
            }


            public String getConfigValue(String group, String key) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                String s2;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(group);
                    parcel2.writeString(key);
                    mRemote.transact(4, parcel2, parcel3, 0);
                    parcel3.readException();
                    s2 = parcel3.readString();
                }
                finally
                {
                    parcel3.recycle();
                    parcel2.recycle();
                }
                return s2;
            }

            public void registerListenerWithFlag(String groupName, IConfigListener listener, boolean needNotifyIfAbsent) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                int i;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try
                {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(groupName);
                    IBinder ibinder;
                    // The listener is sent as its Binder, so the service gets a handle through
                    // which it can call back into this process; a null listener is written as a
                    // null binder.
                    if(listener != null)
                        ibinder = listener.asBinder();
                    else
                        ibinder = null;
                    parcel2.writeStrongBinder(ibinder);
                    // Encoded as 1 or 0; the stub decodes it with readInt() != 0.
                    if(needNotifyIfAbsent)
                        i = 1;
                    else
                        i = 0;
                    parcel2.writeInt(i);
                    mRemote.transact(5, parcel2, parcel3, 0);
                    parcel3.readException();
                }
                finally
                {
                    parcel3.recycle();
                    parcel2.recycle();
                }
                return;
            }

            public void registerListener(String groupName, IConfigListener listener) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(groupName);
                    parcel2.writeStrongBinder(listener == null ? null : listener.asBinder());
                    mRemote.transact(6, parcel2, parcel3, 0);
                    parcel3.readException();
                } finally {
                    parcel3.recycle();
                    parcel2.recycle();
                }
            }

            public void unregisterListener(String groupName) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(groupName);
                    mRemote.transact(7, parcel2, parcel3, 0);
                    parcel3.readException();
                } finally {
                    parcel3.recycle();
                    parcel2.recycle();
                }
            }

            public void flush() throws RemoteException {
                Parcel parcel1;
                Parcel parcel2;
                parcel1 = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    mRemote.transact(8, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void removeConfigs(String[] namespaces) throws RemoteException {
                Parcel parcel1;
                Parcel parcel2;
                parcel1 = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    // writeStringArray writes the length followed by each element; the stub
                    // rebuilds the array with createStringArray, and a null array round-trips as
                    // null.
                    parcel1.writeStringArray(namespaces);
                    mRemote.transact(9, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void setUserId(String userId) throws RemoteException {
                Parcel parcel1;
                Parcel parcel2;
                parcel1 = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel1.writeString(userId);
                    mRemote.transact(10, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void registerCandidateCompare(String group, String username, ParcelableCandidateCompare compare) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(group);
                    parcel2.writeString(username);
                    parcel2.writeStrongBinder(compare == null ? null : compare.asBinder());
                    mRemote.transact(11, parcel2, parcel3, 0);
                    parcel3.readException();
                } finally {
                    parcel3.recycle();
                    parcel2.recycle();
                }
            }

            /**
             * Only asInterface creates proxies, and it wraps a new one around the binder on every
             * call.
             */
            IOrangeApiServiceProxy(IBinder ibinder) {
                mRemote = ibinder;
            }
        }


        public IOrangeApiServiceStub() {
            // Registers this object under the descriptor, so that queryLocalInterface in the same
            // process returns it and asInterface can skip the proxy.
            attachInterface(this, "com.taobao.orange.aidl.IOrangeApiService");
        }

        /**
         * A null binder gives null. A binder living in this process returns the local object, so
         * calls become plain method calls with no parceling. Any other binder is wrapped in a
         * fresh proxy.
         */
        public static IOrangeApiService asInterface(IBinder ibinder) {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.taobao.orange.aidl.IOrangeApiService");
            if(iinterface != null && (iinterface instanceof IOrangeApiService))
                return (IOrangeApiService)iinterface;
            else
                return new IOrangeApiServiceProxy(ibinder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code. Each case calls enforceInterface, which rejects a
         * request whose leading token differs. It then reads the arguments in the proxy's order,
         * calls the implementation, and writes the no-exception header before any result.
         * Returning true tells Binder the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            OConfig oconfig;
            switch (code) {
                // Answers descriptor queries made through the binder, such as
                // getInterfaceDescriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.taobao.orange.aidl.IOrangeApiService");
                    return true;
                // Codes 1 to 11 must match the proxy's transact codes one for one; changing a
                // number on only one side sends calls to the wrong method.
                case 1: // '\001'
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    // Reads the presence flag written by the proxy: 0 means the caller passed
                    // null, anything else means a flattened OConfig follows.
                    if (data.readInt() != 0)
                        oconfig = (com.taobao.orange.OConfig.CREATOR).createFromParcel(data);
                    else
                        oconfig = null;
                    initConfig(oconfig);
                    reply.writeNoException();
                    return true;

                case 2: // '\002'
                {
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    // Java evaluates arguments left to right, so the three readString calls yield
                    // group, key and defaultVal in the order the proxy wrote them.
                    String s2 = getConfig(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(s2);
                    return true;
                }

                case 3: // '\003'
                {
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    Map map = getConfigs(data.readString());
                    reply.writeNoException();
                    // Pairs with readHashMap in the proxy, which rebuilds the map on the caller's
                    // side.
                    reply.writeMap(map);
                    return true;
                }

                case 4: // '\004'
                {
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    String s1 = getConfigValue(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(s1);
                    return true;
                }

                case 5: // '\005'
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    // asInterface turns the incoming binder into a proxy back to the caller's
                    // listener, or the caller's own object when both sides share a process. Calls
                    // the service makes on it therefore reach the registering process.
                    registerListenerWithFlag(data.readString(), com.taobao.orange.aidl.IConfigListener.IConfigListenerStub.asInterface(data.readStrongBinder()), data.readInt() != 0);
                    reply.writeNoException();
                    return true;

                case 6: // '\006'
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    registerListener(data.readString(), com.taobao.orange.aidl.IConfigListener.IConfigListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case 7: // '\007'
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    unregisterListener(data.readString());
                    reply.writeNoException();
                    return true;

                case 8: // '\b'
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    flush();
                    reply.writeNoException();
                    return true;

                case 9: // '\t'
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    removeConfigs(data.createStringArray());
                    reply.writeNoException();
                    return true;

                case 10: // '\n'
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    setUserId(data.readString());
                    reply.writeNoException();
                    return true;

                case 11: // '\013'
                    data.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    // As with listeners, the comparator is rebuilt as a proxy to the caller's
                    // stub, so every comparison made on it becomes a transaction back to that
                    // process.
                    registerCandidateCompare(data.readString(), data.readString(), com.taobao.orange.aidl.ParcelableCandidateCompare.ParcelableCandidateCompareStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

}
