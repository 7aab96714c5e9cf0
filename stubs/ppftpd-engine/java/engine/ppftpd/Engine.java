// Engine stand-in for PPFTPD: the state the native library keeps (config, handles, tree roots, FTP server).
package engine.ppftpd;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.ixbera.ppftpd.GlobalRefManager;

import engine.AppFiles;
import engine.Config;
import engine.FtpStandIn;
import engine.Handles;

import java.io.File;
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

	/** The document URI of a tree URI's top folder. */
	static String treeTop(String treeUri) {
		Uri tree = Uri.parse(treeUri);
		return DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)).toString();
	}

	/** A fb2k path as the phone's storage names it: "Internal Storage : Music". */
	static String display(String fb2kPath, boolean shortName) {
		String path = localPath(fb2kPath);
		if (path == null) return fb2kPath;
		try {
			Class<?> ds = Class.forName("com.ixbera.ppftpd.DetectStorage");
			Method folders = ds.getMethod("getStorageFolders", Context.class);
			Method anyContext = com.ixbera.ppftpd.Utility.class.getDeclaredMethod("anyContext");
			anyContext.setAccessible(true);
			folders.setAccessible(true);
			Object entries = folders.invoke(null, anyContext.invoke(null));
			Method isRoot = ds.getMethod("isRootFolder", String.class, entries.getClass());
			Method name = ds.getMethod("autoFolderName", String.class, entries.getClass());
			folders.setAccessible(true);
			isRoot.setAccessible(true);
			name.setAccessible(true);
			if (shortName && !(Boolean) isRoot.invoke(null, path, entries)) return new File(path).getName();
			return (String) name.invoke(null, path, entries);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The file path a fb2k path stands for, or null. */
	static String localPath(String fb2kPath) {
		if (fb2kPath.startsWith("file://")) return fb2kPath.substring("file://".length());
		Uri uri = Uri.parse(fb2kPath);
		if (!"com.android.externalstorage.documents".equals(uri.getAuthority())) return null;
		String id = DocumentsContract.getTreeDocumentId(uri);
		if (!id.startsWith("primary:")) return null;
		String rel = id.substring("primary:".length());
		File root = android.os.Environment.getExternalStorageDirectory();
		return rel.isEmpty() ? root.getPath() : new File(root, rel).getPath();
	}
}
