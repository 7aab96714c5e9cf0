/*
 * Runs a search screen whose results live in a native object; the Java side only draws rows and
 * forwards events to it. The constructor creates the native object, each change in the search box
 * calls beginSearch with the full text, and the list adapter methods ask the native side for the
 * count, text, header and folder flags, tracks and images of each position. reloadData,
 * refreshItem and refreshImage redraw the whole list, one row or one row's image. onDisposed frees
 * the native object and the tracks handle kept for the last context menu.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchNSI extends NavStackItemList {
	
	SearchNSI() {
		// One native object per screen; it is released in onDisposed, and its handle is 0
		// afterwards.
		mNativeObj = initNativeObj();
	}

	long getNativeObj() {return mNativeObj;}
	
	public static void Start( Fb2kMenuContext ctx ) {
		ctx.pushView( new SearchNSI() );
	}
	
	void reloadData() { list_reloadData(); }
	void refreshItem( int which ) { list_refreshItem(which); }
	/**
	 * Only a row with a live view is updated; a row off screen gets its image when list_getView
	 * builds it.
	 */
	void refreshImage( int which ) {
		View view = list_itemViewAt(which);
		if ( view != null ) refreshImageInView(view, which);
	}
	public void refreshImageInView( View rowView, int thisIndex ) {
		ImageView img = (ImageView) rowView.findViewById(R.id.imageView);
		if ( img != null ) {
			// The ImageView's current height is used as both the maximum width and height, so the
			// image is bounded by a square.
			int imgSize = img.getHeight();
			Bitmap icon = itemImage( thisIndex, imgSize, imgSize );
			img.setImageBitmap(icon);
			// A null bitmap hides the ImageView so the row shows no empty image slot.
			img.setVisibility( icon != null ? View.VISIBLE : View.GONE );
		}
	}

	@Override public void onDisposed() {
		super.onDisposed();
		// The zero check and reset make a second onDisposed skip the native dispose instead of
		// freeing the same handle twice.
		if ( mNativeObj != 0 ) { disposeNativeObj(mNativeObj); mNativeObj = 0; }
		Utility.release(mContextMenuTracks);
		mContextMenuTracks = 0;
	}

	@Override protected int getViewResource() {return R.layout.search;}
	@Override protected void onViewCreated() {
		super.onViewCreated();
		Utility.applyColorsToDialog(mRootView);
		AbsListView listView = (AbsListView) mRootView.findViewById( R.id.listView );
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {
			// Clearing the bitmap when a row is recycled stops it showing the previous result's
			// image before its new one is set.
			@Override public void onMovedToScrapHeap( View view ) {
				ImageView img = (ImageView) view.findViewById( R.id.imageView );
				if ( img != null ) img.setImageBitmap(null);
			}
		});
		listView.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener() {
			@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				createContextMenu(menu,v,menuInfo);
			}
		});
		EditText box = (EditText) mRootView.findViewById( R.id.searchBox );
		box.addTextChangedListener( new TextWatcher() {
			@Override public void afterTextChanged(Editable s) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Every edit starts a new search with the whole current text, not just the changed
			// characters.
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				beginSearch(s.toString());
			}
		});
		box.requestFocus();
		// Forces the soft keyboard open for the focused box; any failure here is ignored so the
		// screen still opens.
		try {
			( (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) ).toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		} catch ( Throwable t ) {}
	}
	
	@Override protected int list_getCount() { return itemCount(); }
	@Override protected View list_getView( int position, View convertView, ViewGroup parent ) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resourceID = R.layout.item_browse;
		boolean bHeader = itemIsSectionHeader(position);
		if (bHeader) resourceID = R.layout.item_sectionheader;
		View rowView = null;
		if (convertView != null) {
			// Header and item rows use different layouts, so a recycled view is reused only when
			// its root id matches the layout this position needs; otherwise a new row is inflated.
			if (convertView.getId() == BrowseItem.rootViewID(resourceID)) {
				rowView = convertView;
			}
		}
		if (rowView == null) {
			rowView = inflater.inflate(resourceID, parent, false);
		}
		
		if (bHeader) {
			TextView text = (TextView) rowView.findViewById(R.id.textView);
			text.setText( itemText(position) );
			rowView.setBackgroundColor( Utility.themeGroupHeaderBackgroundColor );
			if (!Utility.preferSystemColors) {
				text.setTextColor( Utility.themeTextColor );
			}

		} else {
			TextView text = (TextView) rowView.findViewById(R.id.title);
			text.setText( this.itemText(position) );
			if (!Utility.preferSystemColors) {
				text.setTextColor( Utility.themeTextColor );
				rowView.setBackgroundColor( Utility.themeBackgroundColor );
			}
			
			{
				View v = rowView.findViewById(R.id.titlePrefix);
				v.setVisibility(View.GONE);
			}
			{
				View v = rowView.findViewById(R.id.disclosureImage);
				v.setVisibility(  itemIsFolder(position) ? View.VISIBLE : View.GONE );
			}
			{
				View v = rowView.findViewById(R.id.checkMarkImage);
				v.setVisibility(  View.GONE );
			}
			
			refreshImageInView( rowView, position );
		}
		
		Utility.applyColorsToRow(rowView);

		return rowView;
	}
	@Override protected int list_initialScrollPosition() { return 0; }
	@Override protected void list_saveScrollPosition() {}

	/**
	 * Passes the visible range to the native object.
	 */
	@Override protected void list_trimVisibility( int firstVisible, int count ) {
		trimVisibility(firstVisible, count);
	}
	
	@Override protected void list_itemClicked( int which, View rowView ) {
		// Each click gets a fresh menu context bound to this screen.
		Fb2kMenuContext ctx = new Fb2kMenuContext(this);
		itemClicked( which, ctx);
	}
	
	private void createContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		// The handle from the previous context menu is released before a new one is taken, so at
		// most one is held.
		Utility.release(mContextMenuTracks);
		mContextMenuTracks = 0;
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// A position at or past itemCount builds no menu items and leaves mContextMenuTracks at 0.
		if ( acmi.position < itemCount() ) {
			long itemData = itemTracks(acmi.position);
			// Kept in the field so it can be released by the next context menu or by onDisposed.
			mContextMenuTracks = itemData;
			Utility.prepareContextMenu(menu, itemData, itemText(acmi.position), new Fb2kMenuContext(this), null);
		}
	}
	
	private long mContextMenuTracks = 0;
	
	private long mNativeObj = 0;
	
	private native long initNativeObj();
	private native void disposeNativeObj( long handle );

	private native void trimVisibility( int firstVisible, int visibleItems );
	private native String itemText( int which );
	private native boolean itemIsFolder( int which );
	private native boolean itemIsSectionHeader( int which );
	private native long itemTracks( int which );
	private native int itemCount();
	private native void itemClicked( int which, Object menuContext );
	private native void beginSearch( String keyword );
	private native Bitmap itemImage( int which, float maxWidth, float maxHeight );
}
