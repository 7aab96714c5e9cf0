// Engine stand-in: the ReplayGain scanner page: scans the library's WAV tracks on a worker thread with status,
// progress, ETA and cancel, or forgets the results.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(className = "com.ixbera.foobar2000.PrefsReplayGainData", isInAndroidSdk = false)
public class ShadowPrefsReplayGainData {
	private static final String[][] ROWS = { { "Scan library", "Compute ReplayGain of the library's WAV tracks, album by album" },
			{ "Remove ReplayGain info", "Forget all scan results" } };

	@RealObject Object real;
	private volatile AtomicBoolean mRunning;

	@Implementation protected long initN() { return Engine.handles.add(this); }
	@Implementation protected void cleanupN(long h) { cancel(); Engine.handles.release(h); }
	@Implementation protected int getRowCount() { return ROWS.length; }
	@Implementation protected String getRowTitle(int i) { return ROWS[i][0]; }
	@Implementation protected String getRowSubTitle(int i) { return ROWS[i][1]; }
	@Implementation protected boolean isRowEnabled(int i) { return mRunning == null; }
	@Implementation protected boolean cancelEnabled() { return mRunning != null; }

	@Implementation
	protected void cancel() {
		AtomicBoolean r = mRunning;
		if (r != null) r.set(true);
	}

	private void ui(String method, Object arg) {
		Engine.inMainThread(() -> Prompts.call(real, method, arg));
	}

	@Implementation
	protected void itemClicked(int index, Fb2kMenuContext ctx) {
		if (mRunning != null) return;
		List<Library.Track> tracks = new ArrayList<Library.Track>(Library.tracks);
		if (index == 1) {
			for (Library.Track t : tracks) Engine.config.remove("rg." + t.path);
			ui("setStatusText", "ReplayGain info removed from " + tracks.size() + " tracks");
			return;
		}
		AtomicBoolean cancelled = mRunning = new AtomicBoolean();
		Prompts.call(real, "toggleControls");
		long started = System.nanoTime();
		new Thread(() -> {
			int done = ReplayGain.scan(tracks, cancelled::get, (n, t) -> {
				ui("setStatusText", "Scanning...");
				ui("setProgressText", (n + 1) + " of " + tracks.size() + ": " + t.title);
				ui("setProgress", n * 100 / Math.max(1, tracks.size()));
				long eta = n == 0 ? 0 : (System.nanoTime() - started) / 1000000000L * (tracks.size() - n) / n;
				ui("setETA", n == 0 ? "" : "ETA: " + Library.formatDuration(eta * 1000));
			});
			Engine.inMainThread(() -> {
				mRunning = null;
				Prompts.call(real, "setStatusText", cancelled.get() ? "Cancelled after " + done + " of " + tracks.size() + " tracks" : "Scanned " + done + " tracks");
				Prompts.call(real, "setProgress", cancelled.get() ? done * 100 / Math.max(1, tracks.size()) : 100);
				Prompts.call(real, "setETA", "");
				Prompts.call(real, "toggleControls");
			});
		}, "replaygain scan").start();
	}
}
