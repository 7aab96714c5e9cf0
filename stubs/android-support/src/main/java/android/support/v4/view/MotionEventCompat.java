// Stand-in for the support library's MotionEventCompat: hands each call to the MotionEvent.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {
	public static int getActionMasked(MotionEvent event) {
		return event.getActionMasked();
	}
}
