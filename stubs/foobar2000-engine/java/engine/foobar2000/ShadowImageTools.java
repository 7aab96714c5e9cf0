// Engine stand-in: ImageTools' native, loading the app's stock images through its own Java side.
package engine.foobar2000;

import com.ixbera.foobar2000.ImageLoadArgs;
import com.ixbera.foobar2000.ImageTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.foobar2000.ImageTools", isInAndroidSdk = false)
public class ShadowImageTools {
	@Implementation
	protected static long loadImageNamed2(String name, int width, int height) {
		long h = ImageTools.loadImageResource2(name, ImageLoadArgs.createWithSize(width, height));
		if (Engine.handles.resolve(h) != null) return h;
		Engine.handles.release(h);
		return 0;
	}
}
