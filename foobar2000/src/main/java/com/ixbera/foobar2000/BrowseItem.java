/*
 * Wraps a reference-counted native browse entry, forwards each query to a native method, and
 * renders the entry as a list or grid row. getView picks a layout from the grid flag, the owner's
 * settings, picture and subtitle, reuses a recycled view only when its root id matches, then fills
 * whichever child views that layout contains. The owner is held weakly and is dereferenced on the
 * view, menu, rename and delete paths, so setOwner must run before those. Delete and rename go
 * through a popup, then a native perform call, then an owner notification or a title refresh.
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

class BrowseItem extends BrowseItemBase {
	/**
	 * Takes its own reference on the native handle, which release() later drops, so the item can
	 * outlive the caller's reference.
	 */
	private BrowseItem(long nativeItem, boolean bGrid) {
		mGrid = bGrid;
		mNativeObj = nativeItem; Utility.addRef(mNativeObj);
	}

	long getNativeObj() {return mNativeObj;}

	/**
	 * A weak reference keeps the item from holding its owner alive, so get() may return null once
	 * the owner is collected.
	 */
	@Override
	public void setOwner(BrowseNSI ownerNSI) {mOwner = new WeakReference<BrowseNSI>(ownerNSI);}
	@Override
	public void release() {
		// Zeroing the handle means any accessor called after release passes 0 to native code.
		Utility.release(mNativeObj); mNativeObj=0;
	}
	static BrowseItemBase create(long nativeItem, boolean bGrid) {
		return new BrowseItem(nativeItem,bGrid);
	}
	
	public String getTitle() { return getTitleN(mNativeObj);}
	public String getRenameVal() { return getRenameValN(mNativeObj);}
	private String getTitlePrefix() {return getTitlePrefixN(mNativeObj);}
	private String getDetail() {return getDetailN(mNativeObj);}
	private String getSubTitle() {return getSubTitleN(mNativeObj);}
	

	private boolean isDisclosure() {return isDisclosureN(mNativeObj);}
	private boolean isChecked() {return isCheckedN(mNativeObj);}
	
	public boolean isDisabled() { return isDisabledN(mNativeObj); }
	public boolean isGrayed() { return isGrayedN(mNativeObj); }
	
	public boolean clickShowsMenu() {return clickShowsMenuN(mNativeObj);}
	public String getRenamePrompt() {return getRenamePromptN(mNativeObj);}
	
	public boolean canClickImage() { return canClickImageN(mNativeObj);}
	public void imageClicked(Fb2kMenuContext ctx) { imageClickedN(mNativeObj,ctx); }
	
	
	public void open(Fb2kMenuContext ctx) {
		openN(mNativeObj,ctx);
	}
	private boolean haveSubTitle() {
		String str = getSubTitle();
		// Null and empty subtitles both count as no subtitle.
		if ( str == null || str.isEmpty() ) return false; else return true;
	}
	
	private boolean isSimpleList() {
		BrowseNSI owner = mOwner.get();
		// A collected owner is treated as a non-simple list, so getView falls back to the regular
		// row layouts.
		if ( owner == null) return false;
		else return owner.isSimpleList();
	}
	
	private void deleteAndNotifyOwner() {
		// The owner is notified only when the native delete reports success, and it receives this
		// item's handle.
		if ( performDelete() ) {
			mOwner.get().itemDelete2(mNativeObj);
		}
	}
	
	/**
	 * Maps a layout resource to the id of its root view, so getView can tell whether a recycled
	 * view came from the wanted layout. Layouts not listed here yield 0.
	 */
	public static int rootViewID( int resourceID ) {
		int id = 0;
		switch (resourceID) {
			case R.layout.album_header: id = R.id.albumHeader; break;
			case R.layout.item_browse: id = R.id.itemBrowse; break;
			case R.layout.item_browse_grid: id = R.id.itemBrowseGrid; break;
			case R.layout.item_browse_grid_fallback: id = R.id.itemBrowseGridFallback; break;
			case R.layout.item_browse_grid_fallback_subtitle: id = R.id.itemBrowseGridFallbackSubtitle; break;
			case R.layout.item_browse_withsubtitle: id = R.id.itemBrowseWithSub; break;
			case R.layout.item_sectionheader: id = R.id.itemSectionHeader; break;
		}
		return id;
	}

	/**
	 * Both branches yield a single side length that is used for a square icon request.
	 */
	private int	imgSize(View rowView) {
		if ( mGrid ) { //size from view set at layout
			return rowView.getLayoutParams().width;
		}
		else { //list view, ask for size based on row height
			return rowView.findViewById(R.id.imageView).getLayoutParams().height;
		}
	}

	public void updateImageInView(View rowView, int thisIndex) {
		ImageView img = (ImageView)rowView.findViewById(R.id.imageView);
		if (img != null) {
			int wh = imgSize(rowView);
			BrowseNSI o = mOwner.get();
			// The owner is asked for a square wh by wh bitmap for this index.
			Bitmap icon = o.itemGetIcon(mNativeObj, thisIndex, wh, wh);
			img.setImageBitmap(icon);
			// The view stays visible while empty if the owner reports that an icon is still
			// coming, so the row does not collapse and then expand.
			img.setVisibility( (icon != null || o.itemWillGetIcon(thisIndex))? View.VISIBLE : View.GONE);
		}
	}
	
	public View getView(Context context, View convertView, ViewGroup parent, final int thisIndex) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String title = getTitle();
		String subTitle = getSubTitle();
		String detail = getDetail();
		boolean disabled = isGrayed();
		boolean enabled = !disabled;
		
		int resourceID;
		// Grid rows use the text layout unless the owner wants pictures only; then picture,
		// subtitle fallback and plain fallback are tried in that order. In a list, the simple-list
		// layout wins over the subtitle layout; for example, an item with subtitle "Artist" in a
		// regular list gets item_browse_withsubtitle.
		if (mGrid) {
			if (!mOwner.get().gridViewPictureOnly)
				resourceID = R.layout.item_browse_grid_imagetext;
			else if (haveAlbumPicture()) {
				resourceID = R.layout.item_browse_grid;
			}
			else if (haveSubTitle()) {
				resourceID = R.layout.item_browse_grid_fallback_subtitle;
			}
			else {
				resourceID = R.layout.item_browse_grid_fallback;
			}
		}
		else {
			resourceID = R.layout.item_browse;
			if ( isSimpleList() ) {
				resourceID = R.layout.item_browse_simplelist;
			} else if ( subTitle.length() > 0 ) resourceID = R.layout.item_browse_withsubtitle;
		}
		
		View rowView = null;
		// Different layouts hold different child views, so a recycled view is reused only when its
		// root id matches the wanted layout; otherwise a fresh row is inflated.
		if ( convertView != null ) {
			int gotID = convertView.getId();
			int wantID = rootViewID(resourceID);
			if ( gotID == wantID ) rowView = convertView;
		}
		if ( rowView == null ) rowView = inflater.inflate(resourceID, parent, false);
		
		// This color is applied only when system colors are not preferred; otherwise each text
		// view keeps its theme color.
		int color = enabled ? Utility.themeTextColor : Utility.themeDisabledColor;
		
		rowView.setEnabled(enabled);
		
		{
			TextView txt = (TextView) rowView.findViewById(R.id.title);
			if (txt != null) {
				txt.setText(title);
				txt.setEnabled(enabled);
				if ( !Utility.preferSystemColors ) txt.setTextColor(color);
			}
		}
		{
			TextView txt = (TextView) rowView.findViewById(R.id.subTitle);
			if ( txt != null ) {
				txt.setText(subTitle);
				txt.setEnabled(enabled);
				if ( !Utility.preferSystemColors ) txt.setTextColor(color);
			}
		}
		{
			TextView txt = (TextView) rowView.findViewById(R.id.detail);
			if ( txt != null ) {
				if ( !Utility.preferSystemColors ) txt.setTextColor(color);
				// An empty detail hides the view, so it takes no space in the row.
				if ( detail.length() > 0 ) {
					txt.setVisibility(View.VISIBLE);
					txt.setText(detail);
					txt.setEnabled(enabled);
				} else {
					txt.setVisibility(View.GONE);
				}
			}
		}
		{
			TextView txt = (TextView) rowView.findViewById(R.id.titlePrefix);
			if ( txt != null ) {
				if ( !Utility.preferSystemColors ) txt.setTextColor(color);
				String val = getTitlePrefix();
				// The prefix is shown only when native code returns non-empty text.
				if ( val != null && val.length() > 0 ) {
					txt.setVisibility(View.VISIBLE);
					txt.setText(val);
				} else {
					txt.setVisibility(View.GONE);
				}
			}
		}
		{
			TextView check = (TextView) rowView.findViewById(R.id.checkMarkImage);
			if (check != null) {
				if ( !Utility.preferSystemColors ) check.setTextColor(color);
				check.setVisibility( isChecked() ? View.VISIBLE : View.GONE);				
			}
		}
		{
			TextView disc = (TextView) rowView.findViewById(R.id.disclosureImage);
			if (disc != null) {
				if ( !Utility.preferSystemColors ) disc.setTextColor(color);
				disc.setVisibility( isDisclosure() ? View.VISIBLE : View.GONE );
			}
		}
		updateImageInView(rowView, thisIndex);
		
		{
			ImageView img = (ImageView)rowView.findViewById(R.id.imageView);
			if (img != null) {
				// The listener checks canClickImage again at click time, because the native state
				// can change after the row is bound.
				if ( canClickImage() ) {
					img.setOnClickListener( new View.OnClickListener() {
						public void onClick(View v) {
							if ( canClickImage() ) imageClicked( new Fb2kMenuContext( mOwner.get() ) );
						}
					});
				} else img.setClickable(false);
			}
		}

		return rowView;
	}
	/**
	 * Reads the rename value once and keeps it, so the callback compares against the value shown
	 * when renaming began.
	 */
	void beginRename(final View rowView) {
		final String oldName = getRenameVal();
		String description = "";
		// The subtitle is offered as the description only when the rename value is the displayed
		// title itself.
		if ( oldName.equals( getTitle() ) ) {
			description = getSubTitle();
		}
		if ( description == null ) description = "";
		RenameItemNSI.run(new Fb2kMenuContext(mOwner.get()), oldName,description, new RenameItemNSI.Callback() {
			@Override
			public void onRenameOK(String newName) {
				// An unchanged name is ignored, so no native rename runs.
				if ( !oldName.equals( newName ) ) endRename(newName, rowView);
			}
		}, getRenamePrompt());
	}
	private void endRename(String newName, View rowView) {
		// The title is re-read from native code after a successful rename, since the displayed
		// title may differ from the typed name. A null row skips the refresh.
		if ( performRename(newName) && rowView != null ) {
			TextView txt = (TextView) rowView.findViewById(R.id.title);
			if (txt != null) {
				txt.setText(getTitle());
			}
		}
	}
	/**
	 * An empty prompt from native code deletes at once. Otherwise an OK/Cancel popup is shown, and
	 * only OK deletes.
	 */
	private void confirmAndDelete() {
		String msg = deletePrompt();
		if (msg.length() > 0) {
			foobar2000instance.popupQuery("Delete", msg,
					foobar2000instance.buttonOK | foobar2000instance.buttonCancel,
					new foobar2000instance.PopupQueryReply() {
						@Override
						public void reply(int result) {
							if ( result == foobar2000instance.buttonOK ) {
								deleteAndNotifyOwner();
							}
						}
					}
			);
		} else deleteAndNotifyOwner();
	}


	/**
	 * The hook handles the delete and rename commands itself and returns true for them; for any
	 * other action it returns false.
	 */
	public void prepareContextMenu(ContextMenu menu, AdapterView listView, final View rowView) {
		Utility.ContextMenuHook hook = new Utility.ContextMenuHook() {
			@Override
			public boolean HookAction(String action) {
				boolean state = false;
				if ( action.equals( Utility.menuCommandDelete() ) ) {
					confirmAndDelete();
					state = true;
				}
				else if ( action.equals( Utility.menuCommandRename() ) ) {
					beginRename(rowView);
					state = true;
				}
				return state;
			}
		};
		Fb2kMenuContext ctx = new Fb2kMenuContext( mOwner.get() );
		Utility.prepareContextMenu(menu, mNativeObj, "", ctx, hook);
	}
	
	@Override public boolean canDelete() {
		// Unlike the accessors above, the native delete check takes no handle argument.
		return canDeleteN();
	}	
	@Override public void requestDelete() {confirmAndDelete();}	


	@Override
	public void	invalidate() {}
	
	@Override
	public boolean shouldPrune( BrowseItemBase nextItem ) { return false; }

	private long mNativeObj;
	private WeakReference<BrowseNSI> mOwner = null;
	private final boolean mGrid;
	
	private static long gImgDisclosure = 0;
	private static long gImgCheckmark = 0;

	/**
	 * These native methods take no handle argument, unlike the N-suffixed accessors that receive
	 * mNativeObj.
	 */
	private native boolean haveAlbumPicture();

	private native String getTitleN(long anchor);
	private native String getDetailN(long anchor);
	private native String getSubTitleN(long anchor);
	private native String getRenameValN(long anchor);
	private native boolean isDisclosureN(long anchor);
	private native boolean isCheckedN(long anchor);
	private native boolean	isDisabledN(long anchor);
	private native boolean isGrayedN(long anchor);
	private native boolean	performDelete();
	private native boolean	canDeleteN();
	private native boolean performRename(String name);
	private native boolean clickShowsMenuN(long anchor);
	private native String getRenamePromptN(long anchor);
	private native boolean canClickImageN(long anchor);
	private native String getTitlePrefixN(long anchor);
	private native void openN(long anchor, Fb2kMenuContext ctx);
	private native void imageClickedN(long anchor, Fb2kMenuContext ctx);
	private native String deletePrompt();
	
}
