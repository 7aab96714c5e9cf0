/*
 * Confirms removal of a pairing, using a native object created from a handle passed to the
 * constructor. Pressing remove disables the button. If the clear-folder switch is shown and
 * checked, it starts a native folder clear; otherwise it unpairs at once. After a clear, clearDone
 * labels the folder deleted and then unpairs. Unpairing marks the page unpaired, updates the
 * prompt and asks native code to dismiss the page later.
 */
package com.ixbera.foobar2000.TuneFUSION;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.ixbera.foobar2000.NavStackItemLite;
import com.ixbera.foobar2000.R;
import com.ixbera.foobar2000.Utility;

public class UnpairView extends NavStackItemLite implements View.OnClickListener {
	private long m_nativeObj;
	/**
	 * Set only by showClearFolder; while false the clear switch and label stay invisible and
	 * remove skips the clear.
	 */
	private boolean m_haveClearFolder = false;
	private boolean m_unpaired = false;
	@Override
	protected int getViewResource() {
		return R.layout.tunefusion_unpair;
	}

	@Override
	protected void onViewCreated() {
		mRootView.findViewById(R.id.buttonRemovePairing).setOnClickListener(this);
		Utility.applyColorsToDialog(mRootView);
		String pairing = getPairingName();
		{
			TextView tv = (TextView) mRootView.findViewById(R.id.textViewPairedWith);
			tv.setText(pairing);
		}
		refreshClearFolder();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.buttonRemovePairing:
			onRemovePairingCmd();
			break;
		}		
	}
	private void onRemovePairingCmd() {
		// Disabling the button first stops a second press from starting another clear or unpair.
		mRootView.findViewById(R.id.buttonRemovePairing).setEnabled(false);
		if ( m_haveClearFolder ) {
			Switch sw = (Switch) mRootView.findViewById(R.id.switchClearFolder);
			if ( sw.isChecked() ) {
				sw.setEnabled(false);
				((TextView) mRootView.findViewById(R.id.labelClearFolder)).setText("Deleting...");
				beginClear();
				// Returning here leaves unpairing to clearDone.
				return;
			}
		}
		performUnpair();
	}
	private void performUnpair() {
		unpair();
		m_unpaired = true;
		applyUnpaired();
		dismissDelayed();
	}
	private void applyUnpaired() {
		// The prompt changes only after performUnpair has set the flag.
		if ( m_unpaired ) {
			((TextView)mRootView.findViewById(R.id.textViewPrompt)).setText("Pairing has been removed.");			
		}
	}
	private void clearDone() {
		((TextView) mRootView.findViewById(R.id.labelClearFolder)).setText("Deleted.");
		performUnpair();
	}
	
	@Override
	public void onDisposed() {
		super.onDisposed();
		// Zeroing the handle after release makes getNativeObj return 0 from then on.
		Utility.release(m_nativeObj); m_nativeObj = 0;
	}
	
	UnpairView(long arg) {
		m_nativeObj = createNativeObj(arg);
	}

	private void showClearFolder() {
		m_haveClearFolder = true;
		refreshClearFolder();
	}
	private void refreshClearFolder() {
		// Without a view only the flag is kept; onViewCreated calls this again to apply it.
		if (mRootView != null) {
			final int visibility = m_haveClearFolder ? View.VISIBLE : View.INVISIBLE;
			mRootView.findViewById(R.id.switchClearFolder).setVisibility(visibility);
			mRootView.findViewById(R.id.labelClearFolder).setVisibility(visibility);
		}
	}
	
	private long getNativeObj() { return m_nativeObj; }
	private native long createNativeObj(long arg);
	native String getPairingName();
	private native void beginClear();		
	native void unpair();
	private native void dismissDelayed();
}
