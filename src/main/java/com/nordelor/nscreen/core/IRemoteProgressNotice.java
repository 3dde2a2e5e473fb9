package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteProgressNotice extends IInterface
{
  public abstract void onProgress(int progress)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IRemoteProgressNotice
  {
    private static final String DESCRIPTOR = "com.nordelor.nscreen.core.IRemoteProgressNotice";
    static final int TRANSACTION_onProgress = 1;

    public Stub()
    {
      attachInterface(this, "com.nordelor.nscreen.core.IRemoteProgressNotice");
    }

    public static IRemoteProgressNotice asInterface(IBinder binder)
    {
      IRemoteProgressNotice notice;
      if (binder == null)
      {
        notice = null;
      }
      else
      {
        IInterface iin = binder.queryLocalInterface("com.nordelor.nscreen.core.IRemoteProgressNotice");
        if ((iin == null) || (!(iin instanceof IRemoteProgressNotice)))
          notice = new Proxy(binder);
        else
          notice = (IRemoteProgressNotice)iin;
      }
      return notice;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled;
      switch (code)
      {
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      case 1598968902:
        reply.writeString("com.nordelor.nscreen.core.IRemoteProgressNotice");
        handled = true;
        break;
      case 1:
        data.enforceInterface("com.nordelor.nscreen.core.IRemoteProgressNotice");
        onProgress(data.readInt());
        reply.writeNoException();
        handled = true;
      }

      return handled;
    }

    private static class Proxy
      implements IRemoteProgressNotice
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.nordelor.nscreen.core.IRemoteProgressNotice";
      }

      public void onProgress(int progress)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.nordelor.nscreen.core.IRemoteProgressNotice");
          data.writeInt(progress);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
