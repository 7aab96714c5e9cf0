/*
 * Maps long handles to objects in a static map, so an object can be passed around as a number and
 * looked up later. All three operations lock on the class.
 */
package com.ixbera.foobar2000;

import java.util.Map;
import java.util.TreeMap;

public class GlobalRefManager {
    private static Map<Long, Object> mContent = new TreeMap<Long, Object>();
    private static long mIncrement = 0;
    static public long add( Object obj ) {
        synchronized( GlobalRefManager.class ) {
            // Incrementing from 0 makes the first handle 1, so 0 is never issued and handles are
            // never reused; resolving an unknown or released handle gives null.
            ++mIncrement;//make sure to skip 0
            mContent.put(mIncrement, obj);
            return mIncrement;
        }        
    }
    static public Object resolve(long handle) {
        synchronized( GlobalRefManager.class ) {
            return mContent.get(handle);
        }
    }
    
    static public void release( long handle ) {
        synchronized( GlobalRefManager.class ) {
            mContent.remove(handle);
        }
    }
}
