/*
 * Keeps one status notification alive through shared static state. setup stores the context,
 * creates the channel on Android O and later, and posts the notification. refresh rebuilds it with
 * the current server address or "Offline". A user shutdown, from a dismiss or close, sets
 * g_userShutdown and cancels the notification; refresh then stays silent until startup runs or
 * shutdownCheck finds that neither the activity nor the service is alive. MainService reads the
 * last built notification to enter the foreground.
 */
package com.ixbera.ppftpd;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class MainNotification {
    final static String ACTION_CLOSE = "com.ixbera.ppftpd.close";
    final static String ACTION_SHOW = "com.ixbera.ppftpd.show";
    /**
     * The same id is used for notify, cancel and startForeground, so all three act on one
     * notification.
     */
    final static int NOTIFY_ID = 101;

	private final static boolean targettingOldSDKHack = false;

	static private Context g_ctx =  null;
    static private Notification mNotify = null;
    static private NotificationChannel mChannel = null;
    static private boolean g_userShutdown = false;

    static private String statusText() {
		return Utility.FTPisRunning() ? Utility.FTPaddress() : "Offline";
    }
    
    static private Notification buildNotification( Context ctx ) {
        // The channel id must equal the one createChannel registers, or the notification has no
        // channel on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "PPFTPD");
        builder.setVisibility( NotificationCompat.VISIBILITY_PUBLIC);
        
        {
            Intent intent = new Intent( ctx, MainActivity.class );
            intent.setAction( ACTION_SHOW );
            // Tapping brings an existing MainActivity to the front of its task instead of leaving
            // it behind a new one.
            intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
            builder.setContentTitle( "PPFTPD" );
            builder.setTicker( "PPFTPD" );
            builder.setContentText( statusText() );
            builder.setContentIntent( PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT) );
            builder.setSmallIcon( R.drawable.smallicon );
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        {
            // Dismissing the notification sends ACTION_CLOSE to MainService, whose onStartCommand
            // runs handleStop.
            Intent intent = new Intent( ctx, MainService.class );
            intent.setAction( ACTION_CLOSE );
            builder.setDeleteIntent( PendingIntent.getService(ctx, 0, intent, 0) );
        }

        return builder.build();
    }
    
    static private Context ctx() {
    	return g_ctx;
    }

    static private NotificationManager nm() {
    	// Dereferences g_ctx, so it can only be called after setup has stored a context.
    	return (NotificationManager)ctx().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static private void sendNotify() {
    	// Any failure to post is swallowed, so the notification is simply missing and nothing is
    	// logged.
    	try {
    		nm().notify( NOTIFY_ID, mNotify );
    	} catch( Exception e ) {}
    }

    @TargetApi(Build.VERSION_CODES.O) static void createChannel() {
    	// The channel is created at most once per process; later setup calls reuse it.
    	if (mChannel == null) {
			NotificationManager nm = nm();
			mChannel = new NotificationChannel("PPFTPD", "PPFTPD",
				NotificationManager.IMPORTANCE_LOW);
			mChannel.setDescription("PPFTPD status");
			nm.createNotificationChannel(mChannel);
    	}
    }
    
    static void setup( Context ctx ) {
    	g_ctx = ctx;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
        }
        
		refresh();
    }

    static private boolean isAppRunning() {
        return MainActivity.instance != null || MainService.instance != null; 
    }

    /**
     * After a user shutdown, the flag is reset only once neither the activity nor the service
     * exists, so the next launch shows the notification again. Otherwise the notification is
     * cancelled when nothing is running, or rebuilt when something still is.
     */
    static void shutdownCheck() {
        if ( g_userShutdown ) {
            if ( !isAppRunning() ) g_userShutdown = false;
        } else {
            if ( !isAppRunning() ) {
            	shutdown();
            } else {
            	refresh();
            }
        }
    }

    static void shutdown() {
    	g_userShutdown = true;
    	if (g_ctx != null) {
			nm().cancel(NOTIFY_ID);
        }
    }
    
    static void startup() {
        g_userShutdown = false;
    }

    static void refresh() {
        if ( g_ctx ==  null || g_userShutdown ) return;
        mNotify = buildNotification(g_ctx);
        sendNotify();
    }

	/**
	 * Returns the last notification built by refresh, or null if none has been built yet.
	 */
	static Notification getNotification( Context ctx ) {
    	return mNotify;
	}
};
