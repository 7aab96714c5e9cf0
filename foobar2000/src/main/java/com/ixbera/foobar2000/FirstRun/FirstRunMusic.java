/*
 * Lets the user choose during first run how music gets onto the device. The checked radio button
 * id is kept in a field that the change listener updates, and next branches on it: the on-device
 * option asks for read storage permission and opens library preferences, the transfer option asks
 * for write permission and opens the transfer page, and skip ends first run.
 */
package com.ixbera.foobar2000.FirstRun;

import android.view.View;
import android.widget.RadioGroup;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.NavStackItemLite;
import com.ixbera.foobar2000.PrefsLibraryNSI;
import com.ixbera.foobar2000.R;
import com.ixbera.foobar2000.Utility;
import com.ixbera.foobar2000.foobar2000instance;

public class FirstRunMusic extends NavStackItemLite implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public static void start(Fb2kMenuContext ctx) {
		ctx.pushView(new FirstRunMusic());
	}

	/**
	 * Defaults to the on-device option and is reapplied to the radio group in onViewCreated, so a
	 * rebuilt view shows the last choice.
	 */
	private int m_option = R.id.optionMusicOnDevice;

	@Override
	protected int getViewResource() {
		return R.layout.first_run_music;
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		Utility.applyColorsToDialog(mRootView);
		mRootView.findViewById(R.id.next).setOnClickListener(this);
		mRootView.findViewById(R.id.prev).setOnClickListener(this);
		RadioGroup group = (RadioGroup)mRootView.findViewById(R.id.firstRunOptions);
		// The initial selection is checked before the listener is attached, so setting it does not
		// call onCheckedChanged.
		group.check(m_option);
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		m_option = checkedId;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next: onNext(); break;
		case R.id.prev: returnToParent(); break;
		}
	}

	private void onNext() {
		// An id that matches none of the three cases does nothing, and the user stays on this
		// page.
		switch (m_option) {
		case R.id.optionMusicOnDevice:
			Utility.promptReadExternalStorage();
			pushView(new PrefsLibraryNSI());
			break;
		case R.id.optionTransferMusic:
			Utility.promptWriteExternalStorage();
			pushView(new FirstRunTransfer());
			break;
		case R.id.optionSkip:
			foobar2000instance.returnFromFirstRun();
			break;
		}
	}
}
