/*
 * Defines a cross-process comparator for two strings, with its Binder plumbing. asInterface
 * returns either the local stub or a proxy. The proxy sends both strings under a per-operation
 * code, and the stub's onTransact reads them back, calls the matching method and replies with a
 * boolean encoded as int 1 or 0. CandidateCompareImpl extends the stub, so a comparator created in
 * one process can be invoked from another. equals uses code 1 and the other operations use 2 to 8
 * in declaration order, and both sides must keep that mapping.
 */
package com.taobao.orange.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ParcelableCandidateCompare extends IInterface {

    boolean isGreaterThan(String s, String s1) throws RemoteException;

    boolean isLessThan(String s, String s1) throws RemoteException;

    boolean isGreaterOrEqual(String s, String s1) throws RemoteException;

    boolean isLessOrEqual(String s, String s1) throws RemoteException;

    boolean isNotEqual(String s, String s1) throws RemoteException;

    boolean isPrefixOf(String s, String s1) throws RemoteException;

    boolean isSuffixOf(String s, String s1) throws RemoteException;

    /**
     * A two-String overload carried on transaction code 1; it leaves Object.equals(Object)
     * untouched.
     */
    boolean equals(String s, String s1) throws RemoteException;

    /**
     * Receiving end and local implementation in one object: subclasses supply the eight
     * comparisons, and onTransact feeds decoded calls into them.
     */
    public static abstract class ParcelableCandidateCompareStub extends Binder implements ParcelableCandidateCompare {

        /**
         * Client-side implementation. Each method writes the interface token and both strings,
         * transacts with its code and calls readException to rethrow any remote failure. It then
         * reads an int result and recycles both parcels in finally, so they return to the pool
         * even when the call throws.
         */
        private static class ParcelableCandidateCompareProxy implements ParcelableCandidateCompare {

            /**
             * Handle to the comparator's Binder in the process that created it.
             */
            private IBinder mRemote;

            public IBinder asBinder() {
                return mRemote;
            }

            public boolean isGreaterThan(String s, String s1) throws RemoteException {
                Parcel parcel1;
                Parcel parcel2;
                int val;
                parcel1 = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    parcel1.writeString(s);
                    parcel1.writeString(s1);
                    // Code 2 maps to isGreaterThan in the stub's switch; flags 0 blocks until the
                    // remote side answers.
                    mRemote.transact(2, parcel1, parcel2, 0);
                    parcel2.readException();
                    // The int must be read before finally recycles parcel2, so it is copied into
                    // val here.
                    val = parcel2.readInt();
                }finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
                // Any nonzero value counts as true; the stub only ever writes 1 or 0.
                return val!=0;
            }

            public boolean isLessThan(String s, String s1) throws RemoteException {
                Parcel parcel1;
                Parcel parcel2;
                int val;
                parcel1 = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    parcel1.writeString(s);
                    parcel1.writeString(s1);
                    // Code 3, decoded as isLessThan by the stub.
                    mRemote.transact(3, parcel1, parcel2, 0);
                    parcel2.readException();
                    val = parcel2.readInt();
                }finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
                return val!=0;
            }

            public boolean isGreaterOrEqual(String s, String s1) throws RemoteException {
                Parcel parcel;
                Parcel parcel1;
                int val;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    // Code 4, decoded as isGreaterOrEqual.
                    mRemote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                    val = parcel1.readInt();
                }finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return val!=0;
            }
            public boolean isLessOrEqual(String s, String s1) throws RemoteException {
                Parcel parcel1;
                Parcel parcel2;
                int val;
                parcel1 = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    parcel1.writeString(s);
                    parcel1.writeString(s1);
                    // Code 5, decoded as isLessOrEqual.
                    mRemote.transact(5, parcel1, parcel2, 0);
                    parcel2.readException();
                    val = parcel2.readInt();
                }finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
                return val!=0;
            }

            public boolean isNotEqual(String s, String s1) throws RemoteException {
                Parcel parcel;
                Parcel parcel1;
                int val;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    // Code 6, decoded as isNotEqual.
                    mRemote.transact(6, parcel, parcel1, 0);
                    parcel1.readException();
                    val = parcel1.readInt();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return val != 0;
            }

            public boolean isPrefixOf(String s, String s1) throws RemoteException {
                Parcel parcel;
                Parcel parcel1;
                int val;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    // Code 7, decoded as isPrefixOf.
                    mRemote.transact(7, parcel, parcel1, 0);
                    parcel1.readException();
                    val = parcel1.readInt();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return val != 0;
            }

            public boolean isSuffixOf(String s, String s1) throws RemoteException {
                Parcel parcel;
                Parcel parcel1;
                int val;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    // Code 8, decoded as isSuffixOf.
                    mRemote.transact(8, parcel, parcel1, 0);
                    parcel1.readException();
                    val = parcel1.readInt();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return val != 0;
            }

            public boolean equals(String s, String s1) throws RemoteException {
                Parcel parcel;
                Parcel parcel1;
                int val;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    // equals uses code 1 even though it is declared last; the stub's case 1 calls
                    // equals, so the two must change together.
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    val = parcel1.readInt();
                }finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return val!=0;
            }

            /**
             * Only asInterface creates proxies, and it builds a new one for each non-local binder
             * it is given.
             */
            ParcelableCandidateCompareProxy(IBinder ibinder) {
                mRemote = ibinder;
            }
        }

        public ParcelableCandidateCompareStub() {
            // Registers this object under the descriptor, so that queryLocalInterface in the same
            // process returns it and asInterface can avoid a proxy.
            attachInterface(this,"com.taobao.orange.aidl.ParcelableCandidateCompare");
        }

        /**
         * A null binder gives null. A binder from this process returns the local comparator, so
         * calls are direct with no parceling. Any other binder is wrapped in a new proxy.
         */
        public static ParcelableCandidateCompare asInterface(IBinder ibinder) {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.taobao.orange.aidl.ParcelableCandidateCompare");
            if(iinterface != null && (iinterface instanceof ParcelableCandidateCompare))
                return (ParcelableCandidateCompare)iinterface;
            else
                return new ParcelableCandidateCompareProxy(ibinder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the code. Each case rejects a wrong interface token via enforceInterface,
         * reads the two strings in the proxy's order and runs the comparison. It writes the
         * no-exception header first and then the boolean as 1 or 0, because the proxy reads in
         * that order.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries made through the binder.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    return true;
                case 1: // '\001'
                {
                    data.enforceInterface("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    // Left-to-right argument evaluation makes the first readString the first
                    // string the proxy wrote; for example equals("1.2", "1.3") arrives as s =
                    // "1.2", s1 = "1.3".
                    boolean flag13 = equals(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(flag13 ? 1 : 0);
                    return true;
                }

                case 2: // '\002'
                {
                    data.enforceInterface("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    boolean flag12 = isGreaterThan(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(flag12 ? 1 : 0);
                    return true;
                }
                case 3: // '\003'
                {
                    data.enforceInterface("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    boolean flag11 = isLessThan(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(flag11 ? 1 : 0);
                    return true;
                }

                case 4: // '\004'
                {
                    data.enforceInterface("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    boolean flag10 = isGreaterOrEqual(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(flag10 ? 1 : 0);
                    return true;
                }

                case 5: // '\005'
                {
                    data.enforceInterface("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    boolean flag9 = isLessOrEqual(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(flag9 ? 1 : 0);
                    return true;
                }

                case 6: // '\006'
                {
                    data.enforceInterface("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    boolean flag8 = isNotEqual(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(flag8 ? 1 : 0);
                    return true;
                }

                case 7: // '\007'
                {
                    data.enforceInterface("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    boolean flag7 = isPrefixOf(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(flag7 ? 1 : 0);
                    return true;
                }

                case 8: // '\b'
                {
                    data.enforceInterface("com.taobao.orange.aidl.ParcelableCandidateCompare");
                    boolean flag6 = isSuffixOf(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(flag6 ? 1 : 0);
                    return true;
                }
            }
            // Codes outside 1 to 8 go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
