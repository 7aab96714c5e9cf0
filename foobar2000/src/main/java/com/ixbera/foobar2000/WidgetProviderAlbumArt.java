/*
 * Album-art widget using the widget_albumart layout and an image size of 200.
 */
package com.ixbera.foobar2000;

import android.content.Context;

public class WidgetProviderAlbumArt extends WidgetProviderCommon {
	@Override
	int getLayoutId(Context context, int widgetId) {return R.layout.widget_albumart;}

	@Override
	int getImgSize() {return 200;}
}
