// Engine stand-in: checking and probing a stream URL to add to the library.
package engine.foobar2000;

import com.ixbera.foobar2000.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(className = "com.ixbera.foobar2000.AddURLDialog", isInAndroidSdk = false)
public class ShadowAddURLDialog {
	@Implementation
	protected static boolean validateURL(String url) {
		return url.matches("(?i)https?://[^\\s/:]+(:\\d+)?(/\\S*)?");
	}

	/** Opens the URL on a worker thread and tells what it found; releasing the handle cancels the report. */
	@Implementation
	protected static long beginProbe(String url) {
		AtomicBoolean live = new AtomicBoolean(true);
		long h = Engine.handles.add(live);
		new Thread(() -> {
			String found;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				found = "Server answered " + c.getResponseCode() + ", content type: " + c.getContentType();
				c.disconnect();
			} catch (Exception e) {
				found = "Could not open the URL: " + e.getMessage();
			}
			final String message = found;
			Engine.inMainThread(() -> {
				if (Engine.handles.resolve(h) != null) foobar2000instance.instance.popupMessage("Test URL", message);
			});
		}, "probe").start();
		return h;
	}
}
