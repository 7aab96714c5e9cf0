/*
 * Shows a first-run page that lists library folders through an adapter and offers previous and
 * next buttons; next pushes an FTP server page onto the navigation stack and previous returns to
 * the parent page. The adapter is disposed and cleared when the page is disposed.
 */
package com.ixbera.foobar2000.FirstRun;

import android.view.View;
import android.widget.ListView;

import com.ixbera.foobar2000.FTPServerPage;
import com.ixbera.foobar2000.NavStackItemLite;
import com.ixbera.foobar2000.PrefsLibraryAdapter;
import com.ixbera.foobar2000.R;
import com.ixbera.foobar2000.Utility;

public class FirstRunChooseFolders extends NavStackItemLite implements View.OnClickListener {
	private PrefsLibraryAdapter m_adapter;

	public FirstRunChooseFolders() {
		// The adapter is built once here, before any view exists, and the same instance is
		// attached to the list each time onViewCreated runs.
		m_adapter = PrefsLibraryAdapter.newFoldersFTP(this);
	}

	@Override
	public void onDisposed() {
		super.onDisposed();
		// The null check means a repeated onDisposed call does not dispose the adapter twice.
		if (m_adapter != null) {
			m_adapter.dispose(); m_adapter = null;
		}
	}

	@Override
	protected int getViewResource() {
		return R.layout.first_run_folders;
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		Utility.applyColorsToDialog(mRootView);
		ListView lv = (ListView)mRootView.findViewById(R.id.listFolders);
		lv.setAdapter(m_adapter);
		mRootView.findViewById(R.id.prev).setOnClickListener(this);
		mRootView.findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next: onNext(); break;
		case R.id.prev: returnToParent(); break;
		}
	}
	private void onNext() {
		pushView(new FTPServerPage());
	}
}
