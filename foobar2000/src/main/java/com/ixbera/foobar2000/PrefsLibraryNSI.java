/*
 * Library preferences screen that drives a native library backend: it creates a native object when
 * the view is first built, points the folder and playlist list adapters at the layout's lists,
 * wires button clicks either to native calls or to the adapters, and fills three status lines plus
 * the error-log button state from native queries. The same instance can serve the first-run wizard
 * or normal settings. The native handle and both adapters survive view re-creation and are
 * released together when the item is disposed.
 */
package com.ixbera.foobar2000;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbera.foobar2000.FirstRun.FirstRunDone;

public class PrefsLibraryNSI extends NavStackItemLite implements View.OnClickListener {
	/**
	 * Captured once at construction, so the layout choice and the wizard buttons stay fixed even
	 * if first-run state changes later.
	 */
	private final boolean m_firstRun = foobar2000instance.firstRunInProgress;
	
	private long getNativeObj() { return mNativeObj;}
	private long mNativeObj = 0;
	
	private PrefsLibraryAdapter mAdapterFolders, mAdapterPlaylists;

	protected int getViewResource() {
		return m_firstRun ? R.layout.prefs_library_first_run : R.layout.prefs_library;
	}

	public static void start(Fb2kMenuContext ctx) {
		ctx.pushView(new PrefsLibraryNSI());
	}
	
	public PrefsLibraryNSI() {
		Utility.promptReadExternalStorage();
	}
	
	protected void onViewCreated() {
		// Only creates the native object when none exists, so a rebuilt view reuses the same
		// handle instead of leaking a second one.
		if (mNativeObj == 0) mNativeObj = initN();
		
		View theView = mRootView;
		Utility.applyColorsToDialog(theView);

		theView.findViewById(R.id.rescanAll).setOnClickListener(this);
		theView.findViewById(R.id.show_errors).setOnClickListener(this);
		
		// The presence of the add-folder button in the inflated layout decides both whether the
		// add buttons are wired and whether the lists show their own footer instead.
		final boolean haveAddFolderButtons = theView.findViewById(R.id.addfolder) != null;

		if ( haveAddFolderButtons ) {
			theView.findViewById(R.id.addfolder).setOnClickListener(this);
			theView.findViewById(R.id.addplaylistfolder).setOnClickListener(this);
			theView.findViewById(R.id.addurl).setOnClickListener(this);
		}
		
		{
			final View viewFolders = theView.findViewById(R.id.listFolders);
			final View viewPlaylists = theView.findViewById(R.id.listFoldersPlaylists);
			
			if (viewFolders != null) {
				// Adapters are built once and kept across view rebuilds; they stay null when the
				// layout has no matching list, which is why the click handlers check them.
				if (mAdapterFolders == null) mAdapterFolders = PrefsLibraryAdapter.newFolders(this);
				mAdapterFolders.m_showsFooter = ! haveAddFolderButtons;
				if (viewFolders instanceof ListView) {
					((ListView) viewFolders).setAdapter(mAdapterFolders);
					((ListView) viewFolders).setItemsCanFocus(true);
				} else if (viewFolders instanceof FixedListView) {
					((FixedListView)viewFolders).setAdapter(mAdapterFolders);
				}
			}
			
			if (viewPlaylists != null) {
				if (mAdapterPlaylists == null) mAdapterPlaylists = PrefsLibraryAdapter.newPlaylists(this);
				mAdapterPlaylists.m_showsFooter = ! haveAddFolderButtons;
				if (viewPlaylists instanceof ListView) {
					((ListView) viewPlaylists).setAdapter(mAdapterPlaylists);
					((ListView) viewPlaylists).setItemsCanFocus(true);
				} else if (viewPlaylists instanceof FixedListView) {
					((FixedListView)viewPlaylists).setAdapter( mAdapterPlaylists );
				}
			}
		}
		
		theView.findViewById(R.id.help).setOnClickListener(this);
		
		if (m_firstRun) {
			theView.findViewById(R.id.next).setOnClickListener(this);
			theView.findViewById(R.id.prev).setOnClickListener(this);
		}
		
		refreshStatus();
	}
	
	public void onDisposed() {
		super.onDisposed();
		cleanup();
	}
	
	/**
	 * Zeroing the handle and nulling the adapters makes a repeated call do nothing.
	 */
	private void cleanup() {
		if (mNativeObj != 0) {
			cleanupN(mNativeObj);
			mNativeObj = 0;
		}
		
		if (mAdapterFolders != null) {
			mAdapterFolders.dispose(); mAdapterFolders = null; 
		}
		
		if (mAdapterPlaylists != null) {
			mAdapterPlaylists.dispose(); mAdapterPlaylists = null; 
		}
	}
	
	private void refreshStatus() {
		View root = mRootView;
		if (root != null) {
			// Expects at least three entries, one per status line; a shorter array would throw
			// here.
			String[] lines = getStatusLines();
			((TextView)root.findViewById(R.id.status1)).setText(lines[0]);
			((TextView)root.findViewById(R.id.status2)).setText(lines[1]);
			((TextView)root.findViewById(R.id.status3)).setText(lines[2]);
			// The error-log button is only clickable while the native side reports a log to show.
			root.findViewById(R.id.show_errors).setEnabled(haveErrorLog());
		}
	}
	
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.rescanAll: rescanAllNow(); break;
		// The add actions go through the adapters, so they do nothing when the layout lacks the
		// matching list.
		case R.id.addfolder:
			if ( mAdapterFolders != null ) mAdapterFolders.beginAddFolder();
			break;
		case R.id.addplaylistfolder:
			if ( mAdapterPlaylists != null ) mAdapterPlaylists.beginAddFolder();
			break;
		case R.id.addurl:
			if ( mAdapterFolders != null ) mAdapterFolders.beginAddURL();
			break;
		case R.id.prev: returnToParent(); break;
		// Moving forward from the first-run page opens the final wizard step on this navigation
		// stack.
		case R.id.next: this.pushView(new FirstRunDone()); break;
		case R.id.help: this.onHelp(); break;
		case R.id.show_errors: showErrorLog(); break;
		}
	}

	private void onLibraryStateChange() {
		refreshStatus();
	}

	private native long initN();
	private native void cleanupN(long nativeObject);
	private native void rescanAllNow();
	private native String[] getStatusLines();
	private native void onHelp();
	private native void showErrorLog();
	private native boolean haveErrorLog();
}
