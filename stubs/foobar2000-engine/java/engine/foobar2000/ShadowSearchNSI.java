// Engine stand-in: search over the library: "Albums" and "Tracks" sections of what matches the keyword.
package engine.foobar2000;

import android.graphics.Bitmap;

import com.ixbera.foobar2000.Fb2kMenuContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.ixbera.foobar2000.SearchNSI", isInAndroidSdk = false)
public class ShadowSearchNSI {
	@RealObject Object real;

	/** A row: a section header, an album (a folder) or a track. */
	private static class Row {
		String text;
		boolean header, folder;
		List<Library.Track> tracks = new ArrayList<Library.Track>();
	}

	private List<Row> mRows = new ArrayList<Row>();
	private List<Library.Track> mFoundTracks = new ArrayList<Library.Track>();

	@Implementation protected long initNativeObj() { return Engine.handles.add(this); }
	@Implementation protected void disposeNativeObj(long handle) { Engine.handles.release(handle); }
	@Implementation protected void trimVisibility(int firstVisible, int visibleItems) { }
	@Implementation protected int itemCount() { return mRows.size(); }
	@Implementation protected String itemText(int which) { return mRows.get(which).text; }
	@Implementation protected boolean itemIsFolder(int which) { return mRows.get(which).folder; }
	@Implementation protected boolean itemIsSectionHeader(int which) { return mRows.get(which).header; }
	@Implementation protected long itemTracks(int which) { return Engine.handles.add(mRows.get(which).tracks); }

	@Implementation
	protected Bitmap itemImage(int which, float maxWidth, float maxHeight) {
		Row r = mRows.get(which);
		return r.folder ? Media.art(r.tracks.get(0).path, Math.max(1, (int) maxWidth), Math.max(1, (int) maxHeight)) : null;
	}

	@Implementation
	protected void itemClicked(int which, Object menuContext) {
		Row r = mRows.get(which);
		if (r.folder) Browse.push((Fb2kMenuContext) menuContext, Browse.album(r.tracks));
		else if (!r.header) Player.play(mFoundTracks, mFoundTracks.indexOf(r.tracks.get(0)));
	}

	@Implementation
	protected void beginSearch(String keyword) {
		List<Row> rows = new ArrayList<Row>();
		List<Library.Track> found = new ArrayList<Library.Track>();
		if (!keyword.trim().isEmpty()) {
			for (Library.Track t : Library.tracks) if (Library.matches(t, keyword.trim())) found.add(t);
			List<Row> albums = new ArrayList<Row>(), tracks = new ArrayList<Row>();
			for (List<Library.Track> album : Library.albums(found).values()) {
				Row r = new Row();
				r.text = album.get(0).album + " - " + album.get(0).artist;
				r.folder = true;
				r.tracks = album;
				albums.add(r);
			}
			for (Library.Track t : found) {
				Row r = new Row();
				r.text = t.artist + " - " + t.title;
				r.tracks.add(t);
				tracks.add(r);
			}
			section(rows, "Albums", albums);
			section(rows, "Tracks", tracks);
		}
		mRows = rows;
		mFoundTracks = found;
		Prompts.call(real, "reloadData");
	}

	private static void section(List<Row> rows, String name, List<Row> items) {
		if (items.isEmpty()) return;
		Row h = new Row();
		h.text = name;
		h.header = true;
		rows.add(h);
		rows.addAll(items);
	}
}
