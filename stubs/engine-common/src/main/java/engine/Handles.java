// Engine stand-in: native objects are handles in the app's GlobalRefManager, counted by addRef/release.
package engine;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Handles {
	private final Method mAdd, mResolve, mRelease;
	private final Map<Long, Integer> mCounts = new HashMap<Long, Integer>();

	public Handles(Class<?> globalRefManager) {
		try {
			mAdd = globalRefManager.getMethod("add", Object.class);
			mResolve = globalRefManager.getMethod("resolve", long.class);
			mRelease = globalRefManager.getMethod("release", long.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new handle with one reference. */
	public synchronized long add(Object obj) {
		long h = (Long) call(mAdd, obj);
		mCounts.put(h, 1);
		return h;
	}

	public Object resolve(long handle) {
		return handle == 0 ? null : call(mResolve, handle);
	}

	public synchronized void addRef(long handle) {
		if (handle != 0) mCounts.merge(handle, 1, Integer::sum);
	}

	public synchronized void release(long handle) {
		if (handle == 0) return;
		Integer n = mCounts.get(handle);
		if (n == null || n <= 1) {
			mCounts.remove(handle);
			call(mRelease, handle);
		} else {
			mCounts.put(handle, n - 1);
		}
	}

	private static Object call(Method m, Object arg) {
		try {
			return m.invoke(null, arg);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
