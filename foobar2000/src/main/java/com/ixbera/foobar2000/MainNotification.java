/*
 * Builds and posts the single playback notification and fills the RemoteViews that the widgets
 * share with it. A shared PlaybackStatusWatcher calls back on track, info and pause changes, and
 * each callback rebuilds the notification and triggers a widget update. setup or getNotification
 * must run first to store the application context and, on API 26 and later, create the channel;
 * until then refresh does nothing. The user-shutdown flag is set by shutdown and cleared by
 * startup or getNotification, and while it is set refresh does not repost a notification that was
 * closed.
 */
package com.ixbera.foobar2000;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.HashSet;
import java.util.Set;

public class MainNotification {
	/**
	 * The service actions go to MainService and ACTION_SHOW to MainActivity; all service
	 * PendingIntents use request code 0, so only these distinct action strings keep them from
	 * matching one another.
	 */
	final static String ACTION_SHOW = "com.ixbera.show";
	final static String ACTION_PLAYPAUSE = "com.ixbera.playpause";
	final static String ACTION_PREV = "com.ixbera.prev";
	final static String ACTION_NEXT = "com.ixbera.next";
	final static String ACTION_CLOSE = "com.ixbera.close";
	final static String CHANNEL_ID = "foobar2000";
	final static int NOTIFY_ID = 101; // same as MainService's startForeground()
	/**
	 * Art size passed to RefreshRemoteViews for the notification; a size of zero or less there
	 * would skip the art.
	 */
	final static int imgSizeNotification = 128;

	/**
	 * Application context used by nm(); it is set only by setContext, so nm() must not run before
	 * setup or getNotification.
	 */
	static private Context g_ctx = null;
	/**
	 * Taken from the first non-null context given to InfoWatcher and used only for widget updates,
	 * so widgets can refresh even while g_ctx is still null.
	 */
	static private Context g_appCtx = null;
	static private Notification mNotify = null;
	static private NotificationChannel mChannel = null;
	/**
	 * While true, refresh builds and posts nothing.
	 */
	static private boolean g_userShutdown = false;
	static private PlaybackStatusWatcher g_watcher = null;
	/**
	 * Sizes already registered with the watcher; Set.add returns false for a repeat, so
	 * addImageSize is called once per size.
	 */
	static private Set<Integer> g_imageSizes = new HashSet<Integer>();

	/**
	 * Maps null to empty so the RemoteViews texts and the artist-album join never see null.
	 */
	static private String str(String s) {
		return s == null ? "" : s;
	}

	static private int pendingFlags(int flags) {
		// FLAG_IMMUTABLE exists only from API 23, so it is added only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
		return flags;
	}

	static private PendingIntent serviceIntent(Context ctx, String action) {
		Intent intent = new Intent(ctx, MainService.class);
		intent.setAction(action);
		return PendingIntent.getService(ctx, 0, intent, pendingFlags(0));
	}

