/*
 * A navigation-stack list page of advanced preferences. Row 0 shows image cache statistics with a
 * button that clears the cache, and each later row is a switch for a boolean option taken from a
 * native option list. That list is built when the page is constructed and released on dispose. Row
 * n maps to option n-1, whose variable name and default drive reading and writing the config
 * value. Clicking a row toggles the same value and updates its switch.
 */
package com.ixbera.foobar2000;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

public class PrefsAdvanced extends NavStackItemList {
	
	/**
	 * Native handle built at construction; 0 means no list, which gives zero rows.
	 */
	private long mOptionList = makeOptionList();
	
	@Override
	public void onDisposed() {
		super.onDisposed();
		// Zeroed after release so getRowCount gives 0 and makeToggleRow2 returns null instead of
		// using the released handle.
		Utility.release(mOptionList); mOptionList = 0;
	}

	@Override
	protected int getViewResource() {
		return R.layout.prefs_advanced;
	}
	
	@Override
	protected void onViewCreated() {
		Utility.applyColorsToDialog(mRootView);
		super.onViewCreated();
	}
	
	@Override
	protected int list_getCount() {
		return getRowCount();
	}

	@Override
	protected View list_getView(int position, View convertView, ViewGroup parent) {
		// getRowView ignores convertView, so each call inflates a new row, which is then colored.
		View v = getRowView(position, convertView, parent);
		Utility.applyColorsToRow(v);
		return v;
	}

	@Override
	protected int list_initialScrollPosition() {
		// The list always opens at the top, and the save and trim hooks below do nothing.
		return 0;
	}

	@Override
	protected void list_saveScrollPosition() {
	}

	@Override
	protected void list_trimVisibility(int visRangeStart, int visRangeCount) {
	}
	
	@Override
	protected void list_itemClicked(int position, View rowView) {
		toggleItem(position, rowView);
	}

	@Override
	protected boolean list_itemClickable(int position) {
		return false;
	}

	/**
	 * The label is computed when the row is built; the button reruns the stats query through
	 * onClearImageCache.
	 */
	private View makeRow0(ViewGroup parent) {
		final View row = getLayoutInflater().inflate(R.layout.prefs_advanced_row0, parent, false);
		TextView label = (TextView) row.findViewById(R.id.textView);
		label.setText(getImageCacheStatsLine());
		row.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClearImageCache(row);
			}
		});
		return row;
	}
	
	/**
	 * Clears first and then reads the stats again so the label shows the state after clearing.
	 */
	private void onClearImageCache(View row) {
		clearImageCache();
		TextView label = (TextView) row.findViewById(R.id.textView);
		label.setText(getImageCacheStatsLine());
	}
	
	private void toggleItem(int row, View view) {
		// Row 0 is the cache row; any other row maps to option row-1, so row 3 edits option 2.
		if (row == 0) {
			onClearImageCache(view);
		} else {
			int index = row - 1;
			String var = optionVarName(mOptionList, index);
			boolean defaultValue = optionDefault(mOptionList, index);
			// The stored value, or the option default when none is stored, is inverted and written
			// back before the switch is updated.
			boolean curValue = Utility.getConfigBool(var, defaultValue);
			
			curValue = !curValue;
			
			Utility.setConfigBool(var, curValue);

			CompoundButton s = (CompoundButton) view.findViewById(R.id.switcher);
			// setChecked also fires the listener set in makeToggleRow, which stores the same value
			// again.
			if (s != null) {
				s.setChecked(curValue);
			}
		}
	}
	/**
	 * The switch starts from the stored value or defVal, and each user flip writes straight to the
	 * config under varName.
	 */
	private View makeToggleRow(ViewGroup parent, final String varName, String varLabel, boolean defVal) {
		View row = getLayoutInflater().inflate(R.layout.prefs_advanced_row, parent, false);

		TextView label = (TextView) row.findViewById(R.id.textView);
		label.setText(varLabel);

		CompoundButton s = (CompoundButton) row.findViewById(R.id.switcher);
		s.setChecked(Utility.getConfigBool(varName, defVal));
		s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				
				Utility.setConfigBool(varName, b);
				
			}
		});

		return row;
	}
	
	private int getRowCount() {
		// One row per option plus the cache row: 5 options give 6 rows.
		return mOptionList == 0 ? 0 : Utility.arrayItemCount(mOptionList) + 1;
	}
	
	private View makeToggleRow2(ViewGroup parent, int row) {
		if (mOptionList == 0) return null;
		String name = optionName(mOptionList, row);
		String varname = optionVarName(mOptionList, row);
		boolean defaultValue = optionDefault(mOptionList, row);
		return makeToggleRow(parent, varname, name, defaultValue);		
	}
	
	private View getRowView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		// Only position 0 is special; every other position falls through to an option row at
		// position-1.
		switch(position) {
			case 0:
				ret = makeRow0(parent);
				break;
		}
		if (ret == null) {
			ret = makeToggleRow2(parent, position - 1);
		}
		return ret;
	}

	private static String getImageCacheStatsLine() {
		return "Image cache: " + getImageCacheStats();
	}

	/**
	 * Constructing the page builds its native option list before it is pushed.
	 */
	public static void start(Fb2kMenuContext ctx) {
		NavStackItem i = new PrefsAdvanced();
		ctx.pushView(i);
	}

	private static native String getImageCacheStats();
	private static native void clearImageCache();

	private native long makeOptionList();
	private native String optionName(long listHandle, int index);
	private native String optionVarName(long listHandle, int index);
	private native boolean optionDefault(long listHandle, int index);
}
