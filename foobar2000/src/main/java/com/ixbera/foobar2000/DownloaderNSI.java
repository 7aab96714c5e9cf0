/*
 * Drives a download screen whose state lives in a native object created from an item handle. The
 * Java side holds that handle, caches title and progress values in fields, and repaints a lazily
 * created fragment view from them. Native queries such as isReady, isDownloading and
 * getDownloadPath decide which controls are shown and enabled each time enableControls runs. When
 * discovery succeeds, the option list is fetched and shown with a checkmark on the selected row,
 * and a discovery failure replaces this item on the stack with a message box. The Go button starts
 * or cancels a download depending on the current native state, and onDisposed releases the native
 * object.
 */
package com.ixbera.foobar2000;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloaderNSI extends NavStackItem implements FragmentLite.ViewCreator {
	private FragmentLite mFragment = null;
	private View mRootView = null;
	private AdapterLite mAdapter = null;
	/**
	 * Cached so refreshView can repaint the labels when a new view is created after detach; mETA
	 * shows a placeholder until the first state update.
	 */
	private String mTitle = "", mItem = "", mSpeed = "", mETA = "--:--";
	private int mProgress1 = 0, mProgress2 = 0;
	/**
	 * Null until discovery succeeds; while null the list adapter reports zero rows.
	 */
	public String[] mDownloadOptions = null;
	/**
	 * Index into mDownloadOptions that is passed to onStartDownload; list taps change it and it
	 * starts at the first option.
	 */
	public int mSelectedOption = 0;

	long getNativeObj() {return mNativeObj;}
	/**
	 * Handle returned by initN, reset to zero after cleanupN so a repeated onDisposed does not
	 * release it twice.
	 */
	private long mNativeObj;

	private DownloaderNSI(long item) {
		mNativeObj = initN(item);
	}
	private native long initN(long item);

	/**
	 * The constructor is private, so this is the way an instance is made and placed on the
	 * context's stack.
	 */
	public static void start(Fb2kMenuContext context, long item) {
		DownloaderNSI obj = new DownloaderNSI(item);
		context.pushView(obj);
	}

	@Override
	public void onDisposed() {
		// Drops view references first, so the update methods that check mRootView or mAdapter skip
		// UI work from then on.
		onDetach();
		if (mNativeObj != 0) {
			cleanupN(); mNativeObj = 0;
		}
	}

	/**
	 * With these cleared, the null checks in the update methods skip UI work until createView
	 * builds a new view.
	 */
	void onDetach() {
		mFragment = null;
		mRootView = null;
		mAdapter = null;
	}

	@Override
	public void detachActivity(MainActivity activity) {
		onDetach();
	}

	@Override
	public Fragment getFragment() {
		return mFragment;
	}

	/**
	 * Reuses the held fragment; after onDetach clears it, the next call creates a fresh one.
	 */
	@Override
	public Fragment makeFragment() {
		if (mFragment == null) {
			mFragment = FragmentLite.create(this);
		}
		return mFragment;
	}

	private native void cleanupN();
	private native void onStartDownload(int selectedOption);
	private native void onCancelDownload();

	private native String[] getDownloadOptions();

	private native String getDownloadPath();
	private native void setDownloadPath(String path);
	private native String getDownloadPathLabel();
	private native String getHeaderText();
	private native boolean isReady();
	private native boolean isDownloading();

	/**
	 * After the options are stored, enableControls shows the list once native reports ready or
	 * downloading.
	 */
	private void onDiscoverySuccess() {
		mDownloadOptions = getDownloadOptions();
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
		enableControls();
	}
	private void onDiscoveryFailure(String msg) {
		// Swaps this item for the message box on its owning stack, so the downloader screen is
		// removed rather than left beneath it.
		mStack.get().replaceItem(this, MessageBoxNSI.create("Download failure", msg));
	}

	private void onButtonGo() {
		// One button serves both actions; enableControls sets its label from the same
		// isDownloading check.
		if (isDownloading()) {
			onCancelDownload();
		} else {
			onStartDownload(mSelectedOption);
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter must exist before it is attached to the ListView below.
		initAdapter();
		View theView = inflater.inflate(R.layout.downloader, container, false);
		Utility.applyColorsToDialog(theView);
		mRootView = theView;
		ListView lv = (ListView) theView.findViewById(R.id.listView);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while no adapter is held; otherwise the redraw moves the
				// checkmark to the tapped row.
				if (mAdapter != null) {
					mSelectedOption = position;
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		theView.findViewById(R.id.buttonGo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonGo();
			}
		});
		theView.findViewById(R.id.downloadDestinationPick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDownloadLocation();
			}
		});
		// Fills the new view from the cached fields and native state, because updates that arrived
		// while no view existed only changed fields.
		refreshView();
		return theView;
	}

	/**
	 * Stores the chosen folder natively, then rechecks controls because the Go button needs a
	 * non-empty path.
	 */
	private void downloadLocationPicked(String path) {
		setDownloadPath(path);
		updateDownloadPath();
		enableControls();
	}

	private void pickDownloadLocation() {
		Utility.PickFolderArgs args = new Utility.PickFolderArgs();
		args.title = "Choose download destination";
		args.initialPath = getDownloadPath();
		args.allowProfileFolder = true;
		args.context = new Fb2kMenuContext(this);
		args.forWriting = true;
		Utility.PickFolder(args, new Utility.PickFolderReply() {
			@Override
			public void onFolder(String path) {
				downloadLocationPicked(path);
			}
		});
	}

	void refreshView() {
		updateText(mTitle, R.id.title);
		updateDownloadState();
		refreshHeaderText();
		updateDownloadPath();
		enableControls();
	}

	/**
	 * Unlike updateText, this reads mRootView without a null check, so it relies on a view being
	 * present.
	 */
	private void updateDownloadPath() {
		((TextView)mRootView.findViewById(R.id.downloadDestination)).setText("Download to: " + getDownloadPathLabel());
	}

	private void setTitle(String title) {
		mTitle = title;
		updateText(mTitle, R.id.title);
	}

	private void updateText(String val, int id) {
		if (mRootView != null) {
			((TextView)mRootView.findViewById(id)).setText(val);
		}
	}

	/**
	 * Caches the values first so a later view shows them, then pushes them to the current view if
	 * there is one.
	 */
	private void setDownloadState(int prog1, int prog2, String item, String speed, String eta) {
		mProgress1 = prog1;
		mProgress2 = prog2;
		mItem = item;
		mSpeed = speed;
		mETA = eta;
		updateDownloadState();
	}

	private void updateDownloadState() {
		if (mRootView != null) {
			((ProgressBar) mRootView.findViewById(R.id.progress1)).setProgress(mProgress1);
			((ProgressBar) mRootView.findViewById(R.id.progress2)).setProgress(mProgress2);
			updateText(mItem, R.id.labelItem);
			updateText(mSpeed, R.id.labelSpeed);
			updateText(mETA, R.id.labelETA);
		}
	}
	private void refreshHeaderText() {
		updateText(getHeaderText(), R.id.label);
	}

	private void enableControls() {
		if (mRootView != null) {
			final boolean ready = isReady();
			final boolean downloading = isDownloading();
			// Options count as discovered once native reports ready or a download in progress, and
			// the list stays hidden until then. Example: ready=false and downloading=true keep the
			// list visible but disabled, and the button reads Cancel and is enabled if a path is
			// set.
			final boolean discovered = ready || downloading;
			View v;
			v = mRootView.findViewById(R.id.listView);
			v.setVisibility(discovered ? View.VISIBLE : View.GONE);
			v.setEnabled(discovered && !downloading);
			v = mRootView.findViewById(R.id.buttonGo);
			// Needs a non-empty destination path; the same rule also governs the button while it
			// reads Cancel.
			v.setEnabled(discovered && getDownloadPath().length() > 0);
			((Button)v).setText(downloading ? "Cancel download" : "Begin download");
			mRootView.findViewById(R.id.downloadDestinationPick).setEnabled(discovered && !downloading);
		}
	}

	private void initAdapter() {
		mAdapter = new AdapterLite(
			new AdapterLite.Source() {
				
				@Override
				public int getCount() {
					String [] data = mDownloadOptions;
					return data == null ? 0 : data.length;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					String [] data = mDownloadOptions;
					final int selected = mSelectedOption;
					View rowView = null;
					if (data != null) {
						rowView = convertView;
						if (rowView == null) {
							// Recycled rows keep their styling and only get new text and checkmark
							// state, so colors are applied only when a row is inflated.
							rowView = getLayoutInflater().inflate(R.layout.item_downloader, parent, false);
							Utility.applyColorsToRow(rowView);
						}
						((TextView)rowView.findViewById(R.id.text)).setText(data[position]);
						// Only the row whose position equals the selected index shows the
						// checkmark; INVISIBLE keeps its space in the others.
						rowView.findViewById(R.id.checkmark).setVisibility(
								selected == position ? View.VISIBLE : View.INVISIBLE);
					}
					return rowView;
				}
				
			}
		);
	}
}
