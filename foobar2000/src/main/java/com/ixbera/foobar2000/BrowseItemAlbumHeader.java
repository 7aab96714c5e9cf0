/*
 * Shows an album section header row in the browse list. The item holds two native handles, a
 * section and its track set, and takes its own reference on each in create; release drops them. On
 * first display, initData calls the native initDataN once, and the four text lines come from the
 * strings stored by setData. Album art is asked of the owning BrowseNSI through a weak reference,
 * so setOwner must run before getView, updateImageInView or prepareContextMenu dereference mOwner.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class BrowseItemAlbumHeader extends BrowseItemBase {

	/**
	 * Native track-set handle; 0 after release, and 0 makes updateImageInView skip the art.
	 */
	long mAlbumTracks;
	long mSection;
	String mAlbum = null;
	String mArtist = null;
	String mDate = null;
	String mDuration = null;
	/**
	 * Guards initDataN so it runs at most once per item, however often getView is called.
	 */
	boolean mDataInited = false;
	/**
	 * Weak, so a list item does not keep its owner alive; mOwner.get() is used without a null
	 * check.
	 */
	WeakReference<BrowseNSI> mOwner = null;
	
	BrowseItemAlbumHeader() {
	}
	
	static BrowseItemBase create(long section, long tracks) {
		BrowseItemAlbumHeader h = new BrowseItemAlbumHeader();
		// Each handle gets one extra reference here, balanced by release(), so the caller keeps
		// ownership of its own reference.
		h.mSection = section; Utility.addRef(h.mSection);
		h.mAlbumTracks = tracks; Utility.addRef(tracks);
		return h;
	}
	
	private void initData() {
		if ( !mDataInited ) {
			// The flag is set before the native call, so a call that throws is not retried on the
			// next getView.
			mDataInited = true;
			initDataN(mSection);
		}
	}
	void setData(String album, String artist, String date, String duration) {
		mAlbum = album;
		mArtist = artist;
		mDate = date;
		mDuration = duration;
	}
	
	@Override
	public View getView(Context context, View convertView, ViewGroup parent, int thisIndex) {
		
		int resourceID = R.layout.album_header;
		View rowView = null;
		if ( convertView != null ) {
			// Only a recycled row inflated from album_header is reused; for example, a recycled
			// separator row has a different root id and a fresh header is inflated.
			int id = BrowseItem.rootViewID(resourceID);
			if ( id == convertView.getId() ) rowView = convertView;
		}
		if ( rowView == null ) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceID,parent, false);
		}

		Boolean setTextColors = true;
		
		// Runs before the text views are filled, so the strings are in place on first display.
		initData();
		
		{TextView tx = (TextView) rowView.findViewById(R.id.albumLine1); if (setTextColors) tx.setTextColor(Utility.themeGrayColor); tx.setText(mArtist); }
		{TextView tx = (TextView) rowView.findViewById(R.id.albumLine2); if (setTextColors) tx.setTextColor(Utility.themeTextColor); tx.setText(mAlbum); }
		{TextView tx = (TextView) rowView.findViewById(R.id.albumLine3); if (setTextColors) tx.setTextColor(Utility.themeTextColor); tx.setText(mDate); }
		{TextView tx = (TextView) rowView.findViewById(R.id.albumDuration); if (setTextColors) tx.setTextColor(Utility.themeTextColor); tx.setText(mDuration); }
		updateImageInView(rowView, thisIndex);
		
		return rowView;
	}

	@Override
	public void open(Fb2kMenuContext ctx) {
		//do nothing, sections can't be single items
	}

	public long getNativeObj() {
		return mSection;
	}

	@Override
	public void release() {
		// Both handles are zeroed after release, so updateImageInView stops asking for art.
		Utility.release(mAlbumTracks); mAlbumTracks = 0;
		Utility.release(mSection); mSection = 0;
	}

	@Override
	public void prepareContextMenu(ContextMenu menu, AdapterView listView, View rowView) {
		Fb2kMenuContext ctx = new Fb2kMenuContext(mOwner.get());
		Utility.prepareContextMenu(menu, mSection, "", ctx, null);
	}
	
	@Override
	public void invalidate() {}

	@Override
	public void setOwner( BrowseNSI ownerNSI) {
		mOwner = new WeakReference<BrowseNSI>(ownerNSI);
	}
	
	@Override public boolean canDelete() {
		return false;
	}	
	@Override public void requestDelete() {}
	
	@Override
	public boolean shouldPrune( BrowseItemBase nextItem ) {
		// True when the header is the last item or is directly followed by another header, that
		// is, its group holds no tracks.
		return nextItem == null || nextItem instanceof BrowseItemAlbumHeader;
	}
	
	public String getTitle() {return "";}
	
	@Override
	public void updateImageInView(View rowView, int thisIndex) {
		if ( mAlbumTracks != 0 ) {
			ImageView img = (ImageView)rowView.findViewById(R.id.albumArt);
			if (img != null) {
				ViewGroup.LayoutParams lp = img.getLayoutParams();
				Bitmap icon = mOwner.get().itemGetAlbumArt(mAlbumTracks,thisIndex,lp.width,lp.height);
				img.setImageBitmap(icon);
				// A null bitmap hides the image view instead of leaving an empty frame.
				img.setVisibility(icon != null ? View.VISIBLE : View.GONE);
			}
		}
	}

	private native void initDataN(long anchor);
}
