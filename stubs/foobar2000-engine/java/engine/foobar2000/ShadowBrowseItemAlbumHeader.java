// Engine stand-in: an album header's data (album, artist, date, total duration).
package engine.foobar2000;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;

@Implements(className = "com.ixbera.foobar2000.BrowseItemAlbumHeader", isInAndroidSdk = false)
public class ShadowBrowseItemAlbumHeader {
	@RealObject Object real;

	@Implementation
	protected void initDataN(long anchor) {
		List<Library.Track> tracks = ((Browse.Item) Engine.handles.resolve(anchor)).header;
		long total = 0;
		for (Library.Track t : tracks) total += t.durationMs;
		Library.Track first = tracks.get(0);
		Prompts.call(real, "setData", first.album, first.artist, "", Library.formatDuration(total));
	}
}
