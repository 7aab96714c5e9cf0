// Engine stand-in: Play Location: plays, queues or makes a playlist of a typed path or http(s) URL.
package engine.foobar2000;

import com.ixbera.foobar2000.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Consumer;

@Implements(className = "com.ixbera.foobar2000.PlayLocationNSI", isInAndroidSdk = false)
public class ShadowPlayLocationNSI {
	@RealObject Object real;

	@Implementation
	protected String getLastValue() {
		return Engine.config.getString("playLocation.last", "");
	}

	/** Opens the location on a worker thread, the page showing the work; what it does follows on the UI thread, or the failure is reported. */
	private void withLocation(String path, Consumer<Library.Track> then) {
		Engine.config.setString("playLocation.last", path);
		Prompts.call(real, "asyncStart");
		new Thread(() -> {
			String error = null;
			try (InputStream in = Media.open(path)) {
				in.read();
			} catch (Exception e) {
				error = e.toString();
			}
			final String why = error;
			Engine.inMainThread(() -> {
				Prompts.call(real, "asyncStop");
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
			Prompts.call(real, "asyncDone");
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
			Prompts.call(real, "asyncDone");
		});
	}
}
