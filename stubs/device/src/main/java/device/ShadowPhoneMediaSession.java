// Phone stand-in: the system's side of media sessions. It keeps what the app's session shows (the lock
// screen and headset controls read it) and hands the controls to the session's callback on its handler.
package device;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

@Implements(MediaSession.class)
public class ShadowPhoneMediaSession extends ShadowMediaSession {
	/** The session that last became active, while it is. */
	static ShadowPhoneMediaSession active;
	MediaSession.Callback callback;
	Handler handler;
	PlaybackState state;
	MediaMetadata metadata;

	@Implementation
	protected void setCallback(MediaSession.Callback callback, Handler handler) {
		this.callback = callback;
		this.handler = handler;
	}

	@Implementation
	protected void setPlaybackState(PlaybackState state) {
		this.state = state;
	}

	@Implementation
	protected void setMetadata(MediaMetadata metadata) {
		this.metadata = metadata;
	}

	@Implementation
	protected void setActive(boolean active) {
		if (active) ShadowPhoneMediaSession.active = this;
		else if (ShadowPhoneMediaSession.active == this) ShadowPhoneMediaSession.active = null;
	}

	/** What the lock screen shows: title, artist and play state. */
	String lockScreen() {
		String play = state == null ? "" : state.getState() == PlaybackState.STATE_PLAYING ? "playing" : state.getState() == PlaybackState.STATE_PAUSED ? "paused" : "stopped";
		return metadata == null ? play : metadata.getString(MediaMetadata.METADATA_KEY_TITLE) + " | " + metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) + " | " + play;
	}

	/** A lock screen or headset control: play, pause, next, previous, stop, fast_forward, rewind, seek SECONDS. */
	void control(String what) {
		final MediaSession.Callback c = callback;
		String[] w = what.trim().split("\\s+");
		Runnable r;
		switch (w[0]) {
		case "play": r = c::onPlay; break;
		case "pause": r = c::onPause; break;
		case "next": r = c::onSkipToNext; break;
		case "previous": r = c::onSkipToPrevious; break;
		case "stop": r = c::onStop; break;
		case "fast_forward": r = c::onFastForward; break;
		case "rewind": r = c::onRewind; break;
		case "seek": r = () -> c.onSeekTo((long) (Double.parseDouble(w[1]) * 1000)); break;
		default: throw new IllegalArgumentException("no such control: " + w[0]);
		}
		handler.post(r);
	}
}
