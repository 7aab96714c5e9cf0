/*
 * Stores objects under increasing long handles in one static map, so a number can later be
 * resolved or released.
 */
package com.ixbera.ppftpd;

import java.util.Map;
import java.util.TreeMap;

public class GlobalRefManager {
	private static Map<Long, Object> mContent = new TreeMap<Long,Object>();
	private static long mIncrement = 0;
	public static long add( Object obj ) {
		synchronized(GlobalRefManager.class) {
			// Pre-incrementing makes the first handle 1, so 0 is never issued.
			final long v = ++mIncrement;
			mContent.put( Long.valueOf(v), obj );
			return v;
		}
	}
	public static Object resolve( long handle ) {
		synchronized(GlobalRefManager.class) {
			// Unknown or released handles give null.
			return mContent.get(handle);
		}
	}
	public static void release( long handle ) {
		synchronized(GlobalRefManager.class) {
			mContent.remove( handle );
		}
	}
	
}
