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
		Player.reset();
		Library.load();
	}

	/** Hands an object to the app as a handle, as the engine does, for the length of a call. */
	static void withHandle(Object o, java.util.function.LongConsumer use) {
		long h = handles.add(o);
		use.accept(h);
		handles.release(h);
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

	/** Whether playback is quietened (ducking). */
	public static boolean quieter() {
		return Player.quiet;
	}

	/** The app's process ends (between tests): the engine starts anew. */
	public static void reset() {
		Ftp.server.stop();
		TuneFusion.reset();
		Player.reset();
		Media.imageCache.clear();
		mainThreadCalls.clear();
		config = null;
		debugMode = false;
		foobar2000instance.firstRunInProgress = false;
		// the app's static state goes with its process
		for (String cls : new String[] { "foobar2000instance instance mAppActive mAppActiveValid mAppActiveSignaled mAppActiveSignaledValid",
				"MainService instance InfoWatcher ducking", "MainBroadcastReceiver g_receiver g_receiverCtx",
				"MainNotification g_ctx g_appCtx g_userShutdown g_watcher mNotify mChannel", "MainActivity instance mBackPressTime mBackPressTimeValid",
				"PlaybackViewSkinned mInstance lastMenu", "PickFolderV3 g_intent g_currentCallback", "PickFile g_callbackNativeObj" }) {
			String[] names = cls.split(" ");
			for (int i = 1; i < names.length; ++i) zero("com.ixbera.foobar2000." + names[0], names[i]);
		}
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

	private static void zero(String cls, String name) {
		try {
			java.lang.reflect.Field f = Class.forName(cls).getDeclaredField(name);
			f.setAccessible(true);
			Class<?> t = f.getType();
			f.set(null, t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : t == int.class ? (Object) 0 : null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
