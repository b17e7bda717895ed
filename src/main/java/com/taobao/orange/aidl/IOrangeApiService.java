package com.taobao.orange.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taobao.orange.OConfig;

import java.util.Map;

/**
 * Binder contract for the config service. Each method maps to a transaction code from 1 to 11 in
 * declaration order. The proxy and the stub must use the same code, argument order and descriptor
 * string, or calls between processes stop matching.
 */
public interface IOrangeApiService extends IInterface {
    void initConfig(OConfig oConfig) throws RemoteException;

    String getConfig(String str, String str2, String str3) throws RemoteException;

    Map getConfigs(String str) throws RemoteException;

    String getConfigValue(String str, String str2) throws RemoteException;

    void registerListenerWithFlag(String str, IConfigListener iconfiglistener, boolean flag) throws RemoteException;

    void registerListener(String str, IConfigListener iconfiglistener) throws RemoteException;

    void unregisterListener(String str) throws RemoteException;

    void flush() throws RemoteException;

    void removeConfigs(String[] as) throws RemoteException;

    void setUserId(String str) throws RemoteException;

    void registerCandidateCompare(String str, String str1, ParcelableCandidateCompare parcelablecandidatecompare) throws RemoteException;

    /**
     * Server side. A subclass implements the methods, and onTransact unpacks incoming parcels and
     * calls them.
     */
    public static abstract class IOrangeApiServiceStub extends Binder implements IOrangeApiService {
        /**
         * Client side, used when the binder lives in another process. Every call passes flags 0,
         * so it is synchronous and the caller blocks until the remote method returns.
         */
        private static class IOrangeApiServiceProxy implements IOrangeApiService {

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
                    // The stub checks this token with enforceInterface, so it must equal the
                    // descriptor used there.
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    // A 1/0 presence marker comes before the config so that null can be sent. The
                    // stub reads this int before deciding whether to call OConfig.CREATOR.
                    if (oConfig != null) {
                        parcel1.writeInt(1);
                        oConfig.writeToParcel(parcel1, 0);
                    }
                    else
                    {
                        parcel1.writeInt(0);
                    }
                    mRemote.transact(1, parcel1, parcel2, 0);
                    // Rethrows an exception written by the remote side. It must run before any
                    // result is read, because writeNoException puts its header ahead of the
                    // result.
                    parcel2.readException();
                }
                finally
                {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    parcel2.recycle();
                    parcel1.recycle();
                }
                return;
            }

