// Engine stand-in: PlaybackStatusWatcher's hooks over the player.
package engine.foobar2000;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.ixbera.foobar2000.PlaybackStatusWatcher", isInAndroidSdk = false)
public class ShadowPlaybackStatusWatcher {
	@RealObject Object real;

	@Implementation protected long initN() { return Engine.handles.add(real); }
	@Implementation protected boolean isPlaying() { return Player.state == Player.PLAYING; }
	@Implementation protected boolean isStopped() { return Player.state == Player.STOPPED; }
	@Implementation protected boolean isPaused() { return Player.state == Player.PAUSED; }
	@Implementation protected long positionMS() { return Player.positionMs; }
	@Implementation protected void setTimeOut(double seconds) { }
	@Implementation protected void addImageSize(int x, int y) { }

	@Implementation
	protected void toggleWatching(boolean watching) {
		if (watching) Player.watchers.add(real);
		else Player.watchers.remove(real);
	}

	@Implementation
	protected long currentImage(int x, int y) {
		Library.Track t = Player.current();
		Bitmap art = t == null ? null : Media.art(t.path, x, y);
		return art == null ? 0 : Engine.handles.add(art);
	}

	@Implementation
	protected long currentTrack() {
		Library.Track t = Player.current();
		return t == null ? 0 : Engine.handles.add(t);
	}

	@Implementation
	protected void cleanupN(long obj) {
		Player.watchers.remove(real);
		Engine.handles.release(obj);
	}
}
