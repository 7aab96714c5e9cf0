// Phone stand-in: one session of a person using the app, reading commands from standard input.
package device;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Session {
	@Test
	public void run() throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(System.getProperty("device.activity"), true, getClass().getClassLoader());
		Phone phone = new Phone(cls);
		phone.launch();
		phone.run(System.in, System.out);
	}
}
