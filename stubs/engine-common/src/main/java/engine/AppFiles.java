// Engine stand-in: the app's own FileSystem class, called as the native side calls it, with a
// rethrow handle for each call; an error the Java side reports through Utility.setRethrow becomes an IOException.
package engine;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AppFiles {
	/** What a rethrow handle stands for: the message the Java side set, if any. */
	public static class Rethrow {
		public volatile String message;
	}

	private final Class<?> mFileSystem;
	private final Handles mHandles;
	private final Map<String, Method> mMethods = new HashMap<String, Method>();

	public AppFiles(Class<?> fileSystem, Handles handles) {
		mFileSystem = fileSystem;
		mHandles = handles;
		for (Method m : fileSystem.getDeclaredMethods()) {
			m.setAccessible(true);
			mMethods.put(m.getName() + "/" + m.getParameterCount(), m);
		}
	}

	/** Records a message the Java side hands to Utility.setRethrow(handle, message). */
	public void setRethrow(long handle, String message) {
		Object r = mHandles.resolve(handle);
		if (r instanceof Rethrow) ((Rethrow) r).message = message;
	}

	private Object invoke(String name, Object... args) {
		try {
			return mMethods.get(name + "/" + args.length).invoke(null, args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Calls a method whose last argument is a rethrow handle; throws what it reports. */
	private Object checked(String name, Object... args) throws IOException {
		Rethrow r = new Rethrow();
		long h = mHandles.add(r);
		try {
			Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
			all[args.length] = h;
			Object result = invoke(name, all);
			if (r.message != null) throw new IOException(r.message);
			return result;
		} finally {
			mHandles.release(h);
		}
	}

	public Object findItem(String uri) throws IOException { return checked("findItem", uri); }
	public Object findChild(Object parent, String name) { return invoke("findChild", parent, name); }
	public Object[] listContents(Object folder, boolean includeHidden) throws IOException { return (Object[]) checked("listContents", folder, includeHidden); }
	public boolean isFolder(Object item) { return (Boolean) invoke("isFolder", item); }
	public String getName(Object item) { return (String) invoke("getName", item); }
	public String getUri(Object item) { return (String) invoke("getUri", item); }
	public long getSize(Object item) throws IOException { return (Long) checked("getSize", item); }
	public long getLastModified(Object item) throws IOException { return (Long) checked("getLastModified", item); }
	public Object open(Object item, String mode) throws IOException { return checked("open", item, mode); }
	public Object createFile(Object parent, String name, String contentType) throws IOException { return checked("createFile", parent, name, contentType, false); }
	public Object createFolder(Object parent, String name) throws IOException { return checked("createFolder", parent, name, false); }
	public boolean remove(Object item) throws IOException { return (Boolean) checked("remove", item); }
	public boolean rename(Object item, String newName) throws IOException { return (Boolean) checked("rename", item, newName); }
}
