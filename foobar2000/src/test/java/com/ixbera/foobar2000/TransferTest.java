/*
 * Tests the app's FTP server page, TuneFUSION pairing and track download. openFtpServer gets a
 * free port by binding a ServerSocket to port 0 and closing it, then types that port into the
 * page. ftp() connects with the Commons Net client in passive mode, logs in anonymously and
 * switches to binary type so WAV bytes compare exactly. waitToSee polls the screen and returns
 * quietly on timeout, leaving the caller's assertion to fail.
 */
package com.ixbera.foobar2000;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import device.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TransferTest extends AppTest {
	int port;

	/** Opens Tools > FTP Server on a free port. */
	void openFtpServer() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		run("tap tools", "tap FTP Server", "type port " + port);
	}

	FTPClient ftp() throws Exception {
		FTPClient c = new FTPClient();
		c.connect("127.0.0.1", port);
		c.enterLocalPassiveMode();
		assertTrue(c.login("anonymous", ""));
		// Binary type prevents ASCII line-ending translation from altering the WAV bytes.
		c.setFileType(FTPClient.BINARY_FILE_TYPE);
		return c;
	}

	/** Lets time pass until the screen shows a text (at most five seconds). */
	void waitToSee(String shown) throws Exception {
		for (int i = 0; i < 100 && !phone.screen().contains(shown); ++i) phone.waitFor(0.05);
	}

	@Test
	public void ftpServerSharesTheLibraryFolders() throws Exception {
		byte[] one = Files.readAllBytes(wavSeconds("Music/Artist/Album/01 - One.wav", 1).toPath());
		libraryFrom("Music");
		openFtpServer();
		// Writes are enabled before the server starts; the port field is then disabled while it
		// runs.
		run("tap switch_canWrite", "tap switch_running");
		assertEquals("ftp://127.0.0.1:" + port, text("status"));
		assertFalse(phone.find("port").isEnabled());
		FTPClient c = ftp();
		// The FTP root lists only the library folder.
		assertEquals(Arrays.asList("Music"), Arrays.asList(c.listNames()));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(c.retrieveFile("Music/Artist/Album/01 - One.wav", got));
		assertArrayEquals(one, got.toByteArray());
		// A store inside the library folder is accepted, but one at the root is refused.
		assertTrue(c.storeFile("Music/Artist/Album/02 - Two.wav", new ByteArrayInputStream(one)));
		assertFalse(c.storeFile("Three.wav", new ByteArrayInputStream(one)));
		c.disconnect();
		run("back");
		// Leaving the page shuts the server down, and the rescan picks up the uploaded file, so
		// the library counts 2 tracks.
		assertEquals("FTP server has been shut down", ShadowToast.getTextOfLatestToast());
		waitForScan();
		run("tap Library");
		assertEquals("Tracks: 2", text("status2"));
	}

	@Test
	public void typedPortIsSavedOnTheMainThread() throws Exception {
		libraryFrom("Music");
		run("tap tools", "tap FTP Server");
		Thread[] savedOn = new Thread[1];
		// The callback records which thread delivers the typed text.
		EditNotify.setup((EditText) phone.find("port"), text -> savedOn[0] = Thread.currentThread());
		run("type port 2500");
		// Waits 1.5 s before checking, giving any delayed save time to run.
		phone.waitFor(1.5);
		assertSame(Looper.getMainLooper().getThread(), savedOn[0]);
		assertEquals(2500, Utility.getConfigInt("ftp.port", 0));
	}

	@Test
	public void specificFolderRefusesWritesUnlessAllowed() throws Exception {
		wavSeconds("Music/Artist/Album/01 - One.wav", 1);
		libraryFrom("Music");
		openFtpServer();
		// Sharing Music/Artist makes Album the root, and writes stay off because switch_canWrite
		// is never tapped.
		run("tap radio_share_folder", "pick Music/Artist", "tap switch_running");
		FTPClient c = ftp();
		assertEquals(Arrays.asList("Album"), Arrays.asList(c.listNames()));
		assertFalse(c.storeFile("Album/new.wav", new ByteArrayInputStream(new byte[4])));
		assertFalse(c.makeDirectory("New"));
		assertFalse(c.deleteFile("Album/01 - One.wav"));
		// The folder on disk must be unchanged after the refused store, mkdir and delete.
		assertEquals(Arrays.asList("01 - One.wav"), Arrays.asList(new File(Phone.storage(), "Music/Artist/Album").list()));
		c.disconnect();
	}

	@Test
	public void tuneFusionPairsSyncsAndUnpairs() throws Exception {
		// The tunefusion.peer property points the peer at a Desktop folder in storage, and the
		// finally block clears it so later tests don't see it.
		System.setProperty("tunefusion.peer", new File(Phone.storage(), "Desktop").getPath());
		try {
			run("tap Next", "tap optionTransferMusic", "tap Next", "tap Next");
			phone.waitFor(0.3);
			assertEquals("How does TuneFUSION work?", text("link"));
			// The peer's file is created after the wizard starts; waitToSee then waits for the
			// peer name to appear.
			wavSeconds("Desktop/Band/Live/01 - Far.wav", 1);
			waitToSee("Desktop");
			run("tap buttonYes");
			waitToSee("Up to date");
			assertEquals("Up to date with Desktop (new files: 1)", text("textViewStatus"));
			// Synced files land under TuneFUSION in the profile music path, keeping the peer's
			// Band/Live layout.
			File synced = new File(Utility.profileMusicPath(), "TuneFUSION/Band/Live/01 - Far.wav");
			assertTrue(synced.isFile());
			run("tap next", "tap Finish");
			waitForScan();
			run("tap Albums", "tap Live", "back", "back", "tap tools", "tap TuneFUSION");
			assertEquals("Desktop", text("textViewPairedWith"));
			// The second remove tap, made after switchClearFolder, must end with the synced file
			// deleted.
			run("tap buttonRemovePairing", "tap switchClearFolder", "tap buttonRemovePairing");
			waitToSee("Pairing has been removed.");
			// After the removal message, the page goes back to Tools within 1.6 s.
			phone.waitFor(1.6);
			assertEquals("Tools", text("title"));
			assertFalse(synced.exists());
		} finally {
			System.clearProperty("tunefusion.peer");
		}
	}

	@Test
	public void downloadCopiesTracksToTheChosenFolder() throws Exception {
		byte[] two = Files.readAllBytes(wavSeconds("Music/Artist/Album/02 - Two.wav", 2).toPath());
		wavSeconds("Music/Artist/Album/01 - One.wav", 1);
		new File(Phone.storage(), "Download").mkdirs();
		libraryFrom("Music");
		run("tap Albums", "longtap Album", "menu Download");
		waitToSee("2 files");
		assertEquals("Download to: foobar2000 music folder", text("downloadDestination"));
		run("tap downloadDestinationPick", "tap Other folder", "pick Download", "tap buttonGo");
		waitToSee("Downloaded");
		assertEquals("Downloaded 2 files", text("labelItem"));
		assertEquals(100, ((ProgressBar) phone.find("progress2")).getProgress());
		assertEquals("Begin download", text("buttonGo"));
		// The copy keeps the Artist/Album layout beneath the chosen folder.
		assertArrayEquals(two, Files.readAllBytes(new File(Phone.storage(), "Download/Artist/Album/02 - Two.wav").toPath()));
	}

	@Test
	public void cancelledDownloadLeavesNoPartialFile() throws Exception {
		try (RandomAccessFile big = new RandomAccessFile(wavSeconds("Music/Artist/Album/01 - One.wav", 1), "rw")) {
			// Growing the file to 1.5 GB makes the copy last long enough for the cancel tap.
			big.setLength(1500000000L);
		}
		new File(Phone.storage(), "Download").mkdirs();
		libraryFrom("Music");
		run("tap Albums", "longtap Album", "menu Download");
		waitToSee("1 file");
		run("tap downloadDestinationPick", "tap Other folder", "pick Download", "tap buttonGo");
		waitToSee("1/1: ");
		// Tapping buttonGo again while the copy runs cancels it.
		run("tap buttonGo");
		waitToSee("Download cancelled");
		assertEquals("Download cancelled", text("labelItem"));
		// No partial output file may remain.
		assertFalse(new File(Phone.storage(), "Download/Artist/Album/01 - One.wav").exists());
	}

	@Test
	public void streamsAloneCannotBeDownloaded() throws Exception {
		new File(Phone.storage(), "Music").mkdirs();
		// The playlist holds a single stream URL and no local file.
		Files.write(new File(Phone.storage(), "Music/radio.m3u").toPath(), "http://127.0.0.1:9/radio\n".getBytes());
		libraryFrom("Music");
		run("tap Playlists", "longtap radio", "menu Download");
		waitToSee("Download failure");
		assertEquals("Nothing to download: streams and missing files cannot be copied.", text("message"));
	}
}
