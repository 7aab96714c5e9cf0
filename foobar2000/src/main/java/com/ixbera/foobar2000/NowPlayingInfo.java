/*
 * Snapshot of the current track's artist, title, album, index in album, duration in milliseconds
 * and validity flag, filled by the native Init, which calls back into Set.
 */
package com.ixbera.foobar2000;

public class NowPlayingInfo {
    String Artist, Title, Album, IndexInAlbum;
    long DurationMS;
    boolean Valid;
    
    public static NowPlayingInfo get() { NowPlayingInfo info = new NowPlayingInfo(); info.Init(); return info; }
    
    private native boolean Init();
    // called from native code by Init()
    private void Set( String Artist, String Title, String Album,  String IndexInAlbum, long DurationMS, boolean Valid ) {
        this.Artist = Artist;
        this.Title = Title;
        this.Album = Album;
        this.IndexInAlbum = IndexInAlbum;
        this.DurationMS = DurationMS;
        this.Valid = Valid;
    }
}
