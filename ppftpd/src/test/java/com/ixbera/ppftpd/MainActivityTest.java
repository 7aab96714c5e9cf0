/*
 * Tests the PPFTPD main screen without starting the server: defaults, settings kept across a
 * relaunch, the thread that saves typed text, folder picking and double-back exit. Setup creates
 * Music so "pick Music" has a target. text reads a TextView by id, and notification fetches the
 * posted notification by NOTIFY_ID. Teardown resets ShadowFoobar2000instance.
 */
package com.ixbera.ppftpd;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.Phone;
import engine.ppftpd.ShadowFoobar2000instance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Phone phone;

	@Before
	public void start() {
		new File(Phone.storage(), "Music").mkdirs();
		phone = new Phone(MainActivity.class);
		phone.launch();
	}

	@After
	public void processEnds() {
		ShadowFoobar2000instance.reset();
	}

	String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	static Notification notification() {
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(MainNotification.NOTIFY_ID);
	}

	@Test
	public void startShowsDefaultsAndOfflineNotification() {
		assertEquals("anonymous", text("userName"));
		assertEquals("", text("password"));
		assertEquals("2121", text("port"));
		assertFalse(((CompoundButton) phone.find("switch_readonly")).isChecked());
		assertEquals("no folder chosen", text("choose_folder_status"));
		assertEquals("Please choose folder first", text("status"));
		// With no folder chosen, the running switch is disabled.
		assertFalse(phone.find("switch_running").isEnabled());
		assertEquals("PPFTPD", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Offline", notification().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void settingsComeBackWhenCreatedAgain() throws Exception {
		phone.command("type userName bob");
		phone.command("type password secret");
		phone.command("type port 2500");
		phone.command("tap switch_readonly");
		// Finish, settle and launch recreate the activity, so the values checked below must come
		// from stored settings.
		phone.activity().finish();
		phone.settle();
		phone.launch();
		assertEquals("bob", text("userName"));
		assertEquals("secret", text("password"));
		assertEquals("2500", text("port"));
		assertTrue(((CompoundButton) phone.find("switch_readonly")).isChecked());
	}

	@Test
	public void typedSettingIsSavedOnTheMainThread() throws Exception {
		Thread[] savedOn = new Thread[1];
		EditNotify.setup((EditText) phone.find("userName"), text -> savedOn[0] = Thread.currentThread());
		phone.command("type userName bob");
		// Waits 1.5 s before checking, giving any delayed save time to run.
		phone.waitFor(1.5);
		assertSame(Looper.getMainLooper().getThread(), savedOn[0]);
	}

	@Test
	public void choosingAFolderEnablesRunning() throws Exception {
		phone.command("tap choose_folder_button");
		phone.command("pick Music");
		assertEquals("Music", text("choose_folder_status"));
		assertEquals("Offline", text("status"));
		assertTrue(phone.find("switch_running").isEnabled());
	}

	@Test
	public void folderOfAnotherProviderIsRefused() throws Exception {
		phone.command("tap choose_folder_button");
		// A tree URI from another provider is refused with a toast, and the folder stays unset.
		phone.command("pick content://com.example.cloud/tree/x");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unsupported folder type"));
		assertEquals("no folder chosen", text("choose_folder_status"));
	}

	@Test
	public void cancelledPickKeepsNoFolder() throws Exception {
		phone.command("tap choose_folder_button");
		// A pick with no target leaves the folder unset and running disabled.
		phone.command("pick");
		assertEquals("no folder chosen", text("choose_folder_status"));
		assertFalse(phone.find("switch_running").isEnabled());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		phone.command("back");
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		// Waiting 2.2 s lets the two-second window lapse, so the next back only warns again and
		// the one after it exits, also stopping MainService.
		phone.command("wait 2.2");
		phone.command("back");
		assertTrue(phone.activity() != null);
		phone.command("back");
		assertNull(phone.activity());
		assertNull(phone.service(MainService.class));
	}
}
