/*
 * Screen for naming a new folder, made of an edit field and a create button. The typed name is
 * kept in m_name and passed to the caller's Callback when the button is pressed, after which the
 * screen pops itself off the stack.
 */
package com.ixbera.foobar2000;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class PickFolderNewFolder extends NavStackItemLite {
    
    /**
     * Starts empty, so the button begins disabled. Because the name is kept outside the view, the
     * typed text is restored when the view is rebuilt.
     */
    private String m_name = "";
    private final Callback m_callback;

    PickFolderNewFolder(Callback callback) { m_callback = callback; }
    
    @Override
    protected int getViewResource() {
        return R.layout.pick_folder_new_folder;
    }
    
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        Utility.applyColorsToDialog( mRootView );
        mRootView.findViewById( R.id.new_folder_create ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) { done(); }
        } );
        EditText ed = edit();
        ed.setText(m_name);
        ed.addTextChangedListener( new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { m_name = s.toString(); refreshButton(); }
        } );
        refreshButton();
    }
    
    /**
     * Rejects empty names, names starting with a dot or a space, and names ending in a space. For
     * example, " a" and ".x" fail while "a b" passes.
     */
    private boolean nameValid() {
        return m_name.length() > 0 && !m_name.startsWith(".") && !m_name.startsWith(" ") && !m_name.endsWith(" ");
    }
    
    interface Callback {
        void newFolderName( String name );
    }
    
    private void refreshButton() {
        // Skipped when there is no view, as happens after onDetach clears mRootView.
        if ( mRootView != null ) {
            boolean valid = nameValid();
            mRootView.findViewById( R.id.new_folder_create ).setEnabled( valid );
        }
    }
    
    private EditText edit() { return (EditText) mRootView.findViewById( R.id.new_folder_name ); }
    
    private void done() {
        // The create button is enabled only while nameValid holds, so the callback receives a name
        // that passed those checks.
        getActivity().hideSoftKeyboard();
        m_callback.newFolderName( m_name );
        returnToParent();
    }
}
