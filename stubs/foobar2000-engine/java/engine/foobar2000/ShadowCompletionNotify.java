// Engine stand-in: CompletionNotify's native, handing a reply to the Runnable-like callback the engine registered.
package engine.foobar2000;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.function.IntConsumer;

@Implements(className = "com.ixbera.foobar2000.CompletionNotify", isInAndroidSdk = false)
public class ShadowCompletionNotify {
	@Implementation
	protected static void callCompletionNotify(long obj, int code) {
		Object cb = Engine.handles.resolve(obj);
		if (cb instanceof IntConsumer) ((IntConsumer) cb).accept(code);
	}
}
