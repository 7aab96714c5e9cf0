/*
 * Wraps a native key-value store held by handle. The constructor adds a reference, and get and put
 * pass strings to the store. dismiss calls the native dismiss, releases the reference and leaves
 * the handle at 0.
 */
package com.ixbera.foobar2000;

public class KeyValueIO {
	private long mNativeObj;
	
	KeyValueIO(long nativeObj) {
		Utility.addRef(nativeObj);
		mNativeObj = nativeObj;
	}
	private long getNativeObj() {return mNativeObj;}
	
	int getInt( String p_name ) {
		// A null or non-numeric value leaves 0; for example "12a" gives 0.
		int rv = 0;
		try {
			rv = Integer.parseInt( get( p_name ) );
		} catch (NumberFormatException e) {}
		return rv;
	}
	
	void putInt(String p_name, int p_value) {
		put( p_name, Integer.toString( p_value ) );
	}
	
	native String get(String p_name);
	native void put(String p_name, String p_value);
	
	native void commit();
	native void reset();
	
	void dismiss( boolean bCommit ) {
		dismissNative(bCommit);
		Utility.release(mNativeObj);
		mNativeObj = 0;
	}
	private native void dismissNative( boolean bCommit );
}
