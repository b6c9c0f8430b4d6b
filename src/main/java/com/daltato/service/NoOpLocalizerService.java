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
    
    @Override
    public void removeLocation( String locationId )
        throws RemoteException
    {
    }
    
    @Override
    public void removeLocationGroup(String locationGroupId)
        throws RemoteException
    {
    }
    
    @Override
    public void clearCache()
        throws RemoteException
    {
    }
    
    @Override
    public void downloadLocationFor( String newLocationFqn,
                                     ProgressListener cb )
        throws RemoteException
    {
    }
    
    @Override
    public void downloadLocationGroupFor( String newGroupFqn,
                                          ProgressListener cb )
        throws RemoteException
    {
    }
    
    @Override
    public void loginWith( String user,
                           String password,
                           ProgressListener cb )
        throws RemoteException
    {
    }
    
    @Override
    public void setEnabled( boolean enabled )
        throws RemoteException
    {
    }
    
    @Override
    public void setDatabasePath( String path )
        throws RemoteException
    {
    }
                   
    @Override
    public void setScanDelayMillis( long delay )
        throws RemoteException
    {
    }

    @Override
    public String getLocationName( String locationId )
            throws RemoteException
    {
        return null;
    }
}
