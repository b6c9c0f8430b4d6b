/*
 * Declares the calls a client makes on the localizer service: listener registration, choice of
 * localizer type and location, downloads and login with progress callbacks, and tuning. It also
 * declares a stub that the service extends to implement them. The stub attaches itself under
 * DESCRIPTOR, so asInterface on a same-process binder finds it through queryLocalInterface and
 * returns that very object.
 */
package com.daltato.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.daltato.service.data.LocationConfigParcel;

import java.util.List;

/**
 * The localizer service's api, as its clients call it. The service runs in the
 * client's process, so the binder handed to the client is the stub itself.
 */
public interface LocalizerAidl
        extends IInterface
{
    public abstract static class LocalizerAidlStub
            extends Binder
            implements LocalizerAidl
    {
        private static final String DESCRIPTOR =
                "com.daltato.service.LocalizerAidl";

        /**
         * Construct the stub at attach it to the interface.
         */
        public LocalizerAidlStub()
        {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this stub later;
            // without it, asInterface would return null.
            attachInterface( this, DESCRIPTOR );
        }

        /**
         * Cast an IBinder object into an LocalizerAidl interface; null for a
         * binder of another process.
         */
        public static LocalizerAidl asInterface( IBinder obj )
        {
            if ( ( obj == null ) )
            {
                return null;
            }
            // A binder from another process yields null here, and asInterface then returns null
            // rather than a proxy.
            IInterface iface = obj.queryLocalInterface( DESCRIPTOR );
            if ( ( iface != null
                    && iface instanceof LocalizerAidl ) )
            {
                return ( (LocalizerAidl)iface );
            }
            return null;
        }

        @Override
        public IBinder asBinder()
        {
            // The stub is its own binder, so asBinder and asInterface lead back to the same
            // object.
            return this;
        }
    }

    public void registerListener( LocalizerListener listener )
            throws RemoteException;

    public void unregisterListener( LocalizerListener listener )
            throws RemoteException;

    public List<String> getLocalizerTypes()
            throws RemoteException;

    public void setLocalizerType( String localizerType )
            throws RemoteException;

    public List<LocationConfigParcel> getLocations()
            throws RemoteException;

    public void setLocation( String locationId )
            throws RemoteException;

    public void setLocationConfig( String locationId )
            throws RemoteException;

    public void setLocationGroup( String locationGroupId )
            throws RemoteException;

    public void setStaticDatabasePath( String path )
            throws RemoteException;

    /**
     * Progress is reported through the given ProgressListener, not through a return value.
     */
    public void downloadLocation( String locationId, ProgressListener listener )
            throws RemoteException;

    public void downloadLocationGroup( String locationGroupId, ProgressListener listener )
            throws RemoteException;

    public void login( String username, String password, ProgressListener listener )
            throws RemoteException;

    public void setWebLocationEnabled( boolean enabled )
            throws RemoteException;

    public void setWifiScanDelay( long scanDelayMillis )
            throws RemoteException;

    public String getLocationDescription( String floorKey )
            throws RemoteException;

    public void resetParticles()
            throws RemoteException;
}
