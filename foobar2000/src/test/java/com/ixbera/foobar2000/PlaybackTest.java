/*
 * Drives playback through the playback page, notification actions, media buttons, audio focus,
 * headset broadcasts, the lock screen and widgets. State is checked through a
 * PlaybackStatusWatcher and the core's now-playing summary. album writes the tracks, builds the
 * library and opens the album page, so each test starts one tap away from playing. The waits below
 * are sized against the track lengths in seconds.
 */
package com.ixbera.foobar2000;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import device.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTest {
	/**
	 * Made in album with empty callbacks and only queried for state.
	 */
	PlaybackStatusWatcher watcher;

	void album(int... seconds) throws Exception {
		// Names follow 0N - Track N, so the single-digit prefix keeps the order for at most nine
		// tracks.
		for (int i = 0; i < seconds.length; ++i) wavSeconds("Music/Artist/Album/0" + (i + 1) + " - Track " + (i + 1) + ".wav", seconds[i]);
		libraryFrom("Music");
		watcher = new PlaybackStatusWatcher(new PlaybackStatusWatcher.Notify() {
			public void onInfoChange() {}
			public void onPause(boolean bPaused) {}
			public void onSeek() {}
			public void onTrack(long trk) {}
		});
		run("tap Albums", "tap Album");
	}

	String playing() {
		return foobar2000instance.instance.nowPlayingSummary();
	}

	String drawn() {
		// Keeps only the rest of the line after PlaybackViewSkinned  drawn:, which lists the texts
		// drawn on the playback page.
		return phone.screen().replaceAll("(?s).*PlaybackViewSkinned  drawn: ([^\n]*)\n.*", "$1");
	}

	@Test
	public void listPlaysOnAndStopsAfterTheLast() throws Exception {
		album(1, 1);
		run("tap Track 1");
		// Position 0:00 of 0:01 and the pause symbol, since playback has just started.
		assertTrue(drawn().startsWith("\"Track 1\" \"Artist\" \"Album\" \"0:00\" \"0:01\" \"|<\" \"||\""));
		assertEquals("Track 1 | Artist - Album", phone.screen().replaceAll("(?s).*notification: ([^\n]*)\n.*", "$1"));
		// With two 1-second tracks, the second is playing at 1.5 s; after 1.2 s more, 2.7 s in
		// all, the list has ended and the summary is empty.
		phone.waitFor(1.5);
		assertEquals("Artist - Track 2", playing());
		phone.waitFor(1.2);
		assertTrue(watcher.isStopped());
		assertEquals("", playing());
	}

	@Test
	public void pageNotificationAndMediaButtonsDrivePlayback() throws Exception {
		album(20, 20);
		run("tap Track 1", "tap ||");
		assertTrue(watcher.isPaused());
		// com.ixbera.playpause is MainNotification's ACTION_PLAYPAUSE, so this is what its button
		// sends.
		run("intent com.ixbera.playpause");
		assertTrue(watcher.isPlaying());
		run("intent com.ixbera.fastforward");
		assertTrue(watcher.positionMS() >= 5000);
		run("button rewind");
		assertTrue(watcher.positionMS() < 5000);
		run("button next");
		assertEquals("Artist - Track 2", playing());
		run("tap |<");
		assertEquals("Artist - Track 1", playing());
		run("button stop");
		assertTrue(watcher.isStopped());
	}

	@Test
	public void seekIsClampedToTheTrack() throws Exception {
		album(3);
		run("tap Track 1");
		// On a 3-second track, seeking to 60 s stops at 3000 ms, and a delta of −60 s stops at 0.
		foobar2000instance.instance.userPlaySeek(60000);
		assertEquals(3000, watcher.positionMS());
		foobar2000instance.instance.userPlaySeekDelta(-60000);
		assertEquals(0, watcher.positionMS());
	}

	@Test
	public void undecodableFileIsReportedAndSkipped() throws Exception {
		File bad = new File(Phone.storage(), "Music/Artist/Album/00 - Bad.mp3");
		bad.getParentFile().mkdirs();
		// 100 zero bytes under an mp3 name: listed as 00 - Bad, first in the album, but not
		// decodable.
		Files.write(bad.toPath(), new byte[100]);
		album(1);
		run("tap Bad");
		phone.waitFor(0.3);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not play Bad"));
		// After the failure, playback moved on to the next track.
		assertEquals("Artist - Track 1", playing());
	}

	@Test
	public void trackAt11025HzPlays() throws Exception {
		File low = wavSeconds("Music/Artist/Album/01 - Low.wav", 6);
		try (RandomAccessFile r = new RandomAccessFile(low, "rw")) {
			// In the 44-byte header from wav, offsets 24 and 28 hold the sample rate and byte
			// rate; reverseBytes is needed because RandomAccessFile writes big-endian while WAV is
			// little-endian, and the byte rate becomes 11025 × 2 = 22050.
			r.seek(24);
			r.writeInt(Integer.reverseBytes(11025));
			r.writeInt(Integer.reverseBytes(22050));
		}
		// Writes no new files, so Low is the only track. Its 48000 samples last about 4.35 s at
		// 11025 Hz, so it is still playing after 1.5 s.
		album();
		run("tap Low");
		phone.waitFor(1.5);
		assertEquals("Artist - Low", playing());
	}

	@Test
	public void longPressMenuActsOnPlayback() throws Exception {
		album(5);
		run("tap Track 1", "longtap Track 1", "menu Stop");
		assertTrue(watcher.isStopped());
	}

	@Test
	public void closingFromTheNotificationStopsPlayback() throws Exception {
		album(20);
		run("tap Track 1", "intent com.ixbera.close");
		assertTrue(watcher.isStopped());
	}

	@Test
	public void serviceHoldsFocusAndFollowsIt() throws Exception {
		album(20);
		run("tap Track 1");
		MainService service = (MainService) phone.service(MainService.class);
		// 101 is MainNotification.NOTIFY_ID.
		assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// reduce keeps the last META_CHANGED broadcast, the one for the track just started.
		Intent meta = shadowOf(Phone.app()).getBroadcastIntents().stream().filter(i -> i.getAction().equals(MainService.META_CHANGED)).reduce((a, b) -> b).get();
		assertEquals("Track 1", meta.getStringExtra("track"));
		// A transient loss pauses, a gain resumes, and ducking lowers the volume while playback
		// continues.
		run("focus loss_transient");
		assertTrue(watcher.isPaused());
		run("focus gain");
		assertTrue(watcher.isPlaying());
		run("focus duck");
		assertTrue(engine.foobar2000.Engine.quieter());
		assertTrue(watcher.isPlaying());
	}

	@Test
	public void headsetResumesWhenAskedElsePausesAndNoisyPauses() throws Exception {
		album(20);
		run("tap Track 1", "button pause");
		phone.waitFor(2.1);
		// With core.startOnHeadset off, plugging in leaves playback paused.
		run("broadcast android.intent.action.HEADSET_PLUG state=1");
		assertTrue(watcher.isPaused());
		Utility.setConfigBool("core.startOnHeadset", true);
		// With the setting on, unplugging and then plugging in resumes.
		run("broadcast android.intent.action.HEADSET_PLUG state=0", "broadcast android.intent.action.HEADSET_PLUG state=1");
		assertTrue(watcher.isPlaying());
		run("broadcast android.media.AUDIO_BECOMING_NOISY");
		assertTrue(watcher.isPaused());
	}

	@Test
	public void playLocationPlaysATypedPathAndRemembersIt() throws Exception {
		File song = wavSeconds("Other/song.wav", 5);
		album(1);
		run("back", "back", "tap tools", "tap Play Location", "type editText " + song.getPath(), "tap play");
		phone.waitFor(0.3);
		assertEquals("song", playing());
		run("back", "tap Play Location", "type editText /no/such/file.wav", "tap play");
		phone.waitFor(0.3);
		assertTrue(text("message").startsWith("Could not open /no/such/file.wav"));
		run("back", "tap Play Location");
		assertEquals("/no/such/file.wav", text("editText"));
	}

	@Test
	public void fileFromAnotherAppIsPlayed() throws Exception {
		wavSeconds("Download/tune.wav", 5);
		album(1);
		run("open Download/tune.wav");
		phone.waitFor(0.3);
		assertEquals("tune", playing());
	}

	@Test
	public void lockScreenControlsDrivePlayback() throws Exception {
		album(20, 20);
		// Pause twice, and play twice below, must leave the state as set rather than toggle it.
		run("tap Track 1", "lock pause", "lock pause");
		assertTrue(watcher.isPaused());
		run("lock play", "lock play", "lock seek 10");
		// lock seek 10 puts the position at 10 s or more.
		assertTrue(watcher.isPlaying() && watcher.positionMS() >= 10000);
		run("lock next");
		assertTrue(phone.screen().contains("lock screen: Track 2 | Artist | playing"));
	}

	@Test
	public void widgetShowsNowPlayingAndItsButtonsDrivePlayback() throws Exception {
		album(20, 20);
		run("tap Track 1", "widget WidgetProviderMiniPlayer", "tap Now playing");
		// Choosing Now playing stores MODE_NPINFO for widget id 1.
		assertEquals(WidgetProviderMiniPlayer.MODE_NPINFO, WidgetConfigActivity.queryWidgetLayout(Phone.app(), 1));
		assertEquals("Track 1", text("text_title"));
		run("widget WidgetProviderButton", "tap Next");
		run("tap button");
		assertEquals("Track 2", text("text_title"));
		run("widget remove 1");
		// Removing the widget resets its stored layout to MODE_DEFAULT.
		assertEquals(WidgetProviderMiniPlayer.MODE_DEFAULT, WidgetConfigActivity.queryWidgetLayout(Phone.app(), 1));
	}
}
