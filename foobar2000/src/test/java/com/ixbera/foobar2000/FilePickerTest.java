/*
 * Runs the folder picker without a tree picker, choosing one folder by browsing and another by
 * typed path; both end up in the library, giving 2 tracks.
 */
package com.ixbera.foobar2000;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FilePickerTest extends AppTest {
	@Override
	boolean hasTreePicker() {
		return false;
	}

	@Test
	public void folderIsChosenByBrowsingOrByPath() throws Exception {
		wavSeconds("Music/A/B/song.wav", 1);
		wavSeconds("Other/C/D/tune.wav", 1);
		run("tap Next", "tap Next", "tap addfolder", "tap Internal Storage", "tap Music", "tap select");
		run("tap addfolder", "tap Specify path manually...", "type editPath " + device.Phone.storage() + "/Other", "tap OK");
		waitForScan();
		phone.find("Music");
		phone.find("Other");
		assertEquals("Tracks: 2", text("status2"));
	}
}
