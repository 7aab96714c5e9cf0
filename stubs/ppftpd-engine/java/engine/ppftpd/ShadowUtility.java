// Engine stand-in: PPFTPD's Utility natives.
package engine.ppftpd;

import com.ixbera.ppftpd.foobar2000instance;

import engine.StoragePaths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.util.List;

@Implements(className = "com.ixbera.ppftpd.Utility", isInAndroidSdk = false)
public class ShadowUtility {
	static final int DEFAULT_PORT = 2121;

	@Implementation
	protected static void threadEntryProc(long p) {
		Runnable r = (Runnable) Engine.handles.resolve(p);
		Engine.handles.release(p);
		r.run();
	}

	@Implementation
	protected static String profilePath() {
		return Engine.profilePath;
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
	protected static void setConfigString(String variable, String nuVal) {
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
	protected static long arrayItem(long handle, int idx) {
		Object a = Engine.handles.resolve(handle);
		return Engine.handles.add(a instanceof List ? ((List<?>) a).get(idx) : Array.get(a, idx));
	}

	@Implementation
	protected static int arrayItemCount(long handle) {
		Object a = Engine.handles.resolve(handle);
		return a instanceof List ? ((List<?>) a).size() : Array.getLength(a);
	}

	@Implementation
	protected static void setRethrow(long handle, String message) {
		Engine.files.setRethrow(handle, message);
	}

	@Implementation
	protected static void releaseLater(final long handle, float delay) {
		foobar2000instance.instance.mMTHandler.postDelayed(() -> Engine.handles.release(handle), (long) (delay * 1000));
	}

	@Implementation
	protected static boolean FTPisRunning() {
		return Engine.ftp.isRunning();
	}

	@Implementation
	protected static void FTPtoggle(boolean op) {
		if (!op) {
			Engine.ftp.stop();
			return;
		}
		String folder = Engine.config.getString("ftp.specificFolder", "");
		if (folder.isEmpty()) return;
		Engine.ftp.start(Engine.config.getInt("ftp.port", DEFAULT_PORT), Engine.config.getString("ftp.userName", "anonymous"),
				Engine.config.getString("ftp.password", ""), Engine.config.getInt("ftp.readOnly", 0) == 0, Engine.files, StoragePaths.treeTop(folder));
	}

	@Implementation
	protected static String FTPaddress() {
		return Engine.ftp.address();
	}

	@Implementation
	protected static int FTPDefaultPort() {
		return DEFAULT_PORT;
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
	protected static String pathToDisplay(String fb2kpath) {
		return Engine.display(fb2kpath, false);
	}

	@Implementation
	protected static String pathToDisplayShort(String fb2kpath) {
		return Engine.display(fb2kpath, true);
	}

	@Implementation
	protected static void toggleDebugMode() {
		Engine.debugMode = !Engine.debugMode;
	}
}
