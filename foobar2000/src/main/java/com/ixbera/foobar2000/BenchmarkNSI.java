/*
 * Presents benchmark settings for a track list as a fixed ten-row list. Each row reads and writes
 * one field of a native config object that the constructor creates and onDisposed deletes.
 * onViewCreated installs an adapter that calls rowView for each position, and rowView picks a
 * layout for each Rows constant through rowViewHelper and wires click handlers to the native
 * setters. Edits that change another row's state go through refreshRow, which rebinds the visible
 * child in place. The footer button hands the config and track list to native code to run the
 * benchmark.
 */
package com.ixbera.foobar2000;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

public class BenchmarkNSI extends NavStackItemLite {
	
	/**
	 * Writes straight to the native config; only the preload checkbox shows this value, so no row
	 * refresh follows.
	 */
	void setFullBuffer(boolean v) {
		setFullBufferN(mNativeConfig, v);
	}

	private class Rows {
		/**
		 * The constants are the adapter positions, so THREADS sits above PASSES, and TOTAL is what
		 * rowCount reports; a new row needs FOOTER and TOTAL moved.
		 */
		final static int HEADER = 0, PRELOAD = 1, POSTPROC = 2, THREADS=3, PASSES=4, DSP=5, CONVINT = 6, CONVINTBITS = 7, CONVINTDITHER = 8, FOOTER = 9, TOTAL = 10;
	};

	/**
	 * Takes a reference on the track list handle and creates the native config; onDisposed
	 * releases both.
	 */
	public BenchmarkNSI(final long trackList) {
		mTrackListObj = trackList;
		Utility.addRef(mTrackListObj);
		mNativeConfig = initConfigN();
	}
	public long getNativeObj() {return mNativeConfig;}
	
	public static void start(Fb2kMenuContext context, long trackList) {
		BenchmarkNSI bnsi = new BenchmarkNSI(trackList);
		context.pushView(bnsi);
	}

	@Override
	public void onDisposed() {
		// The adapter is cleared first so the list stops requesting rows, then the native handles
		// are released and zeroed.
		if (mRootView != null) {
			final ListView lv = (ListView) mRootView.findViewById(R.id.listView);
			if (lv != null) lv.setAdapter(null);
		}
		
		super.onDisposed();
		
		Utility.release(mTrackListObj); mTrackListObj = 0;
		deleteConfigN(mNativeConfig); mNativeConfig = 0;
	}
	
	private void setRowText(View row, String text) {
		final View t = row.findViewById(R.id.textView);
		if (t != null) ((TextView) t).setText(text);
	}
	
	/**
	 * Maps a layout to the id its root view carries and reuses convertView only on a match; a
	 * recycled plus-minus row offered for the checkbox layout is discarded and a fresh row is
	 * inflated. The subtitle and indentation are then hidden, since rows such as THREADS or
	 * CONVINTBITS turn them on and recycled views would keep them.
	 */
	private View rowViewHelper(int id, View convertView, ViewGroup parent, String text) {
		View row = null;
		
		if (convertView != null) {
			int wantID = 0;
			switch(id) {
			case R.layout.benchmark_line_checkbox: wantID = R.id.benchmark_line_checkbox; break;
			case R.layout.benchmark_line_footer: wantID = R.id.benchmark_line_footer; break;
			case R.layout.benchmark_line_header: wantID = R.id.benchmark_line_header; break;
			case R.layout.benchmark_line_plusminus: wantID = R.id.benchmark_line_plusminus; break;
			case R.layout.benchmark_line_popup: wantID = R.id.benchmark_line_popup; break;
			}
			if (wantID != 0 && convertView.getId() == wantID) row = convertView;
		}
		
		if (row == null) {
			row = getActivity().getLayoutInflater().inflate(id, parent, false);
		}
		setRowText(row, text);
		final TextView sub = (TextView) row.findViewById(R.id.smallText);
		if (sub != null) { sub.setVisibility(View.GONE); sub.setText(""); }
		final View indentation = row.findViewById(R.id.indentation);
		if (indentation != null) indentation.setVisibility(View.GONE);
		return row;
	}
	
