// Stand-in for the support library's ActivityCompat: hands the permission calls to the framework Activity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {
	/**
	 * Calls the API 23 methods directly; the support library also handles older versions.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
