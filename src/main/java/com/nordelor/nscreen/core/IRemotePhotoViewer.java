package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemotePhotoViewer extends IInterface
{
  public abstract int onRemoteRotate(int degree)
    throws RemoteException;

  public abstract int onRemoteZoom(int scale)
    throws RemoteException;

  public abstract int onRemotetShow(String path, int index)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IRemotePhotoViewer
  {
    private static final String DESCRIPTOR = "com.nordelor.nscreen.core.IRemotePhotoViewer";
    static final int TRANSACTION_onRemoteRotate = 3;
    static final int TRANSACTION_onRemoteZoom = 2;
    static final int TRANSACTION_onRemotetShow = 1;

    public Stub()
    {
      attachInterface(this, "com.nordelor.nscreen.core.IRemotePhotoViewer");
    }

    public static IRemotePhotoViewer asInterface(IBinder binder)
    {
      IRemotePhotoViewer viewer;
      if (binder == null)
      {
        viewer = null;
      }
      else
      {
        IInterface iin = binder.queryLocalInterface("com.nordelor.nscreen.core.IRemotePhotoViewer");
        if ((iin == null) || (!(iin instanceof IRemotePhotoViewer)))
          viewer = new Proxy(binder);
        else
          viewer = (IRemotePhotoViewer)iin;
      }
      return viewer;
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
        reply.writeString("com.nordelor.nscreen.core.IRemotePhotoViewer");
        handled = true;
        break;
      case 1:
        data.enforceInterface("com.nordelor.nscreen.core.IRemotePhotoViewer");
        int showResult = onRemotetShow(data.readString(), data.readInt());
        reply.writeNoException();
        reply.writeInt(showResult);
        handled = true;
        break;
      case 2:
        data.enforceInterface("com.nordelor.nscreen.core.IRemotePhotoViewer");
        int zoomResult = onRemoteZoom(data.readInt());
        reply.writeNoException();
        reply.writeInt(zoomResult);
        handled = true;
        break;
      case 3:
        data.enforceInterface("com.nordelor.nscreen.core.IRemotePhotoViewer");
        int rotateResult = onRemoteRotate(data.readInt());
        reply.writeNoException();
        reply.writeInt(rotateResult);
        handled = true;
      }

      return handled;
    }

    private static class Proxy
      implements IRemotePhotoViewer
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
        return "com.nordelor.nscreen.core.IRemotePhotoViewer";
      }

      public int onRemoteRotate(int degree)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.nordelor.nscreen.core.IRemotePhotoViewer");
          data.writeInt(degree);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          result = reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public int onRemoteZoom(int scale)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.nordelor.nscreen.core.IRemotePhotoViewer");
          data.writeInt(scale);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          result = reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public int onRemotetShow(String path, int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.nordelor.nscreen.core.IRemotePhotoViewer");
          data.writeString(path);
          data.writeInt(index);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          result = reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }
}
