// Engine stand-in: playback. A player thread decodes PCM WAV (8/16-bit integer, 32-bit float) and writes it through
// the app's AudioOutput in real time; other formats are reported and skipped. Watchers hear of it on the UI thread.
package engine.foobar2000;

import android.media.AudioFormat;

import com.ixbera.foobar2000.foobar2000instance;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class Player {
	static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;
	static final long SKIP_MS = 5000;
	static List<Library.Track> list = new ArrayList<Library.Track>();
	static int index = -1;
	static volatile int state = STOPPED;
	static volatile long positionMs, durationMs;
	static volatile long seekTo = -1;
	static volatile float volume = 1f;
	static volatile boolean quiet;
	static long lastUserEvent;
	static volatile Object output;
	private static int generation;
	/** The PlaybackStatusWatchers that watch. */
	static final List<Object> watchers = new CopyOnWriteArrayList<Object>();

	static Library.Track current() {
		return state == STOPPED || index < 0 || index >= list.size() ? null : list.get(index);
	}

	static void reset() {
		synchronized (Player.class) {
			++generation;
		}
		list = new ArrayList<Library.Track>();
		index = -1;
		state = STOPPED;
		positionMs = durationMs = 0;
		volume = 1f;
		quiet = false;
		watchers.clear();
	}

	/** Plays a list from one of its tracks and shows the playback page. */
	static void play(List<Library.Track> tracks, int from) {
		list = new ArrayList<Library.Track>(tracks);
		user();
		start(from);
		if (foobar2000instance.instance != null) foobar2000instance.instance.showPage(1);
	}

	static void user() {
		lastUserEvent = System.nanoTime();
	}

	static synchronized void start(int idx) {
		final int gen = ++generation;
		index = idx;
		positionMs = durationMs = 0;
		seekTo = -1;
		state = PLAYING;
		final Library.Track t = list.get(idx);
		new Thread(() -> decode(gen, t), "player").start();
		tell("onTrack", t);
		tell("onPause", false);
		Library.changed();
	}

	static synchronized void stop() {
		++generation;
		state = STOPPED;
		positionMs = durationMs = 0;
		tell("onTrack", (Object) null);
		tell("onPause", false);
		Library.changed();
	}

	static void pause(boolean paused) {
		if (state == STOPPED || (state == PAUSED) == paused) return;
		state = paused ? PAUSED : PLAYING;
		tell("onPause", paused);
	}

	/** Start, or resume when paused. */
	static void resume() {
		if (state == PAUSED) pause(false);
		else if (state == STOPPED && !list.isEmpty()) start(Math.max(0, Math.min(index, list.size() - 1)));
	}

	static void next(int delta) {
		if (list.isEmpty()) return;
		int to = index + delta;
		// Stepping past either end of the list always stops playback, even when repeat is wanted,
		// because the playback order and repeat modes that foobar2000 offers are not applied here.
		if (to < 0 || to >= list.size()) stop();
		else start(to);
	}

	/** Seeks within the track, clamped to it. */
	static void seek(long ms) {
		if (state == STOPPED) return;
		seekTo = Math.max(0, durationMs > 0 ? Math.min(ms, durationMs) : ms);
		positionMs = seekTo;
		tell("onSeek");
	}

	/** Calls a watcher's callback on the UI thread, as the engine does. */
	static void tell(String callback, Object... args) {
		Engine.inMainThread(() -> {
			for (Object w : watchers) {
				if (callback.equals("onTrack")) {
					long h = args[0] == null ? 0 : Engine.handles.add(args[0]);
					Prompts.call(w, callback, h);
					Engine.handles.release(h);
				} else {
					Prompts.call(w, callback, args);
				}
			}
		});
	}

	private static boolean live(int gen) {
		synchronized (Player.class) {
			return gen == generation;
		}
	}

	private static void decode(int gen, Library.Track t) {
		Object out = null;
		InputStream in = null;
		try {
			in = Media.open(t.path);
			Media.Wav wav = Media.readWav(in);
			// Only WAV files with a format of 1 and 8 or 16 bits, or a format of 3 and 32 bits,
			// get past this check, while foobar2000 itself decodes many more formats, such as MP3
			// and FLAC.
			boolean pcm = wav.format == 1 && (wav.bits == 8 || wav.bits == 16), flt = wav.format == 3 && wav.bits == 32;
			if (!pcm && !flt) throw new IOException("unsupported format");
			durationMs = wav.durationMs();
			int frame = wav.channels * wav.bits / 8, chunk = wav.rate / 10 * frame;
			out = output = openOutput(wav);
			Method write = out.getClass().getDeclaredMethod("write", byte[].class, int.class);
			write.setAccessible(true);
			byte[] buf = new byte[chunk];
			Dsp.Run dsp = new Dsp.Run(Dsp.playback(), wav, ReplayGain.scale(t));
			long consumed = 0, written = 0, started = System.nanoTime(), base = 0, bytesPerSecond = (long) wav.rate * frame;
			for (;;) {
				if (!live(gen)) break;
				if (state == PAUSED) {
					long pausedAt = System.nanoTime();
					Thread.sleep(20);
					started += System.nanoTime() - pausedAt;
					continue;
				}
				if (seekTo >= 0) {
					consumed = seekTo * wav.rate / 1000 * frame;
					seekTo = -1;
					in.close();
					in = Media.open(t.path);
					Media.readWav(in);
					in.skip(consumed);
					started = System.nanoTime();
					base = written;
				}
				long wait = (started + (written - base) * 1000000000L / bytesPerSecond - System.nanoTime()) / 1000000L;
				positionMs = Math.min(Math.max(0, (consumed - dsp.held()) * 1000 / bytesPerSecond - Math.max(wait, 0)), durationMs);
				if (wait > 0) {
					Thread.sleep(Math.min(wait, 20));
					continue;
				}
				int n = in.readNBytes(buf, 0, buf.length);
				if (n <= 0) break;
				byte[] processed = dsp.process(buf, n);
				if (processed.length > 0) write.invoke(out, processed, processed.length);
				consumed += n;
				written += processed.length;
			}
			in.close();
			closeOutput(out);
			// Each track closes its own output before the next one opens a fresh output on a new
			// thread, so tracks do not run into each other without a gap as they do in foobar2000.
			if (live(gen)) Engine.inMainThread(() -> {
				if (live(gen)) next(1);
			});
		} catch (Exception e) {
			closeOutput(out);
			try {
				if (in != null) in.close();
			} catch (IOException x) {
			}
			final String why = e instanceof IOException ? e.getMessage() : e.toString();
			Engine.inMainThread(() -> {
				if (!live(gen)) return;
				foobar2000instance.instance.toastMessage("Could not play " + t.title + ": " + why, true);
				next(1);
			});
		}
	}

	static void setVolume(float v, boolean quieter) {
		volume = v;
		quiet = quieter;
		Object out = output;
		if (out != null) Prompts.call(out, "setVolume", quiet ? volume / 4 : volume);
	}

	private static Object openOutput(Media.Wav wav) throws ReflectiveOperationException, IOException {
		Method create = Class.forName("com.ixbera.foobar2000.AudioOutput").getDeclaredMethod("create", int.class, int.class, int.class, int.class, int.class);
		create.setAccessible(true);
		int mask = wav.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		Object out = create.invoke(null, wav.rate, wav.channels, mask, wav.bits, wav.rate / 2 * wav.channels * wav.bits / 8);
		if (out == null) throw new IOException("audio output could not be opened");
		Prompts.call(out, "setVolume", quiet ? volume / 4 : volume);
		return out;
	}

	private static void closeOutput(Object out) {
		if (out != null) Prompts.call(out, "close");
	}
}
