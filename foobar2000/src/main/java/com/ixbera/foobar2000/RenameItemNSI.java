/*
 * Shows a text-entry screen on the navigation stack that displays an old value, lets the user edit
 * it, and passes the edited text to a callback when OK is pressed. run fills every field before
 * the view exists, createView picks a layout from the prompt, and onViewCreated wires the OK
 * button, the description and a text watcher that keeps mCurrentValue in step with the box. onOK
 * then reports mCurrentValue and pops this item.
 */
package com.ixbera.foobar2000;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class RenameItemNSI extends NavStackItemLite {
	interface Callback {
		public void onRenameOK( String newName );
	}
	/**
	 * prompt must be non-null; it is lowercased so the checks in createView and onViewCreated
	 * ignore case, and mCurrentValue starts as oldValue so pressing OK without typing returns the
	 * old value.
	 */
	static void run( Fb2kMenuContext ctx, String oldValue, String description, Callback callback, String prompt ) {
		RenameItemNSI nsi = new RenameItemNSI();
		nsi.mCurrentValue = oldValue;
		nsi.mOldValue = oldValue;
		nsi.mDescription = description;
		nsi.mCallback = callback;
		nsi.mPrompt = prompt.toLowerCase();
		ctx.pushView(nsi);
	}
	@Override public View createView( LayoutInflater inflater, ViewGroup container ) {
		int id = R.layout.rename_item;
		// Matches "edit" and any prompt starting with "edit ", such as "edit url", but not a word
		// like "editor".
		if ( mPrompt.equals("edit") || mPrompt.startsWith("edit ") ) id = R.layout.rename_item_edit;
		return inflater.inflate( id, container, false );
	}
	@Override public void onViewCreated() {
		Utility.applyColorsToDialog(mRootView);
		mRootView.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick( View v ) {
				onOK();
			}
		});
		TextView tv = (TextView) mRootView.findViewById(R.id.description);
		if ( tv != null ) {
			// An empty description hides the view entirely instead of leaving a blank line;
			// mDescription must be non-null.
			if ( mDescription.length() > 0 ) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(mDescription);
			} else {
				tv.setVisibility(View.GONE); tv.setText("");
			}
		}
		tv = (TextView) mRootView.findViewById(R.id.oldName);
		if ( tv != null ) tv.setText(mOldValue);
		EditText edit = (EditText) mRootView.findViewById(R.id.editText);
		// These three prompts switch off suggestions and request a URI keyboard; any other prompt
		// keeps the layout's input type.
		if ( mPrompt.equals("edit url") ) {
			edit.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI );
		}
		if ( mPrompt.equals("edit uri") ) {
			edit.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI );
		}
		if ( mPrompt.equals("edit address") ) {
			edit.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI );
		}
		// Set before the watcher is attached; mCurrentValue already equals this value from run.
		edit.setText(mOldValue);
		edit.addTextChangedListener( new TextWatcher() {
			@Override public void afterTextChanged( Editable s ) {
				mCurrentValue = s.toString();
			}
			@Override public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
			@Override public void onTextChanged( CharSequence s, int start, int before, int count ) {}
		} );
	}
	private void onOK() {
		getActivity().hideSoftKeyboard();
		// The callback runs before this item is popped, while the view is still on the stack.
		mCallback.onRenameOK(mCurrentValue);
		mStack.get().popItem(this);
	}
	private String mCurrentValue;
	private String mOldValue;
	private String mDescription;
	private Callback mCallback;
	private String mPrompt;
}
