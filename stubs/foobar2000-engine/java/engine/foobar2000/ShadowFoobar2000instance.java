// Engine stand-in: foobar2000instance natives (start-up, the library root, main-thread calls).
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.foobar2000.foobar2000instance", isInAndroidSdk = false)
public class ShadowFoobar2000instance {
	@Implementation
	protected void initialize(String dataPath) {
		Engine.initialize(dataPath);
	}

	@Implementation
	protected void inMainThread() {
		Runnable r;
		while ((r = Engine.mainThreadCalls.poll()) != null) r.run();
	}

	@Implementation
	protected void initBrowseLibraryN(Fb2kMenuContext browseContext) {
		Browse.pushRoot(browseContext);
	}

	@Implementation
	protected boolean isLibraryEmpty() {
		return Library.tracks.isEmpty() && Library.folders.isEmpty();
	}

	@Implementation protected void userPrev() { Player.user(); Player.next(-1); }
	@Implementation protected void userNext() { Player.user(); Player.next(1); }
	@Implementation protected void userPause() { Player.user(); Player.pause(true); }
	@Implementation protected void userStart() { Player.user(); Player.resume(); }
	@Implementation protected void userStop() { Player.user(); Player.stop(); }
	@Implementation protected void nonUserPause() { Player.pause(true); }
	// Closing: playback stops, and the watchers hear of it before the app has gone
	@Implementation protected void suspend() { Player.stop(); inMainThread(); }
	@Implementation protected void userPlaySeek(long position) { Player.user(); Player.seek(position); }
	@Implementation protected void userPlaySeekDelta(long delta) { Player.user(); Player.seek(Player.positionMs + delta); }
	@Implementation protected void userFastForward() { userPlaySeekDelta(Player.SKIP_MS); }
	@Implementation protected void userRewind() { userPlaySeekDelta(-Player.SKIP_MS); }
	@Implementation protected boolean isPlaying() { return Player.state == Player.PLAYING; }
	@Implementation protected float getVolume() { return Player.volume; }
	@Implementation protected void setVolume(float volume) { Player.setVolume(volume, Player.quiet); }
	@Implementation protected void volumeToggleQuieten(boolean v) { Player.setVolume(Player.volume, v); }
	@Implementation protected double timeSinceLastUserEvent() { return (System.nanoTime() - Player.lastUserEvent) / 1e9; }

	/** Play/pause: pauses while playing, else starts or resumes. */
	@Implementation
	protected void userPlay() {
		Player.user();
		if (Player.state == Player.PLAYING) Player.pause(true);
		else Player.resume();
	}

	@Implementation
	protected String nowPlayingSummary() {
		Library.Track t = Player.current();
		return t == null ? "" : t.artist.isEmpty() ? t.title : t.artist + " - " + t.title;
	}

	@Implementation
	protected long nowPlayingTrack() {
		Library.Track t = Player.current();
		return t == null ? 0 : Engine.handles.add(t);
	}

	@Implementation
	protected void openURL(String url, Fb2kMenuContext context) {
		Player.play(java.util.Arrays.asList(Library.trackFor(url)), 0);
	}

	@Implementation
	protected static void mainThreadCallWrapperN(long p) {
		((Runnable) Engine.handles.resolve(p)).run();
	}

	@Implementation
	protected static void jniCallWrapperN(long p) {
		((Runnable) Engine.handles.resolve(p)).run();
	}
}
