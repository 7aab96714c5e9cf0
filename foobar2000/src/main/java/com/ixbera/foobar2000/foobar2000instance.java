/*
 * Connects the Android app to a native core. The static block loads the native library, and
 * globalInit creates one shared instance. The constructor initializes image tools and the native
 * core with the app's data directory, then starts either the first-run flow or the library browse
 * tree. Changes in whether the app is active reach the native core through a main-thread Handler,
 * and going inactive is delayed by 500 ms. Dialogs, toasts, screen and service toggles are built
 * from flags and callbacks, and most playback control is declared as native methods.
 */
package com.ixbera.foobar2000;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.ixbera.foobar2000.FirstRun.FirstRunMain;

public class foobar2000instance {
	static {
		// Runs once when the class loads, before any instance exists, so every native method below
		// can be resolved.
		Log.v("Debug", "Loading foobar2000 native code");
		System.loadLibrary("foobar2000-android");
	}

	private native void initialize(String dataPath);

	/**
	 * Assigned inside the constructor, not by globalInit, so any direct construction also replaces
	 * it.
	 */
	public static foobar2000instance instance = null;

	/**
	 * Only the first call creates an instance; later calls do nothing while instance is non-null.
	 */
	public static void globalInit(Context context) {
		if (instance==null) {
			new foobar2000instance(context);
		}
	}
	
	public foobar2000instance(Context context) {
		// Set before initialize and the startup calls, so code reached from them that reads
		// instance sees this object.
		instance = this;

		String dataPath = context.getApplicationInfo().dataDir;
		Log.v("Debug", "Data path: " + dataPath);
		ImageTools.initialize(context);
		Log.v("Debug", "Initializing foobar2000 native code");
		initialize(dataPath);
		Log.v("Debug", "Initialized foobar2000 native code");
		
		Utility.printSystemInfo();
		
		if (shouldShowFirstRun()) {
			startupShowFirstRun();
		} else {
			startupShowBrowseTree();
		}
	}

	private static final String varFirstRunDone = "Android.firstRunDone";
	
	/**
	 * Returns true only when an activity exists, the flag is unset and the library is empty. A
	 * non-empty library marks first run done, so later launches skip the library check.
	 */
	private boolean shouldShowFirstRun() {
		if (MainActivity.instance != null && !Utility.getConfigBool(varFirstRunDone, false)) {
			if (isLibraryEmpty()) return true;
			Utility.setConfigBool(varFirstRunDone, true);
		}
		return false;
	}
	public void startupShowFirstRun() {
		// The flag is raised before switching pages and starting the first-run flow, so code
		// reached from those calls sees it as in progress.
		setFirstRunStatus(true);
		if (MainActivity.instance != null) {
			MainActivity.instance.switchToBrowse();
		}
		Fb2kMenuContext ctx = new Fb2kMenuContext(NavStack.StackMain, null);
		FirstRunMain.start(ctx);
	}
	
	/**
	 * Does nothing without an instance; otherwise ends first run, saves it as done and shows the
	 * browse tree.
	 */
	public static void returnFromFirstRun() {
		if (instance != null) {
			setFirstRunStatus(false);
			Utility.setConfigBool(varFirstRunDone, true);
			instance.startupShowBrowseTree();
		}
	}
	
	public static boolean firstRunInProgress = false;
	private static void setFirstRunStatus(boolean f) {
		firstRunInProgress = f;
	}
	
	public void startupShowBrowseTree() {
		initBrowseLibraryN(Fb2kMenuContext.browseInitContext(NavStack.StackMain));
	}

	/**
	 * Bound to the looper of the thread that constructs this object; posted work runs there.
	 */
	final public Handler mMTHandler = new Handler();

	/**
	 * One reusable runnable, so each queueMainThreadCall posts another call to inMainThread.
	 */
	private final Runnable mCallInMainThread = new Runnable() {
		@Override
		public void run() {inMainThread();}
	};
	
