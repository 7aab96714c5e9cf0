/*
 * A titled divider row between browse sections; it only draws its title with theme colours, cannot
 * be opened or deleted, owns nothing to release, and most other operations do nothing.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

public class BrowseItemSeparator extends BrowseItemBase {
	@Override public String getTitle() { return mTitle; }
	private String mTitle;
	public static BrowseItemBase create(String title) {
		BrowseItemSeparator ret = new BrowseItemSeparator();
		ret.mTitle = title;
		return ret;
	}
	
	@Override
	public View getView(Context context, View convertView, ViewGroup parent, int thisIndex) {
		int resourceID = R.layout.item_sectionheader;
			
		View rowView = null;
		// A recycled view is reused only when its root id matches the section-header layout, so a
		// recycled album header row is never repainted as a divider.
		if ( convertView != null ) {
			int gotID = convertView.getId();
			int wantID = BrowseItem.rootViewID(resourceID);
			if ( gotID == wantID ) rowView = convertView;
		}

		if ( rowView == null ) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceID, parent, false);
		}
		TextView txt = (TextView) rowView.findViewById(R.id.textView);
		
		// Colours are set on every call, reused rows included, so the current theme applies.
		rowView.setBackgroundColor( Utility.themeGroupHeaderBackgroundColor);
		txt.setTextColor( Utility.themeTextColor );
		txt.setText(mTitle);
		
		return rowView;
	}

	@Override public void open(Fb2kMenuContext ctx) {}
	@Override public void release() {}
	@Override public void prepareContextMenu(ContextMenu menu, AdapterView listView, View rowView) {}
	@Override public void updateImageInView(View rowView, int thisIndex) {}
	@Override public void invalidate() {}
	@Override public void setOwner(BrowseNSI ownerNSI) {}
	@Override public boolean shouldPrune( BrowseItemBase nextItem ) {
		// A divider that is last, or directly followed by another divider, heads an empty section.
		return nextItem == null || nextItem instanceof BrowseItemSeparator;
	}
	@Override public boolean canDelete() { return false; }
	@Override public void requestDelete() {}
}
