// Engine stand-in: foobar2000instance natives (start-up, the library root, main-thread calls).
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.foobar2000.foobar2000instance", isInAndroidSdk = false)
public class ShadowFoobar2000instance {
	@Implementation
	protected void initialize(String dataPath) {
		Engine.initialize(dataPath);
	}

	@Implementation
	protected void inMainThread() {
		Runnable r;
		while ((r = Engine.mainThreadCalls.poll()) != null) r.run();
	}

	@Implementation
	protected void initBrowseLibraryN(Fb2kMenuContext browseContext) {
		Browse.pushRoot(browseContext);
	}

	@Implementation
	protected boolean isLibraryEmpty() {
		return Library.tracks.isEmpty() && Library.folders.isEmpty();
	}

	@Implementation
	protected static void mainThreadCallWrapperN(long p) {
		((Runnable) Engine.handles.resolve(p)).run();
	}

	@Implementation
	protected static void jniCallWrapperN(long p) {
		((Runnable) Engine.handles.resolve(p)).run();
	}
}
