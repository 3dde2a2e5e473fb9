package com.nordelor.nscreen.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemotePhotoRender extends IInterface
{
  public abstract int onRemoteExit(int code, String message)
    throws RemoteException;

  public abstract int onRemoteHide()
    throws RemoteException;

  public abstract int onRemoteRotate(int degree)
    throws RemoteException;

  public abstract int onRemoteShow(int index, String path)
    throws RemoteException;

  public abstract int onRemoteZoom(int scale)
    throws RemoteException;

  public static abstract class Stub extends Binder implements IRemotePhotoRender
  {
    private static final String DESCRIPTOR = "com.nordelor.nscreen.core.IRemotePhotoRender";
    static final int TRANSACTION_onRemoteExit = 5;
    static final int TRANSACTION_onRemoteHide = 2;
    static final int TRANSACTION_onRemoteRotate = 4;
    static final int TRANSACTION_onRemoteShow = 1;
    static final int TRANSACTION_onRemoteZoom = 3;

    public Stub()
    {
      attachInterface(this, "com.nordelor.nscreen.core.IRemotePhotoRender");
    }

    public static IRemotePhotoRender asInterface(IBinder binder)
    {
      IRemotePhotoRender render;
      if (binder == null)
      {
        render = null;
      }
      else
      {
        IInterface iin = binder.queryLocalInterface("com.nordelor.nscreen.core.IRemotePhotoRender");
        if ((iin != null) && ((iin instanceof IRemotePhotoRender)))
          render = (IRemotePhotoRender)iin;
        else
          render = new Proxy(binder);
      }
      return render;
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
        reply.writeString("com.nordelor.nscreen.core.IRemotePhotoRender");
        handled = true;
        break;
      case 1:
        data.enforceInterface("com.nordelor.nscreen.core.IRemotePhotoRender");
        int showResult = onRemoteShow(data.readInt(), data.readString());
        reply.writeNoException();
        reply.writeInt(showResult);
        handled = true;
        break;
      case 2:
        data.enforceInterface("com.nordelor.nscreen.core.IRemotePhotoRender");
        int hideResult = onRemoteHide();
        reply.writeNoException();
        reply.writeInt(hideResult);
        handled = true;
        break;
      case 3:
        data.enforceInterface("com.nordelor.nscreen.core.IRemotePhotoRender");
        int zoomResult = onRemoteZoom(data.readInt());
        reply.writeNoException();
        reply.writeInt(zoomResult);
        handled = true;
        break;
      case 4:
        data.enforceInterface("com.nordelor.nscreen.core.IRemotePhotoRender");
        int rotateResult = onRemoteRotate(data.readInt());
        reply.writeNoException();
        reply.writeInt(rotateResult);
        handled = true;
        break;
      case 5:
        data.enforceInterface("com.nordelor.nscreen.core.IRemotePhotoRender");
        int exitResult = onRemoteExit(data.readInt(), data.readString());
        reply.writeNoException();
        reply.writeInt(exitResult);
        handled = true;
      }

      return handled;
    }

    private static class Proxy
      implements IRemotePhotoRender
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
        return "com.nordelor.nscreen.core.IRemotePhotoRender";
      }

      public int onRemoteExit(int code, String message)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.nordelor.nscreen.core.IRemotePhotoRender");
          data.writeInt(code);
          data.writeString(message);
          this.mRemote.transact(5, data, reply, 0);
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

      public int onRemoteHide()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.nordelor.nscreen.core.IRemotePhotoRender");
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

      public int onRemoteRotate(int degree)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.nordelor.nscreen.core.IRemotePhotoRender");
          data.writeInt(degree);
          this.mRemote.transact(4, data, reply, 0);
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

      public int onRemoteShow(int index, String path)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.nordelor.nscreen.core.IRemotePhotoRender");
          data.writeInt(index);
          data.writeString(path);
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

      public int onRemoteZoom(int scale)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.nordelor.nscreen.core.IRemotePhotoRender");
          data.writeInt(scale);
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
    }
  }
}
