/*
 * Base for the app's UI tests. Each test gets a new Phone launched on MainActivity, drives it with
 * text commands and reads views back by id, and the Engine is reset afterwards. Helpers write
 * silent WAV files under Phone.storage(), run the first-run wizard that adds a folder to the
 * library, and wait for the scan to end.
 */
package com.ixbera.foobar2000;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import device.Phone;
import engine.foobar2000.Engine;

/** Starts foobar2000 on the phone stand-in; the app's process ends after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	Phone phone;

	@Before
	public void start() throws Exception {
		// The property is set only around the Phone constructor and cleared right after, so it
		// cannot leak into the next test; subclasses choose it by overriding hasTreePicker.
		if (!hasTreePicker()) System.setProperty("device.noTreePicker", "true");
		phone = new Phone(MainActivity.class);
		System.clearProperty("device.noTreePicker");
		phone.launch();
	}

	boolean hasTreePicker() {
		return true;
	}

	@After
	public void processEnds() {
		Engine.reset();
	}

	String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	void run(String... commands) throws Exception {
		for (String c : commands) phone.command(c);
	}

	/** A 16-bit mono PCM WAV of the given samples at 8 kHz. */
	static File wav(String path, short... samples) throws IOException {
		File f = new File(Phone.storage(), path);
		f.getParentFile().mkdirs();
		// A 44-byte header plus 2 bytes per sample, little-endian as WAV requires; the RIFF size
		// leaves out the first 8 bytes (36 + data), and the byte rate is 8000 × 2 = 16000.
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
		for (short s : samples) b.putShort(s);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		}
		return f;
	}

	static File wavSeconds(String path, int seconds) throws IOException {
		// All-zero samples, so silence; 2 seconds give 16000 samples and a 32044-byte file.
		return wav(path, new short[8000 * seconds]);
	}

	/** First run: music on this device, the folder added through the picker, scanned, then done. */
	void libraryFrom(String folder) throws Exception {
		new File(Phone.storage(), folder).mkdirs();
		run("tap Next", "tap Next", "tap addfolder", "pick " + folder);
		waitForScan();
		run("tap next", "tap Finish");
	}

	void waitForScan() throws Exception {
		// Polls at most 100 times at 0.05 s, about 5 s in all, and returns without failing if the
		// scan is still running.
		for (int i = 0; i < 100 && Engine.scanning(); ++i) phone.waitFor(0.05);
	}
}
