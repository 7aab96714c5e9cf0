/*
 * Exercises the browse pages on a small library: album and artist lists, album grid variants,
 * playlist creation, editing and deletion, playlist files, Play Location, the benchmark, track
 * picking, properties and search. Most tests build the same three-track library, then tap through
 * the pages and check either view contents or the row texts parsed out of phone.screen().
 */
package com.ixbera.foobar2000;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import device.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends AppTest {
	/**
	 * Two tracks of 2 and 3 seconds under Alpha/First with a 4×4 PNG cover, and one 1-second track
	 * under Beta/Second with no cover; the assertions rely on these durations and on which album
	 * has the cover.
	 */
	void library() throws Exception {
		wavSeconds("Music/Alpha/First/01 - Intro.wav", 2);
		wavSeconds("Music/Alpha/First/02 - Song.wav", 3);
		wavSeconds("Music/Beta/Second/Solo.wav", 1);
		File cover = new File(Phone.storage(), "Music/Alpha/First/cover.png");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		libraryFrom("Music");
	}

	/** The shown rows' texts, " | "-joined per row. */
	String rows() {
		// Drops everything up to and including the line that mentions listView, and everything
		// from notification on, leaving only the list rows.
		return phone.screen().replaceAll("(?s).*listView[^\n]*\n", "").replaceAll("(?s)notification.*", "");
	}

	@Test
	public void albumsArtistsAndAnAlbum() throws Exception {
		library();
		run("tap Albums");
		AdapterView<?> grid = (AdapterView<?>) phone.find("listView");
		View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
		// Alpha/First has cover.png and shows a drawable; Beta/Second has none, so its image view
		// is hidden.
		assertNotNull(((ImageView) first.findViewById(R.id.imageView)).getDrawable());
		assertEquals(View.GONE, second.findViewById(R.id.imageView).getVisibility());
		run("tap First");
		assertEquals("Alpha", text("albumLine1"));
		assertEquals("First", text("albumLine2"));
		// 2 s + 3 s of audio give the 0:05 total.
		assertEquals("0:05", text("albumDuration"));
		assertTrue(rows().contains("| 01 | Intro | 0:02\n") && rows().contains("| 02 | Song | 0:03\n"));
		run("back", "back", "tap Artists");
		// Artists are grouped under letter headers, each row prefixed by its bracketed position:
		// A, Alpha, B, Beta.
		assertTrue(rows().matches("(?s)\\s*\\[0\\] \\| A\n.*\\[1\\] \\| Alpha \\| >\n.*\\[2\\] \\| B\n.*\\[3\\] \\| Beta \\| >\n"));
	}

	@Test
	public void picturesOnlyGridFollowsTheSetting() throws Exception {
		library();
		Utility.setConfigBool("UI.albumsGridViewImageOnly", true);
		run("tap Albums");
		AdapterView<?> grid = (AdapterView<?>) phone.find("listView");
		// With the image-only setting, the album with a cover uses the plain grid item and the one
		// without falls back to the item with a subtitle.
		assertEquals(R.id.itemBrowseGrid, grid.getAdapter().getView(0, null, grid).getId());
		assertEquals(R.id.itemBrowseGridFallbackSubtitle, grid.getAdapter().getView(1, null, grid).getId());
	}

	@Test
	public void playlistIsCreatedRenamedReorderedAndDeleted() throws Exception {
		library();
		run("tap Playlists", "tap add", "type editText Road", "tap buttonOK");
		run("longtap Road", "menu Rename", "type editText Trip", "tap buttonOK");
		// The second field is the track count, 0 before anything is added.
		assertTrue(rows().contains("| Trip | 0 |"));
		run("back", "tap Albums", "tap First", "longtap Intro", "menu Add to playlist", "menu Trip");
		run("longtap Song", "menu Add to playlist", "menu Trip", "back", "back", "tap Playlists", "tap Trip", "tap Edit");
		// Moves Intro below Song, so the order afterwards is Song then Intro.
		run("drag Intro to Song");
		assertTrue(rows().matches("(?s).*Song.*Intro.*"));
		run("tap Delete");
		assertFalse(rows().contains("Song"));
		run("tap Done", "back");
		// One of the two added tracks was deleted, so the count is now 1.
		assertTrue(rows().contains("| Trip | 1 |"));
		run("longtap Trip", "menu Delete", "menu OK");
		assertFalse(rows().contains("Trip"));
	}

	@Test
	public void playlistFileListsLibraryTracks() throws Exception {
		new File(Phone.storage(), "Music").mkdirs();
		// Written before the scan, with an entry relative to the playlist file's own folder.
		Files.write(new File(Phone.storage(), "Music/mix.m3u").toPath(), "Alpha/First/02 - Song.wav\n".getBytes());
		library();
		run("tap Playlists", "tap mix");
		assertTrue(rows().contains("| 02 | Song | 0:03\n"));
	}

	@Test
	public void playLocationMakesANewPlaylistAndReturns() throws Exception {
		library();
		run("tap tools", "tap Play Location", "type editText " + new File(Phone.storage(), "Music/Beta/Second/Solo.wav"), "tap create");
		// Gives the new playlist time to be made before the page title is checked.
		phone.waitFor(0.3);
		assertEquals("Tools", text("title"));
		run("back", "tap Playlists");
		assertTrue(rows().contains("| Solo | 1 |"));
	}

	@Test
	public void benchmarkCountsOnlyDecodedTracks() throws Exception {
		new File(Phone.storage(), "Music/Alpha/First").mkdirs();
		// A file holding only the ID3 marker is counted as a third track but cannot be decoded.
		Files.write(new File(Phone.storage(), "Music/Alpha/First/03 - Broken.mp3").toPath(), "ID3".getBytes());
		library();
		run("tap Albums", "longtap First", "menu Benchmark", "tap Run benchmark");
		// Waits at most 50 × 0.05 s = 2.5 s for the result.
		for (int i = 0; i < 50 && !phone.screen().contains("Speed:"); ++i) phone.waitFor(0.05);
		assertTrue(text("message").startsWith("Decoded 2 of 3 tracks"));
	}

	@Test
	public void pickTracksMakesANewPlaylist() throws Exception {
		library();
		run("tap Albums", "longtap First", "menu Add to new playlist", "tap selNone");
		// With nothing selected, proceed is disabled.
		assertFalse(phone.find("proceed").isEnabled());
		run("tap Alpha - 02. Song", "tap proceed", "back", "tap Playlists", "tap New playlist");
		assertTrue(rows().contains("Song") && !rows().contains("Intro"));
	}

	@Test
	public void propertiesTellTheTrack() throws Exception {
		library();
		run("tap Albums", "tap First", "longtap Song", "menu Properties");
		// WAV files here carry no tags, so artist, album and track number come from the folder
		// layout and the 02 prefix.
		assertTrue(text("message").contains("Title: Song\nArtist: Alpha\nAlbum: First\nTrack number: 2"));
	}

	@Test
	public void searchFindsAlbumsAndTracks() throws Exception {
		library();
		run("tap search", "type searchBox alpha");
		assertTrue(rows().matches("(?s).*Albums\n.*First - Alpha \\| >\n.*Tracks\n.*Alpha - Intro\n.*Alpha - Song\n"));
		run("type searchBox solo");
		// After narrowing the search to solo, the Albums header and Alpha are not both present.
		assertFalse(rows().contains("Albums\n") && rows().contains("Alpha"));
		run("tap Beta - Solo", "back", "back", "tap Now Playing");
		// Tapping the track result started it, so Now Playing lists it.
		assertTrue(rows().contains("Solo"));
		run("back", "tap search", "type searchBox first", "tap First - Alpha");
		assertEquals("First", text("albumLine2"));
	}
}
