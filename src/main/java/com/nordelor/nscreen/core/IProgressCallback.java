/*
 * Carries a single int progress value from a caller to a receiver in another process, with no
 * return value. Stub.asInterface hands back the local Stub when the binder lives in this process,
 * and a Proxy otherwise. The Proxy writes the interface token and the int, then sends transaction
 * 1. The Stub's onTransact validates the token, reads the int and calls onProgress.
 */
package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgressCallback extends IInterface {

    abstract class Stub extends Binder implements IProgressCallback {
        private static final String DESCRIPTOR = "com.nordelor.nscreen.core.IProgressCallback";

        /**
         * Codes are matched by value, so the Proxy and the Stub must agree on 1 for onProgress.
         */
        static final int TRANSACTION_onProgress = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProgressCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IProgressCallback) {
                return ((IProgressCallback) iface);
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
                case TRANSACTION_onProgress:
                    // A request whose token differs from this descriptor makes enforceInterface
                    // throw before the progress value is read.
                    data.enforceInterface(DESCRIPTOR);
                    int progress = data.readInt();
                    this.onProgress(progress);
                    // Even with no result, the reply gets a marker, so the caller's readException
                    // can confirm that onProgress finished without an exception.
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which answers its own system
                    // codes and otherwise reports the call as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IProgressCallback {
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
            public void onProgress(int progress) throws RemoteException {
                // Pooled Parcels are recycled in finally, so they go back to the pool whether or
                // not the call succeeds.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progress);
                    // Flag 0 makes the caller wait for the receiver's onProgress to finish, even
                    // though nothing is returned.
                    mRemote.transact(TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    void onProgress(int progress) throws RemoteException;
}
