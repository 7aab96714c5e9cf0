// Engine stand-in for foobar2000: the state the native library keeps (config, handles, main-thread calls).
package engine.foobar2000;

import com.ixbera.foobar2000.GlobalRefManager;
import com.ixbera.foobar2000.foobar2000instance;

import engine.Config;
import engine.Handles;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Engine {
	static final Handles handles = new Handles(GlobalRefManager.class);
	static final ConcurrentLinkedQueue<Runnable> mainThreadCalls = new ConcurrentLinkedQueue<Runnable>();
	static String profilePath;
	static Config config;
	static boolean debugMode;

	static void initialize(String path) {
		profilePath = path;
		config = new Config(path);
		try {
			Media.files = new engine.AppFiles(Class.forName("com.ixbera.foobar2000.FileSystem"), handles);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Library.listeners.clear();
		Library.listeners.add(Browse::refreshShown);
		Browse.shown.clear();
		Player.list.clear();
		Player.index = -1;
		Library.load();
	}

	/** Hands work to the UI thread, as the engine does through queueMainThreadCall(). */
	static void inMainThread(Runnable r) {
		mainThreadCalls.add(r);
		foobar2000instance.instance.queueMainThreadCall();
	}

	/** Whether a library scan is running. */
	public static boolean scanning() {
		return Library.scanning;
	}

	/** The app's process ends (between tests): the engine starts anew. */
	public static void reset() {
		mainThreadCalls.clear();
		config = null;
		debugMode = false;
		foobar2000instance.instance = null;
		foobar2000instance.firstRunInProgress = false;
		try {
			Class<?> navStack = Class.forName("com.ixbera.foobar2000.NavStack");
			java.lang.reflect.Constructor<?> c = navStack.getDeclaredConstructor(int.class);
			c.setAccessible(true);
			java.lang.reflect.Field main = navStack.getDeclaredField("StackMain");
			main.setAccessible(true);
			main.set(null, c.newInstance(com.ixbera.foobar2000.R.id.navhost));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
