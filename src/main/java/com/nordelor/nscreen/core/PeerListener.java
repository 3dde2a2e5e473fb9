/*
 * Defines a binder callback with one call, onMessage, which carries a peer id, a byte array and a
 * size and returns an int. Stub is the receiving side: it unpacks incoming transactions and calls
 * the implementation. Proxy is the sending side: it packs the same arguments into a Parcel and
 * sends them over an IBinder. asInterface returns the local object when the binder lives in this
 * process and a Proxy otherwise.
 */
package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PeerListener extends IInterface
{
	public static abstract class Stub extends Binder implements PeerListener
	{
		private static final String DESCRIPTOR = "com.nordelor.nscreen.core.PeerListener";
		static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static PeerListener asInterface(IBinder obj)
		{
			if (obj == null)
				return null;

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof PeerListener)
				return (PeerListener) iin;

			return new Proxy(obj);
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
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onMessage:
				// Fields are read in the order Proxy.onMessage writes them (int, byte array, int);
				// changing one side without the other misreads the call.
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				byte[] _arg1 = data.createByteArray();
				int _arg2 = data.readInt();
				int _result = onMessage(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements PeerListener
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public int onMessage(int peerId, byte[] value, int size) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(peerId);
					_data.writeByteArray(value);
					_data.writeInt(size);
					mRemote.transact(Stub.TRANSACTION_onMessage, _data, _reply, 0);
					// readException rethrows any exception the receiving side wrote, so _result is
					// read only after a clean reply.
					_reply.readException();
					_result = _reply.readInt();
				}
				finally
				{
					// Both parcels are recycled in finally, so they go back to the pool even when
					// transact throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	public int onMessage(int peerId, byte[] value, int size) throws RemoteException;
}
