/*
 * Drives the app's tools pages through scripted phone commands and checks the DSP chain, Skip
 * Silence, ReplayGain settings and scanning, advanced switches, the image cache, the benchmark and
 * skin loading. Audio checks hook Robolectric's ShadowAudioTrack with a listener that counts the
 * bytes written and records the largest absolute 16-bit sample. playThrough resets both counters,
 * plays a track to its end and returns the byte count, and peak stays readable afterwards.
 * quietAndLoud builds the WAV inputs that these checks measure.
 */
package com.ixbera.foobar2000;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import device.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrefsTest extends AppTest {
	/**
	 * Both are reset by playThrough; written grows by each buffer's length and peak only ever
	 * rises, through accumulateAndGet with Math::max.
	 */
	final AtomicLong written = new AtomicLong(), peak = new AtomicLong();
	final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		written.addAndGet(data.length);
		// Data is read as little-endian signed 16-bit samples, and an odd trailing byte is skipped
		// by the remaining() check; getShort widens to int before Math.abs, so -32768 counts as
		// 32768.
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		while (b.remaining() >= 2) peak.accumulateAndGet(Math.abs(b.getShort()), Math::max);
	};

	@After
	public void stopListening() {
		// The listener registry is static, so removing the listener here keeps this test's
		// listener from counting audio in later tests.
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	String rows(String list) {
		// The first replace is greedy with (?s), so it strips everything through the last line
		// that mentions the list id; the second drops everything from "notification" onward,
		// leaving only the list's rows for the regex checks.
		return phone.screen().replaceAll("(?s).*" + list + "[^\n]*\n", "").replaceAll("(?s)notification.*", "");
	}

	/** Plays a track to its end and returns the bytes written out. */
	long playThrough(String title) throws Exception {
		// Removing before adding keeps a second call in the same test from registering the
		// listener twice and double-counting bytes.
		ShadowAudioTrack.removeAudioDataListener(listener);
		ShadowAudioTrack.addAudioDataListener(listener);
		written.set(0);
		peak.set(0);
		run("tap Albums", "tap Album", "tap " + title);
		// Polls for at most 100 × 0.1 s = 10 s of simulated time until the now-playing summary is
		// empty, meaning playback has ended.
		for (int i = 0; i < 100 && !foobar2000instance.instance.nowPlayingSummary().isEmpty(); ++i) phone.waitFor(0.1);
		// The three backs undo the three taps made above.
		run("back", "back", "back");
		return written.get();
	}

	/** 8 kHz 16-bit mono: silence, tone, silence, tone (seconds). */
	static void quietAndLoud(String path, double... seconds) throws Exception {
		// For (1.5, 0.25, 1.5, 0.25) this gives 12000 silent, 2000 tone, 12000 silent and 2000
		// tone samples, 28000 in all.
		int total = 0;
		// Each part is truncated to int the same way the fill loop below truncates it, so at ends
		// exactly at total.
		for (double s : seconds) total += (int) (s * 8000);
		short[] samples = new short[total];
		int at = 0;
		for (int part = 0; part < seconds.length; ++part) {
			// Even-indexed parts are silence; odd-indexed parts alternate +8000 and -8000 on every
			// sample.
			for (int i = 0; i < (int) (seconds[part] * 8000); ++i, ++at) samples[at] = part % 2 == 1 ? (short) (i % 2 == 0 ? 8000 : -8000) : 0;
		}
		wav(path, samples);
	}

	@Test
	public void dspChainIsToggledReorderedAndKept() throws Exception {
		libraryFrom("Music");
		run("tap tools", "tap DSP Manager", "tap toggle", "tap Down");
		// Expects Downmix disabled at row 0 and Skip Silence enabled at row 1.
		assertTrue(rows("listDSP").matches("(?s)\\s*\\[0\\] \\| toggle \\[ \\] \\| Downmix.*\\[1\\] \\| toggle \\[x\\] \\| Skip Silence.*"));
		run("back", "tap DSP Manager");
		// Reopening the page must show the same order and flags.
		assertTrue(rows("listDSP").matches("(?s)\\s*\\[0\\] \\| toggle \\[ \\] \\| Downmix.*\\[1\\] \\| toggle \\[x\\] \\| Skip Silence.*"));
		run("drag Skip Silence to Downmix to mono");
		assertTrue(rows("listDSP").matches("(?s)\\s*\\[0\\] \\| toggle \\[x\\] \\| Skip Silence.*"));
		run("tap configure", "slide sliderDuration 30");
		// In this test, slider position 30 reads as 3000 ms.
		assertEquals("Minimum duration: 3000 ms", text("labelDuration"));
		run("tap buttonReset");
		assertEquals("Minimum duration: 1000 ms", text("labelDuration"));
	}

	@Test
	public void skipSilenceDropsLongSilenceAndKeepsTheInitialWhenAsked() throws Exception {
		quietAndLoud("Music/Artist/Album/01 - Gaps.wav", 1.5, 0.25, 1.5, 0.25);
		libraryFrom("Music");
		run("tap tools", "tap DSP Manager", "tap toggle", "back", "back");
		// At 16000 bytes per second, 2 s is the 1.5 s leading silence plus both 0.25 s tones, with
		// the middle gap dropped; after the switch, 0.5 s is just the tones; the 1600-byte
		// tolerance is 0.1 s.
		assertEquals(16000 * 2, playThrough("Gaps"), 1600);
		run("tap tools", "tap DSP Manager", "tap configure", "tap switchLeaveInitial", "back", "back", "back");
		assertEquals(16000 / 2, playThrough("Gaps"), 1600);
	}

	@Test
	public void replayGainModesAndPreampsAreKeptAndScalePlayback() throws Exception {
		// No leading silence, then 1 s of the ±8000 tone.
		quietAndLoud("Music/Artist/Album/01 - Tone.wav", 0, 1);
		libraryFrom("Music");
		run("tap tools", "tap ReplayGain scanner", "tap Scan library");
		// Waits at most 50 × 0.05 s for the scan to report it has finished.
		for (int i = 0; i < 50 && !text("header").startsWith("Scanned"); ++i) phone.waitFor(0.05);
		run("back", "tap ReplayGain", "tap sourceMode", "menu Track", "tap processingMode", "menu Gain", "slide preamp1 60");
		assertEquals("-6.0 dB", text("preampLabel1"));
		run("back", "tap ReplayGain");
		assertEquals("Track", text("sourceMode"));
		// The sourceMode text and preamp position are read again after reopening, so they must
		// have been stored.
		assertEquals(60, ((SeekBar) phone.find("preamp1")).getProgress());
		run("back", "back");
		playThrough("Tone");
		// the tone's RMS is 8000/32768 (-12.2 dBFS): its gain to -20 dBFS, less 6 dB preamp, scales 8000 to about 1640
		assertEquals(1640, peak.get(), 40);
	}

	@Test
	public void preampIsClampedToTheSliderRange() throws Exception {
		libraryFrom("Music");
		// setPreamp1 is private and returns the value it keeps; reflection calls it directly with
		// values beyond the slider.
		java.lang.reflect.Method set = PrefsRGNSI.class.getDeclaredMethod("setPreamp1", float.class);
		set.setAccessible(true);
		run("tap tools", "tap ReplayGain");
		// The top page of the main stack is the receiver, so it must be the ReplayGain page opened
		// above.
		Object page = NavStack.StackMain.mTopItem;
		// 20 is clamped to 12 and -30 to -12.
		assertEquals(12f, (Float) set.invoke(page, 20f), 0);
		assertEquals(-12f, (Float) set.invoke(page, -30f), 0);
	}

	@Test
	public void scannerShowsResultsInPropertiesAndCancelStopsIt() throws Exception {
		// Forty 5 s tracks, named 00 to 39, make the scan long enough for the cancel tap to land
		// before it finishes.
		for (int i = 0; i < 40; ++i) wavSeconds("Music/Artist/Album/" + (i < 10 ? "0" : "") + i + " - T" + i + ".wav", 5);
		libraryFrom("Music");
		run("tap tools", "tap ReplayGain scanner", "tap Scan library", "tap cancel");
		for (int i = 0; i < 50 && !text("header").startsWith("Cancelled"); ++i) phone.waitFor(0.05);
		// The header must report a count below 40.
		assertTrue(text("header").matches("Cancelled after \\d+ of 40 tracks"));
		assertFalse(text("header").contains("40 of 40"));
		run("tap Scan library");
		for (int i = 0; i < 100 && !text("header").startsWith("Scanned"); ++i) phone.waitFor(0.05);
		assertEquals("Scanned 40 tracks", text("header"));
		run("back", "back", "tap Albums", "tap Album", "longtap T1", "menu Properties");
		assertTrue(text("message").contains("ReplayGain track gain: "));
	}

	@Test
	public void advancedSwitchesChangeWhatReadsThem() throws Exception {
		wavSeconds("Music/Artist/Album/01 - One.wav", 1);
		libraryFrom("Music");
		run("tap Albums");
		AdapterView<?> grid = (AdapterView<?>) phone.find("listView");
		// By default the album grid item view has no id.
		assertEquals(View.NO_ID, grid.getAdapter().getView(0, null, grid).getId());
		run("back", "tap tools", "tap Advanced", "tap switcher#3");
		assertTrue(Utility.getConfigBool("UI.albumsGridViewImageOnly", false));
		run("back", "back", "tap Albums");
		grid = (AdapterView<?>) phone.find("listView");
		// With UI.albumsGridViewImageOnly set, the item view returned is the fallback-subtitle
		// view.
		assertEquals(R.id.itemBrowseGridFallbackSubtitle, grid.getAdapter().getView(0, null, grid).getId());
	}

	@Test
	public void albumArtFillsTheImageCacheAndClearEmptiesIt() throws Exception {
		wavSeconds("Music/Artist/Album/01 - One.wav", 1);
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(Phone.storage(), "Music/Artist/Album/cover.png"));
		libraryFrom("Music");
		run("tap Albums", "back", "tap tools", "tap Advanced");
		// Visiting Albums caches the single cover.png.
		assertTrue(text("textView").startsWith("Image cache: 1 images"));
		run("tap Clear");
		assertEquals("Image cache: 0 images, 0 KB", text("textView"));
	}

	@Test
	public void benchmarkDecodesTheTracksAndTellsTheSpeed() throws Exception {
		wavSeconds("Music/Artist/Album/01 - One.wav", 2);
		wavSeconds("Music/Artist/Album/02 - Two.wav", 2);
		libraryFrom("Music");
		run("tap Albums", "longtap Album", "menu Benchmark");
		phone.find("2 songs selected");
		run("tap Run benchmark");
		for (int i = 0; i < 50 && !phone.screen().contains("Speed:"); ++i) phone.waitFor(0.05);
		// Two 2 s tracks add up to the 4.000 s audio length.
		assertTrue(text("message").matches("(?s)Decoded 2 of 2 tracks in .*\nAudio length: 4.000 s\nSpeed: .*x realtime"));
	}

	@Test
	public void skinFileIsStoredAndReported() throws Exception {
		// A one-byte file is enough, because only its name and the stored path are checked.
		java.nio.file.Files.write(new java.io.File(Phone.storage(), "my.fth").toPath(), new byte[] { 1 });
		libraryFrom("Music");
		run("tap tools", "tap Load skin file", "pick my.fth");
		assertEquals("Skin file: my.fth", ShadowToast.getTextOfLatestToast());
		assertTrue(Utility.getConfigString("UI.skinPath", "").endsWith("my.fth"));
	}
}
