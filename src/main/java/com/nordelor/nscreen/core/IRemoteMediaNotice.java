/*
 * Lets one process send notices to another in two ways. onInfoReceive delivers an int code and a
 * string and gets no answer; onInfoRequest sends an int code and gets a string back. Both travel
 * through the same Binder: a Proxy packs the token and arguments under transaction 1 or 2, and
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the matching
 * method. When caller and receiver share a process, asInterface returns the Stub directly, so the
 * call runs without any parceling.
 */
package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteMediaNotice extends IInterface {

    abstract class Stub extends Binder implements IRemoteMediaNotice {
        private static final String DESCRIPTOR = "com.nordelor.nscreen.core.IRemoteMediaNotice";

        /**
         * Each code selects one branch in onTransact; changing a value on only one side would send
         * a request to the wrong method.
         */
        static final int TRANSACTION_onInfoReceive = 1;
        static final int TRANSACTION_onInfoRequest = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteMediaNotice asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IRemoteMediaNotice) {
                return ((IRemoteMediaNotice) iface);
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
                case TRANSACTION_onInfoReceive:
                    data.enforceInterface(DESCRIPTOR);
                    int info = data.readInt();
                    // Fields are read in the order the Proxy wrote them, int then string; swapping
                    // the reads would misparse the request.
                    String msg = data.readString();
                    this.onInfoReceive(info, msg);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onInfoRequest:
                    data.enforceInterface(DESCRIPTOR);
                    int code_r = data.readInt();
                    // The int from the request is passed straight to onInfoRequest, and whatever
                    // string it returns, including null, is written back.
                    String _result_r = this.onInfoRequest(code_r);
                    reply.writeNoException();
                    // This is the value Proxy.onInfoRequest reads after its readException check.
                    reply.writeString(_result_r);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteMediaNotice {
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
            public void onInfoReceive(int code, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    mRemote.transact(TRANSACTION_onInfoReceive, _data, _reply, 0);
                    // readException rethrows any exception the receiver's method raised, so a
                    // failure in onInfoReceive reaches the caller even though the method returns
                    // nothing.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String onInfoRequest(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Assigned only inside the try; if transact or readException throws, the exception
                // propagates and nothing is returned.
                String _result_r;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    // Only the token and the int are sent, and flag 0 makes the caller wait for
                    // the string reply.
                    mRemote.transact(TRANSACTION_onInfoRequest, _data, _reply, 0);
                    _reply.readException();
                    _result_r = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result_r;
            }
        }
    }

    void onInfoReceive(int info, String msg) throws RemoteException;

    String onInfoRequest(int info) throws RemoteException;
}
