/*
 * Defines a one-way callback for reporting progress across processes, written in the shape of an
 * AIDL interface. The Stub side receives Binder transactions and turns each one into a call on its
 * own abstract methods. The Proxy side writes each call into a Parcel and sends it to a remote
 * binder. asInterface picks between them: an object in the same process is used directly,
 * otherwise calls go through a Proxy. Both sides depend on the same descriptor string and
 * transaction codes.
 */
package com.daltato.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface to aidl generated file
 *
 */
public interface ProgressListener extends IInterface {

  public void onPrepare(long soFar, long toDo) throws RemoteException;

  public void onProgress(long soFar, long toDo) throws RemoteException;

  public void onComplete() throws RemoteException;

  public void onError(String message) throws RemoteException;

  /**
   * aidl style implementations
   */
  abstract class Stub extends Binder implements ProgressListener {
    private static final String DESCRIPTOR =
      "com.daltato.service.ProgressListener";

    public Stub() {
      // This literal must stay equal to DESCRIPTOR, since queryLocalInterface looks up the local
      // object by that string.
      attachInterface(this, "com.daltato.service.ProgressListener");
    }

    public static ProgressListener asInterface(IBinder binder) {

      ProgressListener local = null;
      // A null binder yields null.
      if (binder != null) {
        IInterface tmp = binder.queryLocalInterface(DESCRIPTOR);
        // A local match means the caller shares this process, so calls skip parceling; any other
        // binder gets a Proxy that parcels them.
        if (tmp != null && tmp instanceof ProgressListener) {
          local = (ProgressListener) tmp;
        } else {
          local = new Proxy(binder);
        }
      }
      return local;
    }

    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      boolean handled = true;
      switch (code) {

        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          break;
        }

        case TRANSACTION_onPrepare: {
          data.enforceInterface(DESCRIPTOR);
          long soFar = data.readLong();
          long toDo = data.readLong();
          onPrepare(soFar, toDo);
          break;
        }

        case TRANSACTION_onProgress: {
          data.enforceInterface(DESCRIPTOR);
          long soFar = data.readLong();
          long toDo = data.readLong();
          onProgress(soFar, toDo);
          break;
        }

        case TRANSACTION_onComplete: {
          data.enforceInterface(DESCRIPTOR);
          onComplete();
          break;
        }

        case TRANSACTION_onError: {
          data.enforceInterface(DESCRIPTOR);
          String message = data.readString();
          onError(message);
          break;
        }

        default: {
          // Unknown codes, the platform's own included, go to Binder's default handling, and its
          // result is returned.
          handled = super.onTransact(code, data, reply, flags);
        }
      }
      return handled;
    }

    /**
     * Each code must match between Stub and Proxy. They run from FIRST_CALL_TRANSACTION to three
     * above it, and a peer using other numbers would reach the wrong method.
     */
    static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onPrepare = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 3;

    private static class Proxy implements ProgressListener {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return remote;
      }

      public void onPrepare(long soFar, long toDo)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.daltato.service.ProgressListener");
          _data.writeLong(soFar);
          _data.writeLong(toDo);
          // FLAG_ONEWAY with a null reply means the call returns without waiting for the receiver,
          // so no result or exception comes back from it.
          remote.transact(
            Stub.TRANSACTION_onPrepare, _data, null,
            IBinder.FLAG_ONEWAY);
        } finally {
          // The Parcel is recycled in finally, so it returns to the pool even when transact
          // throws.
          _data.recycle();
        }
      }

      public void onProgress(long soFar, long toDo)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.daltato.service.ProgressListener");
          _data.writeLong(soFar);
          _data.writeLong(toDo);
          remote.transact(
            Stub.TRANSACTION_onProgress, _data, null,
            IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      public void onComplete() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.daltato.service.ProgressListener");
          remote.transact(
            Stub.TRANSACTION_onComplete, _data, null,
            IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      public void onError(String message)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.daltato.service.ProgressListener");
          _data.writeString(message);
          remote.transact(
            Stub.TRANSACTION_onError, _data, null,
            IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }
  }

}
