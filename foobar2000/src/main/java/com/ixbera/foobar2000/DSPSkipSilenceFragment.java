/*
 * Shows the skip silence settings and keeps them in step with an owner that is held only weakly.
 * Each control writes its change straight to the owner, and loadState copies the owner's values
 * back into the sliders, labels and switch. onCreateView builds the view, wires the listeners and
 * then loads state, and the reset button clears the owner's data and reloads. No view is built if
 * the owner is gone, and the root view reference is dropped in onDestroyView so that later
 * callbacks do nothing.
 */
package com.ixbera.foobar2000;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

//! Skip Silence DSP settings: threshold (dB), minimum silence duration (ms), leave initial silence, reset.
public class DSPSkipSilenceFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
	// threshold slider covers -100..0 dB, duration slider 0..10 s in 100 ms steps
	static final int thresholdMin = -100, thresholdMax = 0;
	/**
	 * The duration slider has 10000 / 100 = 100 steps, so progress 25 stands for 2500 ms.
	 */
	static final int durationStep = 100, durationMax = 10000;

	/**
	 * This stays null when the fragment comes from the no-argument constructor (as the framework
	 * uses when it re-creates a fragment), and onCreateView then returns null. Holding the owner
	 * weakly means the fragment does not keep it alive.
	 */
	private WeakReference<DSPSkipSilenceNSI> mOwner = null;
	private View mRootView = null;

	public static DSPSkipSilenceFragment create(DSPSkipSilenceNSI owner) {
		DSPSkipSilenceFragment fragment = new DSPSkipSilenceFragment();
		fragment.mOwner = new WeakReference<DSPSkipSilenceNSI>(owner);
		return fragment;
	}

	public DSPSkipSilenceFragment() {
	}

	private DSPSkipSilenceNSI owner() {
		return mOwner == null ? null : mOwner.get();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no owner there is nothing to show or edit, so no view is built.
		if (owner() == null) return null;
		View theView = inflater.inflate(R.layout.dsp_skipsilence, container, false);
		Utility.applyColorsToDialog(theView);
		mRootView = theView;

		{
			SeekBar sb = (SeekBar) theView.findViewById(R.id.sliderThreshold);
			// The progress range 0..100 stands for -100..0 dB; onProgressChanged adds thresholdMin
			// back, so progress 40 means -60 dB.
			sb.setMax(thresholdMax - thresholdMin);
			sb.setOnSeekBarChangeListener(this);
		}
		{
			SeekBar sb = (SeekBar) theView.findViewById(R.id.sliderDuration);
			sb.setMax(durationMax / durationStep);
			sb.setOnSeekBarChangeListener(this);
		}
		{
			CompoundButton toggle = (CompoundButton) theView.findViewById(R.id.switchLeaveInitial);
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					DSPSkipSilenceNSI o = owner();
					// The value is only written when it differs from the owner's. This also covers
					// loadState's setChecked echoing the owner's own value.
					if (o != null && o.getLeaveInitial() != isChecked) o.setLeaveInitial(isChecked);
				}
			});
		}
		theView.findViewById(R.id.buttonReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DSPSkipSilenceNSI o = owner();
				if (o != null) {
					o.resetData();
					// Reload so the controls show the values that resetData restored.
					loadState();
				}
			}
		});

		loadState();
		return theView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the root cleared, loadState and onProgressChanged return early once the view is
		// gone.
		mRootView = null;
	}

	private static String formatThreshold(int db) {
		return "Threshold: " + db + " dB";
	}

	private static String formatDuration(int ms) {
		return "Minimum duration: " + ms + " ms";
	}

	private void loadState() {
		View root = mRootView;
		DSPSkipSilenceNSI o = owner();
		if (root == null || o == null) return;
		{
			// The slider position is clamped but the label shows the raw value: -120 dB puts the
			// slider at 0 and the label at "-120 dB".
			int db = o.getThreshold();
			((SeekBar) root.findViewById(R.id.sliderThreshold)).setProgress(Math.max(thresholdMin, Math.min(thresholdMax, db)) - thresholdMin);
			((TextView) root.findViewById(R.id.labelThreshold)).setText(formatThreshold(db));
		}
		{
			// The value is clamped to 0..10000 and then integer-divided by the step. 12345 ms
			// gives progress 100, and 250 ms gives 2, while the label still reads 250 ms.
			int ms = o.getMinDuration();
			((SeekBar) root.findViewById(R.id.sliderDuration)).setProgress(Math.max(0, Math.min(durationMax, ms)) / durationStep);
			((TextView) root.findViewById(R.id.labelDuration)).setText(formatDuration(ms));
		}
		((CompoundButton) root.findViewById(R.id.switchLeaveInitial)).setChecked(o.getLeaveInitial());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		View root = mRootView;
		DSPSkipSilenceNSI o = owner();
		// setProgress in loadState fires this with fromUser false. The check keeps those clamped
		// or rounded slider values from being written back to the owner.
		if (!fromUser || root == null || o == null) return;
		if (seekBar.getId() == R.id.sliderThreshold) {
			int db = progress + thresholdMin;
			o.setThreshold(db);
			((TextView) root.findViewById(R.id.labelThreshold)).setText(formatThreshold(db));
		} else if (seekBar.getId() == R.id.sliderDuration) {
			int ms = progress * durationStep;
			o.setMinDuration(ms);
			((TextView) root.findViewById(R.id.labelDuration)).setText(formatDuration(ms));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
