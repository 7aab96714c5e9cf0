/*
 * Covers the first-run wizard, the Tools and About pages, and back navigation at the root, all
 * through phone.command. skipFirstRun taps through the first-run pages without choosing a theme or
 * option. The first test restarts the app to show that the theme and the finished wizard persist.
 */
package com.ixbera.foobar2000;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import engine.foobar2000.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
	void skipFirstRun() throws Exception {
		phone.command("tap Next");
		phone.command("tap Skip");
		phone.command("tap Next");
	}

	@Test
	public void firstRunChoosesThemeThenSkipsToLibraryRoot() throws Exception {
		phone.command("tap Dark");
		assertEquals("Default:Black", Utility.getConfigString("UI.skinPath", ""));
		// Choosing Dark switches the text colour to white at once.
		assertEquals(0xFFFFFFFF, Utility.themeTextColor);
		phone.command("tap Next");
		// The next page's background is black.
		assertEquals(0xFF000000, ((ColorDrawable) ((android.view.View) phone.find("firstRunOptions").getParent()).getBackground()).getColor());
		phone.command("tap Skip");
		phone.command("tap Next");
		assertEquals("foobar2000", text("title"));

		// Finishing, settling, resetting the engine and launching again act as a restart, so the
		// title and colour checks after it read stored settings.
		phone.activity().finish();
		phone.settle();
		Engine.reset();
		phone.launch();
		assertEquals("foobar2000", text("title"));
		assertEquals(0xFFFFFFFF, Utility.themeTextColor);
	}

	@Test
	public void toolsOpensAboutWhereSevenTapsToggleDebugMode() throws Exception {
		skipFirstRun();
		phone.find("Albums");
		phone.command("tap tools");
		assertEquals("Tools", text("title"));
		phone.command("tap About");
		assertTrue(text("version").startsWith("foobar2000"));
		assertTrue(text("copyright").startsWith("Copyright"));
		// Six taps give no toast; only the seventh enables debug mode.
		for (int i = 0; i < 6; ++i) phone.command("tap logo");
		assertNull(ShadowToast.getTextOfLatestToast());
		phone.command("tap logo");
		assertEquals("Debug mode enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWalksUpThenExitsOnSecondPressAtRoot() throws Exception {
		skipFirstRun();
		phone.command("tap tools");
		phone.command("tap About");
		phone.command("back");
		assertEquals("Tools", text("title"));
		phone.command("back");
		assertEquals("foobar2000", text("title"));
		// The first back at the root only warns; the second finishes the activity.
		phone.command("back");
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		phone.command("back");
		assertNull(phone.activity());
	}
}
