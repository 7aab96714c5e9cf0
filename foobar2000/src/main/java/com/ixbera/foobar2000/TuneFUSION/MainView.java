/*
 * Shows status and settings for a paired sync service, backed by a native object that the
 * constructor creates from a caller-supplied handle and that is released on disposal. When the
 * view is created it wires the buttons, sets the pause switch, and fills in the pairing name and
 * status from native getters. If first run was in progress when the page was constructed, it hides
 * the remove-pairing button and shows next and previous navigation. Removing pairing pushes an
 * unpair page built from a native common handle.
 */
package com.ixbera.foobar2000.TuneFUSION;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.FirstRun.FirstRunDone;
import com.ixbera.foobar2000.NavStackItemLite;
import com.ixbera.foobar2000.R;
import com.ixbera.foobar2000.Utility;
import com.ixbera.foobar2000.foobar2000instance;

public class MainView extends NavStackItemLite implements View.OnClickListener {

	/**
	 * Config key for the paused flag; the switch shows its inverse, so checked means not paused.
	 */
	private static final String varPaused = "core.TuneFusion.Paused";

	/**
	 * Native overload with no handle; the two-argument start below pushes a page for a given
	 * handle.
	 */
	public static native void start(Fb2kMenuContext ctx);

	/**
	 * Read once at construction, so later changes to the global flag do not change this page's
	 * layout.
	 */
	private final boolean m_firstRun = foobar2000instance.firstRunInProgress;

	MainView(long arg) {
		m_nativeObj = createNativeObj(arg);
	}

	public static void start(Fb2kMenuContext ctx, long arg) {
		ctx.pushView(new MainView(arg));
	}

	@Override
	protected int getViewResource() {
		return R.layout.tunefusion;
	}

	@Override
	protected void onViewCreated() {
		Utility.applyColorsToDialog(mRootView);
		mRootView.findViewById(R.id.buttonRemovePairing).setOnClickListener(this);
		{
			final Switch sw = mRootView.findViewById(R.id.pauser);
			sw.setOnClickListener(this);
			// A missing key reads as false (not paused), so the switch starts checked.
			sw.setChecked( ! Utility.getConfigBool(varPaused,false) );
		}
		if ( m_firstRun ) {
			mRootView.findViewById(R.id.buttonRemovePairing).setVisibility(View.GONE);
			mRootView.findViewById(R.id.firstRunNav).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.prev).setOnClickListener(this);
			mRootView.findViewById(R.id.next).setOnClickListener(this);
		}
		refreshPairing();
		refreshStatus();
	}

	private void pauseToggled(Switch sw) {
		// Stores the inverse of the switch, so unchecking it saves paused as true.
		Utility.setConfigBool(varPaused, ! sw.isChecked() );
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonRemovePairing:
			removePairing();
			break;
		case R.id.pauser:
			pauseToggled((Switch)view);
			break;
		case R.id.prev:
			returnToParent();
			break;
		case R.id.next:
			// Next gets a listener only in first run; outside first run this case does nothing.
			if ( m_firstRun ) {
				pushView(new FirstRunDone(
					"TuneFUSION will continue to transfer your music automatically while foobar2000 is running.\n" +
					"To ensure that your music collection is transferred completely, keep foobar2000's TuneFUSION status page open to make your device stay on until all transfers have finished."
				));
			}
			break;
		}
	}

	private void removePairing() {
		navStack().pushItem(new UnpairView(getNativeCommon()), this);
	}

	private void refreshPairing() {
		String pairing = getPairingName();
		// A null pairing name is shown as placeholder text.
		if (pairing == null) pairing = "<not paired>";
		TextView tv = (TextView)mRootView.findViewById(R.id.textViewPairedWith);
		tv.setText(pairing);
	}

	private void refreshStatus() {
		// Does nothing when no view exists.
		if (mRootView != null) {
			{
				TextView tv = (TextView)mRootView.findViewById(R.id.textViewStatus);
				tv.setText(getStatus());
			}
			ProgressBar pb = (ProgressBar) mRootView.findViewById(R.id.progressBar);
			// The bar shows getPcDone only while syncing; otherwise INVISIBLE hides it but keeps
			// its layout space.
			if (getIsSyncing()) {
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(getPcDone());
			} else {
				pb.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onDisposed() {
		super.onDisposed();
		// Zeroing the handle after release makes getNativeObj return 0 from then on.
		Utility.release(m_nativeObj); m_nativeObj = 0;
	}

	long getNativeObj() { return m_nativeObj; }

	native long createNativeObj(long arg);
	native long getNativeCommon();
	native String getPairingName();
	native String getStatus();
	native boolean getIsSyncing();
	native int getPcDone();

	private long m_nativeObj = 0;
}
