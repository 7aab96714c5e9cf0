// Engine stand-in: the TuneFUSION discovery page's natives: its help link, and looking for the peer until it is found.
package engine.foobar2000;

import android.os.Handler;

import com.ixbera.foobar2000.NavStack;
import com.ixbera.foobar2000.NavStackItem;
import com.ixbera.foobar2000.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.ixbera.foobar2000.TuneFUSION.DiscoveryView", isInAndroidSdk = false)
public class ShadowDiscoveryView {
	@RealObject NavStackItem real;

	@Implementation
	protected static String tuneFusionLink() {
		return TuneFusion.LINK;
	}

	/** Looks for the peer four times a second while the page is on its stack; once found, the pairing page opens. */
	@Implementation
	protected long createNativeObj(long arg) {
		long h = Engine.handles.add(Engine.handles.resolve(arg));
		Handler handler = foobar2000instance.instance.mMTHandler;
		handler.post(new Runnable() {
			@Override
			public void run() {
				NavStack stack = real.mStack == null ? null : real.mStack.get();
				if (stack == null || !stack.haveItem(real)) return;
				if (TuneFusion.peer() != null) Prompts.call(real, "startPairing", h);
				else handler.postDelayed(this, 250);
			}
		});
		return h;
	}
}
