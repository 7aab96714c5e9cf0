/*
 * Shows the DSP entries of a native object built from a handle passed in, and lets the user
 * enable, configure and reorder each one. The inner BaseAdapter asks native methods for the count,
 * names and IDs on every call, so the list reflects native state. getRowView wires each row's
 * buttons to native toggle, configure and swap calls. Up and down buttons and drag-reordering in a
 * ReorderingListView all end in swapRows, which swaps natively and then notifies the adapter.
 * onDisposed releases the native object and drops the adapter.
 */
package com.ixbera.foobar2000;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class PrefsDSP extends NavStackItemLite {
	private PrefsDSPAdapter mAdapter = new PrefsDSPAdapter();
	
	/**
	 * Handle returned by initN; reset to 0 after release in onDisposed.
	 */
	private long mNativeObj = 0;
	
	PrefsDSP(long p) {
		mNativeObj = initN(p);
	}
	
	static void start(Fb2kMenuContext ctx, long p) {
		PrefsDSP obj = new PrefsDSP(p);
		ctx.pushView(obj);
	}
	
	private long getNativeObj() {return mNativeObj;}
	
	public native int dspCount();
	public native String dspName(int index);
	public native String dspUniqueID(int index);
	public native boolean dspEnabled(int index);
	public native boolean dspToggle(int index, boolean enable);
	public native boolean dspConfigurable(int index);
	/**
	 * Overload that supplies a menu context built on this page.
	 */
	public void dspConfigure(int index) {dspConfigure(index, new Fb2kMenuContext(this));}
	public native void dspConfigure(int index, Fb2kMenuContext ctx);

	private native long initN(long dsp_manager);
	private native void dspSwap(int i1, int i2);
	
	@Override
	public void onDisposed() {
		super.onDisposed();
		Utility.release(mNativeObj);
		mNativeObj = 0;
		// swapRows checks for null, so a swap arriving after disposal skips the notify.
		mAdapter = null;
	}

	@Override
	protected int getViewResource() {
		return R.layout.prefs_dsp;
	}
	
	@Override
	protected void onViewCreated() {
		Utility.applyColorsToDialog(mRootView);
		ListView lv = (ListView)mRootView.findViewById(R.id.listDSP);
		// Allows the buttons inside each row to take focus.
		lv.setItemsCanFocus(true);
		lv.setAdapter(mAdapter);

		// Drag-reordering is set up only when the layout's list is a ReorderingListView, and every
		// row may be dragged.
		if (lv instanceof ReorderingListView) {
			ReorderingListView rv = (ReorderingListView) lv;

			rv.setReorderListener(new ReorderingListView.ReorderListener() {

				@Override
				public void swapItems(int r1, int r2) {
					swapRows(r1, r2);
				}

				@Override
				public boolean canDragItem(int r) {
					return true;
				}
			});
		}

	}
	
	private class PrefsDSPAdapter extends BaseAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return PrefsDSP.this.getRowView(position, convertView, parent);
		}
		
		@Override
		public Object getItem(int position) {
			// An out-of-range position yields null, which getItemId turns into INVALID_ID.
			if (position < 0 || position >= dspCount()) {
				return null;
			}
			return dspUniqueID(position);
		}
		
		@Override
		public int getCount() {
			return dspCount();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		static final int INVALID_ID = -1;
		@Override
		public long getItemId(int position) {
		  Object item = getItem(position);
		  // The id comes from the unique-ID string's hash, so it follows an entry when rows are
		  // swapped.
		  return item == null ? INVALID_ID : item.hashCode();
		}
	}

	
	private View getRowView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an item_dsp row; a new row is colored once, at
		// inflation.
		View rowView = (convertView != null && convertView.getId() == R.id.item_dsp) ? convertView : null;
		if (rowView == null) {
			rowView = (getLayoutInflater().inflate(R.layout.item_dsp, parent, false));
			Utility.applyColorsToRow(rowView);
		}
		final boolean configurable = dspConfigurable(position);
		{
			ImageButton button = (ImageButton)rowView.findViewById(R.id.configure);
			if (button != null) {
				button.setEnabled(configurable);
				// Listeners are replaced on every bind, so the captured position matches the row
				// currently shown.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dspConfigure(position);
					}
				});
			}
		}

		{
			CompoundButton toggle = (CompoundButton)rowView.findViewById(R.id.toggle);
			if (toggle != null) {				
				toggle.setChecked(dspEnabled(position));
				toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CompoundButton toggle = (CompoundButton) v;
						// CompoundButton flips its state before onClick runs, so isChecked is
						// already the new state.
						dspToggle(position, toggle.isChecked());
					}
				});
			}
		}
		{
			TextView name = (TextView)rowView.findViewById(R.id.title);
			name.setText(dspName(position));
		}

		{
			View btn = rowView.findViewById(R.id.btnUp);
			if (btn != null) {
				// Up is disabled on the first row; down is disabled on the last, so with 4 entries
				// row 3 fails 3+1<4.
				btn.setEnabled(position > 0);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rowMoveUp(position);
					}
				});
			}
		}
		{
			View btn = rowView.findViewById(R.id.btnDown);
			if (btn != null) {
				btn.setEnabled(position + 1  < dspCount());
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rowMoveDown(position);
					}
				});
			}
		}
		return rowView;
	}
	
	private void rowMoveUp(int p) {
		// The same bounds as the button states are checked again; p=2 swaps rows 1 and 2.
		if (p > 0) swapRows(p-1, p);
	}
	
	private void rowMoveDown(int p) {
		if (p + 1 < dspCount()) swapRows(p, p+1);
	}
	
	private void swapRows(int r1, int r2) {
		// The native swap comes first, so the views the adapter rebuilds read the new order.
		dspSwap(r1, r2);
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}
}
