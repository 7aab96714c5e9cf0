// Phone stand-in: `main` starts the phone (under Robolectric, through JUnitCore) with the activity named
// in the first argument; "--no-tree-picker" starts it as a phone that has no folder (tree) picker.
package device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class Launcher {
	public static void main(String[] args) {
		System.setProperty("device.activity", args[0]);
		for (int i = 1; i < args.length; ++i) {
			if (args[i].equals("--no-tree-picker")) System.setProperty("device.noTreePicker", "true");
		}
		Result r = JUnitCore.runClasses(Session.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
