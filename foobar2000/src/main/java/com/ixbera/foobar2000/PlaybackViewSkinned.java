/*
 * A custom View that hands its drawing and touch input to a native object held as a long handle.
 * onDraw creates that object lazily at the view's current size, recreates it whenever width or
 * height changes, and passes the canvas clip rectangle to native drawing. Touches go first to a
 * GestureDetector, whose long press is sent as code 4; otherwise down, up and move become codes 1
 * to 3 and are sent with rounded coordinates. Attaching records a weak static reference for
 * instance(), and detaching frees the native object. Context menu items come from native strings,
 * and each click sends its index and a cookie back.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class PlaybackViewSkinned extends View {

	/**
	 * Filled in place by getClipBounds on every draw, so one Rect serves all frames.
	 */
	private Rect mRCClip = new Rect(); 

	public PlaybackViewSkinned(Context context, AttributeSet attribs) {
		super(context, attribs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				// 4 = long tap event code for the native side
				sendUserEvent(4, e);
			}
		});
	}

	/**
	 * Zero means no native object exists; it is created in onDraw and freed through
	 * clearNativeObj, and touches are ignored while it is zero.
	 */
	private long mNativeObj = 0;
	/**
	 * Size the current native object was made for; onDraw compares it with the view's size to
	 * detect a resize.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private final GestureDetector mGestureDetector;
			
	private long getNativeObj() {return mNativeObj;}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		// Example: a 480x800 view rotated to 800x480 fails the size check, so the old object is
		// freed and a new one is made for 800,480; freeing first keeps the old handle from being
		// lost.
		if (mNativeObj == 0 || w != mWidth || h != mHeight) {
			clearNativeObj();
			mWidth = w;
			mHeight = h;
			mNativeObj = newNativeObj(mWidth, mHeight);
		}
		// getClipBounds returns false for an empty clip, and then native drawing is skipped.
		if (canvas.getClipBounds(mRCClip)) {
			drawNative(mNativeObj, canvas, mRCClip.left, mRCClip.top, mRCClip.width(), mRCClip.height());
		}
	}
	
	native private long newNativeObj(int w, int h);
	native private void drawNative(long nativeObj, Canvas canvas, int rcLeft, int rcTop, int rcWidth, int rcHeight);
	native private void freeNativeObj(long nativeObj);
	native private boolean canHandleGesture(long nativeObj);
	native boolean sliderHitTest(int pX, int pY);
	native private void onUserEvent(long nativeObj, int code, int pX, int pY);
	
	
	@Override
	protected void onAttachedToWindow() {
		// A weak reference lets instance() reach the attached view without keeping it alive.
		mInstance = new WeakReference<PlaybackViewSkinned>(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Resets the handle to 0, so a later draw after reattaching builds a fresh native object.
		clearNativeObj();
	}

	private void clearNativeObj() {
		if (mNativeObj != 0) {
			freeNativeObj(mNativeObj);
			mNativeObj = 0;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before the first draw or after detaching, the event is reported as not consumed.
		if (mNativeObj == 0) return false;

		// The detector sees every event first; long presses reach native through the listener
		// rather than through this return value.
		if (mGestureDetector.onTouchEvent(event)) {
			// Gesture handled
			return true;
		}

		// Native event codes: 1 = touch down, 2 = touch up, 3 = touch move
		int eventCode = 0;
		switch (MotionEventCompat.getActionMasked(event)) {
			case MotionEvent.ACTION_DOWN: eventCode = 1; break;
			case MotionEvent.ACTION_UP: eventCode = 2; break;
			case MotionEvent.ACTION_MOVE: eventCode = 3; break;
			// Cancel and multi-pointer actions get the default View handling and are not
			// forwarded.
			default: return super.onTouchEvent(event);
		}
		sendUserEvent(eventCode, event);
		
		return true;
	}

	private void sendUserEvent(int eventCode, MotionEvent event) {
		// Code 0 or a missing native object drops the event; coordinates are rounded, so x 10.6
		// becomes 11.
		if (eventCode != 0 && mNativeObj != 0) {
			onUserEvent(mNativeObj, eventCode, Math.round(event.getX()), Math.round(event.getY()));
		}
	}
	
	private void showMore(int rcLeft, int rcTop, int rcRight, int rcBottom) {
		final MainActivity a = MainActivity.mainActivity();
		a.openContextMenu(this);
	}

	static WeakReference<PlaybackViewSkinned> mInstance = null;
	/**
	 * Returns null if no view was ever attached or the attached one has been collected.
	 */
	static PlaybackViewSkinned instance() {
		return mInstance == null ? null : mInstance.get();
	}
		
	native private void contextMenuPrepare();
	native private int contextMenuCount();
	native private String contextMenuString(int i);
	native private void contextMenuCommand(int p_what, int cookie);
	native private int contextMenuCookie();
	
	/**
	 * Static, so it is shared by all instances and records the menu filled last.
	 */
	static WeakReference<ContextMenu> lastMenu = null; 
	
	void setupContextMenu(ContextMenu menu) {
		if (lastMenu != null) {
	    	ContextMenu cm = lastMenu.get();
	    	// The same menu object again returns early, so items are not added twice.
	    	if (cm == menu) return;
		}
		lastMenu = new WeakReference<ContextMenu>(menu);
		contextMenuPrepare();

		// Read once after contextMenuPrepare and captured by every item's listener, so a click
		// carries the cookie of the menu it came from.
		final int cookie = contextMenuCookie();

		final int wCount = contextMenuCount();
    	for (int w = 0; w < wCount; ++w) {
    		// Final copy of the loop index for the listener; item w sends w.
    		final int wPassed = w;
    		final MenuItem item = menu.add(contextMenuString(wPassed));
    		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem i) {
    		    	PlaybackViewSkinned.this.contextMenuCommand(wPassed, cookie);
    		    	return true;
    			}
    		});
    	}
	}
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		setupContextMenu(menu);
	}
}
