/*
 * Configures the single button widget through WidgetConfigActivity's flow. It supplies its own
 * preference file, key prefix, layout and five button-to-mode pairs, with WidgetProviderButton as
 * the provider that redraws. The static helpers read and drop that per-widget choice, falling back
 * to MODE_DEFAULT.
 */
package com.ixbera.foobar2000;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

//! Lets the person pick what a newly placed single button widget does.
public class WidgetButtonConfigActivity extends WidgetConfigActivity {
	private static final String PREFS_NAME = "com.ixbera.foobar2000.WidgetButtonConfig";
	private static final String PREF_PREFIX = "button_";

	public WidgetButtonConfigActivity() {
		mPrefsName = PREFS_NAME;
		mPrefPrefix = PREF_PREFIX;
		mLayout = R.layout.activity_widget_button_configure;
		// The ids pair with mButtonModes by index, so both arrays must keep the same length and
		// order.
		mButtonIds = new int[] {
			R.id.widget_play, R.id.widget_previous, R.id.widget_next, R.id.widget_rewind, R.id.widget_fastforward
		};
		mButtonModes = new String[] {
			WidgetProviderButton.MODE_PLAYPAUSE, WidgetProviderButton.MODE_PREVIOUS, WidgetProviderButton.MODE_NEXT,
			WidgetProviderButton.MODE_REWIND, WidgetProviderButton.MODE_FASTFORWARD
		};
	}

	@Override
	AppWidgetProvider provider() {
		return new WidgetProviderButton();
	}

	static String queryWidgetLayout(Context context, int widgetId) {
		return query(context, PREFS_NAME, PREF_PREFIX, widgetId, WidgetProviderButton.MODE_DEFAULT);
	}

	static void clearWidgetLayout(Context context, int[] widgetIds) {
		clear(context, PREFS_NAME, PREF_PREFIX, widgetIds);
	}
}
