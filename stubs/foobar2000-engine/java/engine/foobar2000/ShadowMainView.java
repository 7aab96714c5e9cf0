// Engine stand-in: the TuneFUSION status page's natives: which page opens, the pairing, status and progress.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.TuneFUSION.DiscoveryView;
import com.ixbera.foobar2000.TuneFUSION.MainView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.ixbera.foobar2000.TuneFUSION.MainView", isInAndroidSdk = false)
public class ShadowMainView {
	@RealObject Object real;
	private long mHandle;

	/** Paired: the status page, syncing what is new; else the discovery page. The handle stands for the context opened from. */
	@Implementation
	protected static void start(Fb2kMenuContext ctx) {
		Engine.withHandle(ctx, h -> {
			if (TuneFusion.pairing() == null) {
				DiscoveryView.start(ctx, h);
			} else {
				MainView.start(ctx, h);
				TuneFusion.sync();
			}
		});
	}

	@Implementation
	protected long createNativeObj(long arg) {
		mHandle = Engine.handles.add(Engine.handles.resolve(arg));
		TuneFusion.listeners.add(new Runnable() {
			@Override
			public void run() {
				if (Engine.handles.resolve(mHandle) == null) TuneFusion.listeners.remove(this);
				else Prompts.call(real, "refreshStatus");
			}
		});
		return mHandle;
	}

	@Implementation protected long getNativeCommon() { return mHandle; }
	@Implementation protected String getPairingName() { return TuneFusion.pairing(); }
	@Implementation protected String getStatus() { return TuneFusion.status; }
	@Implementation protected boolean getIsSyncing() { return TuneFusion.syncing(); }
	@Implementation protected int getPcDone() { return TuneFusion.pcDone; }
}
