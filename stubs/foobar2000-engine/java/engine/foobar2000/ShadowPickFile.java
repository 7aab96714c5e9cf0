// Engine stand-in: the skin file the file picker hands back is stored and reported.
package engine.foobar2000;

import android.support.v4.provider.DocumentFile;

import com.ixbera.foobar2000.Utility;
import com.ixbera.foobar2000.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixbera.foobar2000.PickFile", isInAndroidSdk = false)
public class ShadowPickFile {
	@Implementation
	protected static void deliverPickedFile(long callback, DocumentFile df) {
		Utility.setConfigString("UI.skinPath", df.getUri().toString());
		foobar2000instance.instance.toastMessage("Skin file: " + df.getName(), false);
	}
}
