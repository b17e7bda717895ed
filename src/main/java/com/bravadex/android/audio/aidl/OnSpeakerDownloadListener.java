/*
 * Defines a one-method binder callback for reporting download progress and success, along with the
 * Stub and Proxy2 code that carries it between processes. A caller passes an IBinder to
 * Stub.asInterface and gets back either the local object or a Proxy2. Proxy2.onDownload writes the
 * interface token, the progress int and a 1 or 0 flag, then sends transaction code 1.
 * Stub.onTransact reads those values back in the same order and calls the subclass's onDownload.
 */
package com.bravadex.android.audio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnSpeakerDownloadListener extends IInterface
{
    /**
     * Receiving side: a subclass supplies onDownload, and this class decodes incoming transactions
     * into that call.
     */
    public static abstract class Stub extends Binder implements OnSpeakerDownloadListener {

        /**
         * Proxy2 sends this code and onTransact switches on it, so both ends must agree on the
         * value 1.
         */
        static final int TRANSACTION_onDownload = 1;

        public Stub()
        {
            // Registering under the descriptor lets asInterface hand this object straight back to
            // callers in the same process.
            attachInterface(this, "com.bravadex.android.audio.aidl.OnSpeakerDownloadListener");
        }

        /**
         * Cast an IBinder object into an com.bravadex.android.audio.aidl.OnSpeakerDownloadListener
         * interface, generating a proxy if needed.
         */
        public static OnSpeakerDownloadListener asInterface(IBinder obj)
        {
            if (null == obj)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.bravadex.android.audio.aidl.OnSpeakerDownloadListener");
            // The instanceof check keeps a local object registered under the same descriptor but
            // of another type from being cast.
            if (((null != iin)) && ((iin instanceof OnSpeakerDownloadListener)))
            {
                return ((OnSpeakerDownloadListener) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.bravadex.android.audio.aidl.OnSpeakerDownloadListener");
                    return true;
                }
                case TRANSACTION_onDownload:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.OnSpeakerDownloadListener");
                    int _arg0 = data.readInt();
                    // Any nonzero int decodes as true; Proxy2 sends 1 for true and 0 for false.
                    boolean _arg1 = (0 != data.readInt());
                    onDownload(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above, including the framework's built-in ones, go to Binder's own
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements OnSpeakerDownloadListener
        {
            private IBinder mRemote;

            Proxy2(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public void onDownload(int progress, boolean success) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.OnSpeakerDownloadListener");
                    _data.writeInt(progress);
                    _data.writeInt(((success) ? (1) : (0)));
                    // Flags 0 make this a blocking call that waits for the remote onDownload to
                    // return.
                    mRemote.transact(Stub.TRANSACTION_onDownload, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply.
                    _reply.readException();
                }
                finally
                {
                    // Runs even when transact or readException throws, so both pooled parcels are
                    // always returned.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public abstract void onDownload(int progress, boolean success) throws RemoteException;
}
