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
		typeOf(res.openRawResource(id), opts);
		return ShadowBitmapFactory.decodeResource(res, id, opts);
	}

	@Implementation
	protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		try {
			typeOf(new FileInputStream(pathName), opts);
		} catch (IOException e) {
			// not decoded either
		}
		return ShadowBitmapFactory.decodeFile(pathName, opts);
	}

	@Implementation
	protected static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
		typeOf(new ByteArrayInputStream(data, offset, length), opts);
		return ShadowBitmapFactory.decodeByteArray(data, offset, length, opts);
	}

	/** The type from the image's first bytes (PNG, JPEG, GIF, ...), or null when it is none. */
	private static void typeOf(InputStream in, BitmapFactory.Options opts) {
		try (InputStream s = new BufferedInputStream(in)) {
			if (opts != null) opts.outMimeType = URLConnection.guessContentTypeFromStream(s);
		} catch (IOException e) {
			// unreadable: no type, as no image
		}
	}
}
