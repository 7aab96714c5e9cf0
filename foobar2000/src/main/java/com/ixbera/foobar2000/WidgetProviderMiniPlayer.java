/*
 * Mini-player widget whose layout comes from a mode string stored per widget by
 * WidgetConfigActivity. matchMode turns the mode into a layout resource, the shared provider fills
 * that layout with an image size of 200, and onDeleted drops the stored modes of removed widgets.
 */
package com.ixbera.foobar2000;

import android.content.Context;

public class WidgetProviderMiniPlayer extends WidgetProviderCommon {

	static final String MODE_MINIPLAYER = "miniplayer";
	static final String MODE_MINIPLAYER_SLIM = "miniplayer_slim";
	static final String MODE_NPINFO = "npinfo";
	static final String MODE_NPINFO_SLIM = "npinfo_slim";
	static final String MODE_NPINFO_TEXT = "npinfo_text";
	static final String MODE_NPINFO_TEXT_SLIM = "npinfo_text_slim";
	static final String MODE_AA_BUTTONS = "aa_buttons";
	static final String MODE_AA_BUTTONS_SLIM = "aa_buttons_slim";
	static final String MODE_BUTTONS = "buttons";
	static final String MODE_DEFAULT = MODE_MINIPLAYER;

	@Override
	int getLayoutId(Context context, int widgetId) {
		String layoutMode = WidgetConfigActivity.queryWidgetLayout(context, widgetId);
		int ret = matchMode(layoutMode);
		// An unknown mode gives 0 and falls back to the miniplayer layout; for example, a stored
		// "foo" renders R.layout.widget_miniplayer.
		if (ret == 0) ret = matchMode(MODE_DEFAULT);
		return ret;
	}
	
	/**
	 * Comparison is exact and case-sensitive: any string outside the nine modes gives 0, and
	 * layoutMode must not be null.
	 */
	static int matchMode(String layoutMode) {
		return layoutMode.equals(MODE_MINIPLAYER) ? R.layout.widget_miniplayer : 
			layoutMode.equals(MODE_MINIPLAYER_SLIM) ? R.layout.widget_miniplayer_slim : 
			layoutMode.equals(MODE_NPINFO) ? R.layout.widget_npinfo : 
			layoutMode.equals(MODE_NPINFO_SLIM) ? R.layout.widget_npinfo_slim : 
			layoutMode.equals(MODE_NPINFO_TEXT) ? R.layout.widget_npinfo_text : 
			layoutMode.equals(MODE_NPINFO_TEXT_SLIM) ? R.layout.widget_npinfo_text_slim : 
			layoutMode.equals(MODE_AA_BUTTONS) ? R.layout.widget_aa_buttons : 
			layoutMode.equals(MODE_AA_BUTTONS_SLIM) ? R.layout.widget_aa_buttons_slim : 
			layoutMode.equals(MODE_BUTTONS) ? R.layout.widget_justbuttons : 0;
	}

	@Override
	int getImgSize() { return 200; }

	@Override public void onDeleted (Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		WidgetConfigActivity.clearWidgetLayout(context, appWidgetIds);
	}

}
