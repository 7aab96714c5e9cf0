/*
 * Wraps a native handle, pairing Utility.addRef at construction with Utility.release in clear, and
 * passes completion codes to native code.
 */
package com.ixbera.foobar2000;

public class CompletionNotify {
	private long mObj;
	public CompletionNotify(long obj) {
		mObj = obj; Utility.addRef(obj);
	}
	public void onCompletion(int code) {
		callCompletionNotify(mObj, code);
	}
	
	public boolean isValid() {return mObj != 0;}
	/**
	 * Zeroing the handle after release makes isValid report false afterwards.
	 */
	public void clear() {
		Utility.release(mObj); mObj = 0;
	}
	
	public static native void callCompletionNotify(long obj, int code);
}