	public void queueMainThreadCall() {
		mMTHandler.post(mCallInMainThread);
	}
	
	/**
	 * The Valid flags tell "never set" apart from false.
	 */
	private static boolean mAppActive = false, mAppActiveValid = false;
	private static boolean mAppActiveSignaled = false, mAppActiveSignaledValid = false;
	/**
	 * Tells the native side only when the signalled state differs from the wanted state. For
	 * example, false then true within 500 ms: true finds signalled true equal and returns, and the
	 * delayed check also finds them equal, so onAppInactive never runs.
	 */
	private void resyncAppActive() {
		if (!mAppActiveValid) return;
		if (mAppActiveSignaledValid && mAppActiveSignaled == mAppActive) return;
		mAppActiveSignaled = mAppActive;
		mAppActiveSignaledValid = true;
		if (mAppActive) {
			onAppActive();
		} else {
			onAppInactive();
		}
	}
	
	/**
	 * Becoming active is signalled at once, inactive only after 500 ms. resume runs on every true
	 * call, even when the state is unchanged.
	 */
	public void toggleAppActive(boolean state) {
		if (!mAppActiveValid || state != mAppActive) {
			mAppActive = state; mAppActiveValid = true;
			if (state) {
				resyncAppActive();
			} else {
				mMTHandler.postDelayed(new Runnable(){public void run() {resyncAppActive();}}, 500);
			}
		}
		if (state) {
			resume();
		}
	}
	
	public void showPage(int idx) {
		if (MainActivity.mainActivity() != null) {
			MainActivity.mainActivity().showPage(idx);
		}
	}

	private static void mainThreadCallWrapper(final long p_ptr) {
		mainThreadCallWrapperN(p_ptr);
	}
	
	private static void jniCallWrapper(final long p_ptr) {
		jniCallWrapperN(p_ptr);
	}

