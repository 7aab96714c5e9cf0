/*
 * Pairing confirmation screen. It shows the name of the other side, lets the user pick a
 * destination folder or keep the default, and can clear that folder before pairing. Two layouts
 * are swapped through m_currentViewMode: the form with the Yes and No buttons and the folder
 * controls, and a status layout shown after Yes. Native code holds the folder setting and performs
 * clearing and pairing. Java keeps the clear flag, the last folder and the status text, so they
 * can be reapplied when a layout is rebuilt.
 */
package com.ixbera.foobar2000.TuneFUSION;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.NavStackItemLite;
import com.ixbera.foobar2000.R;
import com.ixbera.foobar2000.Utility;

public class PairingView extends NavStackItemLite implements View.OnClickListener {

	private long m_nativeObj;
	/**
	 * Also the layout resource returned by getViewResource, so setViewMode decides which layout is
	 * inflated.
	 */
	private int m_currentViewMode = R.layout.tunefusion_pairing;
	private boolean m_clearFolder = false;
	/**
	 * Holds the last non-null folder, so the picker can reopen there after the user switches to
	 * Default.
	 */
	private String m_lastUserFolder = null;

	/**
	 * Kept across layout reloads, because onViewCreated reapplies it through refreshNotice.
	 */
	private String m_notice = null;

	@Override
	public void onDisposed() {
		super.onDisposed();
		Utility.release(m_nativeObj); m_nativeObj = 0;
	}
	private void setViewMode(int v) {
		// Reloads only on an actual change, which avoids rebuilding an identical layout.
		if (v != m_currentViewMode) {
			m_currentViewMode = v;
			reloadView();
		}
	}
	@Override
	protected int getViewResource() {
		return m_currentViewMode;
	}
	private void setupOnClickListener(int id) {
		if (mRootView != null) {
			View v = mRootView.findViewById(id);
			if (v != null) v.setOnClickListener(this);
		}
	}
	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		Utility.applyColorsToDialog(mRootView);
		// Only the pairing layout has the folder controls. The status layout skips this block and
		// sets just the name and the notice.
		if (m_currentViewMode == R.layout.tunefusion_pairing) {
			setupOnClickListener(R.id.buttonYes);
			setupOnClickListener(R.id.buttonNo);
			setupOnClickListener(R.id.radioChooseFolder);
			setupOnClickListener(R.id.radioDefaultFolder);
			setupOnClickListener(R.id.checkBoxClearFolder);
			{
				CheckBox cb = (CheckBox) mRootView.findViewById(R.id.checkBoxClearFolder);
				cb.setChecked(m_clearFolder);
			}
			refreshFolderInfo();
		}
		((TextView) mRootView.findViewById(R.id.textPairingWith)).setText(getPairingName());
		refreshNotice();
	}
	void refreshFolderInfo() {
		final String userFolder = getUserFolder();
		refreshFolderInfo(userFolder);
	}
	/**
	 * A null folder means the default location: the Default radio is checked and the hint is
	 * shown, while m_lastUserFolder keeps its old path for the next picker.
	 */
	void refreshFolderInfo(final String userFolder) { 
		if (userFolder != null) m_lastUserFolder = userFolder;
		// Skipped when the status layout is showing or no view exists, because the radio buttons
		// and the folder text are absent then.
		if ( m_currentViewMode == R.layout.tunefusion_pairing && mRootView != null ) {
            {
                RadioButton chooseButton = mRootView.findViewById(R.id.radioChooseFolder);
                chooseButton.setChecked(userFolder != null);
            }
            {
				RadioButton defaultButton = mRootView.findViewById(R.id.radioDefaultFolder);
				defaultButton.setChecked( userFolder == null );
			}
			{
				TextView tv = (TextView) mRootView.findViewById(R.id.folderInfo);
				if ( userFolder != null ) {
					tv.setText("Selected folder: " + Utility.pathToDisplayShort(userFolder));
				} else {
					tv.setText("(tap to configure)");
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch( view.getId() ) {
		case R.id.buttonNo:
			onButtonNo();
			break;
		case R.id.buttonYes:
			onButtonYes();
			break;
		case R.id.checkBoxClearFolder:
			// Only recorded here; the flag takes effect when Yes is pressed.
			m_clearFolder = ((CheckBox)view).isChecked();
			break;
		case R.id.radioChooseFolder:
			chooseFolder();
			break;
		case R.id.radioDefaultFolder:
			setUserFolder(null);
			refreshFolderInfo(null);
			break;
		}
	}

	private void chooseFolder()  {
		if ( mRootView != null ) {
			// Without write permission, the request is prompted and the selection falls back to
			// Default, since no folder can be picked yet.
			if ( !Utility.canWriteExternalStorage() ) {
				Utility.promptWriteExternalStorage();
				{
					RadioButton defaultButton = mRootView.findViewById(R.id.radioDefaultFolder);
					defaultButton.setChecked(true);
				}
			} else {
				Utility.PickFolderArgs args = new Utility.PickFolderArgs();
				if (m_lastUserFolder != null) args.initialPath = m_lastUserFolder;
				args.forWriting = true;
				args.context = new Fb2kMenuContext( this );
				Utility.PickFolder(args, new Utility.PickFolderReply() {
					@Override
					public void onFolder(String path) {
						// The path is saved to the native config first, then the screen displays
						// it.
						setUserFolder( path );
						refreshFolderInfo( path );
					}
				});
			}
		}
	}

	@Override
	public void onHidden() {
		super.onHidden();
	}
	@Override
	public void onShown() {
		super.onShown();
		// Rereads the folder from the native config whenever the screen becomes visible again.
		refreshFolderInfo();
	}
	

	private void onButtonYes() {
		// The layout switches first; m_notice keeps the status text, so it also lands in the
		// status layout if that is built later.
		setViewMode(R.layout.tunefusion_pairing_status);
		if (m_clearFolder) {
			showNotice("Clearing folder...");
			beginClearing();
		} else {
			showNotice("Pairing...");
			beginPairing();
		}
	}
	/**
	 * Second stage after clearing: the status is updated and pairing begins.
	 */
	private void clearingDone() {
		showNotice("Folder cleared, pairing...");
		beginPairing();
	}
	private void onButtonNo() {
		returnToParent();
	}
	
	private void refreshNotice() {
		// Does nothing until a notice exists, and tolerates layouts without a status view.
		if (mRootView != null && m_notice != null) {
			TextView tv = (TextView) mRootView.findViewById(R.id.pairingStatus);
			if (tv != null) {
				tv.setText(m_notice);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showNotice(String str) {
		m_notice = str;
		refreshNotice();
	}

	PairingView(long arg) {
		m_nativeObj = createNativeObj(arg);
	}
	private long getNativeObj() { return m_nativeObj; }
	private native void beginPairing();
	private native void beginClearing();
	private native long createNativeObj(long arg);
	private native String getPairingName();
	private static native String getUserFolder();
	private static native void setUserFolder(String folder);
}
