/*
 * Screen that shows a help link supplied by native code and owns a native object created from the
 * caller's argument. The native handle lives from construction until onDisposed releases it and
 * sets the field to zero. Whether Prev is visible depends on the first-run flag captured when the
 * instance is made, so Prev shows only on screens opened while first run is in progress.
 */
package com.ixbera.foobar2000.TuneFUSION;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.NavStackItemLite;
import com.ixbera.foobar2000.R;
import com.ixbera.foobar2000.Utility;
import com.ixbera.foobar2000.foobar2000instance;

public class DiscoveryView extends NavStackItemLite {
	private long m_nativeObj;
	/**
	 * Sampled once at construction, so later changes to the global flag do not affect this screen.
	 */
	private final boolean m_firstRun = foobar2000instance.firstRunInProgress;

	private DiscoveryView(long arg) {
		m_nativeObj = createNativeObj(arg);
	}

	public static void start(Fb2kMenuContext ctx, long arg) {
		ctx.pushView(new DiscoveryView(arg));
	}

	@Override
	public void onDisposed() {
		super.onDisposed();
		// Zeroing after release leaves no stale handle in the field.
		Utility.release(m_nativeObj); m_nativeObj = 0;
	}

	@Override
	protected int getViewResource() {
		return R.layout.tunefusion_discovery;
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		Utility.applyColorsToDialog(mRootView);
		{
			TextView link = (TextView) mRootView.findViewById(R.id.link);
			link.setClickable(true);
			link.setMovementMethod(LinkMovementMethod.getInstance());
			String html = tuneFusionLink();
			link.setText(Html.fromHtml(html));
		}

		{
			View btnPrev = mRootView.findViewById(R.id.prev);
			// The layout may not contain a Prev button, hence the null check.
			if (btnPrev != null) {
				btnPrev.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						returnToParent();
					}
				});
				btnPrev.setVisibility(m_firstRun ? View.VISIBLE : View.GONE);
			}
		}

	}

	private void startPairing(long arg) {
		Fb2kMenuContext ctx = new Fb2kMenuContext(this);
		ctx.pushView(new PairingView(arg));
	}

	private long getNativeObj() { return m_nativeObj; }
	public static native String tuneFusionLink();
	native long createNativeObj(long arg);
}
