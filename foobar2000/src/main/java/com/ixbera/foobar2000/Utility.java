/*
 * Static helpers shared across the app, many of them thin Java faces of native methods. Config
 * values go through native get/set pairs, with booleans stored as ints 1/0, and writing the skin
 * path string reloads the theme colours at once. loadTheme sets fixed colours for the two built-in
 * skins. applyColorsToDialog and applyColorsToRow paint those colours over a view tree only while
 * a built-in skin is chosen. Other helpers pick a context, open folder and item pickers, fill
 * context menus from native command lists, pass Java exceptions to native code as rethrow
 * messages, and log, toast and request storage permissions.
 */
package com.ixbera.foobar2000;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.util.List;

public class Utility {
	/**
	 * The service is tried first, then the main activity. If both are missing this logs through
	 * Log.wtf and returns null, so callers must cope with null.
	 */
	static Context anyContext() {
		Context ctx = MainService.instance;
		if (ctx != null) return ctx;
		ctx = MainActivity.mainActivity();
		if (ctx != null) return ctx;
		Log.wtf("foo", "anyContext() : no context to return");
		return null;
	}

	static public boolean getConfigBool(String varName, boolean defVal) {
		// Any nonzero stored int reads as true (a stored 2 gives true), and the default is passed
		// down as 1 or 0.
		return getConfigInt(varName, defVal ? 1 : 0) != 0;
	}

	static public void setConfigBool(String varName, boolean newVal) {
		setConfigInt(varName, newVal ? 1 : 0);
	}

	static public void setConfigString(String varName, String newVal) {
		setConfigStringN(varName, newVal);
		// The new value is stored before loadTheme runs, so the theme is rebuilt from it.
		if (varName.equals(varSkinPath)) loadTheme();
	}

	// Theme colours, from the chosen skin (UI.skinPath)
	private static final String varSkinPath = "UI.skinPath";
	/**
	 * True for any skin other than the two built-in ones. The apply methods then return at once
	 * and views keep the system colours.
	 */
	public static boolean preferSystemColors = true;
	public static int themeTextColor, themeBackgroundColor, themeGrayColor, themeDisabledColor, themeGroupHeaderBackgroundColor;

