/*
 * Foreground Android Service that hosts the localizer. Binding with an intent whose action is this
 * class's name returns a LocalizerBinder that forwards client calls to the package-private methods
 * here. onCreate builds the resource store, map downloader, floor manager and a
 * LocalizerController with its own WifiScannerContinuous. updateLocations and stopLocalizer start
 * and stop the controller and notify the WebLocationController held as callbacks. Download and
 * login requests report back to a remote ProgressListener through LaxRemoteListener, which
 * tolerates a client process that has died.
 */
package com.daltato.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.daltato.datarun.config.LocalizerType;
import com.daltato.datarun.ResourceStore;
import com.daltato.datarun.ResourceStore.Downloader;
import com.daltato.datarun.ResourceStore.Progress;
import com.daltato.image.BitmapPixelReader;
import com.daltato.login.LoginClient;
import com.daltato.floor2.FloorManager;
import com.daltato.occupancy.ImageLoaderFactory;
import com.daltato.resource.DiskResourceSource;
import com.daltato.resource.ResourceLoader;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.resource.download.MapDataDownloader.GroupDownloader;
import com.daltato.sensors.wifi.WifiScannerContinuous;
import com.daltato.settings.StoragePaths;

import java.io.File;
import java.util.Random;

import org.apache.http.impl.client.DefaultHttpClient;

