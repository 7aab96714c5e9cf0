/*
 * Background service that keeps the app alive apart from MainActivity. It owns the notification
 * lifecycle through MainNotification. onCreate registers the static instance and starts the global
 * object if the activity has not already done so. onStartCommand sends ACTION_START to
 * notification setup and ACTION_CLOSE to a full shutdown. toggleWorking switches between
 * foreground and background using the notification MainNotification built last. The static stop
 * suspends the global object and stops the service.
 */
package com.ixbera.ppftpd;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class MainService extends Service {
    
	public static MainService instance = null;

	private static String ACTION_START = "com.ixbera.ppftpd.service.start";
	
	public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	public static final String META_CHANGED = "com.android.music.metachanged";

	
	
	private boolean isForeground = false;

	private boolean mServiceWorking = false;
    
	private PowerManager.WakeLock mWakeLock = null; 
	
	public MainService() {
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	instance = this;
    	if ( foobar2000instance.instance == null ) {
    		foobar2000instance.globalInit( this );
    		// With no activity alive, the global object is marked inactive, just as onPause would
    		// do.
    		if (MainActivity.instance==null) foobar2000instance.instance.toggleAppActive(false);
    	}
    	// mServiceWorking starts false, so this changes nothing until toggleWorking(true) is
    	// called.
    	toggleForeground();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // A null intent or a missing global object gives START_NOT_STICKY, so the system does not
        // restart the service for it.
        if (intent != null && foobar2000instance.instance != null) {
        	String action = intent.getAction();

            if ( action != null ) {
                if ( action.equals( ACTION_START ) ) {
                    handleStart();
                } else if( action.equals( MainNotification.ACTION_CLOSE ) ) {
                    handleStop();
                    return Service.START_NOT_STICKY;
                }
                // Any non-null action other than ACTION_CLOSE, including ACTION_START, asks to be
                // restarted if killed.
                return Service.START_STICKY;
            }
        }
        
        return Service.START_NOT_STICKY;
    }
    
    private void handleStop() {
        // Sets the user-shutdown flag first, so the refresh and shutdownCheck calls made while
        // things close do not post the notification again.
        MainNotification.shutdown();
        
        stop();

        if (MainActivity.instance != null) MainActivity.instance.finish();
        FTPServerPage.autoStopServer();
    }

    private void handleStart() {
        MainNotification.setup( this );
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.w("MainService ", "onDestroy" );
        if ( instance == this ) instance = null;
        MainNotification.shutdownCheck();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task from recents stops the service as well.
        stop();
    }

    /**
     * With no running service it only suspends the global object. Clearing instance at once makes
     * isWorkingStatic return false before onDestroy runs.
     */
    public static void stop() {
        if (foobar2000instance.instance != null) foobar2000instance.instance.suspend();

        if (instance != null) {
            instance.stopSelf();
            instance = null;
        }
    }

    public static void start( Context ctx ) {
        try {
            Intent intent = new Intent( ctx, MainService.class );
            intent.setAction(ACTION_START);
            // Any failure to start the service is ignored.
            ctx.startService( intent );
        } catch ( Throwable e ) {
        }
    }
    
    void toggleForeground() {
    	toggleFG_( mServiceWorking );
    }

	static void autoStart( Context ctx ) {
        
	}

	/**
	 * Acts only when the state changes. If no notification has been built yet, isForeground goes
	 * back to false so a later call tries again instead of treating the service as already in the
	 * foreground.
	 */
	private void toggleFG_( boolean state ) {
        if ( state != isForeground ) {
            isForeground = state;
            if ( state ) {
          		Notification n = MainNotification.getNotification(this);
            	if (n != null) startForeground( MainNotification.NOTIFY_ID, n );
            	else isForeground = false;
            } else {
               // Passing false leaves the notification posted after leaving the foreground.
               stopForeground( /* remove notification*/ false );
            }
        }
    }

    
   public void toggleWorking( boolean state ) {
	   mServiceWorking = state;
	   toggleForeground();
	}

    public boolean isWorking() {
	 	   return mServiceWorking;
    }
	
    public static boolean isWorkingStatic() {
 	   MainService inst = instance;
 	   return inst == null ? false : inst.isWorking();
    }

}
