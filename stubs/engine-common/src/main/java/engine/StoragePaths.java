// Engine stand-in: fb2k paths (file:///abs/path or content tree URIs of external storage) named for display
// the way the phone's storage is named, through the app's own DetectStorage class.
package engine;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.lang.reflect.Method;

public class StoragePaths {
	/** "Internal Storage : Music", or for a short name the folder's own name (a storage root keeps its name). */
	public static String display(String fb2kPath, boolean shortName, Class<?> detectStorage, Context ctx) {
		String path = localPath(fb2kPath);
		if (path == null) return fb2kPath;
		try {
			Method folders = detectStorage.getMethod("getStorageFolders", Context.class);
			folders.setAccessible(true);
			Object entries = folders.invoke(null, ctx);
			Method isRoot = detectStorage.getMethod("isRootFolder", String.class, entries.getClass());
			Method name = detectStorage.getMethod("autoFolderName", String.class, entries.getClass());
			isRoot.setAccessible(true);
			name.setAccessible(true);
			if (shortName && !(Boolean) isRoot.invoke(null, path, entries)) return new File(path).getName();
			return (String) name.invoke(null, path, entries);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The document URI of a tree URI's top folder. */
	public static String treeTop(String treeUri) {
		Uri tree = Uri.parse(treeUri);
		return DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)).toString();
	}

	/** The file path a fb2k path stands for, or null. */
	public static String localPath(String fb2kPath) {
		if (fb2kPath.startsWith("file://")) return fb2kPath.substring("file://".length());
		if (fb2kPath.startsWith("/")) return fb2kPath;
		Uri uri = Uri.parse(fb2kPath);
		if (!"com.android.externalstorage.documents".equals(uri.getAuthority())) return null;
		String id = DocumentsContract.getTreeDocumentId(uri);
		if (!id.startsWith("primary:")) return null;
		String rel = id.substring("primary:".length());
		File root = Environment.getExternalStorageDirectory();
		return rel.isEmpty() ? root.getPath() : new File(root, rel).getPath();
	}
}
