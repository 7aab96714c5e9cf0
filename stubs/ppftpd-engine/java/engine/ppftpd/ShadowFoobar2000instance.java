// Engine stand-in: PPFTPD's foobar2000instance natives (start-up and calls handed to the main thread).
package engine.ppftpd;

import com.ixbera.ppftpd.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(className = "com.ixbera.ppftpd.foobar2000instance", isInAndroidSdk = false)
public class ShadowFoobar2000instance {
	static final ConcurrentLinkedQueue<Runnable> mainThreadCalls = new ConcurrentLinkedQueue<Runnable>();

	@Implementation
	protected void initialize(String profilePath) {
		Engine.initialize(profilePath);
	}

	@Implementation
	protected void inMainThread() {
		Runnable r;
		while ((r = mainThreadCalls.poll()) != null) r.run();
	}

	@Implementation
	protected static void jniCallWrapperN(long data) {
		((Runnable) Engine.handles.resolve(data)).run();
	}

	@Implementation
	protected static void mainThreadCallWrapperN(long data) {
		((Runnable) Engine.handles.resolve(data)).run();
	}

	/** The app's process ends (between tests): the engine starts anew. */
	public static void reset() {
		Engine.reset();
		mainThreadCalls.clear();
		foobar2000instance.instance = null;
	}
}
