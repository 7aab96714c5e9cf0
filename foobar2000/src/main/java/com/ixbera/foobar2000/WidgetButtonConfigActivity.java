package com.ixbera.foobar2000;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

//! Lets the person pick what a newly placed single button widget does.
public class WidgetButtonConfigActivity extends Activity {
	private static final String PREFS_NAME = "com.ixbera.foobar2000.WidgetButtonConfig";
	private static final String PREF_PREFIX = "button_";

	// buttons of activity_widget_button_configure and the modes they choose
	private static final int[] buttonIds = {
		R.id.widget_play, R.id.widget_previous, R.id.widget_next, R.id.widget_rewind, R.id.widget_fastforward
	};
	private static final String[] buttonModes = {
		WidgetProviderButton.MODE_PLAYPAUSE, WidgetProviderButton.MODE_PREVIOUS, WidgetProviderButton.MODE_NEXT,
		WidgetProviderButton.MODE_REWIND, WidgetProviderButton.MODE_FASTFORWARD
	};

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	static String queryWidgetLayout(Context context, int widgetId) {
		return prefs(context).getString(PREF_PREFIX + widgetId, WidgetProviderButton.MODE_DEFAULT);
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

		setContentView(R.layout.activity_widget_button_configure);

		for (int i = 0; i < buttonIds.length; i++) {
			View btn = findViewById(buttonIds[i]);
			if (btn != null) {
				final String mode = buttonModes[i];
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseButton(mode);
					}
				});
			}
		}
	}

	private void chooseButton(String mode) {
		final Context context = WidgetButtonConfigActivity.this;
		setWidgetLayout(context, mAppWidgetId, mode);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		new WidgetProviderButton().onUpdate(context, appWidgetManager, new int[] {mAppWidgetId});

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
}