	public void popupMessage(final String title, final String body) {
		if (MainActivity.mainActivity() != null) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.mainActivity());
			dlg.setTitle(title);
			dlg.setMessage(body);
			dlg.create().show();
		}
	}
	
	public void toastMessage(final String body, final boolean longDuration) {
		Utility.toastMessage(body, longDuration);
	}
	
	/**
	 * Bit flags combined with OR to choose which buttons popupQuery shows.
	 */
	public static final int
		buttonOK =		0x00000001,
		buttonCancel =	0x00000002,
		buttonYes =		0x00000004,
		buttonNo =		0x00000008,
		buttonRetry =	0x00000010,
		buttonAbort =	0x00000020;
	
	interface PopupQueryReply {
		void reply(int code);
	}
	
	/**
	 * Drops its delegate after the first reply, so later replies are ignored.
	 */
	public static class PopupQueryReplyOnce implements PopupQueryReply {
		PopupQueryReplyOnce(PopupQueryReply p) {obj=p;}
		public PopupQueryReply obj;
		
		public void reply(int code) {
			if (obj!=null) {
				obj.reply(code);
				obj = null;
			}
		}
	}
	
	/**
	 * With no activity the static overload shows nothing, so cn is never notified. Otherwise cn
	 * gets the button code, or 0 on cancel, and is then cleared.
	 */
	public void popupQuery(final String title, final String body, int flags, final long arg) {
		final CompletionNotify cn = new CompletionNotify(arg);
		popupQuery(title, body, flags, new PopupQueryReply() {
			public void reply(final int code) {
				cn.onCompletion(code);
				cn.clear();
			}			
		});
	}
	
	public static void popupQuery(final String title, final String body, int flags, final PopupQueryReply delegate_orig) {
		if (MainActivity.mainActivity() != null) {
			// Ensure exactly-once processing of the reply, whether it comes from a button or from cancelling.
			final PopupQueryReplyOnce delegate = new PopupQueryReplyOnce(delegate_orig);
			final AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.mainActivity());
			dlg.setTitle(title);
			dlg.setMessage(body);
			// Set flags fill slots in this order: the first is positive, the second negative, the
			// third neutral. Beyond three, flags are counted but never added. For example,
			// Yes|No|Retry|Cancel shows Yes, No and Retry.
			final int[] buttonFlags = new int[] {buttonYes, buttonOK, buttonNo, buttonRetry, buttonCancel, buttonAbort};
			final String[] buttonStrings = new String[] {"Yes","OK","No","Retry","Cancel","Abort"};
			int iAdded = 0;
			for (int x=0;x<buttonFlags.length;x++) {
				final int code = buttonFlags[x];
				if ((flags & code) != 0) {
					final DialogInterface.OnClickListener listener = makeQueryListener(delegate, code);
					String name = buttonStrings[x];
					if (iAdded == 0) dlg.setPositiveButton(name, listener);
					else if (iAdded == 1) dlg.setNegativeButton(name, listener);
					else if (iAdded == 2) dlg.setNeutralButton(name, listener);
					++iAdded;				
				}
			}
			// Cancelling replies 0, which matches no button flag.
			dlg.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						delegate.reply(0);					
					}	
				}
			);
			
			dlg.show();
		}
			
	}
	/**
	 * Each listener captures its own code value.
	 */
	private static DialogInterface.OnClickListener makeQueryListener(final PopupQueryReply delegate, final int code) {
		return (new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delegate.reply(code);
			}
		});
	}

	private native void onAppActive();
	private native void onAppInactive();
	private native void inMainThread();
	private native void initBrowseLibraryN(Fb2kMenuContext browseContext);

	public native void refreshAutoLibraryFolders();

	public native boolean isLibraryEmpty();

	public native void userPrev();
	public native void userNext();
	public native void userPlay();
	public native void userPause();
	public native void userStart();
	public native void userStop();
	public native void userPlaySeek(long position);
	public native void userPlaySeekDelta(long delta);
	public native void userFastForward();
	public native void userRewind();

	public native void volumeToggleQuieten(boolean v);
	
	public native float getVolume();
	public native void setVolume(float volume);
	
	public native void suspend();
	public native void resume();

	public native double timeSinceLastUserEvent();	// Time elapsed since the last user playback event.
	public native void openURL(String url, Fb2kMenuContext context);
	public native boolean isPlaying();
	public native String nowPlayingSummary();
	public native long nowPlayingTrack();

	public native void nonUserPause();
	
	/**
	 * Quitting is allowed only while the service reports no work.
	 */
	public boolean canQuitNow() {
		return ! MainService.isWorkingStatic();
	}
	
	/**
	 * The mask limits setFlags to keep-screen-on, setting or clearing it. Does nothing without an
	 * activity.
	 */
	void toggleScreen(boolean keepOn) {
		MainActivity i = MainActivity.instance;
		if (i!=null) {
			i.getWindow().setFlags(
					keepOn ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/**
	 * Does nothing while no service instance exists.
	 */
	void toggleWork(boolean state) {
		MainService i = MainService.instance;
		if (i!=null) {
			i.toggleWorking(state);
		}
	}
	
	public void onHeadsetConnected() {
		// Ignores connection when the last user event was less than 2 units ago, as reported by
		// timeSinceLastUserEvent.
		if (timeSinceLastUserEvent() < 2) return;
		if (Utility.getConfigBool("core.startOnHeadset", false)) {
			userStart();
		} else {
			nonUserPause();
		}
	}
	
	/**
	 * Root and top of the main navigation stack.
	 */
	public static Fb2kMenuContext browseRootContext() {
		return NavStack.StackMain.getRootContext();
	}
	public static Fb2kMenuContext browseTopContext() {
		return NavStack.StackMain.getTopContext();
	}

	private static native void mainThreadCallWrapperN(final long p_ptr);
	private static native void jniCallWrapperN(final long p_ptr);

}
