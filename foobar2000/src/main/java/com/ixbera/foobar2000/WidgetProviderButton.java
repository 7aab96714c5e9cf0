/*
 * Renders a one-button widget whose mode string, stored per widget id by
 * WidgetButtonConfigActivity, picks both the action the button sends to MainService and its media
 * icon. translateAction maps each mode to an action string, createViewsHook builds its own views
 * instead of using the shared layout path, and onDeleted drops the stored modes of removed
 * widgets.
 */
package com.ixbera.foobar2000;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetProviderButton extends WidgetProviderCommon {
	static final String MODE_PLAYPAUSE = "playpause";
	static final String MODE_DEFAULT = MODE_PLAYPAUSE;
	static final String MODE_PREVIOUS = "previous";
	static final String MODE_NEXT = "next";
	static final String MODE_FASTFORWARD = "fastforward";
	static final String MODE_REWIND = "rewind";

	@Override
	RemoteViews createViewsHook(Context context, int widgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_button);
		String layout = WidgetButtonConfigActivity.queryWidgetLayout(context, widgetId);
		final String action = translateAction(layout);
		// An unrecognized mode yields a null action, so the button gets no click handler at all.
		if (action != null) {
			Intent intent = new Intent(context, MainService.class);
			intent.setAction(action);
			remoteViews.setOnClickPendingIntent(R.id.button, PendingIntent.getService(context, 0, intent, 0));
		}
		int imgID = 0;
		if (layout.equals(MODE_PLAYPAUSE)) {
			// The pause icon shows only while a foobar2000 instance exists and reports playing;
			// with no instance the play icon is used without querying playback state.
			if (foobar2000instance.instance != null && MainNotification.InfoWatcher(context).isPlaying())
				imgID = android.R.drawable.ic_media_pause;
			else
				imgID = android.R.drawable.ic_media_play;
		} else if (layout.equals(MODE_PREVIOUS)) {
			imgID =  android.R.drawable.ic_media_previous;
		} else if (layout.equals(MODE_NEXT)) {
			imgID = android.R.drawable.ic_media_next;
		} else if (layout.equals(MODE_REWIND)) {
			imgID = android.R.drawable.ic_media_rew;
		} else if (layout.equals(MODE_FASTFORWARD)) {
			imgID = android.R.drawable.ic_media_ff;
		}
		// Zero means no mode matched, so the layout's own image stays in place.
		if (imgID != 0) {
			remoteViews.setImageViewResource(R.id.button, imgID);
		}
		return remoteViews;
	}

	static String translateAction(String mode) {
		if (mode.equals(MODE_PLAYPAUSE))
			return "com.ixbera.playpause";
		else if (mode.equals(MODE_PREVIOUS))
			return "com.ixbera.prev";
		else if (mode.equals(MODE_NEXT))
			return "com.ixbera.next";
		else if (mode.equals(MODE_REWIND))
			return "com.ixbera.rewind";
		else if (mode.equals(MODE_FASTFORWARD))
			return "com.ixbera.fastforward";
		else
			return null;
	}

	@Override public void onDeleted (Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		WidgetButtonConfigActivity.clearWidgetLayout(context, appWidgetIds);
	}
}
