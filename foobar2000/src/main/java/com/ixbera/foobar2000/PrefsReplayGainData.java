/*
 * Shows a list screen backed by a native object, which supplies the rows, their enabled states,
 * click handling and the cancel action. The screen also has a status header, progress text, an ETA
 * and a progress bar. The native handle is created in the field initializer and freed in
 * onDisposed, and a zero handle leaves onViewCreated doing nothing. The public setters cache their
 * values in fields and touch widgets only while the view exists, so onViewCreated can restore the
 * latest values whenever the view is built again. toggleControls rereads the cancel button state
 * and the enabled state of each visible row.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PrefsReplayGainData extends NavStackItemLite {
	/**
	 * Cached display state, written by the setters and copied into the widgets by onViewCreated.
	 */
	private String mStatusText = "";
	private String mProgressText = "";
	private String mETA = "";
	private int mProgress = 0;
	
	public long getNativeObj() { return mNativeObj;}
	/**
	 * Set by initN during construction, before the constructor body runs; it is reset to 0 after
	 * cleanupN, so the checks in onViewCreated and toggleControls then skip the native calls.
	 */
	private long mNativeObj = initN();

	PrefsReplayGainData() {
	}
	
	static void start(Fb2kMenuContext ctx) {
		ctx.pushView(new PrefsReplayGainData());
	}
	
	@Override
	protected int getViewResource() {
		return R.layout.preferences_replaygain_data;
	}
	
	private native int getRowCount();
	private native long initN();

	@Override
	protected void onViewCreated() {
		if (mNativeObj != 0) {
			Utility.applyColorsToDialog(mRootView);
			
			ListView lv = (ListView)mRootView.findViewById(R.id.list);
			// The row count and the row views are requested from the native side each time the
			// adapter asks, rather than stored here.
			lv.setAdapter(new AdapterLite(new AdapterLite.Source() {

				@Override
				public int getCount() {
					return getRowCount();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return makeRowView(position, convertView, parent);
				}
			}));
			
			// A single context object is shared by every row click for the life of this view.
			final Fb2kMenuContext contextObj = new Fb2kMenuContext(this);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					itemClicked(position, contextObj);
				}
			});
			
			{
				TextView tv = (TextView)mRootView.findViewById(R.id.header);
				tv.setText(this.mStatusText);
			}
			{
				TextView tv = (TextView)mRootView.findViewById(R.id.progressText);
				tv.setText(this.mProgressText);
			}
			{
				TextView tv = (TextView)mRootView.findViewById(R.id.ETA);
				tv.setText(this.mETA);
			}
			{
				ProgressBar pb = (ProgressBar)mRootView.findViewById(R.id.progressBar);
				pb.setProgress(mProgress);
			}
			{
				Button bt = (Button)mRootView.findViewById(R.id.cancel);
				bt.setEnabled(this.cancelEnabled());
				bt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cancel();
					}
				});
			}
		}
	}
	
	public void setStatusText(String text) {
		Log.w("PrefsReplayGainData", "setStatusText: " + text);
		this.mStatusText = text;
		if (this.mRootView != null) {
			TextView tv = (TextView) mRootView.findViewById(R.id.header);
			if (tv != null) tv.setText(text);
		}
	}
	public void setProgressText(String text) {
		this.mProgressText = text;
		if (this.mRootView != null) {
			TextView tv = (TextView) mRootView.findViewById(R.id.progressText);
			if (tv != null) tv.setText(text);
		}
	}
	public void setETA(String text) {
		this.mETA = text;
		if (this.mRootView != null) {
			TextView tv = (TextView) mRootView.findViewById(R.id.ETA);
			if (tv != null) tv.setText(text);
		}
	}
	public void setProgress(int progress) {
		// An unchanged value returns early and skips the view lookup.
		if (progress != this.mProgress) {
			this.mProgress = progress;
			if (this.mRootView != null) {
				ProgressBar bar = (ProgressBar) this.mRootView.findViewById(R.id.progressBar);
				if (bar != null) bar.setProgress(progress);
			}
		}
	}
	
	private native void cleanupN(long nativeObject);
	@Override
	public void onDisposed() {
		super.onDisposed();
		// Unlike the other natives, this one takes the handle as an explicit argument, and the
		// handle is then zeroed.
		this.cleanupN( this.mNativeObj );
		this.mNativeObj = 0;
	}

	private View makeRowView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// Recycled rows skip inflation and color setup; only their text and enabled state are
		// rewritten.
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.preferences_replaygain_data_item, parent, false);
		
		    Utility.applyColorsToRow(v);
		}
		
		((TextView)v.findViewById(R.id.title)).setText( this.getRowTitle(position) );
		((TextView)v.findViewById(R.id.subtitle)).setText( this.getRowSubTitle(position) );

		toggleRowEnabled(v, position);

		return v;
	}
	
	void toggleControls() {
		if (mNativeObj != 0 && mRootView != null) {
			{
				Button bt = (Button)this.mRootView.findViewById(R.id.cancel);
				bt.setEnabled(this.cancelEnabled());
			}

			ListView lv = (ListView) this.mRootView.findViewById(R.id.list);

			int rowCount = this.getRowCount();
			
			// ListView children hold only the visible rows, so adapter position i maps to child i
			// - vp. With vp = 5, row 7 is child 2, while row 3 gives child -2, for which
			// getChildAt returns null, so the row is skipped. Offscreen rows get their state from
			// makeRowView when they are shown.
			int vp = lv.getFirstVisiblePosition();
			for(int i=0;i<rowCount;i++) {
				View v = lv.getChildAt(i - vp);
				if (v != null) {
					toggleRowEnabled( v, i );
				}
			}
		}
	}

	private void toggleRowEnabled(View v, int index) {
		// The row and both of its text views are toggled together, so the labels also show as
		// disabled.
		boolean bEnabled = isRowEnabled( index );
		v.setEnabled(bEnabled);
		v.findViewById(R.id.title).setEnabled(bEnabled);
		v.findViewById(R.id.subtitle).setEnabled(bEnabled);
	}
	
	private native String getRowTitle(int index);
	private native String getRowSubTitle(int index);
	
	private native void itemClicked(int index, Fb2kMenuContext ctx);
	
	private native boolean cancelEnabled();
	private native void cancel();
	private native boolean isRowEnabled(int index);
}
