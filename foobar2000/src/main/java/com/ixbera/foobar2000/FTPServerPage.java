/*
 * Shows FTP server settings, binding text fields and switches to named config variables and a
 * running switch to the server itself. Text edits reach the config through EditNotify's delayed
 * flush, which is forced before toggling the server and on detach so typed values are written. In
 * first-run mode a different layout is used, sharing defaults are written directly, and next and
 * prev buttons move through the setup flow. While the server runs the settings controls are
 * disabled, and hiding or disposing the page stops a running server.
 */
package com.ixbera.foobar2000;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixbera.foobar2000.FirstRun.FirstRunDone;

public class FTPServerPage extends NavStackItemLite implements View.OnClickListener {

	private static String varUserName = "ftp.userName";
	private static String varPassword = "ftp.password";
	private static String varCanWrite = "ftp.canWrite";
	private static String varPort = "ftp.port";
	private static String userNameDefault = "anonymous";
	private static String varSpecificFolder = "ftp.specificFolder";

	/**
	 * Captured at construction, so the page keeps its chosen layout even if the global flag
	 * changes later.
	 */
	private final boolean m_firstRun;
	
	public FTPServerPage() {
		m_firstRun = foobar2000instance.firstRunInProgress;
		Utility.promptWriteExternalStorage();
	}

	private void flushPendingUpdates() {
		EditNotify.flushPending();
	}

	public static void start(Fb2kMenuContext ctx) {
		ctx.pushView(new FTPServerPage());
	}

	private void bindString(int resource, final String varName, String varDefault) {
		EditText editor = (EditText)mRootView.findViewById(resource);
		if (editor != null) {
			editor.setText( Utility.getConfigString(varName, varDefault) );
			EditNotify.setup(editor, new EditNotify.Callback() {
				@Override
				public void edited(String newVal) {
					Utility.setConfigString(varName, newVal);
				}
			});
		}
	}

	private void bindInt(int resource, final String varName, int varDefault) {
		final EditText editor = (EditText)mRootView.findViewById(resource);
		if (editor != null) {
			int i = Utility.getConfigInt(varName, varDefault);
			String s = Integer.toString(i);
			editor.setText( s );
			EditNotify.setup(editor, new EditNotify.Callback() {
				@Override
				public void edited(String newVal) {
					// Empty text stores 0 and unparsable text keeps the currently stored value;
					// e.g. typing "21a" leaves the port unchanged.
					Utility.setConfigInt(varName, intFromEdit(editor, Utility.getConfigInt(varName, varDefault)));
				}
			});
		}
	}

