/*
 * Bridges Java and native code. The native side calls these static helpers to start threads, read
 * config, list storage, get device info and report errors, and Java calls the native methods
 * declared at the end. FTPStartStop switches the native server and then sets the notification,
 * screen-on flag, service work state and a Wi-Fi lock to match. A shared context comes from the
 * service if it exists, otherwise from the activity.
 */
package com.ixbera.ppftpd;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.util.List;

public class Utility {
	/**
	 * Runs the native procedure named by proc on a new Java thread; the value is passed to native
	 * code untouched.
	 */
	public static void startThread(final long proc, boolean highPriority) {
		Thread trd = new Thread(new Runnable() {
			@Override
			public void run() {
				threadEntryProc(proc);
			}
		});
		if (highPriority) trd.setPriority(Thread.MAX_PRIORITY);
		trd.start();
	}

	/**
	 * Tries the service instance first, then the activity; returns null when neither exists.
	 */
	static Context anyContext() {
		Context ctx = MainService.instance;
		if (ctx != null) return ctx;
		ctx = MainActivity.mainActivity();
		if (ctx != null) return ctx;
		Log.wtf("foo", "anyContext() : no context to return");
		return null;
	}

	/**
	 * The native server is toggled first and the notification refreshed right after; the screen,
	 * work and network steps then follow op.
	 */
	static void FTPStartStop(boolean op) {
		FTPtoggle(op);
		MainNotification.refresh();
		toggleScreen(op);
		toggleWork(op);
		toggleNetwork(op);
	}

	private static void toggleScreen(boolean v) {
		MainActivity a = MainActivity.instance;
		// With FLAG_KEEP_SCREEN_ON as the mask, setFlags changes only that bit: passing the flag
		// sets it, passing 0 clears it, and other window flags are kept.
		if (a != null) a.getWindow().setFlags(
				v ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	private static void toggleWork(boolean v) {
		MainService s = MainService.instance;
		if (s != null) s.toggleWorking(v);
	}

	/**
	 * Created once on first use and then reused; it stays null if creation fails, so the next call
	 * tries again.
	 */
	private static WifiManager.WifiLock g_wifiLock = null;
	private static void toggleNetwork(boolean v) {
		if (g_wifiLock == null) {
			try {
				// When no context exists, the null result throws here, the catch returns, and that
				// toggle does nothing.
				Context ctx = anyContext().getApplicationContext();
				WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
				g_wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "foobar2000");
			} catch (Throwable e) { return; }
		}
		if (v) g_wifiLock.acquire(); else g_wifiLock.release();
	}

	static public boolean getConfigBool(String varName, boolean defVal) {
		// Booleans are stored as ints 1 or 0; any nonzero stored value reads as true.
		return getConfigInt(varName, defVal ? 1 : 0) != 0;
	}
	
	static public void setConfigBool(String varName, boolean newVal) {
		setConfigInt(varName, newVal ? 1 : 0);
	}

    static public class PickFolderArgs {
        public boolean forWriting = false;
        public boolean allowProfileFolder = false;
        public String initialPath = null;
        public String title = "Choose folder";
    }
    public interface PickFolderReply {
        void onFolder(String path);
    }

	static void setRethrowFileNotFound(long handle) {
		setRethrow(handle, "file not found");
	}

	/**
	 * A FileNotFoundException maps to the fixed "file not found" text; any other exception passes
	 * its message, or "<no message>" when that is null, to the native setRethrow.
	 */
	static void setRethrow(long handle, Exception e) {
		if (e instanceof FileNotFoundException) {
			setRethrowFileNotFound(handle);
		} else {
            String msg = e.getMessage();
            if (msg == null) msg = "<no message>";
            setRethrow(handle, msg);
        }
	}


	static void toastMessage(String message, boolean longDuration) {
		Activity a = MainActivity.mainActivity();
		// With no activity the message is dropped.
		if (a != null) Toast.makeText(a, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	static int androidVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

    static String[] detectStorage() { return detectStorage(anyContext());  }
	// Each entry is "path<TAB>name" for the native side
	static String[] detectStorage(Context ctx) {
		DetectStorage.Entry[] entries = DetectStorage.getStorageFolders(ctx);
		String[] setup = new String[entries.length];
		for(int walk=0;walk<entries.length;++walk) {
			// For example, path /storage/emulated/0 and name Internal give
			// "/storage/emulated/0\tInternal".
			setup[walk] = entries[walk].path + "\t" + entries[walk].name;
		}
		return setup;
	}


	static String getVendor() {
		return android.os.Build.MANUFACTURER;
	}

	static String getProduct() {
		return android.os.Build.PRODUCT;
	}

	static String getModel() {
		return android.os.Build.MODEL;
	}

	static void inMainThread(Runnable r) {
		// The runnable runs later on the handler's thread, not before this returns.
		foobar2000instance.instance.mMTHandler.post(r);
	}

    static boolean isIntentCallable(Intent i) {
        try {
            Context ctx = anyContext();
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> answer = pm.queryIntentActivities( i, PackageManager.MATCH_DEFAULT_ONLY );
            // True when at least one activity matches with the default category; any failure
            // counts as not callable.
            return answer.size() > 0;
        } catch( Throwable e ) {
            return false;
        }
    }

    static Object currentThread() {
        return Thread.currentThread();
    }

    // Maps a 0..100 percentage onto the Java thread priority range
    static void setThreadPriority(Object thread, int pct) {
        Thread t = (Thread) thread;
        // Integer maths: pct 50 gives 1+450/100 = 5, pct 100 gives 10, pct 0 gives 1; pct -50
        // gives -3 and pct 200 gives 19, which the checks clamp to 1 and 10.
        int val = 1+9*pct/100;
        if (val < Thread.MIN_PRIORITY) val = Thread.MIN_PRIORITY;
        else if (val > Thread.MAX_PRIORITY) val = Thread.MAX_PRIORITY;
        t.setPriority( val );
    }

    static boolean canWriteExternalStorage() {
        return MainActivity.instance.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void promptWriteExternalStorage() {
        // Asks for the permission only when it is not already granted.
        if (!canWriteExternalStorage()) {
            MainActivity.instance.triggerRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

	/**
	 * Implemented in native code; handles are native references managed with addRef, release and
	 * releaseLater.
	 */
	public static native void threadEntryProc(long p);
	public static native String profilePath();
	public static native int getConfigInt(String variable, int defaultVal);
	public static native String getConfigString(String variable, String defaultVal);
	public static native void setConfigInt(String variable, int nuVal);
	public static native void setConfigString(String variable, String nuVal);
	public static native void addRef(long handle);
	public static native void release(long handle);
	public static native long arrayItem(long handle, int idx);
	public static native int arrayItemCount(long handle);
	/**
	 * Overloads the Java setRethrow above, which turns an exception into this message form.
	 */
	public static native void setRethrow(long handle, String message);
	public static native void releaseLater( long handle, float delay );

	public static native boolean FTPisRunning();
	private static native void FTPtoggle(boolean op);
	public static native String FTPaddress();
	public static native int FTPDefaultPort();

    public static native String fb2kPathFromTreeUri( String contentUri );
    public static native String fb2kNativePathFromTreeUri( String contentUri );
	public static native String pathToDisplay( String fb2kpath );
	public static native String pathToDisplayShort( String fb2kpath );

	public static native void toggleDebugMode();
}
