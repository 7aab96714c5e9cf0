/*
 * Setup step where the user chooses how music reaches the device: a pairing option or an FTP
 * server. The chosen radio id is kept in m_option, which starts on the pairing option. Next
 * branches on m_option: pairing opens its own main screen in a fresh menu context, while FTP
 * continues to the folder chooser. Prev returns to the previous setup step, and both options get
 * help links rendered from HTML.
 */
package com.ixbera.foobar2000.FirstRun;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.NavStackItemLite;
import com.ixbera.foobar2000.R;
import com.ixbera.foobar2000.TuneFUSION.DiscoveryView;
import com.ixbera.foobar2000.TuneFUSION.MainView;
import com.ixbera.foobar2000.Utility;

public class FirstRunTransfer extends NavStackItemLite implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private int m_option = R.id.optionTuneFusion;

	@Override
	protected int getViewResource() {
		return R.layout.first_run_transfer;
	}
	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		Utility.applyColorsToDialog(mRootView);
		RadioGroup group = (RadioGroup)mRootView.findViewById(R.id.transferOptions);
		// Restores m_option whenever the view is rebuilt. The listener is attached afterwards, so
		// this call is not echoed into onCheckedChanged.
		group.check(m_option);
		group.setOnCheckedChangeListener(this);
		mRootView.findViewById(R.id.next).setOnClickListener(this);
		mRootView.findViewById(R.id.prev).setOnClickListener(this);
		setupLink(R.id.optionTuneFusionHelp, DiscoveryView.tuneFusionLink());
		setupLink(R.id.optionFTPHelp, "<a href=\"https://wiki.hydrogenaud.io/index.php?title=Foobar2000_Mobile:FTP_Server\">How does this work?</a>");
	}
	/**
	 * Turns an HTML anchor into a tappable link. A layout that lacks the given view is skipped
	 * silently instead of failing.
	 */
	void setupLink(int identifier, String text) {
		TextView link = (TextView) mRootView.findViewById(identifier);
		if (link != null) {
			link.setClickable(true);
			link.setMovementMethod(LinkMovementMethod.getInstance());
			link.setText(Html.fromHtml(text));
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next: onNext(); break;
		case R.id.prev: returnToParent(); break;
		}
	}
	private void onNext() {
		// Any other checked id makes Next do nothing.
		switch (m_option) {
		case R.id.optionTuneFusion:
			MainView.start(new Fb2kMenuContext(this));
			break;
		case R.id.optionFTP:
			pushView(new FirstRunChooseFolders());
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		m_option = checkedId;
	}
}
