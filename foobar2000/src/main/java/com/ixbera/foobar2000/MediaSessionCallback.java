/*
 * Forwards MediaSession transport callbacks to the matching user commands of the shared player
 * instance, logging each one first. Every handler catches any Throwable, so a missing player
 * instance or a failing command is swallowed and the callback returns normally.
 */
package com.ixbera.foobar2000;

import android.annotation.TargetApi;
import android.media.session.MediaSession;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class MediaSessionCallback extends MediaSession.Callback
{
	/**
	 * Constant true, so every callback logs its name to the console.
	 */
	private final static boolean bDebugSpam = true;
	@Override
	public void onPlay()
	{
		try {
			if (bDebugSpam) Utility.consoleOutput("MediaSessionCallback.onPlay");
			// Play maps to userStart, unlike the play/pause intent in MainService, which calls
			// userPlay.
			foobar2000instance.instance.userStart();
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onPause()
	{
		try {
			if (bDebugSpam) Utility.consoleOutput("MediaSessionCallback.onPause");
	    	foobar2000instance.instance.userPause();
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onSkipToNext()
	{
		try {
			if (bDebugSpam) Utility.consoleOutput("MediaSessionCallback.onSkipToNext");
			foobar2000instance.instance.userNext();
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onSkipToPrevious()
	{
		try {
			if (bDebugSpam) Utility.consoleOutput("MediaSessionCallback.onSkipToPrevious");
			foobar2000instance.instance.userPrev();
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onFastForward()
	{
		try {
			if (bDebugSpam) Utility.consoleOutput("MediaSessionCallback.onFastForward");
			foobar2000instance.instance.userFastForward();
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onRewind()
	{
		try {
			if (bDebugSpam) Utility.consoleOutput("MediaSessionCallback.onRewind");
			foobar2000instance.instance.userRewind();
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onStop()
	{
		try {
			if (bDebugSpam) Utility.consoleOutput("MediaSessionCallback.onStop");
	    	foobar2000instance.instance.userStop();
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onSeekTo(long pos)
	{
		try {
	    	if (bDebugSpam) Utility.consoleOutput("MediaSessionCallback.onSeekTo");
	    	// The position is passed unchanged; MediaSession supplies it in milliseconds.
	    	foobar2000instance.instance.userPlaySeek(pos);
		}
		catch (Throwable t)
		{
		}
	}
}
