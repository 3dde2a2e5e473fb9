/*
 * Defines the playback commands one process sends to a player in another: play a media path with
 * an HTTP service port and an extra string, pause, resume, seek to a progress value, stop, and
 * exit. Every command returns an int produced by the receiving implementation. A caller obtains an
 * implementation through Stub.asInterface, which yields the local Stub in the same process and a
 * Proxy otherwise. Each Proxy method writes the interface token and its arguments, sends its
 * transaction code synchronously, checks for a remote exception and reads the int result.
 * Stub.onTransact mirrors this: it validates the token, reads the arguments in order, calls the
 * method and writes the result.
 */
package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteMediaPlayer extends IInterface {

    abstract class Stub extends Binder implements IRemoteMediaPlayer {

        /**
         * Written first in every request and checked by enforceInterface on receipt, so both ends
         * must carry the same string.
         */
        private static final String DESCRIPTOR = "com.nordelor.nscreen.core.IRemoteMediaPlayer";

        /**
         * The six codes run from 1 to 6, and each identifies one method. onTransact switches on
         * these values, not on declaration order, so its cases may appear in any sequence, but no
         * value may be reused.
         */
        static final int TRANSACTION_onRemotePlay = 1;
        static final int TRANSACTION_onRemotePause = 2;
        static final int TRANSACTION_onRemoteResume = 3;
        static final int TRANSACTION_onRemoteSeek = 4;
        static final int TRANSACTION_onRemoteStop = 5;
        static final int TRANSACTION_onRemoteExit = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteMediaPlayer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IRemoteMediaPlayer) {
                return ((IRemoteMediaPlayer) iface);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
                RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onRemotePlay:
                    data.enforceInterface(DESCRIPTOR);
                    // The three fields must be read in the order the Proxy wrote them: path, then
                    // the int port, then extra.
                    String path = data.readString();
                    // Although named size here, this int is the second value the Proxy wrote, its
                    // httpServicePort, and it is passed on in that position.
                    int size = data.readInt();
                    String extra = data.readString();
                    int _result_p = this.onRemotePlay(path, size, extra);
                    // The marker goes before the int result because the Proxy calls readException
                    // before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result_p);
                    return true;
                case TRANSACTION_onRemoteStop:
                    data.enforceInterface(DESCRIPTOR);
                    // Stop, resume, exit and pause carry nothing beyond the token, so only their
                    // result is written back.
                    int _result_s = this.onRemoteStop();
                    reply.writeNoException();
                    reply.writeInt(_result_s);
                    return true;
                case TRANSACTION_onRemoteResume:
                    data.enforceInterface(DESCRIPTOR);
                    int _result_r = this.onRemoteResume();
                    reply.writeNoException();
                    reply.writeInt(_result_r);
                    return true;
                case TRANSACTION_onRemoteExit:
                    data.enforceInterface(DESCRIPTOR);
                    int _result_e = this.onRemoteExit();
                    reply.writeNoException();
                    reply.writeInt(_result_e);
                    return true;
                case TRANSACTION_onRemotePause:
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.onRemotePause();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_onRemoteSeek:
                    data.enforceInterface(DESCRIPTOR);
                    // The seek value is handed to onRemoteSeek unchanged; no range is checked
                    // here.
                    int progress = data.readInt();
                    int _result_de = this.onRemoteSeek(progress);
                    reply.writeNoException();
                    reply.writeInt(_result_de);
                    return true;
                default:
                    // Any other code falls through to Binder's own handling, which returns false
                    // for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy holds only the remote binder and keeps no playback state, so every method call is
         * a separate transaction.
         */
        private static class Proxy implements IRemoteMediaPlayer {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int onRemotePlay(String path, int httpServicePort, String extra) throws
                    RemoteException {
                // Both Parcels come from a pool and are recycled in finally even when the call
                // fails, so they must not be used after the method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result_p;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(httpServicePort);
                    _data.writeString(extra);
                    // Flag 0 makes this a blocking two-way call that waits for the player's int
                    // result.
                    mRemote.transact(TRANSACTION_onRemotePlay, _data, _reply, 0);
                    // If the player's method threw, readException rethrows it here and readInt is
                    // skipped.
                    _reply.readException();
                    _result_p = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result_p;
            }

            @Override
            public int onRemotePause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, so the receiver reads no arguments for
                    // pause.
                    mRemote.transact(TRANSACTION_onRemotePause, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int onRemoteSeek(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result_de;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The progress value is the only argument, read back as a single int by the
                    // Stub's seek case.
                    _data.writeInt(progress);
                    mRemote.transact(TRANSACTION_onRemoteSeek, _data, _reply, 0);
                    _reply.readException();
                    _result_de = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result_de;
            }

            @Override
            public int onRemoteResume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result_r;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onRemoteResume, _data, _reply, 0);
                    _reply.readException();
                    _result_r = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result_r;
            }

            @Override
            public int onRemoteStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result_s;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onRemoteStop, _data, _reply, 0);
                    _reply.readException();
                    _result_s = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result_s;
            }

            @Override
            public int onRemoteExit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result_e;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onRemoteExit, _data, _reply, 0);
                    _reply.readException();
                    _result_e = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result_e;
            }
        }
    }

    // 播放
    int onRemotePlay(String mediaPath, int httpServicePort, String extra) throws RemoteException;

    // 暂停
    int onRemotePause() throws RemoteException;

    // 恢复
    int onRemoteResume() throws RemoteException;

    // 拖动播放进度
    int onRemoteSeek(int progress) throws RemoteException;

    // 停止
    int onRemoteStop() throws RemoteException;

    // 退出投屏
    int onRemoteExit() throws RemoteException;
}
