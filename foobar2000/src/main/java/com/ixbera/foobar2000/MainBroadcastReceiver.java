/*
 * Turns system broadcasts into player commands. Media button intents are narrowed to a set of
 * transport keys and acted on once per press. They go to the running foobar2000instance, or, when
 * there is none, start MainService with a matching action string. Headset plug and becoming-noisy
 * broadcasts arrive through a receiver that setup registers and cleanup removes, with the receiver
 * and its context kept in static fields. Plugging in a headset notifies the instance, and becoming
 * noisy pauses it as a non-user pause.
 */
package com.ixbera.foobar2000;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;

//! Media buttons (declared in the manifest, also the MediaSession's media button receiver) plus headset / becoming-noisy events (registered in setup()).
public class MainBroadcastReceiver extends BroadcastReceiver {
	/**
	 * This is non-null only after a successful registration, so repeated setup calls register only
	 * once.
	 */
	static private MainBroadcastReceiver g_receiver = null;
	/**
	 * cleanup unregisters through this context rather than through its own argument, so the
	 * receiver is removed from the same context it was registered with.
	 */
	static private Context g_receiverCtx = null;

	static void setup(Context ctx) {
		if (g_receiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			MainBroadcastReceiver receiver = new MainBroadcastReceiver();
			// If registration throws, both statics stay null and a later setup tries again.
			try {
				ctx.registerReceiver(receiver, filter);
				g_receiver = receiver;
				g_receiverCtx = ctx;
			} catch (Throwable e) {
				Utility.printException(e);
			}
		}
	}

	static void cleanup(Context ctx) {
		if (g_receiver != null) {
			try {
				g_receiverCtx.unregisterReceiver(g_receiver);
			} catch (Throwable e) {
				Utility.printException(e);
			}
			// Cleared even when unregistering threw, so the next setup starts afresh.
			g_receiver = null;
			g_receiverCtx = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) return;
		if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
			// A handled press stops an ordered broadcast, so lower-priority receivers don't act on
			// the same button.
			if (handleMediaButton(context, intent) && isOrderedBroadcast()) abortBroadcast();
		} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
			// the current state is delivered on registration as a sticky broadcast; only react to actual changes
			if (isInitialStickyBroadcast()) return;
			// A state of 1 means plugged in. An unplug (state 0) is not acted on here.
			if (intent.getIntExtra("state", 0) == 1) {
				Utility.consoleOutput("Headset connected");
				if (foobar2000instance.instance != null) foobar2000instance.instance.onHeadsetConnected();
			}
		} else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Utility.consoleOutput("Audio becoming noisy, pausing");
			if (foobar2000instance.instance != null) foobar2000instance.instance.nonUserPause();
		}
	}

	private static boolean handleMediaButton(Context context, Intent intent) {
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Returning false leaves the broadcast to continue to other receivers.
		if (event == null) return false;
		final int code = event.getKeyCode();
		switch (code) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_STOP:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			break;
		default:
			// Keys outside the transport set are not consumed.
			return false;
		}
		// act once per press: on the first key down, ignore repeats and the key up
		if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) return true;

		foobar2000instance inst = foobar2000instance.instance;
		if (inst == null) {
			// not running: start the service with the matching command, it brings up the engine first
			String serviceAction = serviceActionFor(code);
			if (serviceAction != null) {
				try {
					Intent svc = new Intent(context, MainService.class);
					svc.setAction(serviceAction);
					context.startService(svc);
				} catch (Throwable e) {
					Utility.printException(e);
				}
			}
			// This returns true even when no service was started, so the press is still consumed.
			return true;
		}

		switch (code) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			inst.userPlay(); break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			inst.userStart(); break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			inst.userPause(); break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			inst.userStop(); break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			inst.userNext(); break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			inst.userPrev(); break;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			inst.userFastForward(); break;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			inst.userRewind(); break;
		}
		return true;
	}

	/**
	 * PLAY shares the play/pause action with HEADSETHOOK and PLAY_PAUSE, since all of these start
	 * playback when nothing is running.
	 */
	private static String serviceActionFor(int code) {
		switch (code) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			return "com.ixbera.playpause";
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			return "com.ixbera.next";
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			return "com.ixbera.prev";
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			return "com.ixbera.fastforward";
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			return "com.ixbera.rewind";
		default:
			return null; // pause / stop: nothing to do when not running
		}
	}
}
