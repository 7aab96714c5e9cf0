// Stand-in for the support library's FragmentTransaction: hands each call to the framework FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
	public static final int TRANSIT_FRAGMENT_OPEN = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
	public static final int TRANSIT_FRAGMENT_CLOSE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
	public static final int TRANSIT_FRAGMENT_FADE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE;

	private final android.app.FragmentTransaction mTransaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		mTransaction = transaction;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) { mTransaction.replace(containerViewId, fragment); return this; }
	public FragmentTransaction remove(Fragment fragment) { mTransaction.remove(fragment); return this; }
	public FragmentTransaction setTransition(int transit) { mTransaction.setTransition(transit); return this; }
	public int commit() { return mTransaction.commit(); }
}
