// Stand-in for the support library's FragmentActivity: a framework Activity whose support FragmentManager wraps the framework one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	private FragmentManager mSupportFragmentManager;

	public FragmentManager getSupportFragmentManager() {
		if (mSupportFragmentManager == null) mSupportFragmentManager = new FragmentManager(getFragmentManager());
		return mSupportFragmentManager;
	}
}
