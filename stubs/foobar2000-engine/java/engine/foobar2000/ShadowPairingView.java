// Engine stand-in: the TuneFUSION pairing page's natives: the peer's name, the folder, clearing it, and pairing.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.TuneFUSION.MainView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;

@Implements(className = "com.ixbera.foobar2000.TuneFUSION.PairingView", isInAndroidSdk = false)
public class ShadowPairingView {
	@RealObject Object real;
	private long mHandle;

	@Implementation
	protected long createNativeObj(long arg) {
		return mHandle = Engine.handles.add(Engine.handles.resolve(arg));
	}

	@Implementation
	protected String getPairingName() {
		File peer = TuneFusion.peer();
		return peer == null ? "" : peer.getName();
	}

	@Implementation
	protected static String getUserFolder() {
		String folder = Engine.config.getString("tunefusion.userFolder", "");
		return folder.isEmpty() ? null : folder;
	}

	@Implementation
	protected static void setUserFolder(String folder) {
		Engine.config.setString("tunefusion.userFolder", folder);
	}

	@Implementation
	protected void beginClearing() {
		TuneFusion.clear(() -> Prompts.call(real, "clearingDone"));
	}

	/** Pairs, and the status page takes the place of the discovery and pairing pages. */
	@Implementation
	protected void beginPairing() {
		Engine.inMainThread(() -> {
			Fb2kMenuContext ctx = (Fb2kMenuContext) Engine.handles.resolve(mHandle);
			if (ctx == null) return;
			TuneFusion.pair(getPairingName());
			MainView.start(ctx, mHandle);
		});
	}
}
