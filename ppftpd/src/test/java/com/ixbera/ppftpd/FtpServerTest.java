/*
 * Tests the standalone FTP server app end to end under Robolectric. Setup seeds
 * Music/Album/song.txt with "la la", reserves a free port, launches MainActivity, types the port
 * and picks Music, so each test starts with a folder chosen and the server off. login returns null
 * when credentials are refused; listening probes the port with a raw socket; running reads the
 * switch. Teardown resets ShadowFoobar2000instance so state does not leak between tests.
 */
package com.ixbera.ppftpd;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import device.Phone;
import engine.ppftpd.ShadowFoobar2000instance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {
	Phone phone;
	File music;
	int port;

	@Before
	public void start() throws Exception {
		music = new File(Phone.storage(), "Music");
		new File(music, "Album").mkdirs();
		Files.write(new File(music, "Album/song.txt").toPath(), "la la".getBytes());
		// Port 0 makes the OS pick a free port, which is released before the app binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		phone = new Phone(MainActivity.class);
		phone.launch();
		phone.command("type port " + port);
		phone.command("tap choose_folder_button");
		phone.command("pick Music");
	}

	@After
	public void processEnds() {
		ShadowFoobar2000instance.reset();
	}

	FTPClient login(String user, String password) throws Exception {
		FTPClient c = new FTPClient();
		c.connect("127.0.0.1", port);
		c.enterLocalPassiveMode();
		// Disconnecting on refusal leaves no socket open, and null lets tests assert the refusal.
		if (!c.login(user, password)) {
			c.disconnect();
			return null;
		}
		c.setFileType(FTPClient.BINARY_FILE_TYPE);
		return c;
	}

	boolean listening() {
		// The connection succeeds only while something accepts on the port.
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	boolean running() {
		return ((CompoundButton) phone.find("switch_running")).isChecked();
	}

	@Test
	public void runningSwitchServesAndStops() throws Exception {
		phone.command("tap switch_running");
		String address = "ftp://127.0.0.1:" + port;
		assertTrue(running());
		assertEquals(address, ((TextView) phone.find("status")).getText().toString());
		// While the server runs, the user name and folder button are locked.
		assertFalse(phone.find("userName").isEnabled());
		assertFalse(phone.find("choose_folder_button").isEnabled());
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(address, shadowOf(nm).getNotification(MainNotification.NOTIFY_ID).extras.getString(Notification.EXTRA_TEXT));
		// The service runs in the foreground with the same notification id that shows the address.
		assertEquals(MainNotification.NOTIFY_ID, shadowOf(phone.service(MainService.class)).getLastForegroundNotificationId());
		assertTrue(MainService.isWorkingStatic());

		phone.command("tap switch_running");
		assertEquals("Offline", ((TextView) phone.find("status")).getText().toString());
		assertTrue(phone.find("userName").isEnabled());
		// After the switch is turned off, the port no longer accepts connections.
		assertFalse(listening());
	}

	@Test
	public void takenPortLeavesSwitchOff() throws Exception {
		// Binding the port on loopback first makes the start fail, so the switch ends up off.
		try (ServerSocket taken = new ServerSocket(port, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			phone.command("tap switch_running");
			assertFalse(running());
			assertEquals("Offline", ((TextView) phone.find("status")).getText().toString());
		}
	}

	@Test
	public void emptyPortLeavesSwitchOff() throws Exception {
		// "type port" with no value leaves the field empty.
		phone.command("type port");
		phone.command("tap switch_running");
		assertFalse(running());
	}

	@Test
	public void clientReadsAndWritesTheFolder() throws Exception {
		phone.command("tap switch_running");
		FTPClient c = login("anonymous", "");
		assertEquals(Arrays.asList("Album"), Arrays.asList(c.listNames()));
		assertEquals(Arrays.asList("song.txt"), Arrays.asList(c.listNames("Album")));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(c.retrieveFile("Album/song.txt", got));
		assertEquals("la la", got.toString());

		assertTrue(c.storeFile("Album/new.txt", new ByteArrayInputStream("uploaded".getBytes())));
		assertEquals("uploaded", new String(Files.readAllBytes(new File(music, "Album/new.txt").toPath())));
		assertTrue(c.makeDirectory("Fresh"));
		assertTrue(new File(music, "Fresh").isDirectory());
		assertTrue(c.rename("Album/new.txt", "Album/renamed.txt"));
		assertTrue(new File(music, "Album/renamed.txt").exists());
		// Renaming onto the existing song.txt is refused.
		assertFalse(c.rename("Album/renamed.txt", "Album/song.txt"));
		assertTrue(c.deleteFile("Album/renamed.txt"));
		assertFalse(new File(music, "Album/renamed.txt").exists());
		c.disconnect();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		phone.command("type userName bob");
		phone.command("type password secret");
		phone.command("tap switch_running");
		assertNull(login("bob", "wrong"));
		// Once a user name is set, anonymous login is refused.
		assertNull(login("anonymous", ""));
		FTPClient c = login("bob", "secret");
		assertArrayEquals(new String[] { "Album" }, c.listNames());
		c.disconnect();
	}

	@Test
	public void readOnlyRefusesWrites() throws Exception {
		phone.command("tap switch_readonly");
		phone.command("tap switch_running");
		FTPClient c = login("anonymous", "");
		assertFalse(c.storeFile("Album/new.txt", new ByteArrayInputStream("x".getBytes())));
		assertFalse(c.makeDirectory("Fresh"));
		assertFalse(c.rename("Album/song.txt", "Album/other.txt"));
		assertFalse(c.deleteFile("Album/song.txt"));
		// The folder on disk is unchanged, and reads still work in read-only mode.
		assertEquals(Arrays.asList("song.txt"), Arrays.asList(new File(music, "Album").list()));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(c.retrieveFile("Album/song.txt", got));
		assertEquals("la la", got.toString());
		c.disconnect();
	}

	@Test
	public void closeFromNotificationShutsDown() throws Exception {
		phone.command("tap switch_running");
		// The close action from the notification closes the activity, shows the toast and frees
		// the port.
		phone.intent(MainNotification.ACTION_CLOSE);
		assertEquals("FTP server has been shut down", ShadowToast.getTextOfLatestToast());
		assertNull(phone.activity());
		assertFalse(listening());
	}
}
