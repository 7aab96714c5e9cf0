// Engine stand-in: the Advanced page: the config switches the app reads, and the image cache.
package engine.foobar2000;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.foobar2000.PrefsAdvanced", isInAndroidSdk = false)
public class ShadowPrefsAdvanced {
	/** Label, config name, default. */
	static final Object[][] OPTIONS = { { "Hide dot files in the folder picker", "core.hideDotFiles", true },
			{ "Start playback when a headset is connected", "core.startOnHeadset", false },
			{ "Albums grid: pictures only", "UI.albumsGridViewImageOnly", false } };

	@Implementation protected long makeOptionList() { return Engine.handles.add(OPTIONS); }
	@Implementation protected String optionName(long list, int i) { return (String) OPTIONS[i][0]; }
	@Implementation protected String optionVarName(long list, int i) { return (String) OPTIONS[i][1]; }
	@Implementation protected boolean optionDefault(long list, int i) { return (Boolean) OPTIONS[i][2]; }

	@Implementation
	protected static String getImageCacheStats() {
		long bytes = 0;
		for (Bitmap b : Media.imageCache.values()) bytes += b.getByteCount();
		return Media.imageCache.size() + " images, " + (bytes + 1023) / 1024 + " KB";
	}

	@Implementation
	protected static void clearImageCache() {
		Media.imageCache.clear();
	}
}
