package com.nordelor.player.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.entity.VipAccInfor;

import java.util.List;

/**
 * Calls from the screens into CoolService, which runs the download engine. Inside the service's
 * own process asInterface hands back the local Stub; from another process every call goes through
 * the Proxy and Stub below as a Parcel.
 */
public interface IP2pService extends IInterface {
    abstract class Stub extends Binder implements IP2pService {

        /**
         * Must be identical in both processes, since enforceInterface compares it with the token
         * the Proxy writes.
         */
        private static final String DESCRIPTOR = "com.nordelor.player.util.IP2pService";

        /**
         * Changing any of these numbers breaks callers built against the old numbering.
         */
        static final int TRANSACTION_vipUserLogout = 1;
        static final int TRANSACTION_vipUserLogin = 2;
        static final int TRANSACTION_runTask = 3;
        static final int TRANSACTION_deleteTask = 4;
        static final int TRANSACTION_createTask = 5;
        static final int TRANSACTION_pauseTask = 6;
        static final int TRANSACTION_queryTask = 7;
        static final int TRANSACTION_queryTaskList = 8;
        static final int TRANSACTION_queryBitInfo = 9;
        static final int TRANSACTION_queryRunningTaskCount = 10;
        static final int TRANSACTION_searchAccHash = 11;
        static final int TRANSACTION_setFileIndexPosition = 12;
        static final int TRANSACTION_setVipTaskAccelerate = 13;
        static final int TRANSACTION_getVipUserInfor = 14;
        static final int TRANSACTION_getVipGlobalAccelerateInfo = 15;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IP2pService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IP2pService) {
                return ((IP2pService) iface);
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
                case TRANSACTION_vipUserLogout: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.vipUserLogout();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_vipUserLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same order as the Proxy writes: user name, password, user agent.
                    String username = data.readString();
                    String password = data.readString();
                    String userAgent = data.readString();
                    int _result = this.vipUserLogin(username, password, userAgent);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_runTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String hash = data.readString();
                    int _result = this.runTask(hash);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deleteTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String hash = data.readString();
                    int _result = this.deleteTask(hash);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_createTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    int isTmp = data.readInt();
                    String _result = this.createTask(url, isTmp);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_pauseTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String hash = data.readString();
                    int _result = this.pauseTask(hash);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_queryTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String hash = data.readString();
                    MediaInfo _result = this.queryTask(hash);
                    reply.writeNoException();
                    // A leading 1 or 0 tells the Proxy whether a MediaInfo follows.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_queryTaskList: {
                    data.enforceInterface(DESCRIPTOR);
                    String sort = data.readString();
                    List rows = data.readArrayList(MediaInfo.class.getClassLoader());
                    List _result = this.queryTaskList(sort, rows);
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
                case TRANSACTION_queryBitInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String hash = data.readString();
                    TaskBitInfor _result = this.queryBitInfo(hash);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_queryRunningTaskCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.queryRunningTaskCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_searchAccHash: {
                    data.enforceInterface(DESCRIPTOR);
                    String hash = data.readString();
                    this.searchAccHash(hash);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFileIndexPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    String hash = data.readString();
                    long position = data.readLong();
                    int _result = this.setFileIndexPosition(hash, position);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setVipTaskAccelerate: {
                    data.enforceInterface(DESCRIPTOR);
                    String hash = data.readString();
                    boolean isAcc = data.readInt() != 0;
                    int _result = this.setVipTaskAccelerate(hash, isAcc);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVipUserInfor: {
                    data.enforceInterface(DESCRIPTOR);
                    // An out parameter: nothing of the caller's object travels in. The service
                    // fills a fresh one, and it goes back after the result.
                    CoolUserInfor userInfor = new CoolUserInfor();
                    int _result = this.getVipUserInfor(userInfor);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeInt(1);
                    userInfor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getVipGlobalAccelerateInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    VipAccInfor _result = this.getVipGlobalAccelerateInfo();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IP2pService {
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
            public boolean vipUserLogout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_vipUserLogout, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int vipUserLogin(String username, String password, String userAgent) throws
                    RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(username);
                    _data.writeString(password);
                    _data.writeString(userAgent);
                    mRemote.transact(TRANSACTION_vipUserLogin, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int runTask(String hash) throws RemoteException {
                return transactHash(TRANSACTION_runTask, hash);
            }

            @Override
            public int deleteTask(String hash) throws RemoteException {
                return transactHash(TRANSACTION_deleteTask, hash);
            }

            @Override
            public int pauseTask(String hash) throws RemoteException {
                return transactHash(TRANSACTION_pauseTask, hash);
            }

            /**
             * runTask, deleteTask and pauseTask share one wire form: a hash in, an int back.
             */
            private int transactHash(int code, String hash) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(hash);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String createTask(String url, int isTmp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeInt(isTmp);
                    mRemote.transact(TRANSACTION_createTask, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public MediaInfo queryTask(String hash) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MediaInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(hash);
                    mRemote.transact(TRANSACTION_queryTask, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (MediaInfo) MediaInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List queryTaskList(String sort, List rows) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sort);
                    _data.writeList(rows);
                    mRemote.transact(TRANSACTION_queryTaskList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readArrayList(MediaInfo.class.getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public TaskBitInfor queryBitInfo(String hash) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                TaskBitInfor _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(hash);
                    mRemote.transact(TRANSACTION_queryBitInfo, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (TaskBitInfor) TaskBitInfor.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int queryRunningTaskCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_queryRunningTaskCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void searchAccHash(String hash) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(hash);
                    mRemote.transact(TRANSACTION_searchAccHash, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setFileIndexPosition(String hash, long position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(hash);
                    _data.writeLong(position);
                    mRemote.transact(TRANSACTION_setFileIndexPosition, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setVipTaskAccelerate(String hash, boolean isAcc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(hash);
                    _data.writeInt(isAcc ? 1 : 0);
                    mRemote.transact(TRANSACTION_setVipTaskAccelerate, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Fills the caller's userInfor in place from the reply, after the int result.
             */
            @Override
            public int getVipUserInfor(CoolUserInfor userInfor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVipUserInfor, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    if (_reply.readInt() != 0) {
                        userInfor.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public VipAccInfor getVipGlobalAccelerateInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                VipAccInfor _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVipGlobalAccelerateInfo, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (VipAccInfor) VipAccInfor.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    boolean vipUserLogout() throws RemoteException;

    int vipUserLogin(String username, String password, String userAgent) throws RemoteException;

    int runTask(String hash) throws RemoteException;

    int deleteTask(String hash) throws RemoteException;

    String createTask(String url, int isTmp) throws RemoteException;

    int pauseTask(String hash) throws RemoteException;

    MediaInfo queryTask(String hash) throws RemoteException;

    List queryTaskList(String sort, List rows) throws RemoteException;

    TaskBitInfor queryBitInfo(String hash) throws RemoteException;

    int queryRunningTaskCount() throws RemoteException;

    void searchAccHash(String hash) throws RemoteException;

    int setFileIndexPosition(String hash, long position) throws RemoteException;

    int setVipTaskAccelerate(String hash, boolean isAcc) throws RemoteException;

    int getVipUserInfor(CoolUserInfor userInfor) throws RemoteException;

    VipAccInfor getVipGlobalAccelerateInfo() throws RemoteException;
}
