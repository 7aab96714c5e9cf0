// Engine stand-in: cancelling the work a progress page shows.
package engine.foobar2000;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicBoolean;

@Implements(className = "com.ixbera.foobar2000.ProgressNSI", isInAndroidSdk = false)
public class ShadowProgressNSI {
	@Implementation
	protected void cancelN(long job) {
		Object flag = Engine.handles.resolve(job);
		if (flag instanceof AtomicBoolean) ((AtomicBoolean) flag).set(true);
	}
}
