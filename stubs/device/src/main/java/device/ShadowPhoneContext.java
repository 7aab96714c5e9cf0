// Phone stand-in: a broadcast that names a component reaches only that receiver, as on a phone
// (Robolectric also hands it to every receiver whose filter matches the action).
package device;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowPhoneContext extends ShadowContextImpl {
	@Implementation
	protected void sendBroadcast(Intent intent) {
		if (intent.getComponent() == null) {
			super.sendBroadcast(intent);
			return;
		}
		for (ShadowApplication.Wrapper w : shadowOf(Phone.app()).getRegisteredReceivers()) {
			final BroadcastReceiver r = w.broadcastReceiver;
			if (r.getClass().getName().equals(intent.getComponent().getClassName())) {
				new Handler(Looper.getMainLooper()).post(() -> r.onReceive(w.context, intent));
			}
		}
	}
}
