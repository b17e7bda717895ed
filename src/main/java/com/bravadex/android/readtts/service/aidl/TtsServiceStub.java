package com.bravadex.android.readtts.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravadex.android.readtts.bean.Speaker;

import java.util.List;

/**
 * 语音播放服务的 binder 接口 (aidl 生成代码的形式)
 */
public interface TtsServiceStub extends IInterface {

    void createPlayer(String playerCls, String[] param) throws RemoteException;

    List<Speaker> getSpeakers() throws RemoteException;

    void setSpeaker(Speaker speaker) throws RemoteException;

    void setForeground(int id) throws RemoteException;

    void clearForeground() throws RemoteException;

    Speaker getSpeaker() throws RemoteException;

    void setSpeed(float speed) throws RemoteException;

    boolean setStyle(int index) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void speak(String text) throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void stop() throws RemoteException;

    void setCallback(TtsServiceCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements TtsServiceStub {

        private static final String DESCRIPTOR = "com.bravadex.android.readtts.service.aidl.TtsServiceStub";

        static final int TRANSACTION_createPlayer = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSpeakers = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setSpeaker = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setForeground = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_clearForeground = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getSpeaker = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setSpeed = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setStyle = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_speak = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_resume = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION + 13;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TtsServiceStub asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof TtsServiceStub) {
                return (TtsServiceStub) iin;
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
            if (code < TRANSACTION_createPlayer || code > TRANSACTION_setCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_createPlayer:
                    createPlayer(data.readString(), data.createStringArray());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getSpeakers:
                    List<Speaker> speakers = getSpeakers();
                    reply.writeNoException();
                    reply.writeTypedList(speakers);
                    break;
                case TRANSACTION_setSpeaker:
                    setSpeaker(data.readInt() != 0 ? Speaker.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                case TRANSACTION_setForeground:
                    setForeground(data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_clearForeground:
                    clearForeground();
                    reply.writeNoException();
                    break;
                case TRANSACTION_getSpeaker:
                    Speaker speaker = getSpeaker();
                    reply.writeNoException();
                    writeSpeaker(reply, speaker);
                    break;
                case TRANSACTION_setSpeed:
                    setSpeed(data.readFloat());
                    reply.writeNoException();
                    break;
                case TRANSACTION_setStyle:
                    boolean styled = setStyle(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(styled ? 1 : 0);
                    break;
                case TRANSACTION_isPlaying:
                    boolean playing = isPlaying();
                    reply.writeNoException();
                    reply.writeInt(playing ? 1 : 0);
                    break;
                case TRANSACTION_speak:
                    speak(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_pause:
                    pause();
                    reply.writeNoException();
                    break;
                case TRANSACTION_resume:
                    resume();
                    reply.writeNoException();
                    break;
                case TRANSACTION_stop:
                    stop();
                    reply.writeNoException();
                    break;
                default:
                    setCallback(TtsServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        static void writeSpeaker(Parcel parcel, Speaker speaker) {
            if (speaker != null) {
                parcel.writeInt(1);
                speaker.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        private static class Proxy implements TtsServiceStub {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void createPlayer(String playerCls, String[] param) throws RemoteException {
                Parcel data = obtain();
                data.writeString(playerCls);
                data.writeStringArray(param);
                call(TRANSACTION_createPlayer, data).recycle();
            }

            @Override
            public List<Speaker> getSpeakers() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSpeakers, obtain());
                List<Speaker> speakers = reply.createTypedArrayList(Speaker.CREATOR);
                reply.recycle();
                return speakers;
            }

            @Override
            public void setSpeaker(Speaker speaker) throws RemoteException {
                Parcel data = obtain();
                writeSpeaker(data, speaker);
                call(TRANSACTION_setSpeaker, data).recycle();
            }

            @Override
            public void setForeground(int id) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(id);
                call(TRANSACTION_setForeground, data).recycle();
            }

            @Override
            public void clearForeground() throws RemoteException {
                call(TRANSACTION_clearForeground, obtain()).recycle();
            }

            @Override
            public Speaker getSpeaker() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSpeaker, obtain());
                Speaker speaker = reply.readInt() != 0 ? Speaker.CREATOR.createFromParcel(reply) : null;
                reply.recycle();
                return speaker;
            }

            @Override
            public void setSpeed(float speed) throws RemoteException {
                Parcel data = obtain();
                data.writeFloat(speed);
                call(TRANSACTION_setSpeed, data).recycle();
            }

            @Override
            public boolean setStyle(int index) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(index);
                Parcel reply = call(TRANSACTION_setStyle, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel reply = call(TRANSACTION_isPlaying, obtain());
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void speak(String text) throws RemoteException {
                Parcel data = obtain();
                data.writeString(text);
                call(TRANSACTION_speak, data).recycle();
            }

            @Override
            public void pause() throws RemoteException {
                call(TRANSACTION_pause, obtain()).recycle();
            }

            @Override
            public void resume() throws RemoteException {
                call(TRANSACTION_resume, obtain()).recycle();
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, obtain()).recycle();
            }

            @Override
            public void setCallback(TtsServiceCallback cb) throws RemoteException {
                Parcel data = obtain();
                data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                call(TRANSACTION_setCallback, data).recycle();
            }
        }
    }
}
