/*
 * Drives the FTP settings screen once attachView supplies the root view. It fills the user name,
 * password, port and read-only controls from stored config and writes changes back; typed text is
 * written only after EditNotify's one-second delay. The running switch starts or stops the server,
 * and onRunningChanged then disables the settings controls and shows either the server address or
 * an offline message. When PickFolderV3 reports its API available, a folder must be picked before
 * the switch is enabled; otherwise the folder controls are hidden.
 */
package com.ixbera.ppftpd;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class FTPServerPage implements View.OnClickListener {
	private static String varUserName = "ftp.userName";
	private static String varPassword = "ftp.password";
	private static String varReadOnly = "ftp.readOnly";
	private static String varPort = "ftp.port";
	private static String userNameDefault = "anonymous";
	private static String varSpecificFolder = "ftp.specificFolder";
	
	/**
	 * Controls that onRunningChanged disables while the server is running.
	 */
	static final int [] enableIDs = new int[] {
		R.id.userNameLabel, R.id.passwordLabel,
		R.id.portLabel, R.id.userName,
		R.id.password, R.id.port,
		R.id.switch_readonly, R.id.choose_folder_button, R.id.choose_folder_status
	};
	
    private View mRootView = null;
    private final boolean m_haveFolderPicker;
    /**
     * Path of the chosen folder, empty when none. It is loaded from config at construction and
     * replaced by the picker.
     */
    private String m_folder;
    
    public FTPServerPage() {
    	m_haveFolderPicker = PickFolderV3.APIavailable();
    	m_folder = Utility.getConfigString(varSpecificFolder, "");
    }
    private void flushPendingUpdates() {
    	EditNotify.flushPending();
    }
    /**
     * The bind helpers read mRootView, so they run only from onViewCreated after attachView. A
     * missing editor is skipped.
     */
    private void bindString( int resource, final String varName, final String varDefault ) {
    	EditText editor = (EditText) mRootView.findViewById(resource);
    	if (editor != null) {
    		String v = Utility.getConfigString(varName, varDefault);
    		editor.setText( v );
        	EditNotify.setup(editor, new EditNotify.Callback() {
    			@Override
    			public void edited(String newVal) {
    				Utility.setConfigString(varName, newVal);
    			}
    		});
    	}    	
    }
    private void bindInt( int resource, final String varName, final int varDefault ) {
    	final EditText editor = (EditText) mRootView.findViewById(resource);
    	if (editor != null) {
    		int i = Utility.getConfigInt(varName, varDefault );
    		String s = Integer.toString(i);
    		editor.setText( s );
        	EditNotify.setup(editor, new EditNotify.Callback() {
    			@Override
    			public void edited(String newVal) {
    				// newVal is ignored and the editor is parsed again, with the currently stored
    				// value as the fallback, so unparsable text leaves the stored port unchanged.
    				Utility.setConfigInt(varName, intFromEdit(editor, Utility.getConfigInt(varName, varDefault)));
    			}
    		});
    	}
    }
    private void bindBool( int resource, final String varName, boolean varDefault ) {
    	
    	// Unlike the text bindings, this one does not check whether the view exists.
    	CompoundButton toggle = (CompoundButton) mRootView.findViewById(resource);
    	toggle.setChecked( Utility.getConfigBool(varName, varDefault ) );
    	
    	toggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utility.setConfigBool( varName, isChecked );
			}
		});
    	
    }
    void attachView(View v) {
		mRootView = v;
		onViewCreated();
	}
	private void onViewCreated() {
		bindString( R.id.userName, varUserName, userNameDefault );
		bindString( R.id.password, varPassword, "");
		bindInt( R.id.port, varPort, Utility.FTPDefaultPort());
		
		{
	    	final CompoundButton toggle = (CompoundButton) mRootView.findViewById(R.id.switch_running);
	    	toggle.setChecked( Utility.FTPisRunning() );
	    	
	    	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes any edits still waiting on the one-second delay to config before the
					// server is started or stopped.
					flushPendingUpdates();
					Utility.FTPStartStop(isChecked);
					// If the server did not reach the requested state, the switch is set back to
					// match it.
					if (Utility.FTPisRunning() == isChecked) {
						onRunningChanged();
					} else {
						toggle.setChecked( !isChecked );
					}
				}
			};
			toggle.setOnCheckedChangeListener(listener);
		}
		
		bindBool( R.id.switch_readonly, varReadOnly, false);
		if (m_haveFolderPicker) {
        	mRootView.findViewById(R.id.choose_folder_button).setOnClickListener(this);
        	updateFolderInfo();
        } else {
        	mRootView.findViewById(R.id.choose_folder_button).setVisibility(View.GONE);
        	mRootView.findViewById(R.id.choose_folder_status).setVisibility(View.GONE);
        }
		
		onRunningChanged();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.choose_folder_button:
			handlePickFolder();
			break;
		}
	}
	
	private void updateFolderInfo() {
		if (mRootView != null && m_haveFolderPicker) {
			// The running switch is usable only after a folder has been chosen.
			mRootView.findViewById(R.id.switch_running).setEnabled( m_folder.length() > 0 );
			this.onRunningChanged();
						
			TextView tv = (TextView)mRootView.findViewById(R.id.choose_folder_status);
			tv.setText( this.specFolderLabel() );
		}
	}
	private String specFolderLabel() {
		return m_folder.length() > 0 ? Utility.pathToDisplayShort(m_folder) : "no folder chosen";
	}
	private void handlePickFolder() {
        PickFolderV3.run(new Utility.PickFolderReply() {
			@Override
			public void onFolder(String path) {
				m_folder = path;
				Utility.setConfigString(varSpecificFolder, path);
				updateFolderInfo();
			}
		});
    }
	/**
	 * Empty text yields 0, and unparsable text yields onError. So "2121" gives 2121, "" gives 0,
	 * and "abc" gives onError.
	 */
	private static int intFromEdit(EditText editor, int onError) {
		int i = 0;
		try {
			String s = editor.getText().toString();
			if (s.length() > 0) i = Integer.parseInt(s);
		} catch (Exception e) { i = onError; }
		return i;
	}
	
	private void onRunningChanged() {
		final View root = mRootView;
    	if (root != null) {
    		final boolean running = Utility.FTPisRunning();
			for (int i : enableIDs) {
				View v = root.findViewById(i);
				if (v != null) v.setEnabled(!running);
			}
			{
				String status;
				if (running) {
	    			status = Utility.FTPaddress();
				} else {
					// Without the picker no folder is required, so the plain offline message is
					// shown.
					if (m_haveFolderPicker && m_folder.length() == 0) {
						status = "Please choose folder first";
					} else {
						status = "Offline";
					}
				}
				TextView tvStatus = (TextView) root.findViewById(R.id.status);
				tvStatus.setText(status);
			}
    	}
	}
	
	/**
	 * Saves pending edits so text typed in the last second is not lost when the page goes away.
	 */
	void onDetach() {
		flushPendingUpdates();
	}

	/**
	 * Acts only if the server is running, and tells the user with a toast.
	 */
	static void autoStopServer() {
		if (Utility.FTPisRunning()) {
			Utility.FTPStartStop(false);
			Utility.toastMessage("FTP server has been shut down", false);
		}
	}
}
