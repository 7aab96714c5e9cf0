// Engine stand-in: Play Location: plays, queues or makes a playlist of a typed path or http(s) URL.
package engine.foobar2000;

import com.ixbera.foobar2000.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Consumer;

@Implements(className = "com.ixbera.foobar2000.PlayLocationNSI", isInAndroidSdk = false)
public class ShadowPlayLocationNSI {
	@Implementation
	protected String getLastValue() {
		return Engine.config.getString("playLocation.last", "");
	}

	/** Opens the location on a worker thread; what it does follows on the UI thread, or the failure is reported. */
	private static void withLocation(String path, Consumer<Library.Track> then) {
		Engine.config.setString("playLocation.last", path);
		new Thread(() -> {
			String error = null;
			try (InputStream in = Media.open(path)) {
				in.read();
			} catch (Exception e) {
				error = e.toString();
			}
			final String why = error;
			Engine.inMainThread(() -> {
				if (why != null) foobar2000instance.instance.popupMessage("Play Location", "Could not open " + path + ": " + why);
				else then.accept(Library.trackFor(path));
			});
		}, "location").start();
	}

	@Implementation
	protected void playLocation(String path) {
		withLocation(path, t -> Player.play(Arrays.asList(t), 0));
	}

	@Implementation
	protected void addToPlaylist(String path) {
		withLocation(path, t -> {
			Player.list.add(t);
			Library.changed();
		});
	}

	@Implementation
	protected void createPlaylist(String path) {
		withLocation(path, t -> {
			Library.Playlist p = new Library.Playlist();
			p.name = t.title;
			p.tracks.add(t);
			Library.playlists.add(p);
			Library.savePlaylists();
			Library.changed();
		});
	}
}
