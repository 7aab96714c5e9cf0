/*
 * Holds a native callback handle for the skip-silence screen. start stores the handle, calls
 * Utility.addRef on it and pushes the item, and onDisposed releases it and zeroes it. The fragment
 * is built lazily on first makeFragment and cleared on detach, so a reattached activity gets a new
 * one.
 */
package com.ixbera.foobar2000;

import android.support.v4.app.Fragment;

public class DSPSkipSilenceNSI extends NavStackItem {

	private DSPSkipSilenceFragment mFragment = null;
	private long mCallback = 0;
	
	private long getNativeObj() {
		return mCallback;
	}
	
	public static void start(Fb2kMenuContext ctx, long callback) {
		DSPSkipSilenceNSI obj = new DSPSkipSilenceNSI();
		obj.mCallback = callback;
		// This reference is paired with the Utility.release call in onDisposed.
		Utility.addRef(callback);
		ctx.pushView(obj);
	}

	public void onDisposed() {
		mFragment = null;
		Utility.release(mCallback);
		mCallback = 0;
	}

	public void detachActivity(MainActivity activity) {
		mFragment = null;
	}

	public Fragment getFragment() {
		return mFragment;
	}

	public Fragment makeFragment() {
		if (mFragment == null) {
			mFragment = DSPSkipSilenceFragment.create(this);
		}
		return mFragment;
	}

	public native int getThreshold();
	public native void setThreshold(int v);

	public native int getMinDuration();
	public native void setMinDuration(int v);

	public native boolean getLeaveInitial();
	public native void setLeaveInitial(boolean v);

	public native void resetData();
}
