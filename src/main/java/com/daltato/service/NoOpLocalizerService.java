/*
 * Implements the LocalizerAidl stub with methods that all do nothing: commands are ignored, list
 * queries return empty immutable lists and getLocationDescription returns null. Callers get no
 * exception and no effect.
 */
package com.daltato.service;

import android.os.RemoteException;

import com.daltato.service.data.LocationConfigParcel;

import java.util.Collections;
import java.util.List;

final class NoOpLocalizerService
    extends LocalizerAidl.LocalizerAidlStub
{
    @Override
    public void registerListener( LocalizerListener cb )
        throws RemoteException
    {
    }
    
    @Override
    public void unregisterListener( LocalizerListener cb )
        throws RemoteException
    {            
    }
    
    @Override
    public List<String> getLocalizerTypes()
            throws RemoteException
    {
        // The list is immutable, so a caller that tries to add to it gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }
    
    @Override
    public void setLocalizerType( String localizerType )
        throws RemoteException
    {
    }
    
    @Override
    public List<LocationConfigParcel> getLocations()
            throws RemoteException
    {
        return Collections.emptyList();
    }
    
    public void removeLocation( String locationId )
        throws RemoteException
    {
    }
    
    public void removeLocationGroup(String locationGroupId)
        throws RemoteException
    {
    }
    
    public void clearCache()
        throws RemoteException
    {
    }
    
    /**
     * The ProgressListener is never called, so a client waiting for onComplete or onError from
     * this method, or from downloadLocationGroup or login below, hears nothing.
     */
    @Override
    public void downloadLocation( String newLocationFqn,
                                     ProgressListener cb )
        throws RemoteException
    {
    }
    
    @Override
    public void downloadLocationGroup( String newGroupFqn,
                                          ProgressListener cb )
        throws RemoteException
    {
    }
    
    @Override
    public void login( String user,
                           String password,
                           ProgressListener cb )
        throws RemoteException
    {
    }
    
    @Override
    public void setWebLocationEnabled( boolean enabled )
        throws RemoteException
    {
    }
    
    @Override
    public void setStaticDatabasePath( String path )
        throws RemoteException
    {
    }
                   
    @Override
    public void setWifiScanDelay( long delay )
        throws RemoteException
    {
    }

    @Override
    public String getLocationDescription( String locationId )
            throws RemoteException
    {
        // Callers must handle a null description.
        return null;
    }

    @Override
    public void setLocation( String locationId )
        throws RemoteException
    {
    }

    @Override
    public void setLocationConfig( String locationId )
        throws RemoteException
    {
    }

    @Override
    public void setLocationGroup( String locationGroupId )
        throws RemoteException
    {
    }

    @Override
    public void resetParticles()
        throws RemoteException
    {
    }
}