public class LocalizerService
        extends Service
{
    final static String TAG = LocalizerService.class.getSimpleName();

    /**
     * Created with the service and shared by every client that binds with the matching action.
     */
    private final LocalizerAidl.LocalizerAidlStub binder = new LocalizerBinder( this );


    /**
     * The action of this intent is the class name, the same value onBind checks.
     */
    public static final Intent SERVICE_INTENT =
            new Intent( LocalizerService.class.getName() );

    /**
     * Notification id for startForeground, which requires a nonzero id.
     */
    static final int FOREGROUND_ID = 1;

    public static final LocalizerType DEFAULT_LOCALIZER_TYPE =
            LocalizerType.MULTIPHONE_PEDOM;

    /**
     * Must be set before initDatabase runs, because the FloorManager built there receives it.
     */
    private ImageLoaderFactory prefs;
    Handler handler;
    LocalizerController localizer;
    
    interface LocalizerCallbacks
    {
        void onStart();
        void onHttpClientReady( DefaultHttpClient client );
        void onEnabledChanged( boolean isEnabled );
        void onStop();
    }
    /**
     * Receives start, stop and HTTP-client events, one WebLocationController per service instance.
     */
    final LocalizerCallbacks callbacks =
            new WebLocationController( this );

    /**
     * Replaced on every initDatabase call, and used by the download methods below.
     */
    MapDataDownloader database;

    enum ServiceState
    {
        STOPPED,
        START_REQUESTED,
        STARTED
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        // Only intents with this action receive the binder. Any other intent gets null, so that
        // bind yields no interface.
        if ( LocalizerService.class.getName().equals( intent.getAction() ) )
        {
            Log.d( TAG, "Bound by intent " + intent );
            return binder;
        }
        else {
            return null;
        }
    }

    
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i( TAG, "Service creating" );
        Log.i(TAG, "External file directory: " + getExternalFilesDir(null));

        // onCreate runs on the main thread, so this Handler posts to the main Looper.
        handler = new Handler();
        prefs = new ImageLoaderFactory( BitmapPixelReader.class );
        
        // Downloads are enabled for the store at the app's base storage directory.
        initDatabase( new StoragePaths( this ).baseDir().getPath(),
                      true );

        Log.d( TAG, "Starting service in foreground" );
        Notification notification = new Notification();
        // From Android O onward a foreground notification needs a channel; here the channel id and
        // name are both TAG, at low importance. Older versions use an empty Notification.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            ( (NotificationManager)getSystemService( NOTIFICATION_SERVICE ) ).createNotificationChannel(
                    new NotificationChannel( TAG, TAG, NotificationManager.IMPORTANCE_LOW ) );
            notification = new Notification.Builder( this, TAG )
                    .setSmallIcon( android.R.drawable.stat_notify_sync )
                    .build();
        }
        startForeground( FOREGROUND_ID, notification );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i( TAG, "Localizer service destroying" );
        // Stops the localizer while the service is being destroyed. stopForeground(true) then
        // removes the notification.
        stopLocalizer();
        stopForeground(true);
    }

    
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        // START_STICKY lets the system recreate the service after killing it. The intent's
        // contents are ignored.
        return START_STICKY;
    }

    
    /**
     * Opens the store at the path, and a localizer that reads its maps from
     * it; the listeners stay.
     */
    void initDatabase(String databasePath,
                              boolean downloadEnabled)
    {
        File dbDir = new File( databasePath );
        
        ResourceStore db = new ResourceStore( dbDir, null );

        // The default downloader is used when downloads are off. Otherwise a RemoteDownloader, an
        // inner class bound to this store, fetches missing resources.
        Downloader dbDownloader = ResourceStore.defaultDownloader;

        if ( downloadEnabled )
        {
            dbDownloader = db.new RemoteDownloader(
                    "http://maps.example/static/v3/base.local/" );
        }

        ResourceLoader dbLoader = new ResourceLoader( new DiskResourceSource( dbDir ) );
        this.database = new MapDataDownloader( db, dbDownloader, dbLoader );

        FloorManager floorManager = new FloorManager( prefs,
                                                      database,
                                                      new Random(),
                                                      true );

        // Listeners are copied from the replaced controller, so clients registered earlier keep
        // receiving updates when this method runs again.
        LocalizerController previous = localizer;
        localizer = new LocalizerController( this,
                                             floorManager,
                                             database,
                                             new WifiScannerContinuous( this ) );
        if ( previous != null )
        {
            localizer.listeners.addAll( previous.listeners );
        }
        
        Log.d(TAG, "database dir: " + dbDir);
    }

    final void updateLocations(LocationSelector selector)
    {
        // The controller starts before callbacks.onStart. stopLocalizer reverses this by notifying
        // callbacks first and stopping the controller second.
        localizer.start( selector );
        callbacks.onStart();
    }

    final void stopLocalizer()
    {
        callbacks.onStop();
        localizer.stop();
    }
    
    /**
     * Wraps a client ProgressListener so binder failures stay contained. DeadObjectException,
     * meaning the client process is gone, is only logged. Any other RemoteException is rethrown
     * unchecked, because these overrides declare no checked exceptions.
     */
    private static class LaxRemoteListener
            implements ProgressListener
    {
        private final ProgressListener remoteListener;
        
        public LaxRemoteListener( ProgressListener remoteListener )
        {
            this.remoteListener = remoteListener;
        }
    
        @Override
        public void onComplete()
        {
            try
            {
                remoteListener.onComplete();
            }
            catch( DeadObjectException e )
            {
                Log.w( TAG, e.toString() );
            }
            catch ( RemoteException e )
            {
                throw new RuntimeException( e );
            }
        }

        @Override
        public void onError(String message)
        {
            try
            {
                remoteListener.onError(message);
            }
            catch( DeadObjectException e )
            {
                Log.w( TAG, e.toString() );
            }
            catch ( RemoteException e )
            {
                throw new RuntimeException( e );
            }
        }

        @Override
        public void onPrepare(long current, long total)
        {
            try
            {
                remoteListener.onPrepare(current, total);
            }
            catch( DeadObjectException e )
            {
                Log.w( TAG, e.toString() );
            }
            catch ( RemoteException e )
            {
                throw new RuntimeException( e );
            }
        }

        @Override
        public void onProgress(long current, long total)
        {
            try
            {
                remoteListener.onProgress(current, total);
            }
            catch( DeadObjectException e )
            {
                Log.w( TAG, e.toString() );
            }
            catch ( RemoteException e )
            {
                throw new RuntimeException( e );
            }
        }

        @Override
        public IBinder asBinder()
        {
            // Returns the wrapped listener's binder, so the wrapper identifies as the client.
            return remoteListener.asBinder();
        }
    }
    
    
    void downloadLocation( final String locationId,
                                   ProgressListener remoteListener )
    {
        final LaxRemoteListener laxListener =
                new LaxRemoteListener( remoteListener );
        
        // The first stage's progress is mapped to onPrepare and its completion is ignored. The
        // second stage's progress goes to onProgress, its completion to onComplete and its errors
        // to onError as the exception's toString, so the client sees prepare updates, then
        // progress updates, then a completion or an error.
        database.downloadLocationAsync(
                locationId,
                new ResourceStore.ProgressListener()
                {
                    @Override
                    public void onProgress( Progress progress )
                    {
                        laxListener.onPrepare( progress.bytesDownloaded,
                                               progress.bytesTotal );
                    }

                    @Override
                    public void onComplete( Progress progress )
                    {
                    }
                },
                new ResourceStore.ProgressListener()
                {
                    @Override
                    public void onProgress( Progress progress )
                    {
                        laxListener.onProgress( progress.bytesDownloaded,
                                                progress.bytesTotal );
                    }

                    @Override
                    public void onComplete( Progress progress )
                    {
                        laxListener.onComplete();
                    }

                    @Override
                    public void onError( Exception error )
                    {
                        laxListener.onError( error.toString() );
                    }
                } );
    }

    final void downloadLocationGroup( String locationGroupId, ProgressListener remoteListener )
    {
        final LaxRemoteListener laxListener = new LaxRemoteListener
                ( remoteListener );


        // GroupDownloader is an inner class of the current database, and the same two-stage
        // mapping as in downloadLocation applies.
        GroupDownloader downloader = database.new
                GroupDownloader( locationGroupId );

        downloader.download( new ResourceStore.ProgressListener()
        {
            @Override
            public void onProgress( Progress progress )
            {
                laxListener.onPrepare( progress.bytesDownloaded,
                                       progress.bytesTotal );
            }

            @Override
            public void onComplete( Progress progress )
            {
            }
        },
        new ResourceStore.ProgressListener()
        {
            @Override
            public void onProgress( Progress progress )
            {
                laxListener.onProgress( progress.bytesDownloaded,
                                        progress.bytesTotal );
            }

            @Override
            public void onComplete( Progress progress )
            {
                laxListener.onComplete();
            }

            @Override
            public void onError( Exception error )
            {
                laxListener.onError( error.toString() );
            }
        } );
    }
    
    final void login( String username,
                      String password,
                      ProgressListener remoteListener )
    {
        final LaxRemoteListener laxListener = new LaxRemoteListener( remoteListener );
        final LoginClient login = new LoginClient( username, password );
        
        // The Runnable runs when the login attempt finishes. On success the HTTP client goes to
        // callbacks before the client hears onComplete, so web location holds the session first. A
        // failure reports "login failed".
        login
                .startLogin(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if ( login.isLoggedIn() )
                                {
                                    callbacks.onHttpClientReady(
                                            login.getHttpClient() );
                                    laxListener.onComplete();
                                }
                                else
                                {
                                    laxListener.onError( "login failed" );
                                }
                            }
                        }
                   );
    }
}
