package com.ixbera.foobar2000;

//! Helper class for tracking current playback status.
//! This class must be instantiated once per every listener / callback object.
public class PlaybackStatusWatcher {
    //! Callback interface.
    public interface Notify {
        void onInfoChange(); //!< When metadata or dynamic info changed.
        void onPause(boolean bPaused); //!< When play position was paused or unpaused.
        void onSeek(); //!< When play position changed drastically, as a result of eg. seek operation. Call positionMS() hook to find out the play position after seeking/skipping.
        void onTrack(long trk); //!< When track changed.
    }

    private Notify mNotify;
    private native long initN();
    //! @param notify Callback object.
    public PlaybackStatusWatcher(Notify notify) {
        // A foobar2000 instance must exist before any watcher is created; otherwise this throws.
        if (foobar2000instance.instance == null) throw new NullPointerException();
        mNotify = notify;
        // Each watcher owns its own native object, which must be freed with cleanup(). Repeat
        // calls to cleanup() do nothing.
        mNative = initN();
        // Fills the cache up front so info() returns a value before the first callback arrives.
        if (mInfoCache == null) mInfoCache = NowPlayingInfo.get();
    }
    //! Callback - do not call directly or override.
    private void onInfoChange() { mInfoCache = NowPlayingInfo.get(); mNotify.onInfoChange(); }
    //! Callback - do not call directly or override.
    private void onTrack(long trk) { mInfoCache = NowPlayingInfo.get(); mNotify.onTrack(trk);}
    //! Callback - do not call directly or override.
    private void onPause(boolean bPaused) {
        mNotify.onPause(bPaused); }
    //! Callback - do not call directly or override.
    private void onSeek() { mNotify.onSeek();}

    //! @returns Cached NowPlayingInfo object.
    public NowPlayingInfo info() {return mInfoCache;}

    private NowPlayingInfo mInfoCache = null;

    //! Hook method.
    public native void toggleWatching(boolean bWatching);
    //! Hook method.
    public native boolean isPlaying();
    //! Hook method.
    public native boolean isStopped();
    //! Hook method.
    public native boolean isPaused();
    //! Hook method.
    public native long positionMS();
    //! Hook method.
    public native void setTimeOut(double seconds);
    //! Album art access method; returns image handle for a square size.
    public long currentImage(int size_px) { return currentImage(size_px, size_px); }
    //! Album art access method; returns image handle.
    public native long currentImage(int size_px_x, int size_px_y);
    //! Prefetch album art access method for a square size.
    public void addImageSize(int size_px) { addImageSize(size_px, size_px); }
    //! Prefetch album art access method.
    public native void addImageSize(int size_px_x, int size_px_y);

    public native long currentTrack();

    //! Releases the native object.
    public void cleanup() {
        if (mNative != 0) {
            cleanupN(mNative);
            // Zeroed so a later cleanup() does not free the native object again.
            mNative = 0;}
    }

    private native void cleanupN(long obj);

    private long mNative = 0;
    private long getNativeObj() {return mNative;}
}