	static private PendingIntent showIntent(Context ctx) {
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.setAction(ACTION_SHOW);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return PendingIntent.getActivity(ctx, 0, intent, pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
	}

	//! Watcher shared by the notification, the widgets and the service; refreshes the notification and the widgets on playback changes.
	static PlaybackStatusWatcher InfoWatcher(Context ctx) {
		if (g_appCtx == null && ctx != null) g_appCtx = ctx.getApplicationContext();
		if (g_watcher == null) {
			// Created once and then reused; watching is switched on right away, so callbacks start
			// without another call.
			g_watcher = new PlaybackStatusWatcher(new PlaybackStatusWatcher.Notify() {
				@Override
				public void onInfoChange() {
					onPlaybackChange();
				}

				@Override
				public void onPause(boolean bPaused) {
					onPlaybackChange();
				}

				@Override
				public void onSeek() {
				}

				@Override
				public void onTrack(long trk) {
					onPlaybackChange();
				}
			});
			g_watcher.toggleWatching(true);
		}
		return g_watcher;
	}

	static private void onPlaybackChange() {
		refresh();
		Context ctx = g_appCtx;
		// Widgets are updated only once some context has passed through InfoWatcher; errors are
		// logged so a failing widget update cannot undo the notification refresh that already ran.
		if (ctx != null) {
			try {
				WidgetProviderCommon.TriggerUpdate(ctx);
			} catch (Throwable e) {
				Utility.printException(e);
			}
		}
	}

	static RemoteViews CreateRemoteViews(Context ctx, int layoutId) {
		return new RemoteViews(ctx.getPackageName(), layoutId);
	}

	//! Fills now playing texts, album art and buttons; views not present in the layout are skipped.
	static void RefreshRemoteViews(Context ctx, RemoteViews remoteViews, int imgSize) {
		// Without a core instance no watcher is made, and every field falls back: the app name as
		// title, empty artist, album and index, Not playing, and no art.
		PlaybackStatusWatcher watcher = foobar2000instance.instance != null ? InfoWatcher(ctx) : null;
		NowPlayingInfo info = watcher != null ? watcher.info() : null;
		boolean haveSong = info != null && info.Valid;
		boolean playing = watcher != null && watcher.isPlaying();
		boolean paused = watcher != null && watcher.isPaused();

		remoteViews.setTextViewText(R.id.text_title, haveSong ? str(info.Title) : "foobar2000");
		remoteViews.setTextViewText(R.id.text_artist, haveSong ? str(info.Artist) : "");
		remoteViews.setTextViewText(R.id.text_album, haveSong ? str(info.Album) : "");
		remoteViews.setTextViewText(R.id.text_index, haveSong ? str(info.IndexInAlbum) : "");
		// Playing takes precedence over Paused; when neither holds, the status reads Not playing.
		remoteViews.setTextViewText(R.id.text_status, playing ? "Playing" : paused ? "Paused" : "Not playing");

		// A size of zero or less leaves the art view untouched.
		if (imgSize > 0) {
			Bitmap b = null;
			if (haveSong) {
				try {
					if (g_imageSizes.add(imgSize)) watcher.addImageSize(imgSize);
					// currentImage returns a handle, 0 for none; the bitmap is copied out and the
					// handle released right after.
					long img = watcher.currentImage(imgSize);
					if (img != 0) {
						b = Utility.cloneBitmap(img);
						Utility.release(img);
					}
				} catch (Exception e) {
					Utility.consoleOutput("Album art for notification/widget failed, reason: " + e.getMessage());
				}
			}
			// Passing null clears the art when there is no song or loading failed, rather than
			// keeping the previous track's cover.
			remoteViews.setImageViewBitmap(R.id.image_album_art, b);
		}

		remoteViews.setImageViewResource(R.id.button_playpause, playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		remoteViews.setOnClickPendingIntent(R.id.button_playpause, serviceIntent(ctx, ACTION_PLAYPAUSE));
		remoteViews.setOnClickPendingIntent(R.id.button_previous, serviceIntent(ctx, ACTION_PREV));
		remoteViews.setOnClickPendingIntent(R.id.button_next, serviceIntent(ctx, ACTION_NEXT));
		remoteViews.setOnClickPendingIntent(R.id.button_close, serviceIntent(ctx, ACTION_CLOSE));

		PendingIntent show = showIntent(ctx);
		remoteViews.setOnClickPendingIntent(R.id.image_album_art, show);
		remoteViews.setOnClickPendingIntent(R.id.text_title, show);
	}

	@SuppressWarnings("deprecation")
	static private Notification buildNotification(Context ctx) {
		PlaybackStatusWatcher watcher = foobar2000instance.instance != null ? InfoWatcher(ctx) : null;
		NowPlayingInfo info = watcher != null ? watcher.info() : null;
		boolean haveSong = info != null && info.Valid;
		boolean playing = watcher != null && watcher.isPlaying();

		int layoutId;
		// From API 28 there are separate layouts with and without a song; earlier versions use one
		// layout for both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			layoutId = haveSong ? R.layout.notification_content_90p : R.layout.notification_content_90p_nosong;
		else
			layoutId = R.layout.notification_content;
		RemoteViews remoteViews = CreateRemoteViews(ctx, layoutId);
		RefreshRemoteViews(ctx, remoteViews, imgSizeNotification);

		String title = haveSong ? str(info.Title) : "foobar2000";
		String text;
		if (haveSong) {
			String artist = str(info.Artist), album = str(info.Album);
			// Example: artist A and album B give A - B; if either is empty the other is shown
			// alone, and both empty give an empty text.
			text = artist.length() > 0 && album.length() > 0 ? artist + " - " + album : artist + album;
		} else {
			text = "Not playing";
		}

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder = new Notification.Builder(ctx, CHANNEL_ID);
		else
			builder = new Notification.Builder(ctx);
		builder.setSmallIcon(R.drawable.smallicon);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setTicker(title);
		// Ongoing only while playing, so a paused or stopped notification can be swiped away,
		// which sends ACTION_CLOSE through the delete intent.
		builder.setOngoing(playing);
		builder.setShowWhen(false);
		builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		builder.setContentIntent(showIntent(ctx));
		builder.setDeleteIntent(serviceIntent(ctx, ACTION_CLOSE));
		// setCustomContentView exists from API 24; older versions take the views through the
		// deprecated setContent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			builder.setCustomContentView(remoteViews);
		else
			builder.setContent(remoteViews);

		return builder.build();
	}

	static private NotificationManager nm() {
		return (NotificationManager) g_ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static private void sendNotify() {
		try {
			// Posting errors are logged, not thrown, so a failed post does not break the playback
			// callback that triggered it.
			nm().notify(NOTIFY_ID, mNotify);
		} catch (Exception e) {
			Utility.printException(e);
		}
	}

	@TargetApi(Build.VERSION_CODES.O) static private void createChannel() {
		// Created once per process; low importance posts without sound, and the launcher badge is
		// turned off.
		if (mChannel == null) {
			NotificationManager nm = nm();
			mChannel = new NotificationChannel(CHANNEL_ID, "foobar2000",
				NotificationManager.IMPORTANCE_LOW);
			mChannel.setDescription("foobar2000 playback");
			mChannel.setShowBadge(false);
			nm.createNotificationChannel(mChannel);
		}
	}

	static private void setContext(Context ctx) {
		// The first context wins, and only its application context is kept, so the static field
		// never holds an activity.
		if (g_ctx == null) g_ctx = ctx.getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
		}
	}

	static void setup(Context ctx) {
		setContext(ctx);
		refresh();
	}

	static private boolean isAppRunning() {
		return MainActivity.instance != null || MainService.instance != null;
	}

	/**
	 * While the shutdown flag is set, it is cleared once neither the activity nor the service is
	 * alive, so the next start can post again. Otherwise, with nothing running the notification is
	 * cancelled, which also sets the flag until startup runs; while something is still running it
	 * is rebuilt.
	 */
	static void shutdownCheck() {
		if (g_userShutdown) {
			if (!isAppRunning()) g_userShutdown = false;
		} else {
			if (!isAppRunning()) {
				shutdown();
			} else {
				refresh();
			}
		}
	}

	static void shutdown() {
		g_userShutdown = true;
		mNotify = null;
		// With no context the notification was never posted, so there is nothing to cancel.
		if (g_ctx != null) {
			nm().cancel(NOTIFY_ID);
		}
	}

	static void startup() {
		g_userShutdown = false;
	}

	static void refresh() {
		if (g_ctx == null || g_userShutdown) return;
		mNotify = buildNotification(g_ctx);
		sendNotify();
	}

	//! The notification the service shows when going foreground.
	static Notification getNotification(Context ctx) {
		setContext(ctx);
		g_userShutdown = false;
		// Built and stored but not posted here; the caller shows it, and clearing the flag lets
		// later refresh calls repost it.
		mNotify = buildNotification(g_ctx);
		return mNotify;
	}
}
