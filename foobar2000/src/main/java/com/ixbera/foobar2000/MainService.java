/*
 * Keeps playback running in the background. It holds audio focus, a wake lock and foreground
 * status while the player plays or work is flagged, and it publishes now-playing state to the
 * system. On creation it makes sure the shared player instance exists and builds a MediaSession
 * (Lollipop and later) or a RemoteControlClient (Ice Cream Sandwich up to Lollipop). It also
 * starts one static PlaybackStatusWatcher whose callbacks reach the service through the static
 * instance field. Each state change sends a sticky broadcast and a session or client update, then
 * reconciles focus, wake lock and foreground status with the watcher's playing flag. Intents sent
 * to onStartCommand are mapped onto player commands.
 */
package com.ixbera.foobar2000;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class MainService extends Service implements AudioManager.OnAudioFocusChangeListener
{
    /**
     * Broadcast actions sent by notifyChange; they also serve as the selector that
     * updateRemoteControlClient and updateMediaSession compare against.
     */
    public static final String PLAYSTATE_CHANGED = "com.android.music." + "playstatechanged";
    public static final String META_CHANGED = "com.android.music." + "metachanged";
    /**
     * Artwork edge in pixels; it is registered with the watcher in onCreate and passed again to
     * currentImage, so both uses must stay equal.
     */
    static final int imageXY = 300;
    /**
     * Set in onCreate and cleared in onDestroy and stop(); watcher callbacks and static helpers go
     * through it, so they do nothing while no service exists.
     */
    public static MainService instance = null;
    private static String ACTION_START = "com.ixbera.service.start";

    private boolean isForeground = false;
    /**
     * Static, so it outlives a service instance; set on a can-duck loss and cleared on the next
     * focus gain, which restores the volume.
     */
    private static boolean ducking = false;
    private AudioManager mAudioManager = null;
    private ComponentName mReceiverComponent = null;
    private RemoteControlClient mRemoteControlClient = null;
    private MediaSession mMediaSession = null;
    /**
     * Makes register/unregister run once per focus period even when both are reached several
     * times.
     */
    private boolean mRemoteControlClientRegistered = false;
    private boolean mHaveAudioFocus = false;
    /**
     * Created only once per process; later services reuse it, which is why its callbacks use the
     * instance field instead of a captured service.
     */
    private static PlaybackStatusWatcher InfoWatcher = null;

    /**
     * Either flag true keeps the service in the foreground; working is set from outside through
     * toggleWorking, playing mirrors the watcher.
     */
    private boolean mServiceWorking = false;
    private boolean mServicePlaying = false;

    private PowerManager.WakeLock mWakeLock = null;

    /**
     * True only while abandonAudioFocus runs, so a loss callback delivered during our own release
     * does not pause playback.
     */
    boolean mOwnFocusRelease = false;
    /**
     * Remembers that a focus loss paused playback, so the next focus gain resumes it.
     */
    boolean mPausedFromFocusLoss = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession()
    {
        mMediaSession = new MediaSession(MainService.this, "foobar2000");
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Transport callbacks are delivered on the player's mMTHandler thread, not the main
        // thread.
        mMediaSession.setCallback(new MediaSessionCallback(), foobar2000instance.instance.mMTHandler);
    }

    private PendingIntent makePendingIntent()
    {
        // Media button intents go to MainBroadcastReceiver; the same pending intent feeds the
        // RemoteControlClient and the session's button receiver.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mReceiverComponent);
        return PendingIntent.getBroadcast(this, 0,
                intent, 0);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // When the service starts before the app has set up its player, initialise it here; with
        // no activity yet, the player is told the app is not active.
        if (foobar2000instance.instance == null)
        {
            foobar2000instance.globalInit(this);
            if (MainActivity.instance == null) // ensure initialization, MainActivity not started yet
                foobar2000instance.instance.toggleAppActive(false);
        }
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mReceiverComponent = new ComponentName(this, MainBroadcastReceiver.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            initMediaSession();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // Pre-Lollipop path: the client announces these six transport keys to the system.
            mRemoteControlClient = new RemoteControlClient(makePendingIntent());
            int flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                    RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                    RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                    RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                    RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
            mRemoteControlClient.setTransportControlFlags(flags);
        }
        if (InfoWatcher == null)
        {
            InfoWatcher = new PlaybackStatusWatcher(new PlaybackStatusWatcher.Notify()
            {

                @Override
                public void onTrack(long trackref)
                {
                    if (instance != null)
                    {
                        // A zero track reference also sends a play-state notification before the
                        // metadata one; any other reference only refreshes metadata.
                        if (trackref == 0)
                            instance.notifyPlayStateChanged();
                    	instance.notifyPlayMetaChanged();
                    }
                }

                @Override
                public void onPause(boolean bPaused)
                {
                    if (instance != null)
                        instance.notifyPlayStateChanged();
                }

                @Override
                public void onInfoChange()
                {
                    if (instance != null)
                        instance.notifyPlayMetaChanged();
                }

				@Override
				public void onSeek()
				{
                    if (instance != null)
                        instance.notifyPlayStateChanged();
				}
            });
            // The size must be registered before watching starts so currentImage(imageXY) can
            // return artwork later.
            InfoWatcher.addImageSize(imageXY);
            InfoWatcher.toggleWatching(true);
        }
        // Reconcile at once so a service created while playback already runs takes focus, the wake
        // lock and foreground status.
        updatePlaying();
        toggleForeground();
    }

    private void registerRemoteControlClient()
    {
        if (!mRemoteControlClientRegistered)
        {
            // On Lollipop and later only the session's button receiver is set; on older releases
            // the client and the receiver component are registered with AudioManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (mMediaSession != null)
                    mMediaSession.setMediaButtonReceiver(makePendingIntent());
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                if (mRemoteControlClient != null)
                    mAudioManager.registerRemoteControlClient(mRemoteControlClient);
                if (mReceiverComponent != null)
                    mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);
            }
            // Marked registered even if the objects were null, so the work is not retried until
            // unregister clears the flag.
            mRemoteControlClientRegistered = true;
        }
    }

    void requestAudioFocus()
    {
        if (mAudioManager != null && !mHaveAudioFocus)
        {
            // Asks for lasting focus on the music stream; controls are registered only on a grant,
            // and a refusal leaves the flag false so the next call retries.
            int result = mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                mHaveAudioFocus = true;
                registerRemoteControlClient();
            }
        }
    }

    void releaseAudioFocus()
    {
        if (mAudioManager != null && mHaveAudioFocus)
        {
            mOwnFocusRelease = true;
            mAudioManager.abandonAudioFocus(this);
            mOwnFocusRelease = false;
            mHaveAudioFocus = false;
            // Cleared so a focus gain after a deliberate release does not restart playback.
            mPausedFromFocusLoss = false;
            unregisterRemoteControlClient();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Gain undoes ducking, re-registers controls and resumes only if a focus loss was what
        // paused playback.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
        {
            if (ducking)
            {
                ducking = false;
                if (foobar2000instance.instance != null)
                	foobar2000instance.instance.volumeToggleQuieten(false);
            }
            mHaveAudioFocus = true;
            registerRemoteControlClient();
            if (mPausedFromFocusLoss)
                foobar2000instance.instance.userStart();
            mPausedFromFocusLoss = false;
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        {
            if (foobar2000instance.instance != null)
            {
                ducking = true;
                foobar2000instance.instance.volumeToggleQuieten(true);
            }
        }
        else
        {
            mHaveAudioFocus = false;
            mPausedFromFocusLoss = false;
            unregisterRemoteControlClient();
            if (!mOwnFocusRelease)
                if (foobar2000instance.instance != null && foobar2000instance.instance.isPlaying())
                {
                    Utility.consoleOutput("audio focus lost, pausing");
                    foobar2000instance.instance.nonUserPause();
                    mPausedFromFocusLoss = true;
                }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id)
    {
        // A null intent, as after a sticky restart, or a missing player or action yields
        // START_NOT_STICKY.
        if (intent != null)
        {
            if (foobar2000instance.instance != null)
            {
                String action;
                action = intent.getAction();
                if (action != null)
                {
                    if (action.equals(ACTION_START))
                    {
                        handleStart();
                    }
                    else if (action.equals("com.ixbera.playpause"))
                        foobar2000instance.instance.userPlay();
                    else if (action.equals("com.ixbera.stop"))
                        foobar2000instance.instance.userStop();
                    else if (action.equals("com.ixbera.prev"))
                        foobar2000instance.instance.userPrev();
                    else if (action.equals("com.ixbera.next"))
                        foobar2000instance.instance.userNext();
                    else if (action.equals("com.ixbera.rewind"))
                        foobar2000instance.instance.userRewind();
                    else if (action.equals("com.ixbera.fastforward"))
                        foobar2000instance.instance.userFastForward();
                    else if (action.equals("com.ixbera.close"))
                    {
                        handleStop();
                        return START_NOT_STICKY;
                    }
                    // Any other non-null action, recognised or not, keeps the service sticky; only
                    // close returns START_NOT_STICKY.
                    return START_STICKY;
                }
            }
        }
        return START_NOT_STICKY;
    }

    private void handleStop()
    {
        // Suspends the player and ends the service first, then closes the activity and the
        // notification.
        stop();

        if (MainActivity.instance != null)
            MainActivity.instance.finish();

        MainNotification.shutdown();
    }

    private void handleStart()
    {
        // Sets up the notification and the broadcast receiver on an explicit start request.
        MainNotification.setup(this);
        MainBroadcastReceiver.setup(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clear only if no newer service has replaced this one.
        if (MainService.instance == this)
            MainService.instance = null;
        // Releasing focus also unregisters controls; the following unregister does nothing when
        // the flag is already cleared.
        releaseAudioFocus();
        unregisterRemoteControlClient();
        MainBroadcastReceiver.cleanup(this);
        MainNotification.shutdownCheck();
        // Release only a held lock, since updatePlaying may have released it already.
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        if (mMediaSession != null)
            mMediaSession.release();
    }

    private void unregisterRemoteControlClient()
    {
        if (mRemoteControlClientRegistered)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
            mAudioManager.unregisterMediaButtonEventReceiver(mReceiverComponent);
            mRemoteControlClientRegistered = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        // Swiping the task away suspends the player and stops the service.
        MainService.stop();
    }

    public static void stop()
    {
        // The player is suspended first; clearing instance stops watcher callbacks from reaching
        // this service before onDestroy runs.
        if (foobar2000instance.instance != null)
            foobar2000instance.instance.suspend();

        if (MainService.instance != null)
        {
            MainService.instance.stopSelf();
            MainService.instance = null;
        }
    }

    public static void start(Context ctx)
    {
        // Any Throwable from startService is swallowed, so a failed start is silent.
        try
        {
            Intent intent = new Intent(ctx, MainService.class);
            intent.setAction(MainService.ACTION_START);
            ctx.startService(intent);
        }
        catch (Throwable t)
        {
        }
    }

    static void autoStart(Context ctx)
    {
    }

    // foreground notification maintenance stuff

    void toggleForeground()
    {
        toggleFG_(mServicePlaying || mServiceWorking);
    }

    private void toggleFG_(boolean foreground)
    {
        // Acts only on a change; if no notification is available the flag reverts, so the next
        // call tries again.
        if (foreground != isForeground)
        {
            isForeground = foreground;
            if (foreground)
            {
                Notification n = MainNotification.getNotification(this);
                if (n != null)
                    startForeground(MainNotification.NOTIFY_ID, n);
                else
                    isForeground = false;
            }
            else
                stopForeground(false);
        }
    }

    // broadcasts and media session / remote control client updates

    private void notifyChange(String what)
    {
        // Needs both the player and the watcher, and runs only on Ice Cream Sandwich and later.
        if (foobar2000instance.instance != null && InfoWatcher != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                Intent intent = new Intent(what);

                NowPlayingInfo info = InfoWatcher.info();
                // Empty fields are left out of the broadcast instead of sent as empty strings.
                if (info.Artist.length() > 0) intent.putExtra("artist", info.Artist);
                if (info.Album.length() > 0) intent.putExtra("album", info.Album);
                if (info.Title.length() > 0) intent.putExtra("track", info.Title);

                intent.putExtra("player", "foobar2000");

                boolean isPlaying = InfoWatcher.isPlaying();
                intent.putExtra("playing", isPlaying);
                try
                {
                    // A failed broadcast is ignored so the session or client update below still
                    // runs.
                    sendStickyBroadcast(intent);
                } catch (Throwable t)
                {
                }

                if (mMediaSession != null)
                    updateMediaSession(what, isPlaying, info);
                if (mRemoteControlClient != null)
                    updateRemoteControlClient(what, isPlaying, info);
            }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void updateRemoteControlClient(String what, boolean isPlaying, NowPlayingInfo info)
    {
        // Playing wins over paused and paused over stopped, e.g. not playing but paused gives
        // PLAYSTATE_PAUSED.
        if (what.equals(PLAYSTATE_CHANGED))
        {
            int state = RemoteControlClient.PLAYSTATE_STOPPED;
            if (isPlaying)
                state = RemoteControlClient.PLAYSTATE_PLAYING;
            else if (InfoWatcher.isPaused())
                state = RemoteControlClient.PLAYSTATE_PAUSED;
            mRemoteControlClient.setPlaybackState(state);
        }
        else if (what.equals(META_CHANGED))
        {
            // editMetadata(true) clears earlier values, so a track without artwork drops the
            // previous image.
            RemoteControlClient.MetadataEditor ed = mRemoteControlClient.editMetadata(true);

            ed.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, info.Title);
            ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, info.Album);
            ed.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, info.Artist);
            ed.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, info.DurationMS);
            Bitmap b = null;
            try
            {
                // A zero handle means no image; the bitmap is cloned before the native handle is
                // released.
                long img = InfoWatcher.currentImage(imageXY);
                if (img != 0)
                {
                    b = Utility.cloneBitmap(img);
                    Utility.release(img);
                }
                if (b != null)
                    ed.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, b);
            }
            catch (Exception e)
            {
                Utility.consoleOutput("Sending album art to RemoteControlClient failed, reason: " + e.getMessage());
            }
            try
            {
                ed.apply();
            }
            catch (Exception e)
            {
                Utility.printException(e);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void updateMediaSession(String what, boolean isPlaying, NowPlayingInfo info)
    {
        // Metadata changes also refresh the playback state, so position and state are fresh after
        // a track change.
        if (what.equals(PLAYSTATE_CHANGED) || what.equals(META_CHANGED))
        {
            PlaybackState.Builder psb = new PlaybackState.Builder();
            int state = PlaybackState.STATE_STOPPED;
            // Speed is 1 only while playing; e.g. paused at 30000 ms gives STATE_PAUSED, position
            // 30000, speed 0.
            float speed = 0;
            if (isPlaying)
            {
                state = PlaybackState.STATE_PLAYING;
                speed = 1;
            }
            else if (InfoWatcher.isPaused())
                state = PlaybackState.STATE_PAUSED;
            long ms = InfoWatcher.positionMS();
            psb.setState(state, ms, speed);
            psb.setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_STOP |
                    PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackState.ACTION_SKIP_TO_NEXT |
                    PlaybackState.ACTION_REWIND |
                    PlaybackState.ACTION_FAST_FORWARD |
                    PlaybackState.ACTION_SEEK_TO);
            mMediaSession.setPlaybackState(psb.build());
            // The session is active in every state except stopped.
            mMediaSession.setActive(state != PlaybackState.STATE_STOPPED);
        }

        if (what.equals(META_CHANGED))
        {
        	MediaMetadata.Builder mmb = new MediaMetadata.Builder();
        	mmb.putString(MediaMetadata.METADATA_KEY_TITLE, info.Title);
        	mmb.putString(MediaMetadata.METADATA_KEY_ALBUM, info.Album);
        	mmb.putString(MediaMetadata.METADATA_KEY_ARTIST, info.Artist);
        	mmb.putLong(MediaMetadata.METADATA_KEY_DURATION, info.DurationMS);
            Bitmap b = null;
            try
            {
                // Same artwork path as the client: zero means none, and the handle is released
                // after cloning.
                long img = InfoWatcher.currentImage(imageXY);
                if (img != 0)
                {
                    b = Utility.cloneBitmap(img);
                    Utility.release(img);
                }
                if (b != null)
                	mmb.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, b);
            }
            catch (Exception e)
            {
                Utility.consoleOutput("Sending album art to MediaSession failed, reason: " + e.getMessage());
            }
            try
            {
            	mMediaSession.setMetadata(mmb.build());
            }
            catch (Exception e)
            {
                Utility.consoleOutput("Setting MediaSession metadata failed, reason: " + e.getMessage());
            }
        }
    }

    private void notifyPlayStateChanged()
    {
        notifyChange(PLAYSTATE_CHANGED);
        updatePlaying();
        toggleForeground();
    }

    void updatePlaying()
    {
        // Only transitions act, so acquire and release of the wake lock alternate; the lock is
        // created on first play and reused.
        boolean playing = InfoWatcher.isPlaying();
        if (playing != mServicePlaying)
        {
            mServicePlaying = playing;
            if (mServicePlaying)
            {
                requestAudioFocus();
                if (mWakeLock == null)
                {
                    try
                    {
                        // keep the CPU running while playing
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        // A partial wake lock keeps the CPU running with the screen off.
                        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "foobar2000:playback");
                    }
                    catch (Exception e)
                    {
                        Utility.consoleOutput("Could not acquire wake lock: " + e.getMessage());
                    }
                }
                if (mWakeLock != null)
                    mWakeLock.acquire();
            }
            else
            {
                if (mWakeLock != null)
                    mWakeLock.release();
            }
        }
    }

    public void toggleWorking(boolean state)
    {
        // Recomputes foreground status right away from both flags.
        mServiceWorking = state;
        toggleForeground();
    }

    public boolean isWorking()
    {
        return mServiceWorking;
    }

    public static boolean isWorkingStatic()
    {
        // Reads the static once so a clear between the check and the call cannot matter.
        MainService s = MainService.instance;
        return s == null ? false : s.isWorking();
    }

    private void notifyPlayMetaChanged()
    {
        notifyChange(META_CHANGED);
    }

}