	private void bindBool(int resource, final String varName, boolean varDefault) {
		// Unlike the text binders this has no null check, and it is only called for the
		// non-first-run layout.
		CompoundButton toggle = (CompoundButton) mRootView.findViewById(resource);
		toggle.setChecked(Utility.getConfigBool(varName, varDefault));
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utility.setConfigBool(varName, isChecked);				
			}
		});
	}

	@Override
	protected int getViewResource() {
		return m_firstRun ? R.layout.ftp_server_first_run : R.layout.ftp_server;
	}

	@Override
	protected void onViewCreated() {
		Utility.applyColorsToDialog(mRootView);
		bindString(R.id.userName, varUserName, userNameDefault);
		bindString(R.id.password, varPassword, "");
		bindInt(R.id.port, varPort, Utility.FTPDefaultPort() );
		final CompoundButton toggle = (CompoundButton) mRootView.findViewById(R.id.switch_running);
		toggle.setChecked( Utility.FTPisRunning() );
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Pending field edits are written first so the server starts with the values just
				// typed.
				flushPendingUpdates();
				Utility.FTPtoggle(isChecked);
				// If the server did not reach the requested state the switch is reverted;
				// setChecked re-enters this listener with the opposite value. Example: a failed
				// start calls FTPtoggle(false), then sees not running equal to false and refreshes
				// the controls.
				if (Utility.FTPisRunning() == isChecked) {
					onRunningChanged();
				} else {
					toggle.setChecked(!isChecked);
				}
			}
		});
		mRootView.findViewById(R.id.help).setOnClickListener(this);
		if (m_firstRun) {
			// First run shares the library, signalled by an empty folder setting, with writing
			// allowed, without showing those controls.
			Utility.setConfigString(varSpecificFolder, "");
			Utility.setConfigBool(varCanWrite, true);
			mRootView.findViewById(R.id.next).setOnClickListener(this);
			mRootView.findViewById(R.id.prev).setOnClickListener(this);
		} else {
			bindBool(R.id.switch_canWrite, varCanWrite, false);
			mRootView.findViewById(R.id.radio_share_folder).setOnClickListener(this);
			mRootView.findViewById(R.id.radio_share_library).setOnClickListener(this);
			updateFolderInfo();
		}

		onRunningChanged();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.help: Utility.FTPOpenHelp(); break;
		case R.id.prev: returnToParent(); break;
		case R.id.next: pushView(new FirstRunDone("You can access the FTP Server feature later through the Tools menu.")); break;
		case R.id.radio_share_folder: handlePickFolder(); break;
		case R.id.radio_share_library: Utility.setConfigString(varSpecificFolder, ""); break;
		}	
	}

	/**
	 * Last picked folder, kept for the label and as the picker's start point even while the
	 * library option is selected.
	 */
	private String m_folder = "";
	private void updateFolderInfo() {
		if (mRootView != null) {
			RadioGroup group = (RadioGroup)mRootView.findViewById(R.id.radio_share_group);
			if (group != null) {
				String strFolder = Utility.getConfigString(varSpecificFolder, "");
				if (strFolder.length() == 0) {
					group.check(R.id.radio_share_library);
				} else {
					group.check(R.id.radio_share_folder);
				}
				// Only a non-empty setting overwrites m_folder, so choosing the library does not
				// erase the remembered path.
				if (strFolder.length() > 0) m_folder = strFolder;
				RadioButton rb = (RadioButton)mRootView.findViewById(R.id.radio_share_folder);
				rb.setText(specFolderLabel());
			}
		}

	}

	private String specFolderLabel() {
		return m_folder.length() > 0 ? "Specific folder: " + Utility.pathToDisplayShort(m_folder) : "Specific folder (tap to configure)";
	}
	
	private void handlePickFolder() {
		Utility.PickFolderArgs args = new Utility.PickFolderArgs();
		args.context = new Fb2kMenuContext(this);
		args.title = "Choose shared folder";
		args.forWriting = true;
		args.initialPath = m_folder;
		Utility.PickFolder(args, new Utility.PickFolderReply() {
			@Override
			public void onFolder(String path) {
				m_folder = path;
				RadioGroup rg = (RadioGroup)mRootView.findViewById(R.id.radio_share_group);
				// The path is saved only if the folder option is still checked; otherwise it is
				// only remembered for the label.
				if (rg.getCheckedRadioButtonId() == R.id.radio_share_folder) {
					Utility.setConfigString(varSpecificFolder, path);
				}
				updateFolderInfo();
			}
		});
	}
	
	/**
	 * Returns 0 for empty text and onError when parsing throws; e.g. "2121" gives 2121, while
	 * "abc" or a number beyond int range gives onError.
	 */
	private static int intFromEdit(EditText editor, int onError) {
		int i = 0;
		try {
			String s = editor.getText().toString();
			if (s.length() > 0) i = Integer.parseInt(s);
		} catch (Exception e) { i = onError; }
		return i;
	}

	/**
	 * Controls locked while the server runs; ids missing from the current layout are skipped by
	 * the null check in onRunningChanged.
	 */
	static final int[] enableIDs = {
		R.id.userNameLabel,
		R.id.passwordLabel,
		R.id.portLabel,
		R.id.userName,
		R.id.password,
		R.id.port,
		R.id.switch_canWrite,
		R.id.radio_share_folder,
		R.id.radio_share_library,
		R.id.label_share
	};

	private void onRunningChanged() {
		View root = mRootView;
		if (root != null) {
			final boolean running = Utility.FTPisRunning();
			for(int id : enableIDs) {
				View v = root.findViewById(id);
				if (v != null) v.setEnabled(!running);
			}
			String s = running ? Utility.FTPaddress() : "Not running.";
			TextView tvStatus = (TextView)root.findViewById(R.id.status);
			tvStatus.setText(s);
		}
	}

	@Override
	protected void onDetach() {
		// Writes values still waiting on the debounce timer before the view goes away.
		flushPendingUpdates();
		super.onDetach();
	}

	@Override
	public void onHidden() {
		super.onHidden();
		// Leaving the page stops a running server and shows a toast; onDisposed does the same.
		autoStopServer();
	}

	private void autoStopServer() {
		if (Utility.FTPisRunning()) {
			Utility.FTPtoggle(false);
			Utility.toastMessage("FTP server has been shut down", false);
		}
	}

	@Override
	public void onDisposed() {
		super.onDisposed();
		autoStopServer();
	}
}
