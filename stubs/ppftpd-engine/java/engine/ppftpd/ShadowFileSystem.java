// Engine stand-in: PPFTPD's FileSystem native, the tree roots the app was granted.
package engine.ppftpd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.ppftpd.FileSystem", isInAndroidSdk = false)
public class ShadowFileSystem {
	@Implementation
	protected static void addTreeRoot(String path) {
		Engine.treeRoots.add(path);
	}
}
