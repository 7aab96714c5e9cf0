/*
 * Base type for every row in the browse list: each instance draws a unique id from a static
 * counter when constructed, and subclasses supply display, context menu, pruning and lifecycle
 * behaviour.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public abstract class BrowseItemBase {
	public long getItemId() { return itemId; }

	BrowseItemBase() {refreshItemId();}

	void refreshItemId() {
		// Pre-increment, so the first item gets 1, and a refresh always takes a value no earlier
		// item holds.
		itemId = ++itemIdIncrement;
	}
	private long itemId;
	private static long itemIdIncrement = 0;

	public abstract String getTitle();
	public abstract void open(Fb2kMenuContext ctx);	
	public abstract View getView(Context context, View convertView, ViewGroup parent, int thisIndex);
	public abstract void prepareContextMenu(ContextMenu menu, AdapterView listView, View rowView);
	public abstract void updateImageInView(View rowView, int thisIndex);
	public abstract void invalidate();
	public abstract void setOwner( BrowseNSI ownerNSI);
	public abstract boolean shouldPrune( BrowseItemBase nextItem );
	public abstract void release();
	public abstract boolean canDelete();
	public abstract void requestDelete();
}
