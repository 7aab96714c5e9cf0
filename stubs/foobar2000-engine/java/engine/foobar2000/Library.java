// Engine stand-in: the music library: folders and playlist folders (kept in config), the tracks a scan
// finds, the error log, playlists (kept in config) and search.
package engine.foobar2000;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Library {
	static final List<String> AUDIO = Arrays.asList("wav", "mp3", "flac", "ogg", "m4a", "opus");
	static final List<String> PLAYLIST_FILES = Arrays.asList("m3u", "m3u8", "pls");
	private static final Pattern NUMBERED = Pattern.compile("^(\\d+)\\s*-\\s*(.*)$");

	static class Folder {
		String path, name;
		boolean enabled = true;
	}

	static class Track {
		String path, title, artist = "", album = "";
		int number;
		long durationMs;

		String displayTitle() {
			return number > 0 ? String.format("%02d. %s", number, title) : title;
		}
	}

	static class Playlist {
		String name;
		final List<Track> tracks = new ArrayList<Track>();
	}

	static final List<Folder> folders = new ArrayList<Folder>(), playlistFolders = new ArrayList<Folder>();
	static volatile List<Track> tracks = new ArrayList<Track>();
	static volatile List<String> errors = new ArrayList<String>();
	static final List<Playlist> playlists = new ArrayList<Playlist>();
	static volatile boolean scanning;
	/** Told on the main thread whenever the library changed. */
	static final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

	static void load() {
		folders.clear();
		playlistFolders.clear();
		playlists.clear();
		tracks = new ArrayList<Track>();
		errors = new ArrayList<String>();
		loadFolders("library.folders", folders);
		loadFolders("library.playlistFolders", playlistFolders);
		for (String line : lines(Engine.config.getString("library.playlists", ""))) {
			String[] f = line.split("\t");
			Playlist p = new Playlist();
			p.name = f[0];
			for (int i = 1; i < f.length; ++i) p.tracks.add(trackFor(f[i]));
			playlists.add(p);
		}
		if (!folders.isEmpty() || !playlistFolders.isEmpty()) rescan();
	}

	private static List<String> lines(String s) {
		return s.isEmpty() ? new ArrayList<String>() : Arrays.asList(s.split("\n"));
	}

	private static void loadFolders(String var, List<Folder> out) {
		for (String line : lines(Engine.config.getString(var, ""))) {
			String[] f = line.split("\t", 3);
			Folder folder = new Folder();
			folder.enabled = f[0].equals("1");
			folder.name = f[1];
			folder.path = f[2];
			out.add(folder);
		}
	}

	static void saveFolders() {
		for (List<Folder> list : Arrays.asList(folders, playlistFolders)) {
			StringBuilder sb = new StringBuilder();
			for (Folder f : list) sb.append(f.enabled ? "1" : "0").append('\t').append(f.name).append('\t').append(f.path).append('\n');
			Engine.config.setString(list == folders ? "library.folders" : "library.playlistFolders", sb.toString().trim());
		}
	}

	static void savePlaylists() {
		StringBuilder sb = new StringBuilder();
		for (Playlist p : playlists) {
			sb.append(p.name);
			for (Track t : p.tracks) sb.append('\t').append(t.path);
			sb.append('\n');
		}
		Engine.config.setString("library.playlists", sb.toString().trim());
	}

	/** Adds a folder (or a URL, to the music folders); refuses one already there. */
	static boolean addFolder(boolean playlistsList, String path, String name) {
		List<Folder> list = playlistsList ? playlistFolders : folders;
		for (Folder f : list) {
			if (f.path.equals(path)) {
				com.ixbera.foobar2000.foobar2000instance.instance.popupMessage("Add folder", "This folder is already in the list.");
				return false;
			}
		}
		Folder f = new Folder();
		f.path = path;
		f.name = name != null ? name : Media.isURL(path) ? path : ShadowUtility.pathToDisplayShort(path);
		list.add(f);
		saveFolders();
		rescan();
		return true;
	}

	static void changed() {
		for (Runnable r : listeners) r.run();
	}

	/** Walks the enabled folders on a worker thread; the new tracks arrive on the main thread. */
	static void rescan() {
		final List<Folder> music = new ArrayList<Folder>(), lists = new ArrayList<Folder>(playlistFolders);
		for (Folder f : folders) if (f.enabled) music.add(f);
		scanning = true;
		changed();
		Thread worker = new Thread(() -> {
			List<Track> found = new ArrayList<Track>();
			List<String> errs = new ArrayList<String>();
			List<Playlist> filePlaylists = new ArrayList<Playlist>();
			for (Folder f : music) scanFolder(f.path, true, found, errs, filePlaylists);
			for (Folder f : lists) scanFolder(f.path, false, found, errs, filePlaylists);
			Engine.inMainThread(() -> {
				tracks = found;
				errors = errs;
				for (Playlist p : filePlaylists) {
					playlists.removeIf(q -> q.name.equals(p.name));
					playlists.add(p);
				}
				for (Playlist p : playlists) p.tracks.replaceAll(t -> trackFor(t.path));
				scanning = false;
				changed();
			});
		}, "library scan");
		worker.start();
	}

	private static void scanFolder(String folder, boolean music, List<Track> found, List<String> errs, List<Playlist> lists) {
		if (Media.isURL(folder)) {
			if (music) found.add(trackFor(folder));
			return;
		}
		try {
			for (Media.Found f : Media.walk(folder)) {
				String ext = Media.extension(f.name);
				try {
					if (music && AUDIO.contains(ext)) {
						found.add(makeTrack(f));
					} else if (PLAYLIST_FILES.contains(ext)) {
						lists.add(readPlaylist(f));
					}
				} catch (IOException e) {
					errs.add(f.path + ": " + e.getMessage());
				}
			}
		} catch (IOException e) {
			errs.add(folder + ": " + e.getMessage());
		}
	}

	private static Track makeTrack(Media.Found f) throws IOException {
		Track t = new Track();
		t.path = f.path;
		String base = f.name.substring(0, f.name.length() - Media.extension(f.name).length() - 1);
		Matcher m = NUMBERED.matcher(base);
		if (m.matches()) {
			t.number = Integer.parseInt(m.group(1));
			base = m.group(2);
		}
		t.title = base;
		t.album = f.folder;
		t.artist = f.parentFolder;
		if (Media.extension(f.name).equals("wav")) {
			try (InputStream in = Media.open(f.path)) {
				t.durationMs = Media.readWav(in).durationMs();
			}
		}
		return t;
	}

	/** A track by path: the library's, else a new entry (a URL is a single stream track). */
	static Track trackFor(String path) {
		String key = Media.key(path);
		for (Track t : tracks) if (Media.key(t.path).equals(key)) return t;
		Track t = new Track();
		t.path = path;
		String name = android.net.Uri.decode(path);
		name = name.substring(name.lastIndexOf('/') + 1);
		t.title = Media.isURL(path) || name.lastIndexOf('.') <= 0 ? name.isEmpty() ? path : name : name.substring(0, name.lastIndexOf('.'));
		return t;
	}

	private static Playlist readPlaylist(Media.Found f) throws IOException {
		Playlist p = new Playlist();
		p.name = f.name.substring(0, f.name.lastIndexOf('.'));
		try (BufferedReader r = new BufferedReader(new InputStreamReader(Media.open(f.path), "UTF-8"))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (Media.extension(f.name).equals("pls")) {
					if (!line.matches("(?i)file\\d+=.*")) continue;
					line = line.substring(line.indexOf('=') + 1);
				} else if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				p.tracks.add(trackFor(Media.isURL(line) || line.startsWith("/") ? line : Media.beside(f.path, line)));
			}
		}
		return p;
	}

	static String formatDuration(long ms) {
		long s = ms / 1000;
		return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%d:%02d", s / 60, s % 60);
	}

	/** Albums by name and artist, in name order. */
	static Map<String, List<Track>> albums(List<Track> from) {
		Map<String, List<Track>> out = new LinkedHashMap<String, List<Track>>();
		List<Track> sorted = new ArrayList<Track>(from);
		sorted.sort((a, b) -> a.album.compareToIgnoreCase(b.album) != 0 ? a.album.compareToIgnoreCase(b.album)
				: a.artist.compareToIgnoreCase(b.artist) != 0 ? a.artist.compareToIgnoreCase(b.artist) : a.number - b.number);
		for (Track t : sorted) out.computeIfAbsent(t.album + "\u0000" + t.artist, k -> new ArrayList<Track>()).add(t);
		return out;
	}

	static boolean matches(Track t, String keyword) {
		String k = keyword.toLowerCase(Locale.ROOT);
		return t.title.toLowerCase(Locale.ROOT).contains(k) || t.artist.toLowerCase(Locale.ROOT).contains(k)
				|| t.album.toLowerCase(Locale.ROOT).contains(k);
	}
}
