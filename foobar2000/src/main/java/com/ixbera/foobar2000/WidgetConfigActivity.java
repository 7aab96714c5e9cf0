package com.ixbera.foobar2000;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

//! Lets the person pick the layout of a newly placed mini player widget.
public class WidgetConfigActivity extends Activity {
	private static final String PREFS_NAME = "com.ixbera.foobar2000.WidgetConfig";
	private static final String PREF_PREFIX = "layout_";

	// buttons of activity_widget_configure and the modes they choose
	private static final int[] buttonIds = {
		R.id.widget_miniplayer, R.id.widget_miniplayer_slim,
		R.id.widget_npinfo, R.id.widget_npinfo_slim,
		R.id.widget_npinfo_text, R.id.widget_npinfo_text_slim,
		R.id.widget_aa_buttons, R.id.widget_aa_buttons_slim,
		R.id.widget_buttons
	};
	private static final String[] buttonModes = {
		WidgetProviderMiniPlayer.MODE_MINIPLAYER, WidgetProviderMiniPlayer.MODE_MINIPLAYER_SLIM,
		WidgetProviderMiniPlayer.MODE_NPINFO, WidgetProviderMiniPlayer.MODE_NPINFO_SLIM,
		WidgetProviderMiniPlayer.MODE_NPINFO_TEXT, WidgetProviderMiniPlayer.MODE_NPINFO_TEXT_SLIM,
		WidgetProviderMiniPlayer.MODE_AA_BUTTONS, WidgetProviderMiniPlayer.MODE_AA_BUTTONS_SLIM,
		WidgetProviderMiniPlayer.MODE_BUTTONS
	};

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	static String queryWidgetLayout(Context context, int widgetId) {
		return prefs(context).getString(PREF_PREFIX + widgetId, WidgetProviderMiniPlayer.MODE_DEFAULT);
	}

	static void clearWidgetLayout(Context context, int[] widgetIds) {
		SharedPreferences.Editor ed = prefs(context).edit();
		for (int id : widgetIds) ed.remove(PREF_PREFIX + id);
		ed.apply();
	}

	private static void setWidgetLayout(Context context, int widgetId, String mode) {
		prefs(context).edit().putString(PREF_PREFIX + widgetId, mode).apply();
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

		setContentView(R.layout.activity_widget_configure);

		for (int i = 0; i < buttonIds.length; i++) {
			View btn = findViewById(buttonIds[i]);
			if (btn != null) {
				final String mode = buttonModes[i];
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseLayout(mode);
					}
				});
			}
		}
	}

	private void chooseLayout(String mode) {
		final Context context = WidgetConfigActivity.this;
		setWidgetLayout(context, mAppWidgetId, mode);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		new WidgetProviderMiniPlayer().onUpdate(context, appWidgetManager, new int[] {mAppWidgetId});

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
}
