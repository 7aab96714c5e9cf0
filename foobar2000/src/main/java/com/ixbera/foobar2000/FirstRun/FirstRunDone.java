/*
 * Final first-run page that can show a status message passed to its constructor; next ends the
 * first-run flow through a static call, and previous returns to the parent page.
 */
package com.ixbera.foobar2000.FirstRun;

import android.view.View;
import android.widget.TextView;

import com.ixbera.foobar2000.NavStackItemLite;
import com.ixbera.foobar2000.R;
import com.ixbera.foobar2000.Utility;
import com.ixbera.foobar2000.foobar2000instance;

public class FirstRunDone extends NavStackItemLite implements View.OnClickListener {
	private String m_message = null;
	public FirstRunDone() {}
	public FirstRunDone(String message) {
		m_message = message;
	}
	@Override
	protected int getViewResource() {
		return R.layout.first_run_done;
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		Utility.applyColorsToDialog(mRootView);
		mRootView.findViewById(R.id.next).setOnClickListener(this);
		mRootView.findViewById(R.id.prev).setOnClickListener(this);
		// With the no-argument constructor the message stays null and the status text view is left
		// untouched, so it is made visible only when a message was supplied.
		if (m_message != null) {
			TextView tv = (TextView)mRootView.findViewById(R.id.statusMessage);
			tv.setVisibility(View.VISIBLE);
			tv.setText(m_message);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next: foobar2000instance.returnFromFirstRun(); break;
		case R.id.prev: returnToParent(); break;
		}
	}
}
