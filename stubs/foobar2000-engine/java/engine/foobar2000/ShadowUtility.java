// Engine stand-in: foobar2000's Utility natives.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;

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
		return new String[0];
	}

	@Implementation
	protected static void toggleDebugMode() {
		Engine.debugMode = !Engine.debugMode;
		com.ixbera.foobar2000.foobar2000instance.instance.toastMessage(Engine.debugMode ? "Debug mode enabled" : "Debug mode disabled", false);
	}
}
