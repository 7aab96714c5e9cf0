/*
 * Loads the native library, then keeps one shared instance whose constructor passes the app's data
 * directory to native initialization and whose Handler, bound to the constructing thread's Looper,
 * lets native code run work on that thread.
 */
package com.ixbera.ppftpd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

public class foobar2000instance {
	final public Handler mMTHandler = new Handler();

	static{
		System.loadLibrary("foobar2000-android");
	}

	public static foobar2000instance instance = null;

	/**
	 * The constructor stores itself in instance, so nothing is assigned here.
	 */
	public static void globalInit(Context ctx) {
		if (instance == null) {
			new foobar2000instance(ctx);
		}
	}

	public foobar2000instance(Context ctx) {
		instance = this;
		ApplicationInfo appInfo = ctx.getApplicationInfo();
		String profilePath = appInfo.dataDir;
		initialize(profilePath);
	}

	void suspend() {}
	void resume() {}
	void toggleAppActive(boolean appActive) {}

    private final Runnable mCallInMainThread = new Runnable() {
        @Override
        public void run() {
            inMainThread();
        }
    };

    /**
     * Each post queues a separate run of inMainThread on the Handler's thread.
     */
    public void queueMainThreadCall() {
        mMTHandler.post(mCallInMainThread);
    }

    private static void mainThreadCallWrapper(long data) {
        mainThreadCallWrapperN( data );
    }

    private static void jniCallWrapper(long data) {
        jniCallWrapperN(data);
    }

	private native void initialize(String profilePath);
	private native void inMainThread();
    private static native void jniCallWrapperN(long data);
    private static native void mainThreadCallWrapperN(long data);
}
