/*
 * Checks the library preferences page reached from tools: scan status lines, the error log,
 * refusing a duplicate folder, URL validation, folder removal and disabling. Each test writes its
 * files first, because openLibraryPrefs runs the first-run wizard, which adds Music and scans it
 * before the page opens.
 */
package com.ixbera.foobar2000;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import device.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LibraryTest extends AppTest {
	void openLibraryPrefs() throws Exception {
		libraryFrom("Music");
		run("tap tools", "tap Library");
	}

	@Test
	public void addedFolderIsScannedAndBrokenFilesLogged() throws Exception {
		wavSeconds("Music/Artist/Album/01 - One.wav", 2);
		wavSeconds("Music/Artist/Album/02 - Two.wav", 1);
		// A bare WAV header makes a file that fails to read; notes.txt is not audio, so it is
		// neither counted nor reported.
		Files.write(new File(Phone.storage(), "Music/Artist/Album/broken.wav").toPath(), "RIFF....WAVE".getBytes());
		Files.write(new File(Phone.storage(), "Music/Artist/Album/notes.txt").toPath(), "x".getBytes());
		openLibraryPrefs();
		assertEquals("Folders: 1, playlist folders: 0", text("status1"));
		// Only the two valid WAVs are counted.
		assertEquals("Tracks: 2", text("status2"));
		assertEquals("Scan complete", text("status3"));
		run("tap show_errors");
		assertTrue(text("message").contains("broken.wav"));
		assertFalse(text("message").contains("notes.txt"));
	}

	@Test
	public void sameFolderTwiceIsRefused() throws Exception {
		new File(Phone.storage(), "Music").mkdirs();
		openLibraryPrefs();
		run("tap Add folder", "pick Music");
		assertEquals("This folder is already in the list.", text("message"));
		run("back");
		assertEquals("Folders: 1, playlist folders: 0", text("status1"));
	}

	@Test
	public void urlIsAddedOnlyOnceValid() throws Exception {
		new File(Phone.storage(), "Music").mkdirs();
		openLibraryPrefs();
		run("tap Add URL");
		assertFalse(phone.find("addurl").isEnabled());
		// An invalid scheme keeps both the add and test buttons disabled.
		run("type editText htp:/nothing");
		assertFalse(phone.find("addurl").isEnabled());
		assertFalse(phone.find("testurl").isEnabled());
		run("type editText http://127.0.0.1:9/radio");
		run("tap addurl");
		waitForScan();
		phone.find("http://127.0.0.1:9/radio");
		// The URL entry is counted as one track.
		assertEquals("Tracks: 1", text("status2"));
	}

	@Test
	public void removingAFolderAsksFirst() throws Exception {
		wavSeconds("Music/A/B/song.wav", 1);
		openLibraryPrefs();
		// Declining the confirmation keeps the folder.
		run("tap remove", "menu No");
		assertEquals("Folders: 1, playlist folders: 0", text("status1"));
		run("tap remove", "menu Yes");
		waitForScan();
		assertEquals("Folders: 0, playlist folders: 0", text("status1"));
		assertEquals("Tracks: 0", text("status2"));
	}

	@Test
	public void disabledFolderLeavesTheLibrary() throws Exception {
		wavSeconds("Music/A/B/song.wav", 1);
		openLibraryPrefs();
		// Disabled, the folder contributes no tracks after the rescan.
		run("tap toggle");
		waitForScan();
		assertEquals("Tracks: 0", text("status2"));
	}

	@Test
	public void foldersStayOnAfterAPageOverTheLibrary() throws Exception {
		wavSeconds("Music/A/B/song.wav", 1);
		openLibraryPrefs();
		// Download holds no audio, so Tracks stays at 1 only if Music is still enabled after
		// returning from the Add URL page.
		run("tap Add folder#2", "pick Download", "tap Add URL", "back");
		waitForScan();
		assertEquals("Tracks: 1", text("status2"));
	}
}
