/*
 * Screen for entering a URL and handing it to the parent library adapter. Both buttons start
 * disabled and are re-enabled after each edit by the native validateURL result. Add closes the
 * screen only when the parent accepts the text; test starts a native probe whose handle is kept in
 * mProbe.
 */
package com.ixbera.foobar2000;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class AddURLDialog extends NavStackItemLite {

	public AddURLDialog(PrefsLibraryAdapter parent) {
		mParent = parent;
	}
	
	@Override
	protected int getViewResource() {return R.layout.add_url_dialog;}

	@Override
	protected void onViewCreated() {
		mRootView.findViewById(R.id.addurl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addCurrent();
			}
		});
		mRootView.findViewById(R.id.testurl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				testCurrent();
			}
		});
		
		// Until the first edit the buttons stay off, since nothing has been validated yet.
		refreshEnabled(false);
		
		edit().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				refreshEnabled();
			}
		});

	}
	
	private EditText edit() {
		return (EditText) mRootView.findViewById(R.id.editText);
	}
	
	private String currentText() {
		return edit().getText().toString();
	}
		
	private void refreshEnabled() {
		final boolean valid = validateURL(currentText());
		refreshEnabled(valid);
	}
	private void refreshEnabled(final boolean v) {
		mRootView.findViewById(R.id.addurl).setEnabled(v);
		mRootView.findViewById(R.id.testurl).setEnabled(v);
	}
	

	private void addCurrent() {
		// On a false result the screen stays open with the text kept for correction.
		if (mParent.addThisFolder(currentText(), null)) {
			getActivity().hideSoftKeyboard();
			returnToParent();
		}
	}
	
	private void testCurrent() {
		// Any earlier probe is released first, so at most one handle is held at a time.
		Utility.release(mProbe);
		// Zeroed before beginProbe so that, if that call throws, mProbe does not keep a released
		// handle.
		mProbe = 0;
		mProbe = beginProbe(currentText());
	}

	@Override
	protected void onDetach() {
		super.onDetach();
		// Ends a running probe when the screen leaves the stack.
		Utility.release(mProbe); mProbe = 0;
	}

	private static native boolean validateURL(String URL);
	private static native long beginProbe(final String url);
	
	private final PrefsLibraryAdapter mParent;
	/**
	 * Native probe handle; 0 means none is held.
	 */
	private long mProbe = 0;
}
