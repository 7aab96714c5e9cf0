// Engine stand-in: the About page's texts.
package engine.foobar2000;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.foobar2000.AboutNSI", isInAndroidSdk = false)
public class ShadowAboutNSI {
	@Implementation
	protected static String versionInfoString() {
		// A fixed text stands in here for the version string that the real foobar2000 engine
		// reports for itself.
		return "foobar2000 v1.0 (engine stand-in)";
	}

	@Implementation
	protected static String buildInfoString() {
		return "Built with Java " + System.getProperty("java.version") + " for Android under Robolectric";
	}

	@Implementation
	protected static String copyright() {
		return "Copyright \u00a9 the foobar2000 authors";
	}

	@Implementation
	protected static String linksString() {
		return "<a href=\"https://www.foobar2000.org/\">foobar2000.org</a>";
	}

	@Implementation
	protected static String ffmpegInfoString() {
		return "";
	}
}
