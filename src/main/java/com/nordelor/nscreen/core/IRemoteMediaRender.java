/*
 * Defines the commands sent across processes to a media renderer: play a path with two int values,
 * manner and httpServicePort, and an extra string; pause; resume; seek to a progress value; stop;
 * and exit with an int code and a message. Each command returns an int computed by the receiving
 * implementation. Stub.asInterface gives back the local Stub for a binder in the same process and
 * a Proxy for a remote one. The Proxy writes the interface token and arguments for one transaction
 * code and waits for the reply. Stub.onTransact checks the token, reads the same fields in the
 * same order, invokes the method and writes its int result.
 */
package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteMediaRender extends IInterface {
    abstract class Stub extends Binder implements IRemoteMediaRender {

        /**
         * Must match on both sides: the Proxy writes it as the first item of every request, and
         * enforceInterface rejects a request whose token differs.
         */
        private static final String DESCRIPTOR = "com.nordelor.nscreen.core.IRemoteMediaRender";

        /**
         * These codes reuse the values 1 to 6 of the player interface, so the token check is what
         * stops a request written with the other interface's descriptor from reaching these
         * methods.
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

        public static IRemoteMediaRender asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IRemoteMediaRender) {
                return ((IRemoteMediaRender) iface);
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
                    // Four fields follow the token and are read in write order: path, two ints,
                    // then extra.
                    String path = data.readString();
                    // The first int is the Proxy's manner argument and the second, read as size,
                    // is its httpServicePort. Both go to onRemotePlay by position, so swapping
                    // these two reads would swap their meanings.
                    int nid = data.readInt();
                    int size = data.readInt();
                    String extra = data.readString();
                    int _result_p = this.onRemotePlay(path, nid, size, extra);
                    // The result follows the no-exception marker, matching the Proxy's
                    // readException then readInt.
                    reply.writeNoException();
                    reply.writeInt(_result_p);
                    return true;
                case TRANSACTION_onRemotePause:
                    data.enforceInterface(DESCRIPTOR);
                    // Pause, resume and stop read nothing after the token and reply with only the
                    // method's int.
                    int _result = this.onRemotePause();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_onRemoteResume:
                    data.enforceInterface(DESCRIPTOR);
                    int _result_r = this.onRemoteResume();
                    reply.writeNoException();
                    reply.writeInt(_result_r);
                    return true;
                case TRANSACTION_onRemoteSeek:
                    data.enforceInterface(DESCRIPTOR);
                    int progress = data.readInt();
                    int _result_de = this.onRemoteSeek(progress);
                    reply.writeNoException();
                    reply.writeInt(_result_de);
                    return true;
                case TRANSACTION_onRemoteStop:
                    data.enforceInterface(DESCRIPTOR);
                    int _result_s = this.onRemoteStop();
                    reply.writeNoException();
                    reply.writeInt(_result_s);
                    return true;
                case TRANSACTION_onRemoteExit:
                    data.enforceInterface(DESCRIPTOR);
                    // Exit carries an int code and then a message string, read in the order the
                    // Proxy wrote them.
                    int code_e = data.readInt();
                    String msg_e = data.readString();
                    int _result_e = this.onRemoteExit(code_e, msg_e);
                    reply.writeNoException();
                    reply.writeInt(_result_e);
                    return true;
                default:
                    // Codes outside 1 to 6 and the descriptor query go to Binder's default
                    // handling, which returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Wraps a binder from another process and holds no other state, so each method is one
         * independent blocking call.
         */
        private static class Proxy implements IRemoteMediaRender {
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
            public int onRemotePlay(String path, int manner, int httpServicePort, String extra) throws
                    RemoteException {
                // Pooled Parcels are recycled in finally, so they return to the pool even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result_p;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(manner);
                    _data.writeInt(httpServicePort);
                    _data.writeString(extra);
                    // Flag 0 blocks until the renderer's onRemotePlay returns and its reply is
                    // filled.
                    mRemote.transact(TRANSACTION_onRemotePlay, _data, _reply, 0);
                    // A remote exception is rethrown here, before readInt, so no result is read
                    // from a failed call.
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
            public int onRemoteExit(int code, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result_e;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The code is written before the message, the order in which the Stub's exit
                    // case reads them.
                    _data.writeInt(code);
                    _data.writeString(msg);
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

    int onRemotePlay(String path, int manner, int httpServicePort, String extra) throws RemoteException;

    int onRemotePause() throws RemoteException;

    int onRemoteResume() throws RemoteException;

    int onRemoteSeek(int progress) throws RemoteException;

    int onRemoteStop() throws RemoteException;

    int onRemoteExit(int code, String msg) throws RemoteException;
}
