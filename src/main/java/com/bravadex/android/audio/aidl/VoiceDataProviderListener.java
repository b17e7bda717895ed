/*
 * Defines a binder callback interface with eleven playback events, plus the marshalling code that
 * carries them between processes. A caller holding an IBinder goes through Stub.asInterface, which
 * returns the local object when the binder lives in the same process and otherwise wraps it in
 * Proxy2. Each Proxy2 method writes the descriptor token and its arguments into a Parcel and sends
 * a numbered transaction. On the receiving side, Stub.onTransact matches that number, checks the
 * token, reads the arguments back in the same order and calls the abstract method the implementing
 * subclass provides.
 */
package com.bravadex.android.audio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VoiceDataProviderListener extends IInterface
{
    public static abstract class Stub extends Binder implements VoiceDataProviderListener {

        /**
         * Codes 1 to 11 are each method's identity on the wire: the proxy sends them and
         * onTransact switches on them. Both ends must therefore be built with the same numbering,
         * and renumbering any of them would route calls to the wrong method.
         */
        static final int TRANSACTION_onPlayStart = 1;

        static final int TRANSACTION_onVoiceSpeechError = 2;

        static final int TRANSACTION_onChapterChanged = 3;

        static final int TRANSACTION_onCatalogChanged = 4;

        static final int TRANSACTION_onPlayPause = 5;

        static final int TRANSACTION_onPlayResume = 6;

        static final int TRANSACTION_onPlayPayChapter = 7;

        static final int TRANSACTION_onPlayLoadingChapter = 8;

        static final int TRANSACTION_onPlayNetErrorChapter = 9;

        /**
         * Giving a new method an unused code leaves the meaning of codes 1 to 11 unchanged for
         * peers built earlier.
         */
        static final int TRANSACTION_onPlayStop = 10;

        static final int TRANSACTION_onJumpToOtherPage = 11;

        public Stub()
        {
            // Registering under the descriptor makes queryLocalInterface on this object return the
            // object itself, which is what lets asInterface skip the proxy for in-process callers.
            // The descriptor string must match, character for character, the one Proxy2 writes and
            // onTransact enforces.
            attachInterface(this, "com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
        }

        /**
         * Cast an IBinder object into an com.bravadex.android.audio.aidl.IVoiceDataProviderListener
         * interface, generating a proxy if needed.
         */
        public static VoiceDataProviderListener asInterface(IBinder obj)
        {
            // A null binder yields a null listener rather than a proxy around nothing.
            if (null == obj)
            {
                return null;
            }
            // For a binder owned by this process, this returns the Stub that attached itself in
            // its constructor; for a remote binder it returns null.
            IInterface iin = obj.queryLocalInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
            if (((null != iin)) && ((iin instanceof VoiceDataProviderListener)))
            {
                return ((VoiceDataProviderListener) iin);
            }
            // Any other binder is wrapped, and nothing crosses the process boundary until a Proxy2
            // method is called.
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder()
        {
            // The stub is its own binder, so handing it out lets peers send transactions straight
            // into onTransact.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // INTERFACE_TRANSACTION is the framework's descriptor query; replying with the
                // string tells a peer which interface this binder implements.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    return true;
                }
                case TRANSACTION_onPlayStart:
                {
                    // enforceInterface reads the token the proxy wrote first and throws if it
                    // names a different descriptor, so a parcel meant for another interface never
                    // reaches onPlayStart.
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    onPlayStart();
                    // writeNoException writes the normal-return marker that the proxy's
                    // readException expects to find first in the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVoiceSpeechError:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    // Reads follow the proxy's write order, int then string; swapping them would
                    // misparse the parcel.
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    onVoiceSpeechError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChapterChanged:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    // The layout is an int index, two strings, then the pay flag as an int. For
                    // example, index 3 with payStatus true is written as 3, id, title, 1; here 0
                    // != 1 gives true, and any nonzero int would decode as true.
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    boolean _arg3 = (0 != data.readInt());
                    onChapterChanged(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCatalogChanged:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    // This uses the same boolean convention: written as 1 or 0 and read as true
                    // for anything nonzero.
                    boolean _arg0 = (0 != data.readInt());
                    onCatalogChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayPause:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    // The no-argument events carry only the token, so nothing is left to read
                    // after enforceInterface.
                    onPlayPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayResume:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    onPlayResume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayPayChapter:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    onPlayPayChapter();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayLoadingChapter:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    onPlayLoadingChapter();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayNetErrorChapter:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    onPlayNetErrorChapter();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayStop:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    onPlayStop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onJumpToOtherPage:
                {
                    data.enforceInterface("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    onJumpToOtherPage();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed fall through to Binder's own onTransact, which deals with the
            // framework's built-in codes.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements VoiceDataProviderListener
        {
            private IBinder mRemote;

            Proxy2(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the wrapped remote binder rather than itself, so passing the proxy on
                // hands over the original endpoint.
                return mRemote;
            }

            @Override
            public void onPlayStart() throws RemoteException
            {
                // Both parcels come from the framework's pool and go back in the finally block
                // even if transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    // Flags 0 make the call synchronous: the calling thread blocks until the
                    // remote onPlayStart returns and the reply is filled.
                    mRemote.transact(Stub.TRANSACTION_onPlayStart, _data, _reply, 0);
                    // readException rethrows here any exception the remote side recorded in the
                    // reply; otherwise it consumes the no-exception marker.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onVoiceSpeechError(int result, String tag) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    // The int is written before the string because that is the order
                    // TRANSACTION_onVoiceSpeechError reads them; a null tag is written as null and
                    // read back as null.
                    _data.writeInt(result);
                    _data.writeString(tag);
                    mRemote.transact(Stub.TRANSACTION_onVoiceSpeechError, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChapterChanged(int chapterIndex, String chapterId, String chapterTitle, boolean payStatus)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    _data.writeInt(chapterIndex);
                    _data.writeString(chapterId);
                    _data.writeString(chapterTitle);
                    // The boolean travels as an int, 1 for true and 0 for false, matching the
                    // decode in onTransact.
                    _data.writeInt(((payStatus) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_onChapterChanged, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCatalogChanged(boolean status) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    _data.writeInt(((status) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_onCatalogChanged, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayPause() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // Only the interface token is sent, and onTransact's enforceInterface consumes
                    // it before calling onPlayPause.
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    mRemote.transact(Stub.TRANSACTION_onPlayPause, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayResume() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    mRemote.transact(Stub.TRANSACTION_onPlayResume, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayPayChapter() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    mRemote.transact(Stub.TRANSACTION_onPlayPayChapter, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayLoadingChapter() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    mRemote.transact(Stub.TRANSACTION_onPlayLoadingChapter, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayNetErrorChapter() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    mRemote.transact(Stub.TRANSACTION_onPlayNetErrorChapter, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayStop() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    mRemote.transact(Stub.TRANSACTION_onPlayStop, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onJumpToOtherPage() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.bravadex.android.audio.aidl.IVoiceDataProviderListener");
                    // Like the other no-argument calls, this blocks on the remote
                    // onJumpToOtherPage and recycles both parcels afterwards.
                    mRemote.transact(Stub.TRANSACTION_onJumpToOtherPage, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A Stub subclass implements the methods below, and proxy callers receive them as blocking
     * calls that can throw RemoteException when the transaction fails.
     */
    public abstract void onPlayStart() throws RemoteException;

    public abstract void onVoiceSpeechError(int result, String tag) throws RemoteException;

    /**
     * chapterId and chapterTitle travel as strings and arrive as null if the proxy was given null.
     */
    public abstract void onChapterChanged(int chapterIndex, String chapterId, String chapterTitle, boolean payStatus)
            throws RemoteException;

    public abstract void onCatalogChanged(boolean status) throws RemoteException;

    public abstract void onPlayPause() throws RemoteException;

    public abstract void onPlayResume() throws RemoteException;

    public abstract void onPlayPayChapter() throws RemoteException;

    public abstract void onPlayLoadingChapter() throws RemoteException;

    public abstract void onPlayNetErrorChapter() throws RemoteException;

    public abstract void onPlayStop() throws RemoteException;

    public abstract void onJumpToOtherPage() throws RemoteException;
}
