/*
 * Binder IPC interface, in the usual AIDL stub/proxy form, for a single call,
 * updateLocalizedState, which pushes a LocalizerState, possibly null, across processes. A
 * receiving process subclasses the stub. asInterface returns either the local object or a proxy
 * around a remote IBinder. The proxy marshals the call into a Parcel and sends it one-way, and the
 * stub's onTransact unmarshals it and calls the subclass's implementation. Both sides must agree
 * on DESCRIPTOR and on the transaction code.
 */
package com.daltato.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.daltato.service.data.LocalizerState;

public interface LocalizerListener
        extends IInterface
{
    public abstract static class LocalizerListenerStub
            extends Binder
            implements LocalizerListener
    {
        private static final String DESCRIPTOR =
                "com.daltato.service.LocalizerListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public LocalizerListenerStub()
        {
            // attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
            // the same process returns it and asInterface can skip the proxy.
            attachInterface( this, DESCRIPTOR );
        }

        /**
         * Cast an IBinder object into an LocalizerListener interface,
         * generating a proxy if needed.
         */
        public static LocalizerListener asInterface( IBinder obj )
        {
            if ( ( obj == null ) )
            {
                return null;
            }
            // A binder in the same process answers with the stub itself, keeping calls direct; any
            // other binder gets wrapped in a proxy.
            IInterface iface = obj.queryLocalInterface( DESCRIPTOR );
            if ( ( iface != null
                    && iface instanceof LocalizerListener ) )
            {
                return ( (LocalizerListener)iface );
            }
            return new LocalizerListenerProxy( obj );
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact( int code,
                                   Parcel data,
                                   Parcel reply,
                                   int flags )
                throws RemoteException
        {
            switch ( code )
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers Binder's interface query with the descriptor, so a caller can check
                    // what it is talking to.
                    reply.writeString( DESCRIPTOR );
                    return true;
                }
                case TRANSACTION_updateLocalizedState:
                {
                    // Rejects a parcel whose leading token, written by the proxy's
                    // writeInterfaceToken, does not match DESCRIPTOR.
                    data.enforceInterface( DESCRIPTOR );
                    LocalizerState _arg0;
                    // A leading int of 1 means a parceled state follows and 0 means null,
                    // mirroring the order in which the proxy writes them.
                    if ( ( 0 != data.readInt() ) )
                    {
                        _arg0 = LocalizerState.CREATOR.createFromParcel( data );
                    }
                    else
                    {
                        _arg0 = null;
                    }
                    this.updateLocalizedState( _arg0 );
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact( code, data, reply, flags );
        }

        /**
         * The first user transaction code, used by both the proxy and the stub.
         */
        static final int TRANSACTION_updateLocalizedState =
                ( IBinder.FIRST_CALL_TRANSACTION + 0 );

        private static class LocalizerListenerProxy
                implements LocalizerListener
        {
            private IBinder remote;

            LocalizerListenerProxy( IBinder remote )
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void updateLocalizedState( LocalizerState state )
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken( DESCRIPTOR );
                    if ( ( state != null ) )
                    {
                        // The write order must match onTransact: interface token, then presence
                        // flag, then state body.
                        _data.writeInt( 1 );
                        state.writeToParcel( _data, 0 );
                    }
                    else
                    {
                        _data.writeInt( 0 );
                    }
                    // FLAG_ONEWAY with a null reply returns without waiting for the remote side,
                    // so exceptions in the remote implementation are not reported back.
                    remote.transact( TRANSACTION_updateLocalizedState,
                                     _data,
                                     null,
                                     IBinder.FLAG_ONEWAY );
                }
                finally
                {
                    // The Parcel is returned to the pool in finally, even when transact throws.
                    _data.recycle();
                }
            }
        }
    }

    public void updateLocalizedState( LocalizerState state )
            throws RemoteException;
}