	private View rowView(int position, View convertView, ViewGroup parent) {
		View row = null;
		
		// Returns null once disposed instead of touching the freed native config.
		if (mDisposed) {
			Log.w("BenchmarkNSI","rowView() after disposed!");
			return row;
		}

		switch (position) {
		case Rows.HEADER:
			{
				final int num = itemCount();
				final String str;
				if (num == 1) str = "1 song selected"; else str = ( num + " songs selected");

				row = rowViewHelper(R.layout.benchmark_line_header, convertView, parent, str);
			}
			break;
		case Rows.PRELOAD:
			{
				row = rowViewHelper(R.layout.benchmark_line_checkbox, convertView, parent, "Preload file to memory");
				final CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
				// setChecked does not fire an OnClickListener, so loading the state here writes
				// nothing back to native code.
				cb.setChecked(getFullBuffer());
				cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setFullBuffer(cb.isChecked());
					}
				});
			}
			break;
		case Rows.POSTPROC:
			{
				row = rowViewHelper(R.layout.benchmark_line_checkbox, convertView, parent, "Use decode postprocessing");
				final CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
				// When native code reports no postprocessing support, the box is shown disabled
				// and no click handler is set.
				if (canPostProc()) {
					cb.setEnabled(true);
					cb.setChecked(getPostProc());
					cb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setPostProc(cb.isChecked());
						}
					});
				} else {
					cb.setEnabled(false);
				}
			}
			break;
		case Rows.PASSES:
			{
				final String str = getPassesText();
				row = rowViewHelper(R.layout.benchmark_line_plusminus, convertView, parent, str);
				// The handlers capture this row so deltaPasses rewrites the text of the row that
				// was tapped.
				final View myRow = row;
				row.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deltaPasses(myRow, 1);
					}
				});
				row.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deltaPasses(myRow, -1);
					}
				});

			}
			break;
		case Rows.THREADS:
			{
				final String str = getThreadsText();
				row = rowViewHelper(R.layout.benchmark_line_plusminus, convertView, parent, str);
				final TextView sub = (TextView) row.findViewById(R.id.smallText);
				// Shows the core count under the thread count; rowViewHelper hides this subtitle
				// for every other row.
				sub.setVisibility(View.VISIBLE);
				sub.setText( getCoresText() );
				final View myRow = row;
				row.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deltaThreads(myRow, 1);
					}
				});
				row.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deltaThreads(myRow, -1);
					}
				});

			}
			break;
		case Rows.DSP:
			row = rowViewHelper(R.layout.benchmark_line_popup, convertView, parent, getDSPSummary() );
			row.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					configureDSP();
				}
			});
			// Kept so refreshDSP can rewrite the summary after the DSP setup changes.
			mRowDSP = row;
			break;
		case Rows.CONVINT:
			{
				row = rowViewHelper(R.layout.benchmark_line_checkbox, convertView, parent, "Convert to integer format");
				final CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
				cb.setChecked(getToInt());
				cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setToInt(cb.isChecked());
					}				
				});
			}
			break;
		case Rows.CONVINTBITS:
			{
				row = rowViewHelper(R.layout.benchmark_line_plusminus, convertView, parent, getBitsText() );
				final View myRow = row;
				row.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deltaBits(myRow, 1);
					}
				});
				row.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deltaBits(myRow, -1);
					}
				});
				// Bit depth and dither apply only to integer conversion, so both rows are greyed
				// out unless it is on, and they are drawn indented; setToInt redraws them when
				// that box changes.
				final boolean enabled = getToInt();
				row.findViewById(R.id.textView).setEnabled(enabled);
				row.findViewById(R.id.plus).setEnabled(enabled);
				row.findViewById(R.id.minus).setEnabled(enabled);
				row.findViewById(R.id.indentation).setVisibility(View.VISIBLE);
			}
			break;
		case Rows.CONVINTDITHER:
			{
				row = rowViewHelper(R.layout.benchmark_line_checkbox, convertView, parent, "Dither");
				final CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
				cb.setChecked(getDither());
				cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setDither(cb.isChecked());
					}
				});				
				final boolean enabled = getToInt();
				row.findViewById(R.id.textView).setEnabled(enabled);
				cb.setEnabled(enabled);
				row.findViewById(R.id.indentation).setVisibility(View.VISIBLE);
			}
			break;
		case Rows.FOOTER:
			row = rowViewHelper(R.layout.benchmark_line_footer, convertView, parent, "");
			row.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startBenchmark();
				}
			});
			break;
		}
		
		return row;
	}
	
	private int rowCount() {return Rows.TOTAL;}

	@Override
	protected int getViewResource() {return R.layout.fragment_benchmark_v2;}

	private long mTrackListObj = 0;
	private long mNativeConfig = 0;
	private View mRowDSP = null;
	
	int getPasses() { return getPassesN(mNativeConfig);}
	void setPasses(int val) {setPassesN(mNativeConfig, val); }
	
	int getThreads() { return getThreadsN(mNativeConfig); }
	void setThreads(int val) { setThreadsN(mNativeConfig, val); }

	boolean getPostProc() { return getPostProcN(mNativeConfig); }
	void setPostProc(boolean val) { setPostProcN(mNativeConfig, val);}

	boolean getFullBuffer() { return getFullBufferN(mNativeConfig); }

	boolean getToInt() { return getToIntN(mNativeConfig); }
	void setToInt(boolean val) { setToIntN(mNativeConfig, val); refreshRow(Rows.CONVINTBITS); refreshRow(Rows.CONVINTDITHER); }

	int getBits() { return getBitsN(mNativeConfig); }
	void setBits(int val) { setBitsN(mNativeConfig, val); }
	String getBitsText() { return getBits() + "-bit"; }

	boolean getDither() { return getDitherN(mNativeConfig); }
	void setDither(boolean val) { setDitherN(mNativeConfig, val); }

	int itemCount() { return Utility.trackCount(mTrackListObj); }
	
	public void startBenchmark() {
		// The native benchmark gets a menu context built from the owning stack and this item.
		final Fb2kMenuContext ctx = new Fb2kMenuContext(mStack.get(), this);
		startBenchmarkN(mNativeConfig, mTrackListObj, ctx);
	}
	
	public void configureDSP() {
		final Fb2kMenuContext ctx = new Fb2kMenuContext(this);
		configureDSPN(ctx, mNativeConfig);
	}
	
	public void refreshDSP() {
		// Does nothing until rowView has built the DSP row.
		if ( mRowDSP != null ) setRowText(mRowDSP, getDSPSummary());
	}
	
	public String getDSPSummary() {
		return getDSPSummaryN(mNativeConfig);
	}

	public static native int getCPUCount();

	/**
	 * Steps by 8 bits and clamps to 8..32: 24 plus one step gives 32, 32 plus one gives 40 and is
	 * clamped to 32, and 8 minus one gives 0 and becomes 8.
	 */
	private void deltaBits(View row, int d) {
		int bits = getBits();
		bits += d * 8;
		if (bits < 8) bits = 8;
		if (bits > 32) bits = 32;
		setBits(bits); setRowText(row, getBitsText());
	}
	
	/**
	 * At least one thread; no upper limit is applied here.
	 */
	private void deltaThreads(View row, int d) {		
		int threads = getThreads();
		threads += d;
		if (threads < 1) threads = 1;
		setThreads(threads); setRowText(row, getThreadsText());
	}

	/**
	 * Passes are clamped to a minimum of 1.
	 */
	private void deltaPasses(View row, int d) {
		int passes = getPasses();
		passes += d;
		if (passes < 1) passes = 1;
		setPasses(passes); setRowText(row, getPassesText());
	}
	
	/**
	 * Converts the adapter position to a child index by subtracting the first visible position.
	 * For a visible row, rowView rebinds that child in place. For a row off screen, getChildAt
	 * gives null and the newly inflated view is dropped, and the list builds the row afresh when
	 * it scrolls in.
	 */
	private void refreshRow(int position) {
		if (mRootView != null) {
			final ListView lv = (ListView) mRootView.findViewById(R.id.listView);
			if (lv != null) {
				final int visiblePosition = lv.getFirstVisiblePosition();
				View myView = lv.getChildAt(position-visiblePosition);
				rowView(position, myView, lv);
			}
		}
	}
	
	private native void configureDSPN(Fb2kMenuContext caller, long config);
	
	private native long initConfigN();
	private native void deleteConfigN(long config);
	
	/**
	 * These text getters take no config handle, unlike the N-suffixed accessors.
	 */
	native String getThreadsText();
	native String getCoresText();
	native String getPassesText();
	private native String getDSPSummaryN(long config);
	
	public native void startBenchmarkN(long config, final long trackList, final Fb2kMenuContext caller);
	native int getPassesN(long config);
	native void setPassesN(long config, int val);
	native int getThreadsN(long config);
	native void setThreadsN(long config, int val);
	native boolean getPostProcN(long config);
	native void setPostProcN(long config, boolean val);
	native boolean getFullBufferN(long config);
	native void setFullBufferN(long config, boolean val);

	native boolean getToIntN(long config);
	native void setToIntN(long config, boolean val);
	native int getBitsN(long config);
	native void setBitsN(long config, int val);
	native boolean getDitherN(long config);
	native void setDitherN(long config, boolean val);

	native boolean canPostProc();

	@Override
	protected void onViewCreated() {
		Utility.applyColorsToDialog(mRootView);
		
		// The adapter takes its count from rowCount and each view from rowView, then applies the
		// theme colors to the row.
		final AdapterLite adapter = new AdapterLite(new AdapterLite.Source() {
			@Override
			public int getCount() {
				return rowCount();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View v = rowView(position, convertView, parent);
				Utility.applyColorsToRow(v);
				return v;
			}
		});
		
		final ListView lv = (ListView) mRootView.findViewById(R.id.listView);
		lv.setAdapter(adapter);
	}
	

}