            public String getConfig(String s, String s1, String s2) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                String s3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(s);
                    parcel2.writeString(s1);
                    parcel2.writeString(s2);
                    mRemote.transact(2, parcel2, parcel3, 0);
                    parcel3.readException();
                    // The result is read into a local before the finally block, because the parcel
                    // must not be read after recycle.
                    s3 = parcel3.readString();
                }
                finally
                {
                    parcel3.recycle();
                    parcel2.recycle();
                }
                return s3;
            }

            public Map getConfigs(String s) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(s);
                    mRemote.transact(3, parcel2, parcel3, 0);
                    parcel3.readException();
                    // Map entries are unmarshalled with this class's loader, so their value types
                    // must be loadable by it.
                    Map map = parcel3.readHashMap(getClass().getClassLoader());
                    return map;
                }
                finally
                {
                    parcel3.recycle();
                    parcel2.recycle();
                }
            }


            public String getConfigValue(String s, String s1) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                String s2;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(s);
                    parcel2.writeString(s1);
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

            public void registerListenerWithFlag(String s, IConfigListener iconfiglistener, boolean flag) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                int i;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try
                {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    // The write order is string, binder, int, and case 5 of onTransact reads them
                    // back in exactly that order.
                    parcel2.writeString(s);
                    IBinder ibinder;
                    // A null listener is sent as a null binder, and the stub's asInterface then
                    // yields null.
                    if(iconfiglistener != null)
                        ibinder = iconfiglistener.asBinder();
                    else
                        ibinder = null;
                    parcel2.writeStrongBinder(ibinder);
                    // The flag is sent as 1 or 0, and the stub treats any non-zero value as true.
                    if(flag)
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

            public void registerListener(String s, IConfigListener iconfiglistener) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(s);
                    // Only the listener's binder is sent. The receiving side gets a proxy whose
                    // calls come back into this process.
                    parcel2.writeStrongBinder(iconfiglistener == null ? null : iconfiglistener.asBinder());
                    mRemote.transact(6, parcel2, parcel3, 0);
                    parcel3.readException();
                } finally {
                    parcel3.recycle();
                    parcel2.recycle();
                }
            }

            public void unregisterListener(String s) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(s);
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

            public void removeConfigs(String[] as) throws RemoteException {
                Parcel parcel1;
                Parcel parcel2;
                parcel1 = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    // A null array is written as a null marker and comes back as null from
                    // createStringArray in the stub.
                    parcel1.writeStringArray(as);
                    mRemote.transact(9, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void setUserId(String s) throws RemoteException {
                Parcel parcel1;
                Parcel parcel2;
                parcel1 = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel1.writeString(s);
                    mRemote.transact(10, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void registerCandidateCompare(String s, String s1, ParcelableCandidateCompare parcelablecandidatecompare) throws RemoteException {
                Parcel parcel2;
                Parcel parcel3;
                parcel2 = Parcel.obtain();
                parcel3 = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("com.taobao.orange.aidl.IOrangeApiService");
                    parcel2.writeString(s);
                    parcel2.writeString(s1);
                    // The comparator is passed as a binder, so each comparison the receiver makes
                    // is a call back into this process.
                    parcel2.writeStrongBinder(parcelablecandidatecompare == null ? null : parcelablecandidatecompare.asBinder());
                    mRemote.transact(11, parcel2, parcel3, 0);
                    parcel3.readException();
                } finally {
                    parcel3.recycle();
                    parcel2.recycle();
                }
            }

            IOrangeApiServiceProxy(IBinder ibinder) {
                mRemote = ibinder;
            }
        }


        /**
         * Registers this object under the descriptor, so that queryLocalInterface in asInterface
         * returns it to callers in the same process.
         */
        public IOrangeApiServiceStub() {
            attachInterface(this, "com.taobao.orange.aidl.IOrangeApiService");
        }

        /**
         * Returns null for a null binder. If the binder lives in this process, returns the object
         * itself and skips parceling; otherwise wraps it in a proxy.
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
         * Calls from other processes arrive here on a binder thread. Each case reads arguments in
         * the order the proxy wrote them.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException {
            OConfig oconfig;
            switch (i) {
                // IBinder.INTERFACE_TRANSACTION: answers a descriptor query with the interface
                // name.
                case 1598968902:
                    parcel1.writeString("com.taobao.orange.aidl.IOrangeApiService");
                    return true;
                case 1: // '\001'
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    if (parcel.readInt() != 0)
                        oconfig = (com.taobao.orange.OConfig.CREATOR).createFromParcel(parcel);
                    else
                        oconfig = null;
                    initConfig(oconfig);
                    parcel1.writeNoException();
                    return true;

                case 2: // '\002'
                {
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    // Java evaluates arguments left to right, so the three readString calls take
                    // the strings in the order the proxy wrote them.
                    String s2 = getConfig(parcel.readString(), parcel.readString(), parcel.readString());
                    parcel1.writeNoException();
                    parcel1.writeString(s2);
                    return true;
                }

                case 3: // '\003'
                {
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    Map map = getConfigs(parcel.readString());
                    // The no-exception header must come before the map, because the proxy reads it
                    // first.
                    parcel1.writeNoException();
                    parcel1.writeMap(map);
                    return true;
                }

                case 4: // '\004'
                {
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    String s1 = getConfigValue(parcel.readString(), parcel.readString());
                    parcel1.writeNoException();
                    parcel1.writeString(s1);
                    return true;
                }

                case 5: // '\005'
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    registerListenerWithFlag(parcel.readString(), com.taobao.orange.aidl.IConfigListener.IConfigListenerStub.asInterface(parcel.readStrongBinder()), parcel.readInt() != 0);
                    parcel1.writeNoException();
                    return true;

                case 6: // '\006'
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    registerListener(parcel.readString(), com.taobao.orange.aidl.IConfigListener.IConfigListenerStub.asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    return true;

                case 7: // '\007'
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    unregisterListener(parcel.readString());
                    parcel1.writeNoException();
                    return true;

                case 8: // '\b'
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    flush();
                    parcel1.writeNoException();
                    return true;

                case 9: // '\t'
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    removeConfigs(parcel.createStringArray());
                    parcel1.writeNoException();
                    return true;

                case 10: // '\n'
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    setUserId(parcel.readString());
                    parcel1.writeNoException();
                    return true;

                case 11: // '\013'
                    parcel.enforceInterface("com.taobao.orange.aidl.IOrangeApiService");
                    registerCandidateCompare(parcel.readString(), parcel.readString(), com.taobao.orange.aidl.ParcelableCandidateCompare.ParcelableCandidateCompareStub.asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    return true;

            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(i, parcel, parcel1, j);
        }
    }

}
