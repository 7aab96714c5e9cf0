// Engine stand-in: NowPlayingInfo.Init hands the playing track's info to Set, as the engine does.
package engine.foobar2000;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.ixbera.foobar2000.NowPlayingInfo", isInAndroidSdk = false)
public class ShadowNowPlayingInfo {
	@RealObject Object real;

	@Implementation
	protected boolean Init() {
		Library.Track t = Player.current();
		if (t == null) {
			Prompts.call(real, "Set", "", "", "", "", 0L, false);
			return false;
		}
		Prompts.call(real, "Set", t.artist, t.title, t.album, t.number > 0 ? Integer.toString(t.number) : "", Player.durationMs > 0 ? Player.durationMs : t.durationMs, true);
		return true;
	}
}
