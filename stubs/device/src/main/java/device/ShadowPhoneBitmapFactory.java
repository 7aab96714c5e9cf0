// Phone stand-in: the phone's bitmap decoder, which reports the image's type (outMimeType) as a phone's
// does; the decoding itself is Robolectric's.
package device;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

@Implements(BitmapFactory.class)
public class ShadowPhoneBitmapFactory extends ShadowBitmapFactory {
	@Implementation
	protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
		type(opts, () -> res.openRawResource(id));
		return ShadowBitmapFactory.decodeResource(res, id, opts);
	}

	@Implementation
	protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		type(opts, () -> new FileInputStream(pathName));
		return ShadowBitmapFactory.decodeFile(pathName, opts);
	}

	@Implementation
	protected static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
		type(opts, () -> new ByteArrayInputStream(data, offset, length));
		return ShadowBitmapFactory.decodeByteArray(data, offset, length, opts);
	}

	private interface Source {
		InputStream open() throws IOException;
	}

	/** Sets the type from the image's first bytes (PNG, JPEG, GIF, ...), or null when it is none; read only when asked for. */
	private static void type(BitmapFactory.Options opts, Source source) {
		if (opts == null) return;
		try (InputStream s = new BufferedInputStream(source.open())) {
			opts.outMimeType = URLConnection.guessContentTypeFromStream(s);
		} catch (IOException e) {
			// unreadable: no type, as no image
		}
	}
}
