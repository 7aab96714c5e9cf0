// Engine stand-in: foobar2000's FileSystem native, the tree roots the app was granted.
package engine.foobar2000;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.Set;

@Implements(className = "com.ixbera.foobar2000.FileSystem", isInAndroidSdk = false)
public class ShadowFileSystem {
	static final Set<String> treeRoots = new HashSet<String>();

	@Implementation
	protected static void addTreeRoot(String treeRoot) {
		treeRoots.add(treeRoot);
	}
}
