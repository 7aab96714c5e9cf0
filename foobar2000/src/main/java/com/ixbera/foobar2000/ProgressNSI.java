/*
 * Holds the state of a native progress operation as a navigation stack item. Each change is
 * forwarded to a lazily created ProgressFragment, which redraws the matching part. The setters
 * first store the title, item and progress values in fields, so a fragment created later can read
 * them. Disposal detaches the fragment and calls cancel, while shutdown instead pops the item from
 * its stack when one is set and zeros the handle.
 */
package com.ixbera.foobar2000;

import android.support.v4.app.Fragment;

public class ProgressNSI extends NavStackItem {
	private long mNativeObj = 0;
	
	public String mTitle = "", mItem = "";
	public int mProgress = 0, mProgress2 = 0;
	int mResourceID = 0;
	ProgressFragment mFragment = null;
	
	@Override
	public void onShown() {
	}
	
	@Override
	public void onDisposed() {
		if (mFragment != null) {
			mFragment.onDetach();
			mFragment = null;
		}
		cancel();
	}
	
	@Override
	public void detachActivity(MainActivity activity) {
		if (mFragment != null) {
			mFragment.onDetach();
			mFragment = null;
		}
	}
	
	ProgressNSI(long nativeObj, int flags, String title) {
		mNativeObj = nativeObj;
		// Bit 8 is tested first, so flags 12 choose the dual layout; with neither bit set, the
		// indeterminate layout is used.
		if ((flags & 8) != 0) {
			 mResourceID = R.layout.fragment_progress_dual;
		} else if ((flags & 4) != 0) {
			 mResourceID = R.layout.fragment_progress;
		} else {
			 mResourceID = R.layout.fragment_progress_indeterminate;
		}
		mTitle = title;
	}
	
	@Override
	public Fragment getFragment() {
		return mFragment;
	}
	
	@Override
	public Fragment makeFragment() {
		if (mFragment == null) {
			mFragment = ProgressFragment.newInstance(this, mResourceID);
		}
		
		return mFragment;
	}
	
	void setTitle(String title) {
		mTitle = title;
		if (mFragment != null) mFragment.updateTitle();
	}
	
	void setItem(String item) {
		mItem = item;
		if (mFragment != null) mFragment.updateItem();
	}
	
	void setItemPath(String item) {
		setItem(item);
	}
	
	void setProgress(int progress) {
		mProgress = progress;
		if (mFragment != null) mFragment.updateProgress();
	}

	void setProgress2(int progress) {
		mProgress2 = progress;
		if (mFragment != null) mFragment.updateProgress2();
	}

	void shutdown() {
		if ( mStack != null ) mStack.get().popItem(this);
		mNativeObj = 0;
	}
	
	void cancel() {
		cancelN(mNativeObj);
	}
		
	private native void cancelN(long nativeObject);
}
