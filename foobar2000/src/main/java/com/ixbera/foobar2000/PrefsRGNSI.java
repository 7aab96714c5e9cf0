/*
 * Presents the ReplayGain preferences screen, where two pickers choose a source and a processing
 * mode and two seek bars set two preamp values. All of these are stored through a native object,
 * created from a callback handle at construction and released on disposal. The Java side keeps
 * only that handle and the fixed picker tables, so every read and write goes through a native
 * method. After a mode is picked, loadState rereads the native values and redraws the labels and
 * bars. A seek bar drag writes its value as it moves, and flushState runs when the touch ends.
 */
package com.ixbera.foobar2000;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbera.foobar2000.Utility.PickItemListener;
import com.ixbera.foobar2000.Utility.PickerItem;

public class PrefsRGNSI extends NavStackItemLite implements SeekBar.OnSeekBarChangeListener {
	private long getNativeObj() { return mNativeObj;}
	private long mNativeObj = 0;
	
	/**
	 * Private, so instances come only from start, which pushes the new item onto the context's
	 * stack; the handle from initNative goes to Utility.addRef here, and cleanup later passes it
	 * to Utility.release.
	 */
	private PrefsRGNSI(long callback) {
		mNativeObj = initNative(callback);
		Utility.addRef(mNativeObj);
	}
	
	static void start(Fb2kMenuContext ctx, long callback) {
		PrefsRGNSI obj = new PrefsRGNSI(callback);
		ctx.pushView(obj);
	}

	@Override
	public void onDisposed() {
		super.onDisposed();
		cleanup();
	}
	
	/**
	 * The row positions in this table are the indices exchanged with currentSourceModeIndex and
	 * setSourceMode.
	 */
	static PickerItem[] sourceModes = {
		new PickerItem("None", "ReplayGain disabled"),
		new PickerItem("Track", "Prefer Track Gain if available"),
		new PickerItem("Album", "Prefer Album Gain if available")			
	};
	
	/**
	 * The row positions in this table are the indices exchanged with currentProcessingModeIndex
	 * and setProcessingMode.
	 */
	static PickerItem[] processingModes = {
		new PickerItem("None", "ReplayGain disabled"),
		new PickerItem("Gain", "Apply calculated gain only"),
		new PickerItem("Gain + peak", "Apply calculated gain, prevent clipping"),
		new PickerItem("Peak", "Prevent clipping only")			
	};
	
	public String currentSourceMode() {
		final int idx = currentSourceModeIndex();
		// An index at or past the end of the table yields an empty label instead of reading out of
		// bounds.
		return idx < sourceModes.length ? sourceModes[idx].title : "";
	}
	public String currentProcessingMode() {
		final int idx = currentProcessingModeIndex();
		return idx < processingModes.length ? processingModes[idx].title : "";
	}
	
	private void cleanup() {
		Utility.release(mNativeObj);
		// Zeroing the handle after release means getNativeObj reports 0 once the item is disposed.
		mNativeObj = 0;
	}
	
	public void pickSourceMode() {
		Fb2kMenuContext ctx = new Fb2kMenuContext(this);
		PickItemListener listener = new PickItemListener() {
			@Override
			public void onPickItem(int which) {
				sourceModePicked(which);
			}
		};

		// The current native index is passed as the picker's selection, and the chosen index comes
		// back through sourceModePicked.
		Utility.startPickItem(ctx, listener, "ReplayGain Source Mode", sourceModes, currentSourceModeIndex());
	}
	
	public void pickProcessingMode() {
		Fb2kMenuContext ctx = new Fb2kMenuContext(this);
		PickItemListener listener = new PickItemListener() {
			@Override
			public void onPickItem(int which) {
				processingModePicked(which);
			}
		};
		Utility.startPickItem(ctx, listener, "ReplayGain Processing Mode", processingModes, currentProcessingModeIndex());
	}	
	
	void sourceModePicked(int which) {
		setSourceMode(which);
		// Rereads everything, so the mode labels show what the native side holds after the set.
		loadState();
	}
	
	void processingModePicked(int which) {
		setProcessingMode(which);
		loadState();
	}
	

	@Override
	protected int getViewResource() {
		return R.layout.prefs_rg;
	}
	
	protected void onViewCreated() {
		View theView = mRootView;					
		Utility.applyColorsToDialog(theView);

		theView.findViewById(R.id.sourceMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickSourceMode();
			}
		});
		
		theView.findViewById(R.id.processingMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickProcessingMode();
			}
		});

		{
			SeekBar sb = (SeekBar)theView.findViewById(R.id.preamp1);
			sb.setOnSeekBarChangeListener(this);
		}
		{
			SeekBar sb = (SeekBar)theView.findViewById(R.id.preamp2);
			sb.setOnSeekBarChangeListener(this);
		}
		
		((TextView)theView.findViewById(R.id.title)).setText(getDialogTitle());

		loadState();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are handled; the setProgress calls in loadState arrive with fromUser
		// false, so redrawing a bar never writes back to the native side.
		if (fromUser) {
			View root = mRootView;
			if (root != null) {
				// Progress is tenths of a decibel offset by 120: progress 0 gives -12.0 dB, 120
				// gives 0.0 dB, and 155 gives +3.5 dB.
				float db = (progress - 120) / 10.0f;
				String text = Utility.formatDecibels(db);
				// Any bar other than preamp1 is treated as preamp2, the only other bar given this
				// listener in onViewCreated.
				if (seekBar.getId() == R.id.preamp1) {
					setPreamp1(db);
					((TextView)root.findViewById(R.id.preampLabel1)).setText(text);
				} else {
					setPreamp2(db);
					((TextView)root.findViewById(R.id.preampLabel2)).setText(text);
				}
			}
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Values set during the drag are committed once per gesture, when the touch ends.
		flushState();
	}

	public void loadState() {
		View root = mRootView;
		// Skipped until the view exists; onViewCreated calls this once it has wired the controls.
		if (root != null) {
			((TextView)root.findViewById(R.id.sourceMode)).setText(currentSourceMode());
			((TextView)root.findViewById(R.id.processingMode)).setText(currentProcessingMode());
			{
				// This is the inverse of the mapping in onProgressChanged: -2.5 dB becomes
				// Math.round(-25.0) + 120 = 95, and rounding snaps the value to the nearest tenth.
				float db = currentPreamp1();
				((SeekBar)root.findViewById(R.id.preamp1)).setProgress(Math.round(db * 10) + 120);
				((TextView)root.findViewById(R.id.preampLabel1)).setText(Utility.formatDecibels(db));
			}
			{
				float db = currentPreamp2();
				((SeekBar)root.findViewById(R.id.preamp2)).setProgress(Math.round(db * 10) + 120);
				((TextView)root.findViewById(R.id.preampLabel2)).setText(Utility.formatDecibels(db));
			}
		}
	}
	
	/**
	 * Returns the handle stored in mNativeObj; the other natives here take no handle argument.
	 */
	private native long initNative(long callback);
	private native float currentPreamp1();
	private native float currentPreamp2();
	private native int currentSourceModeIndex();
	private native int currentProcessingModeIndex();
	private native void setSourceMode(int p_val);
	private native void setProcessingMode(int p_val);
	private native float setPreamp1(float p_val);
	private native float setPreamp2(float p_val);
	private native void flushState();
	private native String getDialogTitle();
}
