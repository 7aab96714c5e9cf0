/*
 * Shows one browse page of a navigation stack whose rows come from a native object held as a long
 * handle. makeItems fills the BrowseItemBase array that the inherited list hooks serve to the list
 * view. newData rebuilds that array: old items are offered back for reuse, keyed by native handle
 * or by separator title, and any item not taken back is released. Reorder mode swaps each row for
 * a title-and-delete layout and sends swaps to native code. Header buttons appear only when
 * headerButtonNames lists them, and their clicks go to headerButtonHook first. onDisposed zeroes
 * the handle, so later scroll and trim calls skip native code.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.TreeMap;

class BrowseNSI extends NavStackItemList {
	/**
	 * The picture-only flag is read from config before the native initialize call. The button
	 * names are fetched after it and kept for the page's lifetime, since buttonNames is final.
	 */
	BrowseNSI(long cppobj, String title, boolean bGrid) {
		if (title == null) title = "";
		mUsingGrid = bGrid;
		mTitle = title;
		mObj = cppobj;
		gridViewPictureOnly = gridViewPictureOnlyRefreshGet();
		initialize(cppobj);
		buttonNames = headerButtonNames();
	}
	
	private native void initialize(long cppobj);
	private long mObj;
	private native BrowseItemBase[] makeItems(long cppobj, boolean bReuse);
	private native void setScrollPosition(long obj, int val);
	private native int getScrollPosition(long obj);
	private native void trimVisibilityN(long obj, int base, int count);
	private native boolean headerButtonHook(String name, Fb2kMenuContext ctx);
	private native boolean isToolsRootN(long obj);
	private static native void onHiddenN(long obj);
	private static native void onShownN(long obj);
	private native void onDisposedN(long obj);
	/**
	 * Set only while list_swapItems is inside swapItemsN, so that newData ignores any rebuild
	 * requested during that call.
	 */
	private boolean inSwapItemsFromDrag = false;
	private native void swapItemsN(long obj, int i1, int i2);
	private native String[] headerButtonNames();
	private final String[] buttonNames;
	private native boolean itemWillGetIconN(long cppobj, int i);
	private native Bitmap itemGetIconN(long cppobj, long cppitem, int itemover, int w, int h);
	private native Bitmap itemGetAlbumArtN(long cppobj, long trackList, int itemMouseOver, int w, int h);
	private native void itemDelete2N(long cppobj, long cppitem);
	private native boolean isSimpleListN(long cppobj);
	
	private long getNativeObj() {return mObj;}
	private String mTitle;
	public String getTitle() {return mTitle;}
	
	
	@Override public void onHidden() {
		super.onHidden();
		onHiddenN(mObj);
	}
	@Override public void onShown() {
		super.onShown();
		onShownN(mObj);
	}
	/**
	 * Zeroing mObj makes the native dispose run at most once. Releasing the items and reloading
	 * leaves the adapter reporting a count of 0.
	 */
	@Override public void onDisposed() {
		super.onDisposed();
		if (mObj != 0) {
			onDisposedN(mObj); mObj = 0;
		}
		if (mItems != null) { 
			disposeItems(mItems); mItems = null; reloadData();
		}
	}
	
	/**
	 * Updates only the image of a row that currently has a view; no row is rebuilt. An index past
	 * the array end is ignored.
	 */
	private void itemImageChanged(int idx) {
		if (mItems != null && idx < mItems.length) {
			View v = list_itemViewAt(idx);
			if (v != null) mItems[idx].updateImageInView(v, idx);
		}
	}
	/**
	 * Drops the item's cached state first, so the row refresh that follows rebuilds it from
	 * current data.
	 */
	private void itemChanged(int idx) {
		if (mItems != null && idx < mItems.length) {
			mItems[idx].invalidate();
			list_refreshItem(idx);
		}
	}
	
	private BrowseItemBase[] mItems = null;

	/**
	 * The entry is removed, so each cached item is handed out at most once; an absent key yields
	 * null.
	 */
	private BrowseItemBase tryReuseItem(long itemGUID) {
		return mReuseItems.remove(itemGUID);
	}
	private BrowseItemBase tryReuseSeparator(String title) {
		return mReuseSeparators.remove(title);
	}
	/**
	 * Filled only by newData(true) just before makeItems, and emptied again once makeItems
	 * returns.
	 */
	private TreeMap<Long, BrowseItemBase> mReuseItems = new TreeMap<Long, BrowseItemBase>();
	private TreeMap<String, BrowseItemSeparator> mReuseSeparators = new TreeMap<String, BrowseItemSeparator>();

	/**
	 * Does nothing while a drag swap is in progress, because list_swapItems swaps the Java array
	 * itself.
	 */
	private void newData(boolean bReuse) {
		if (!inSwapItemsFromDrag) {
			final BrowseItemBase[] itemsNew; 
			// Only BrowseItem and BrowseItemAlbumHeader are keyed by native handle, and separators
			// by title; other item kinds are not offered for reuse.
			if (bReuse && mItems != null) {
				for (BrowseItemBase item : mItems) {
					if (item instanceof BrowseItem) {
						BrowseItem bi = (BrowseItem)item;
						mReuseItems.put(bi.getNativeObj(), bi);
					} else if (item instanceof BrowseItemAlbumHeader) {
						BrowseItemAlbumHeader bi = (BrowseItemAlbumHeader)item;
						mReuseItems.put(bi.getNativeObj(), bi);
					} else if (item instanceof BrowseItemSeparator) {
						BrowseItemSeparator bi = (BrowseItemSeparator)item;
						mReuseSeparators.put(bi.getTitle(), bi);
					}
				}
			}
			{
				itemsNew = makeItems(mObj, bReuse);
			}
			// The new array is owned here; each item gets this page as owner so that its callbacks
			// reach back to it.
			mItems = itemsNew;
			for (BrowseItemBase item : itemsNew) {
				item.setOwner(this);
			}
			// items that were not picked up again by the native side
			for (BrowseItemBase item : mReuseItems.values()) {
				item.release();
			}
			mReuseItems.clear();
			mReuseSeparators.clear();
			reloadData();
		}
	}
	
	void itemDelete2(long cppitem) {
		itemDelete2N(mObj, cppitem);
	}
	
	/**
	 * A linear search of the cached names on every call.
	 */
	private boolean haveHeaderButton(String name) {
		return Arrays.asList(buttonNames).contains(name);
	}
	
	boolean itemWillGetIcon(int idx) {
		return itemWillGetIconN(mObj, idx);
	}
	Bitmap itemGetIcon(long cppitem, int itemover, int w, int h) {
		return itemGetIconN(mObj, cppitem, itemover, w, h);
	}
	
	Bitmap itemGetAlbumArt(long trackList, int itemMouseOver, int w, int h) {
		return itemGetAlbumArtN(mObj, trackList, itemMouseOver, w, h);
	}

	private static void disposeItems(BrowseItemBase[] items) {
		if (items != null) {
			for (BrowseItemBase item : items) {
				item.release();
			}
		}
	}
	private final boolean mUsingGrid;
	
	private void reloadData() {
		list_reloadData();
	}
	
	/**
	 * Any exception from reading or applying the stored position is swallowed, leaving the list
	 * where it is.
	 */
	private void restoreScrollPos() {
		try {
			int index = list_initialScrollPosition();
			list_scrollHere(index);
		} catch(Exception e) {};
	}
	
	boolean gridViewPictureOnly;
	
	/**
	 * Re-reads the config value and reloads every row so they render in the new mode.
	 */
	private void gridViewPictureOnlyRefresh() {
		gridViewPictureOnly = gridViewPictureOnlyRefreshGet();
		list_reloadData();
	}
	
	private static boolean gridViewPictureOnlyRefreshGet() {
		return Utility.getConfigBool("UI.albumsGridViewImageOnly", false);
	}
	
	/**
	 * Chosen once from the constructor flag; the grid and list layouts are both expected to
	 * contain a view with id listView.
	 */
	@Override protected int getViewResource() {
		return mUsingGrid ? R.layout.fragment_browse_grid : R.layout.fragment_browse;
	}

	@Override protected int list_getCount() {return mItems == null ? 0 : mItems.length;}
	/**
	 * Returns null for a position outside the array. In reorder mode every row uses the reorder
	 * layout instead of the item's own view.
	 */
	@Override protected View list_getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (mItems != null && position < mItems.length) {
			BrowseItemBase item = mItems[position];
			if (mReordering) {
				view = getReorderView(item, convertView, parent, position);
			} else {
				view = item.getView(MainActivity.getContext(), convertView, parent, position);
			}
		}
		return view;
	}

	private boolean mReordering = false;

	/**
	 * A recycled view is reused only when it already is an item_reorder row, so views from normal
	 * mode are never reused here.
	 */
	private View getReorderView(BrowseItemBase item,View convertView, ViewGroup parent, int position) {
        View ret = null;
        if (convertView != null) {
            if (convertView.getId() == R.id.item_reorder) ret = convertView;
        }
        if (ret == null) {
            ret = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_reorder, parent, false);
        }
        
        {
            View btn;
            btn = ret.findViewById(R.id.btnDelete);
            if (btn != null) {
                // Items that cannot be deleted hide the button entirely. The listener captures
                // this row's item and position.
                boolean canDelete = item.canDelete();
                btn.setVisibility(canDelete ? View.VISIBLE : View.GONE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                    	onItemDeleteFromReorder(item, position);
                    }
                });
            }
        }

        TextView title = (TextView)ret.findViewById(R.id.title);
        if (title != null) title.setText(item.getTitle());
        
        return ret;
	}
	
	/**
	 * Count 5 and position 4 gives no swap; position 3 swaps rows 3 and 4. Only native code is
	 * told; the Java array is not changed here.
	 */
	private void onItemMoveDown(int position) {
		if (position + 1 < list_getCount()) {
			swapItemsN(mObj, position, position + 1);
		}
	}
	private void onItemMoveUp(int position) {
		if (position > 0) {
			swapItemsN(mObj, position - 1, position);
		}
	}
	private void onItemDeleteFromReorder(BrowseItemBase item, int position) {
		item.requestDelete();
	}
	
	/**
	 * Items are built before super so that the first list setup already sees data.
	 */
	@Override protected void onViewCreated() {
		if (mItems == null) newData(false);
		super.onViewCreated();

		AbsListView listView = (AbsListView) mRootView.findViewById(R.id.listView);
		
		listView.setRecyclerListener( new AbsListView.RecyclerListener() {
		    // Clears the bitmap of a row sent to the scrap heap, so the row no longer holds that
		    // image.
		    @Override public void onMovedToScrapHeap(View view) {
		    	ImageView img = (ImageView)view.findViewById(R.id.imageView);
		    	if (img != null) img.setImageBitmap(null); 
		    }
		});

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				createContextMenu(contextMenu, view, contextMenuInfo);
			}
		});
		
		TextView title = (TextView)mRootView.findViewById(R.id.title);
		title.setText(getTitle());

		// Theme colors apply only when system colors are not preferred.
		if(!Utility.preferSystemColors) {
			mRootView.setBackgroundColor(Utility.themeBackgroundColor);
			title.setTextColor(Utility.themeTextColor);
		}
		
		{
			View btn = mRootView.findViewById(R.id.tools);
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						showTools();
					}
				});
			}
		}
		
		{
			View btn = mRootView.findViewById(R.id.search);
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						launchSearch();
					}
				});
			}
		}

		{
			View btn = mRootView.findViewById(R.id.beginReorder);
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Reorder mode is not entered for an empty list.
						if (mItems != null && mItems.length != 0) {
							reorderToggled(true);
							Utility.toastMessage("Long-tap an item to begin dragging", true);
						}
					}
				});
			}
		}
		
		{
			View btn = mRootView.findViewById(R.id.endReorder);
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						reorderToggled(false);
					}
				});
			}
		}
		
		{
			View btn = mRootView.findViewById(R.id.add);
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						onButtonAdd();
					}
				});
			}
		}
		
		{
			View btn = mRootView.findViewById(R.id.help);
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						onButtonHelp();
					}
				});
			}
		}
		refreshButtonVisibility();
	}
	private void onButtonHelp() {
		Fb2kMenuContext ctx = new Fb2kMenuContext(this);
		headerButtonHook("help", ctx);
	}
		
	private void onButtonAdd() {
		Fb2kMenuContext ctx = new Fb2kMenuContext(this);
		headerButtonHook("add", ctx);
	}
	
	/**
	 * Does nothing when the state is unchanged. Reloading makes every row switch between its
	 * normal and reorder view.
	 */
	private void reorderToggled(boolean newStatus) {
		if (newStatus != mReordering) {
			mReordering = newStatus;
			list_reloadData();
			if (mRootView != null) {
				refreshButtonVisibility();
			}
		}
	}
	
	/**
	 * Begin and end reorder both need "reorder" among the native button names. While reordering,
	 * only the end button and the editing label can show.
	 */
	private void refreshButtonVisibility() {
		View root = mRootView;
		boolean canReorder = haveHeaderButton("reorder");
		
		View v;
		
		v = root.findViewById(R.id.labelEditing);
		if (v != null) v.setVisibility(mReordering ? View.VISIBLE : View.GONE);
		
		{
			View b = root.findViewById(R.id.beginReorder);
			if (b != null) {
				b.setVisibility(canReorder && !mReordering ? View.VISIBLE : View.GONE);
			}
		}
		
		{
			View b = root.findViewById(R.id.endReorder);
			if (b != null) {
				b.setVisibility(canReorder && mReordering ? View.VISIBLE : View.GONE);
			}
		}
		{
			View b = root.findViewById(R.id.search);
			if (b != null) {
				b.setVisibility(haveHeaderButton("search") && !mReordering ? View.VISIBLE : View.GONE);
			}
		}
		{
			View b = root.findViewById(R.id.tools);
			if (b != null) {
				b.setVisibility(haveHeaderButton("tools") && !mReordering ? View.VISIBLE : View.GONE);
			}
		}
		{
			View b = root.findViewById(R.id.add);
			if (b != null) {
				b.setVisibility(haveHeaderButton("add") && !mReordering ? View.VISIBLE : View.GONE);
			}
		}
		{
			View b = root.findViewById(R.id.help);
			if (b != null) {
				b.setVisibility(haveHeaderButton("help") && !mReordering ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	/**
	 * The native hook runs first; only when it returns false does the default tools root open.
	 */
	private void showTools() {
		Fb2kMenuContext ctx = new Fb2kMenuContext(this);
		if (!headerButtonHook("tools", ctx)) {
			Utility.showToolsRoot(ctx);
		}
	}
	private void launchSearch() {
		Fb2kMenuContext ctx = new Fb2kMenuContext(this);
		if (!headerButtonHook("search", ctx)) {
			SearchNSI.Start(ctx);
		}
	}


	/**
	 * getChildAt takes an index among visible children: position 12 with first visible 10 gives
	 * child 2.
	 */
	private void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView lv = (AdapterView)v;
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (acmi.position < mItems.length) {
			BrowseItemBase bi = mItems[acmi.position];
			int vis1 = lv.getFirstVisiblePosition();
			View view = lv.getChildAt(acmi.position - vis1);
			bi.prepareContextMenu(menu, lv, view);
		}
	}
	
	/**
	 * An item whose click shows a menu still has open called afterwards.
	 */
	@Override protected void list_itemClicked(int position, View rv) {
		if (mItems != null && position >= 0 && position < mItems.length) {
			BrowseItemBase item = mItems[position];
			if (item instanceof BrowseItem && ((BrowseItem)item).clickShowsMenu()) {
				getActivity().openContextMenu(list_itemViewAt(position));
			}
			Fb2kMenuContext ctx = new Fb2kMenuContext(mStack.get(), this);
			item.open(ctx);
		}
	}
	/**
	 * A BrowseItem is clickable unless disabled, an album header always is, and any other kind is
	 * not.
	 */
	@Override protected boolean list_itemClickable(int position) {
		if (mItems != null && position >= 0 && position < mItems.length) {
			BrowseItemBase item = mItems[position];
			if (item instanceof BrowseItem) {
				BrowseItem bi = (BrowseItem)item;
				return !bi.isDisabled();
			} else if (item instanceof BrowseItemAlbumHeader) {
				return true;
			} else {
				return false; //other items (eg. separator), not clickable
			}
		} else {
			return false;
		}
	}

	/**
	 * Skipped after disposal, when the handle is 0.
	 */
	@Override protected void list_saveScrollPosition() {
		if (mObj != 0) {
			int current = list_currentScrollPosition();
			setScrollPosition(mObj, current);
		}
	}
	@Override protected int list_initialScrollPosition() {return getScrollPosition(mObj);}
	@Override protected void list_trimVisibility(int base, int count) {
		if (mObj != 0) trimVisibilityN(mObj, base, count);
	}
	
	/**
	 * Out-of-range positions get id 0. The ids come from the items, which the stable-ids flag
	 * below relies on.
	 */
	@Override protected long list_getItemId(int position) {
		return (mItems == null || position < 0 || position >= mItems.length) ? 0 : mItems[position].getItemId();
	}
	@Override protected boolean list_hasStableIds() {return true;}
	
	@Override protected boolean list_canReorder() {return mReordering;}
	/**
	 * For 2 and 3, native code swaps first with the flag set so that any rebuild it triggers is
	 * skipped. The Java array is then swapped by hand to match: the old row 3 becomes row 2 and
	 * row 2 becomes row 3.
	 */
	@Override protected void list_swapItems(int idx1, int idx2) {
		if (mItems != null) {
			inSwapItemsFromDrag = true;
			swapItemsN(mObj, idx1, idx2);
			inSwapItemsFromDrag = false;
			BrowseItemBase item = mItems[idx1];
			mItems[idx1] = mItems[idx2];
			mItems[idx2] = item;
			list_reloadData();
		}
	}
	
	public boolean isSimpleList() {return isSimpleListN(mObj);}
	public boolean isToolsRoot() {return isToolsRootN(mObj);}
	
	/**
	 * Only a BrowseItem can be renamed; other kinds at that index are ignored.
	 */
	private void beginRename(int index) {
		if (mItems != null) {
			BrowseItemBase rawItem = mItems[index];
			if (rawItem instanceof BrowseItem) {
				final BrowseItem item = (BrowseItem)rawItem;
				item.beginRename(list_itemViewAt(index));
			}
		}
	}
}
