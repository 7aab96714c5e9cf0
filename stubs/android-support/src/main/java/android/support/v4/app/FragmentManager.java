// Stand-in for the support library's FragmentManager: hands each call to the framework FragmentManager.
package android.support.v4.app;

public class FragmentManager {
	private final android.app.FragmentManager mManager;

	FragmentManager(android.app.FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction beginTransaction() { return new FragmentTransaction(mManager.beginTransaction()); }
}
