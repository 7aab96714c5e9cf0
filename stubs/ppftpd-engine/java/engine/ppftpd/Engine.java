// Engine stand-in for PPFTPD: the state the native library keeps (config, handles, tree roots, FTP server).
package engine.ppftpd;

import android.content.Context;

import com.ixbera.ppftpd.GlobalRefManager;

import engine.AppFiles;
import engine.Config;
import engine.FtpStandIn;
import engine.Handles;
import engine.StoragePaths;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

class Engine {
	static final Handles handles = new Handles(GlobalRefManager.class);
	static final FtpStandIn ftp = new FtpStandIn();
	static final Set<String> treeRoots = new HashSet<String>();
	static String profilePath;
	static Config config;
	static AppFiles files;
	static boolean debugMode;

	static void initialize(String path) {
		profilePath = path;
		config = new Config(path);
		try {
			files = new AppFiles(Class.forName("com.ixbera.ppftpd.FileSystem"), handles);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void reset() {
		ftp.stop();
		treeRoots.clear();
		config = null;
		debugMode = false;
	}

	/** A fb2k path as the phone's storage names it: "Internal Storage : Music". */
	static String display(String fb2kPath, boolean shortName) {
		try {
			Method anyContext = com.ixbera.ppftpd.Utility.class.getDeclaredMethod("anyContext");
			anyContext.setAccessible(true);
			return StoragePaths.display(fb2kPath, shortName, Class.forName("com.ixbera.ppftpd.DetectStorage"), (Context) anyContext.invoke(null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
