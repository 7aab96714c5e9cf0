// Engine stand-in: foobar2000's Utility natives.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;

import engine.StoragePaths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Array;
import java.util.List;

@Implements(className = "com.ixbera.foobar2000.Utility", isInAndroidSdk = false)
public class ShadowUtility {
	@Implementation
	protected static String profilePath() {
		return Engine.profilePath;
	}

	@Implementation
	protected static String profileMusicPath() {
		File music = new File(Engine.profilePath, "Music");
		music.mkdirs();
		return music.getPath();
	}

	@Implementation
	protected static int getConfigInt(String variable, int defaultVal) {
		return Engine.config.getInt(variable, defaultVal);
	}

	@Implementation
	protected static String getConfigString(String variable, String defaultVal) {
		return Engine.config.getString(variable, defaultVal);
	}

	@Implementation
	protected static void setConfigInt(String variable, int nuVal) {
		Engine.config.setInt(variable, nuVal);
		if (variable.equals("UI.albumsGridViewImageOnly")) {
			for (Browse.View v : Browse.shown) if (v.grid) Prompts.call(v.nsi, "gridViewPictureOnlyRefresh");
		}
	}

	@Implementation
	protected static void setConfigStringN(String variable, String nuVal) {
		Engine.config.setString(variable, nuVal);
	}

	@Implementation
	protected static void addRef(long handle) {
		Engine.handles.addRef(handle);
	}

	@Implementation
	protected static void release(long handle) {
		Engine.handles.release(handle);
	}

	@Implementation
	protected static int arrayItemCount(long handle) {
		Object a = Engine.handles.resolve(handle);
		return a instanceof List ? ((List<?>) a).size() : Array.getLength(a);
	}

	@Implementation
	protected static void showToolsRoot(Fb2kMenuContext ctx) {
		Browse.showToolsRoot(ctx);
	}

	@Implementation
	protected static String[] contextMenuCommandsN(long obj) {
		return ContextMenus.commands(obj);
	}

	@Implementation
	protected static void contextMenuRunN(long obj, String command, Fb2kMenuContext ctx) {
		ContextMenus.run(obj, command, ctx);
	}

	@Implementation
	protected static int trackCount(long trackList) {
		return ContextMenus.tracksOf(Engine.handles.resolve(trackList)).size();
	}

	@Implementation
	protected static String formatTrackTitle(long trackList, int index) {
		Library.Track t = ContextMenus.tracksOf(Engine.handles.resolve(trackList)).get(index);
		return t.artist.isEmpty() ? t.displayTitle() : t.artist + " - " + t.displayTitle();
	}

	@Implementation
	protected static void setRethrow(long handle, String message) {
		Media.files.setRethrow(handle, message);
	}

	@Implementation
	protected static String fb2kPathFromTreeUri(String contentUri) {
		return contentUri;
	}

	@Implementation
	protected static String fb2kNativePathFromTreeUri(String contentUri) {
		return null;
	}

	@Implementation
	protected static String pathToDisplayShort(String fb2kpath) {
		try {
			return StoragePaths.display(fb2kpath, true, Class.forName("com.ixbera.foobar2000.DetectStorage"), RuntimeEnvironment.getApplication());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static boolean FTPisRunning() {
		return Ftp.isRunning();
	}

	@Implementation
	protected static void FTPtoggle(boolean op) {
		Ftp.toggle(op);
	}

	@Implementation
	protected static String FTPaddress() {
		return Ftp.address();
	}

	@Implementation
	protected static int FTPDefaultPort() {
		return Ftp.DEFAULT_PORT;
	}

	@Implementation
	protected static void toggleDebugMode() {
		Engine.debugMode = !Engine.debugMode;
		com.ixbera.foobar2000.foobar2000instance.instance.toastMessage(Engine.debugMode ? "Debug mode enabled" : "Debug mode disabled", false);
	}
}
