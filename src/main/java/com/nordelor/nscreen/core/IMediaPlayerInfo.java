/*
 * Passes an int code and a string message from a caller to a receiver in another process over
 * Binder, and returns the receiver's string answer. A caller wraps an IBinder with
 * Stub.asInterface. Inside the same process this yields the receiving Stub itself; otherwise it
 * yields a Proxy, which packs the arguments into a Parcel and sends transaction 1. On the
 * receiving side, Stub.onTransact checks the interface token, reads the same fields in the same
 * order, calls onInfo and writes the reply.
 */
package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaPlayerInfo extends IInterface {

    abstract class Stub extends Binder implements IMediaPlayerInfo {
        /**
         * The Proxy writes this string as the first item of every request and the Stub checks it
         * on receipt, so both sides must use the identical value.
         */
        private static final String DESCRIPTOR = "com.nordelor.nscreen.core.IMediaPlayerInfo";

        static final int TRANSACTION_onInfo = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it,
            // which is how asInterface skips parceling for same-process calls.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMediaPlayerInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IMediaPlayerInfo) {
                return ((IMediaPlayerInfo) iface);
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
                    // Answers the descriptor query, so a remote caller can learn which interface
                    // this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInfo:
                    // enforceInterface throws if the token is not this descriptor, so a request
                    // meant for another interface is rejected before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    int info = data.readInt();
                    String msg = data.readString();
                    String _result = this.onInfo(info, msg);
                    // The no-exception marker must come before the string, because Proxy.onInfo
                    // calls readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMediaPlayerInfo {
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
            public String onInfo(int code, String msg) throws RemoteException {
                // Both Parcels come from a shared pool and are returned in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    // Flag 0 makes the call block until the remote onInfo returns and the reply is
                    // filled.
                    mRemote.transact(TRANSACTION_onInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    String onInfo(int info, String msg) throws RemoteException;
}
