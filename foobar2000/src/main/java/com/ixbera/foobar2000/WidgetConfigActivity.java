/*
 * Runs the app widget configuration step. It reads the widget id from the launching intent and
 * shows a layout of buttons, each tied to a mode string. A tap stores that mode in
 * SharedPreferences under prefix plus id, has the provider draw the widget, and returns RESULT_OK
 * with the id. Subclasses swap the preference names, layout, button/mode arrays and provider from
 * their constructor. The static query and clear helpers read a widget's stored mode and remove
 * entries by widget id.
 */
package com.ixbera.foobar2000;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

//! Lets the person pick the layout of a newly placed mini player widget; subclasses offer other choices.
public class WidgetConfigActivity extends Activity {
	private static final String PREFS_NAME = "com.ixbera.foobar2000.WidgetConfig";
	private static final String PREF_PREFIX = "layout_";

	// where the choice is kept, the layout with its buttons and the modes they choose, and the provider to update
	String mPrefsName = PREFS_NAME, mPrefPrefix = PREF_PREFIX;
	int mLayout = R.layout.activity_widget_configure;
	/**
	 * Entry i of this array is bound to entry i of mButtonModes in onCreate.
	 */
	int[] mButtonIds = {
		R.id.widget_miniplayer, R.id.widget_miniplayer_slim,
		R.id.widget_npinfo, R.id.widget_npinfo_slim,
		R.id.widget_npinfo_text, R.id.widget_npinfo_text_slim,
		R.id.widget_aa_buttons, R.id.widget_aa_buttons_slim,
		R.id.widget_buttons
	};
	String[] mButtonModes = {
		WidgetProviderMiniPlayer.MODE_MINIPLAYER, WidgetProviderMiniPlayer.MODE_MINIPLAYER_SLIM,
		WidgetProviderMiniPlayer.MODE_NPINFO, WidgetProviderMiniPlayer.MODE_NPINFO_SLIM,
		WidgetProviderMiniPlayer.MODE_NPINFO_TEXT, WidgetProviderMiniPlayer.MODE_NPINFO_TEXT_SLIM,
		WidgetProviderMiniPlayer.MODE_AA_BUTTONS, WidgetProviderMiniPlayer.MODE_AA_BUTTONS_SLIM,
		WidgetProviderMiniPlayer.MODE_BUTTONS
	};

	AppWidgetProvider provider() {
		return new WidgetProviderMiniPlayer();
	}

	/**
	 * This is set from the intent extras in onCreate; if it stays invalid, the activity finishes
	 * before showing anything.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	static String queryWidgetLayout(Context context, int widgetId) {
		return query(context, PREFS_NAME, PREF_PREFIX, widgetId, WidgetProviderMiniPlayer.MODE_DEFAULT);
	}

	static void clearWidgetLayout(Context context, int[] widgetIds) {
		clear(context, PREFS_NAME, PREF_PREFIX, widgetIds);
	}

	static String query(Context context, String prefsName, String prefix, int widgetId, String defaultMode) {
		// The key is prefix plus id, so "layout_" and widget 42 give "layout_42". A missing key
		// returns defaultMode.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(prefix + widgetId, defaultMode);
	}

	static void clear(Context context, String prefsName, String prefix, int[] widgetIds) {
		SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		// Ids without an entry are simply no-ops; apply writes to disk in the background.
		for (int id : widgetIds) ed.remove(prefix + id);
		ed.apply();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// backing out leaves the widget unplaced
		setResult(RESULT_CANCELED);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		setContentView(mLayout);

		for (int i = 0; i < mButtonIds.length; i++) {
			View btn = findViewById(mButtonIds[i]);
			// Buttons absent from the layout are skipped, so a layout may show only some of the
			// modes.
			if (btn != null) {
				final String mode = mButtonModes[i];
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choose(mode);
					}
				});
			}
		}
	}

	private void choose(String mode) {
		final Context context = this;
		// apply updates the in-memory preferences at once, so a read through query during the
		// update below already sees the new mode.
		getSharedPreferences(mPrefsName, Context.MODE_PRIVATE).edit().putString(mPrefPrefix + mAppWidgetId, mode).apply();

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The provider is called directly in this process to draw the widget for its first time.
		provider().onUpdate(context, appWidgetManager, new int[] {mAppWidgetId});

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// The result carries the widget id back to the host along with RESULT_OK.
		setResult(RESULT_OK, resultValue);
		finish();
	}
}
