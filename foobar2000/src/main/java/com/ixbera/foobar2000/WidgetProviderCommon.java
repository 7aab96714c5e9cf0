/*
 * Base widget provider whose onUpdate builds RemoteViews for each widget id through
 * createViewsHook and pushes them to AppWidgetManager. By default the hook takes the layout id and
 * image size from subclass overrides and lets MainNotification create and fill the views.
 * TriggerUpdate broadcasts update requests that come back into onUpdate.
 */
package com.ixbera.foobar2000;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

class WidgetProviderCommon extends AppWidgetProvider {

	final static Class<?>[] listClasses = {WidgetProviderAlbumArt.class, WidgetProviderButton.class, WidgetProviderMiniPlayer.class};
	final static Class<?>[] listClassesWithPlaybackInfo = {WidgetProviderAlbumArt.class, WidgetProviderButton.class, WidgetProviderMiniPlayer.class};

	/**
	 * Zero is the base default; subclasses override both values, which the default createViewsHook
	 * hands to MainNotification.
	 */
	int getLayoutId(Context context, int widgetId) {return 0;}
	int getImgSize() {return 0;}

	RemoteViews createViewsHook(Context context, int widgetId) {
		RemoteViews remoteViews = MainNotification.CreateRemoteViews(context, getLayoutId(context, widgetId));
		int imgSize = getImgSize();
		MainNotification.RefreshRemoteViews(context, remoteViews, imgSize);
		return remoteViews;
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			// A failure on one widget is swallowed so the remaining ids still get updated.
			try {
				int widgetId = appWidgetIds[i];
				RemoteViews remoteViews = createViewsHook(context, widgetId);
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			} catch (Throwable e) {
			}
		}
	}
	
	public static void TriggerUpdate(Context thisCtx) {
		for (Class<?> clsX : listClassesWithPlaybackInfo)
			TriggerUpdate(thisCtx, clsX);
	}
	public static void TriggerUpdate(Context thisCtx, Class<?> cls) {
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(thisCtx);
	    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(thisCtx, cls));
	   	   // A broadcast goes out only for providers that have placed widgets; for example, with
	   	   // no button widgets on screen, no intent is sent to that class.
	   	   if (appWidgetIds.length > 0) {
		        Intent intent = new Intent(thisCtx, cls);
		        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		        thisCtx.sendBroadcast(intent);
		   }	 		
	}

}
