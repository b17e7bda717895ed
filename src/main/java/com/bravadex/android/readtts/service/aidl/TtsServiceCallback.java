package com.bravadex.android.readtts.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravadex.android.readtts.exception.TtsException;

/**
 * 播放服务回调的 binder 接口 (aidl 生成代码的形式)
 */
public interface TtsServiceCallback extends IInterface {

    void onStart() throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onError(TtsException e) throws RemoteException;

    void onException(TtsException e) throws RemoteException;

    void onComplete() throws RemoteException;

    abstract class Stub extends Binder implements TtsServiceCallback {

        private static final String DESCRIPTOR = "com.bravadex.android.readtts.service.aidl.TtsServiceCallback";

        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onResume = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onException = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TtsServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof TtsServiceCallback) {
                return (TtsServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onStart || code > TRANSACTION_onComplete) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onStart:
                    onStart();
                    break;
                case TRANSACTION_onResume:
                    onResume();
                    break;
                case TRANSACTION_onPause:
                    onPause();
                    break;
                case TRANSACTION_onError:
                    onError(data.readInt() != 0 ? TtsException.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onException:
                    onException(data.readInt() != 0 ? TtsException.CREATOR.createFromParcel(data) : null);
                    break;
                default:
                    onComplete();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements TtsServiceCallback {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, TtsException e, boolean withException) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withException) {
                        if (e != null) {
                            data.writeInt(1);
                            e.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                call(TRANSACTION_onStart, null, false);
            }

            @Override
            public void onResume() throws RemoteException {
                call(TRANSACTION_onResume, null, false);
            }

            @Override
            public void onPause() throws RemoteException {
                call(TRANSACTION_onPause, null, false);
            }

            @Override
            public void onError(TtsException e) throws RemoteException {
                call(TRANSACTION_onError, e, true);
            }

            @Override
            public void onException(TtsException e) throws RemoteException {
                call(TRANSACTION_onException, e, true);
            }

            @Override
            public void onComplete() throws RemoteException {
                call(TRANSACTION_onComplete, null, false);
            }
        }
    }
}
