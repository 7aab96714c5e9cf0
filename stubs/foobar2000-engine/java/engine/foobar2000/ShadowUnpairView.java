// Engine stand-in: the TuneFUSION unpairing page's natives: removing the pairing, optionally deleting the transferred music.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.ixbera.foobar2000.TuneFUSION.UnpairView", isInAndroidSdk = false)
public class ShadowUnpairView {
	@RealObject Object real;
	private long mHandle;

	@Implementation
	protected long createNativeObj(long arg) {
		Engine.inMainThread(() -> Prompts.call(real, "showClearFolder"));
		return mHandle = Engine.handles.add(Engine.handles.resolve(arg));
	}

	@Implementation protected String getPairingName() { return TuneFusion.pairing(); }
	@Implementation protected void unpair() { TuneFusion.unpair(); }

	@Implementation
	protected void beginClear() {
		TuneFusion.clear(() -> Prompts.call(real, "clearDone"));
	}

	/** Back to where TuneFUSION was opened from, after a moment. */
	@Implementation
	protected void dismissDelayed() {
		foobar2000instance.instance.mMTHandler.postDelayed(() -> {
			Object ctx = Engine.handles.resolve(mHandle);
			if (ctx != null) ((Fb2kMenuContext) ctx).returnToParent();
		}, 1500);
	}
}
