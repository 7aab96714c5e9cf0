// Engine stand-in: the context-menu commands of an item or a track list, and what they do.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.MessageBoxNSI;

import java.util.ArrayList;
import java.util.List;

class ContextMenus {
	@SuppressWarnings("unchecked")
	static List<Library.Track> tracksOf(Object o) {
		if (o instanceof Browse.Item) return ((Browse.Item) o).tracks.get();
		return o instanceof List ? (List<Library.Track>) o : new ArrayList<Library.Track>();
	}

	static String[] commands(long obj) {
		Object o = Engine.handles.resolve(obj);
		List<String> out = new ArrayList<String>();
		if (!tracksOf(o).isEmpty()) {
			out.add("Play");
			out.add("Add to playlist");
			out.add("Add to new playlist");
			out.add("Benchmark");
			out.add("Download");
			out.add("Properties");
		}
		if (o instanceof Browse.Item && ((Browse.Item) o).rename != null) out.add("Rename");
		if (o instanceof Browse.Item && ((Browse.Item) o).delete != null) out.add("Delete");
		return out.toArray(new String[out.size()]);
	}

	static void run(long obj, String command, Fb2kMenuContext ctx) {
		List<Library.Track> tracks = tracksOf(Engine.handles.resolve(obj));
		switch (command) {
		case "Play":
			Player.play(tracks, 0);
			break;
		case "Add to playlist": {
			List<String> names = new ArrayList<String>();
			for (Library.Playlist p : Library.playlists) names.add(p.name);
			Prompts.pick(ctx, "Add to playlist", names, which -> {
				Library.playlists.get(which).tracks.addAll(tracks);
				Library.savePlaylists();
				Library.changed();
			});
			break;
		}
		case "Add to new playlist":
			Engine.withHandle(tracks, ctx::pushContextMenuPickTracks);
			break;
		case "Benchmark":
			Engine.withHandle(tracks, h -> com.ixbera.foobar2000.BenchmarkNSI.start(ctx, h));
			break;
		case "Download":
			Engine.withHandle(tracks, h -> com.ixbera.foobar2000.DownloaderNSI.start(ctx, h));
			break;
		case "Properties":
			MessageBoxNSI.start(ctx, "Properties", properties(tracks));
			break;
		}
	}

	static String properties(List<Library.Track> tracks) {
		StringBuilder sb = new StringBuilder();
		long total = 0;
		for (Library.Track t : tracks) total += t.durationMs;
		if (tracks.size() == 1) {
			Library.Track t = tracks.get(0);
			sb.append("Title: ").append(t.title).append("\nArtist: ").append(t.artist).append("\nAlbum: ").append(t.album);
			if (t.number > 0) sb.append("\nTrack number: ").append(t.number);
			sb.append("\nPath: ").append(t.path).append('\n').append(ReplayGain.describe(t)).append('\n');
		} else {
			sb.append("Tracks: ").append(tracks.size()).append('\n');
		}
		sb.append("Duration: ").append(Library.formatDuration(total));
		return sb.toString();
	}

	/** A new playlist from the tracks picked (PickTracksNSI.proceedN). */
	static void newPlaylist(List<Library.Track> tracks) {
		Library.Playlist p = new Library.Playlist();
		p.name = "New playlist";
		for (int n = 2; Library.playlists.stream().anyMatch(q -> q.name.equals(p.name)); ++n) p.name = "New playlist (" + n + ")";
		p.tracks.addAll(tracks);
		Library.playlists.add(p);
		Library.savePlaylists();
		Library.changed();
	}
}
