// Engine stand-in: the native config store, name to value, kept in <dataDir>/config.properties.
package engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Config {
	private final Properties mValues = new Properties();
	private final File mFile;

	public Config(String profilePath) {
		mFile = new File(profilePath, "config.properties");
		if (mFile.exists()) {
			try (InputStream in = new FileInputStream(mFile)) {
				mValues.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public synchronized String getString(String name, String def) {
		return mValues.getProperty(name, def);
	}

	public synchronized int getInt(String name, int def) {
		try {
			return Integer.parseInt(mValues.getProperty(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public synchronized void setString(String name, String value) {
		mValues.setProperty(name, value == null ? "" : value);
		save();
	}

	public synchronized void remove(String name) {
		mValues.remove(name);
		save();
	}

	private void save() {
		try (OutputStream out = new FileOutputStream(mFile)) {
			mValues.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setInt(String name, int value) {
		setString(name, Integer.toString(value));
	}
}
