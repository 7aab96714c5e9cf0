/*
 * Gives menu actions a nav stack and a parent item to push new views under. Every push goes
 * through pushView, and returnToParent pops back to that parent.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.util.Log;

// Context for performing menu actions
public class Fb2kMenuContext {
	/**
	 * Starts with no parent; each pushed item then becomes the parent of the next, so successive
	 * pushes chain one under another.
	 */
	public static Fb2kMenuContext browseInitContext(NavStack ns) {
		Fb2kMenuContext obj = new Fb2kMenuContext(ns, null);
		obj.mBrowseInitSpecial = true;
		return obj;
	}

	// Parent nav stack item
	public NavStackItem mParentItem;
	public NavStack mNavStack;
	private boolean mBrowseInitSpecial = false;

	public Fb2kMenuContext(NavStackItem parentItem) {
		mNavStack = parentItem.mStack.get();
		mParentItem = parentItem;
	}
	public Fb2kMenuContext(NavStack stack, NavStackItem parentItem) {
		if (stack == null) {
			Log.wtf("Debug", "Fb2kMenuContext: null stack passed!");
		}
		mNavStack = stack;
		mParentItem = parentItem;
	}

	public void pushBrowseView(long cppobj, String title, boolean bGrid) {
		BrowseNSI b = new BrowseNSI(cppobj, title, bGrid);
		pushView(b);
	}

	public void pushView(NavStackItem item) {
		mNavStack.pushItem(item, mParentItem);
		// Only browse-init contexts move the parent. Other contexts keep pushing under the same
		// parent, which returnToParent relies on.
		if (mBrowseInitSpecial) mParentItem = item;
	}

	public void pushContextMenuPickTracks(long cppTrackListObj) {
		PickTracksNSI item = new PickTracksNSI(cppTrackListObj);
		pushView(item);
	}

	public void returnToParent() {
		mNavStack.popToItem(mParentItem);
	}

	public ProgressNSI pushProgress(long nativeObj, int flags, String title) {
		ProgressNSI ret = new ProgressNSI(nativeObj, flags, title);
		pushView(ret);
		return ret;
	}

	public Context context() {
		return mNavStack.getActivity();
	}
}
