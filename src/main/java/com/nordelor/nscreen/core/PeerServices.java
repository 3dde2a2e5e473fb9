package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the peer service that PeerClientAdapter binds by this interface's name.
 */
public interface PeerServices extends IInterface
{
	public static abstract class Stub extends Binder implements PeerServices
	{
		private static final String DESCRIPTOR = "com.nordelor.nscreen.core.PeerServices";
		static final int TRANSACTION_setListener = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_setMediaNotice = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_sendMessageNoWait = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_attachPeer = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_detachPeer = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getAppVersion = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getAttachedPeerID = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getFirmwareVersion = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getHardwareVersion = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getPeerIP = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_getRemoteSsid = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getWiFiMode = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_installApp = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_installApp2 = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_isNetworkAvaiable = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_searchPeer = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_startWiFi = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_uninstallApp = IBinder.FIRST_CALL_TRANSACTION + 18;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static PeerServices asInterface(IBinder obj)
		{
			if (obj == null)
				return null;

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof PeerServices)
				return (PeerServices) iin;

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
			if (code == INTERFACE_TRANSACTION)
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_setListener || code > TRANSACTION_uninstallApp)
				return super.onTransact(code, data, reply, flags);

			// Arguments are read in the order the Proxy writes them.
			data.enforceInterface(DESCRIPTOR);
			switch (code)
			{
			case TRANSACTION_setListener:
			{
				int _result = setListener(PeerListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setMediaNotice:
			{
				int _result = setMediaNotice(IRemoteMediaNotice.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_sendMessage:
			case TRANSACTION_sendMessageNoWait:
			{
				int _arg0 = data.readInt();
				byte[] _arg1 = data.createByteArray();
				int _arg2 = data.readInt();
				int _result = code == TRANSACTION_sendMessage ? sendMessage(_arg0, _arg1, _arg2)
						: sendMessageNoWait(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_attachPeer:
			{
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _result = attachPeer(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getAppVersion:
			{
				String _result = getAppVersion(data.readString());
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getAttachedPeerID:
			case TRANSACTION_getFirmwareVersion:
			case TRANSACTION_getHardwareVersion:
			case TRANSACTION_getPeerIP:
			case TRANSACTION_getRemoteSsid:
			{
				String _result;
				if (code == TRANSACTION_getAttachedPeerID)
					_result = getAttachedPeerID();
				else if (code == TRANSACTION_getFirmwareVersion)
					_result = getFirmwareVersion();
				else if (code == TRANSACTION_getHardwareVersion)
					_result = getHardwareVersion();
				else if (code == TRANSACTION_getPeerIP)
					_result = getPeerIP();
				else
					_result = getRemoteSsid();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_detachPeer:
			case TRANSACTION_getWiFiMode:
			case TRANSACTION_isNetworkAvaiable:
			case TRANSACTION_searchPeer:
			{
				int _result;
				if (code == TRANSACTION_detachPeer)
					_result = detachPeer();
				else if (code == TRANSACTION_getWiFiMode)
					_result = getWiFiMode();
				else if (code == TRANSACTION_isNetworkAvaiable)
					_result = isNetworkAvaiable();
				else
					_result = searchPeer();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_installApp:
			{
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				int _result = installApp(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_installApp2:
			{
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				IRemoteProgressNotice _arg2 = IRemoteProgressNotice.Stub.asInterface(data.readStrongBinder());
				int _result = installApp2(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_startWiFi:
			{
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				int _result = startWiFi(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_uninstallApp:
			{
				int _result = uninstallApp(data.readString());
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements PeerServices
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

			private Parcel obtain()
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			// Synchronous call; both parcels are recycled even when transact or readException throws.
			private int callInt(int code, Parcel _data) throws RemoteException
			{
				Parcel _reply = Parcel.obtain();
				try
				{
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			private String callString(int code, Parcel _data) throws RemoteException
			{
				Parcel _reply = Parcel.obtain();
				try
				{
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setListener(PeerListener listener) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				return callInt(Stub.TRANSACTION_setListener, _data);
			}

			@Override
			public int setMediaNotice(IRemoteMediaNotice notice) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeStrongBinder(notice != null ? notice.asBinder() : null);
				return callInt(Stub.TRANSACTION_setMediaNotice, _data);
			}

			@Override
			public int sendMessage(int type, byte[] data, int length) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeInt(type);
				_data.writeByteArray(data);
				_data.writeInt(length);
				return callInt(Stub.TRANSACTION_sendMessage, _data);
			}

			@Override
			public int sendMessageNoWait(int type, byte[] data, int length) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeInt(type);
				_data.writeByteArray(data);
				_data.writeInt(length);
				return callInt(Stub.TRANSACTION_sendMessageNoWait, _data);
			}

			@Override
			public int attachPeer(String peerID, String vcode) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeString(peerID);
				_data.writeString(vcode);
				return callInt(Stub.TRANSACTION_attachPeer, _data);
			}

			@Override
			public int detachPeer() throws RemoteException
			{
				return callInt(Stub.TRANSACTION_detachPeer, obtain());
			}

			@Override
			public String getAppVersion(String packageName) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeString(packageName);
				return callString(Stub.TRANSACTION_getAppVersion, _data);
			}

			@Override
			public String getAttachedPeerID() throws RemoteException
			{
				return callString(Stub.TRANSACTION_getAttachedPeerID, obtain());
			}

			@Override
			public String getFirmwareVersion() throws RemoteException
			{
				return callString(Stub.TRANSACTION_getFirmwareVersion, obtain());
			}

			@Override
			public String getHardwareVersion() throws RemoteException
			{
				return callString(Stub.TRANSACTION_getHardwareVersion, obtain());
			}

			@Override
			public String getPeerIP() throws RemoteException
			{
				return callString(Stub.TRANSACTION_getPeerIP, obtain());
			}

			@Override
			public String getRemoteSsid() throws RemoteException
			{
				return callString(Stub.TRANSACTION_getRemoteSsid, obtain());
			}

			@Override
			public int getWiFiMode() throws RemoteException
			{
				return callInt(Stub.TRANSACTION_getWiFiMode, obtain());
			}

			@Override
			public int installApp(String url, int flags) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeString(url);
				_data.writeInt(flags);
				return callInt(Stub.TRANSACTION_installApp, _data);
			}

			@Override
			public int installApp2(String url, int flags, IRemoteProgressNotice notice) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeString(url);
				_data.writeInt(flags);
				_data.writeStrongBinder(notice != null ? notice.asBinder() : null);
				return callInt(Stub.TRANSACTION_installApp2, _data);
			}

			@Override
			public int isNetworkAvaiable() throws RemoteException
			{
				return callInt(Stub.TRANSACTION_isNetworkAvaiable, obtain());
			}

			@Override
			public int searchPeer() throws RemoteException
			{
				return callInt(Stub.TRANSACTION_searchPeer, obtain());
			}

			@Override
			public int startWiFi(String ssid, String password, String security) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeString(ssid);
				_data.writeString(password);
				_data.writeString(security);
				return callInt(Stub.TRANSACTION_startWiFi, _data);
			}

			@Override
			public int uninstallApp(String packageName) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeString(packageName);
				return callInt(Stub.TRANSACTION_uninstallApp, _data);
			}
		}
	}

	public int setListener(PeerListener listener) throws RemoteException;

	public int setMediaNotice(IRemoteMediaNotice notice) throws RemoteException;

	public int sendMessage(int type, byte[] data, int length) throws RemoteException;

	public int sendMessageNoWait(int type, byte[] data, int length) throws RemoteException;

	public int attachPeer(String peerID, String vcode) throws RemoteException;

	public int detachPeer() throws RemoteException;

	public String getAppVersion(String packageName) throws RemoteException;

	public String getAttachedPeerID() throws RemoteException;

	public String getFirmwareVersion() throws RemoteException;

	public String getHardwareVersion() throws RemoteException;

	public String getPeerIP() throws RemoteException;

	public String getRemoteSsid() throws RemoteException;

	public int getWiFiMode() throws RemoteException;

	public int installApp(String url, int flags) throws RemoteException;

	public int installApp2(String url, int flags, IRemoteProgressNotice notice) throws RemoteException;

	public int isNetworkAvaiable() throws RemoteException;

	public int searchPeer() throws RemoteException;

	public int startWiFi(String ssid, String password, String security) throws RemoteException;

	public int uninstallApp(String packageName) throws RemoteException;
}