	public static boolean isDefaultThemeBlack() {
		Context ctx = anyContext();
		if (ctx == null) return false;
		// No context means this reports false, which gives the white default.
		return (ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	static void loadTheme() {
		// With nothing stored, the default follows system night mode: night on gives
		// "Default:Black", black colours and preferSystemColors false. Any other skin string sets
		// preferSystemColors true, and the colours are still filled with the white set but not
		// applied.
		String skin = getConfigString(varSkinPath, isDefaultThemeBlack() ? "Default:Black" : "Default:White");
		boolean black = skin.equals("Default:Black");
		preferSystemColors = !black && !skin.equals("Default:White");
		themeTextColor = black ? 0xFFFFFFFF : 0xFF000000;
		themeBackgroundColor = black ? 0xFF000000 : 0xFFFFFFFF;
		themeGrayColor = black ? 0xFF909090 : 0xFF707070;
		themeDisabledColor = black ? 0xFF606060 : 0xFFA0A0A0;
		themeGroupHeaderBackgroundColor = black ? 0xFF303030 : 0xFFE0E0E0;
	}

	public static void applyColorsToDialog(View root) {
		// Only the root gets the background colour; the walk below changes just text colours.
		if (preferSystemColors || root == null) return;
		root.setBackgroundColor(themeBackgroundColor);
		applyColorsToRow(root);
	}

	static void applyColorsToRow(View row) {
		if (preferSystemColors || row == null) return;
		// Buttons and switches extend TextView, so they get the text colour too. ViewGroups are
		// walked recursively, and any other view is left untouched.
		if (row instanceof TextView) {
			((TextView) row).setTextColor(themeTextColor);
		} else if (row instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) row;
			for (int i = 0; i < g.getChildCount(); ++i) applyColorsToRow(g.getChildAt(i));
		}
	}

	static public class PickFolderArgs {
		public boolean forWriting = false;
		public boolean allowProfileFolder = false;
		public String initialPath = null;
		public String title = "Choose folder";
		public Fb2kMenuContext context = null;
	}
	public interface PickFolderReply {
		void onFolder(String path);
	}

	public static void PickFolder(final PickFolderArgs args, final PickFolderReply reply) {
		// When the V3 picker is not preferred, the V2 picker is used and the profile folder offer
		// is skipped.
		if (!PickFolderV3.APIpreferred()) {
			PickFolderV2.start(args, reply);
		} else if (args.allowProfileFolder) {
			// The person first chooses between the profile music folder and another folder; only
			// "other" opens the V3 picker.
			PickFolderPrivateOrOther.start(args.context, args.title, new PickFolderPrivateOrOther.Callback() {
				@Override
				public void selected(boolean bOther) {
					if (bOther) PickFolderV3.run(reply);
					else reply.onFolder(profileMusicPath());
				}
			});
		} else {
			PickFolderV3.run(reply);
		}
	}

	public static class PickerItem {
		public final String title, description;
		public PickerItem(String title, String description) {
			this.title = title;
			this.description = description;
		}
	}
	public interface PickItemListener {
		void onPickItem(int which);
	}

	/**
	 * current marks the preselected row (AlertDialog checks none for -1). Only titles are shown;
	 * descriptions are not used here.
	 */
	static void startPickItem(Fb2kMenuContext ctx, final PickItemListener listener, String title, PickerItem[] items, int current) {
		Context c = ctx.context();
		if (c == null) return;
		String[] labels = new String[items.length];
		for (int i = 0; i < items.length; ++i) labels[i] = items[i].title;
		new AlertDialog.Builder(c).setTitle(title).setSingleChoiceItems(labels, current, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the listener runs, so a listener that opens
				// another dialog doesn't stack it on this one.
				dialog.dismiss();
				listener.onPickItem(which);
			}
		}).show();
	}

	public interface ContextMenuHook {
		boolean HookAction(String action);
	}

	static String menuCommandDelete() { return "Delete"; }
	static String menuCommandRename() { return "Rename"; }

	// Fills a context menu with the commands the engine offers for the item
	static void prepareContextMenu(ContextMenu menu, final long obj, String title, final Fb2kMenuContext ctx, final ContextMenuHook hook) {
		// A null or empty title leaves the menu without a header.
		if (title != null && title.length() > 0) menu.setHeaderTitle(title);
		String[] commands = contextMenuCommandsN(obj);
		// A null list from native code leaves the menu with no items.
		if (commands == null) return;
		for (final String cmd : commands) {
			menu.add(cmd).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The hook sees each command first, and returning true stops the native
					// command. The click is reported as handled either way.
					if (hook == null || !hook.HookAction(cmd)) contextMenuRunN(obj, cmd, ctx);
					return true;
				}
			});
		}
	}

	static void setRethrowFileNotFound(long handle) {
		setRethrow(handle, "file not found");
	}

	/**
	 * Any FileNotFoundException becomes the fixed "file not found" message, and a null message
	 * becomes "<no message>". The String overload then goes to the native setRethrow.
	 */
	static void setRethrow(long handle, Exception e) {
		if (e instanceof FileNotFoundException) {
			setRethrowFileNotFound(handle);
		} else {
			String msg = e.getMessage();
			if (msg == null) msg = "<no message>";
			setRethrow(handle, msg);
		}
	}

	static void toastMessage(String message, boolean longDuration) {
		Activity a = MainActivity.mainActivity();
		// Without an activity the message is dropped.
		if (a != null) Toast.makeText(a, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	static void consoleOutput(String msg) {
		Log.i("foobar2000", msg);
	}

	static void printException(Throwable e) {
		Log.e("foobar2000", "Exception", e);
	}

	static void printSystemInfo() {
		consoleOutput("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), " + Build.MANUFACTURER + " " + Build.MODEL);
	}

	static String formatDecibels(float db) {
		// The sign is always shown: -6 gives "-6.0 dB" and 0 gives "+0.0 dB". The decimal
		// separator follows the default locale.
		return String.format("%+.1f dB", db);
	}

	static Bitmap getBitmap(long handle) {
		return (Bitmap) GlobalRefManager.resolve(handle);
	}

	static Bitmap cloneBitmap(long handle) {
		Bitmap b = getBitmap(handle);
		// The copy keeps the source config and is immutable (false), so callers get a bitmap
		// independent of the handle.
		return b == null ? null : b.copy(b.getConfig(), false);
	}

	static long loadStockImage(String name, int width, int height) {
		return ImageTools.loadImageNamed2(name, width, height);
	}

	/**
	 * True when at least one activity resolves the intent. Any exception, including the one from a
	 * null context, gives false.
	 */
	static boolean isIntentCallable(Intent i) {
		try {
			Context ctx = anyContext();
			PackageManager pm = ctx.getPackageManager();
			List<ResolveInfo> answer = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			return answer.size() > 0;
		} catch (Throwable e) {
			return false;
		}
	}

	public static boolean canWriteExternalStorage() {
		return MainActivity.instance.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The permission is requested only when it is not yet granted; promptReadExternalStorage
	 * follows the same pattern.
	 */
	public static void promptWriteExternalStorage() {
		if (!canWriteExternalStorage()) {
			MainActivity.instance.triggerRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	public static void promptReadExternalStorage() {
		if (!MainActivity.instance.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			MainActivity.instance.triggerRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
	}

	static void FTPOpenHelp() {
		Activity a = MainActivity.mainActivity();
		if (a != null) a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wiki.hydrogenaud.io/index.php?title=Foobar2000_Mobile:FTP_Server")));
	}

	public static native String profilePath();
	public static native String profileMusicPath();
	public static native int getConfigInt(String variable, int defaultVal);
	public static native String getConfigString(String variable, String defaultVal);
	public static native void setConfigInt(String variable, int nuVal);
	private static native void setConfigStringN(String variable, String nuVal);
	public static native void addRef(long handle);
	public static native void release(long handle);
	public static native int arrayItemCount(long handle);
	public static native void setRethrow(long handle, String message);
	public static native int trackCount(long trackList);
	public static native String formatTrackTitle(long trackList, int index);
	private static native String[] contextMenuCommandsN(long obj);
	private static native void contextMenuRunN(long obj, String command, Fb2kMenuContext ctx);
	static native void showToolsRoot(Fb2kMenuContext ctx);

	public static native boolean FTPisRunning();
	public static native void FTPtoggle(boolean op);
	public static native String FTPaddress();
	public static native int FTPDefaultPort();

	public static native String fb2kPathFromTreeUri(String contentUri);
	public static native String fb2kNativePathFromTreeUri(String contentUri);
	public static native String pathToDisplayShort(String fb2kpath);

	public static native void toggleDebugMode();
}
