/*
 * First setup screen, where the user picks a light or dark skin before moving on to the music
 * step. The stored skin setting is read once, when the object is built, and used to preselect a
 * radio button. Each later selection is written straight back to the config, so pressing Next only
 * has to push the next step.
 */
package com.ixbera.foobar2000.FirstRun;

import android.view.View;
import android.widget.RadioGroup;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.NavStackItemLite;
import com.ixbera.foobar2000.R;
import com.ixbera.foobar2000.Utility;

public class FirstRunMain extends NavStackItemLite implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public static void start(Fb2kMenuContext ctx) {
		ctx.pushView(new FirstRunMain());
	}

	private static final String cfgSkin = "UI.skinPath";
	private static final String strWhite = "Default:White", strBlack = "Default:Black";
	/**
	 * Maps the stored skin path to a radio button id. When the key is unset, the fallback follows
	 * the default theme. Any other custom path returns 0, which means no button is preselected.
	 */
	private static int detectSkin() {
		final String val = Utility.getConfigString(cfgSkin, Utility.isDefaultThemeBlack() ? strBlack : strWhite);
		if (val.equals(strBlack)) return R.id.themeDark;
		else if (val.equals(strWhite)) return R.id.themeLight;
		else return 0;
	}

	private int m_option = detectSkin();

	@Override
	protected int getViewResource() {
		return R.layout.first_run_main;
	}
	
	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		Utility.applyColorsToDialog(mRootView);
		mRootView.findViewById(R.id.next).setOnClickListener(this);
		RadioGroup group = (RadioGroup)mRootView.findViewById(R.id.firstRunOptions);
		// The initial check happens before the listener is attached, so restoring the selection
		// does not write the same value back to the config.
		if (m_option != 0) group.check(m_option);
		group.setOnCheckedChangeListener(this);
	}
	
	private void setTheme(String theme) {
		Utility.setConfigString(cfgSkin, theme);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		m_option = checkedId;
		// Ids other than the two theme buttons update m_option only and leave the config
		// untouched.
		switch (checkedId) {
		case R.id.themeDark: setTheme(strBlack); break;
		case R.id.themeLight: setTheme(strWhite); break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next: onNext(); break;
		}
	}


	private void onNext() {
		pushView(new FirstRunMusic());
	}
}
