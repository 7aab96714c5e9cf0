// Engine stand-in: TuneFUSION. The desktop peer is a music folder named by the tunefusion.peer system property;
// the pairing (kept in config) syncs (copies) the peer's new files into the chosen or default folder, then the library has it.
package engine.foobar2000;

import engine.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class TuneFusion {
	static final String LINK = "<a href=\"https://www.foobar2000.org/tunefusion\">How does TuneFUSION work?</a>";
	/** Told on the main thread whenever the status changed. */
	static final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();
	static volatile String status = "";
	static volatile int pcDone;
	private static volatile Thread worker;

	/** The peer's music folder, or null while it cannot be seen. */
	static File peer() {
		String p = System.getProperty("tunefusion.peer");
		return p != null && new File(p).isDirectory() ? new File(p) : null;
	}

	static String pairing() {
		String name = Engine.config.getString("tunefusion.pairing", "");
		return name.isEmpty() ? null : name;
	}

	/** Where the music goes: the chosen folder, else "TuneFUSION" in the app's music folder. */
	static String folder() {
		String f = Engine.config.getString("tunefusion.userFolder", "");
		return f.isEmpty() ? "file://" + new File(ShadowUtility.profileMusicPath(), "TuneFUSION").getPath() : f;
	}

	static boolean syncing() {
		return worker != null;
	}

	static void pair(String name) {
		Engine.config.setString("tunefusion.pairing", name);
		Engine.config.setString("tunefusion.synced", "");
		sync();
	}

	static void unpair() {
		worker = null;
		Engine.config.setString("tunefusion.pairing", "");
		status = "";
		changed();
	}

	/** The process ends: syncing stops. */
	static void reset() {
		worker = null;
		status = "";
		listeners.clear();
	}

	static void changed() {
		for (Runnable r : listeners) r.run();
	}

	private static void show(String text, int pc) {
		status = text;
		pcDone = pc;
		Engine.inMainThread(TuneFusion::changed);
	}

	private static boolean inLibrary(String folder) {
		return Library.folders.stream().anyMatch(f -> f.path.equals(folder));
	}

	/** Deletes what the folder holds on a worker thread (syncing stops), then runs done on the main thread. */
	static void clear(Runnable done) {
		String folder = folder();
		worker = null;
		new Thread(() -> {
			try {
				if (folder.startsWith("content://")) {
					for (Object c : Media.files.listContents(Media.files.findItem(StoragePaths.treeTop(folder)), true)) Media.files.remove(c);
				} else {
					Path top = new File(Media.localPath(folder)).toPath();
					try (Stream<Path> all = Files.walk(top)) {
						for (Path p : all.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) if (!p.equals(top)) Files.delete(p);
					}
				}
			} catch (IOException e) {
				// no folder: nothing to clear
			}
			Engine.config.setString("tunefusion.synced", "");
			Engine.inMainThread(() -> {
				if (inLibrary(folder)) Library.rescan();
				done.run();
			});
		}, "TuneFUSION clear").start();
	}

	/** Copies the peer's files not transferred yet on a worker thread, holding while paused; then the library gets the folder. */
	static synchronized void sync() {
		File peer = peer();
		String name = pairing(), folder = folder();
		if (worker != null || name == null) return;
		if (peer == null) {
			show("Waiting for " + name + "...", 0);
			return;
		}
		Thread t = new Thread(() -> {
			int copied = 0;
			String error = null;
			try (Stream<Path> all = Files.walk(peer.toPath())) {
				List<String> synced = Arrays.asList(Engine.config.getString("tunefusion.synced", "").split("\n"));
				List<Path> todo = all.filter(p -> Files.isRegularFile(p) && !synced.contains(key(peer, p))).sorted().collect(Collectors.toList());
				long total = 0, done = 0;
				for (Path p : todo) total += p.toFile().length();
				for (Path p : todo) {
					while (worker == Thread.currentThread() && Engine.config.getInt("core.TuneFusion.Paused", 0) != 0) {
						if (!status.equals("Paused")) show("Paused", pcDone);
						Thread.sleep(100);
					}
					if (worker != Thread.currentThread()) return;
					String rel = key(peer, p).split("\t")[0];
					show("Transferring " + (copied + 1) + " of " + todo.size() + ": " + rel, (int) (done * 100 / Math.max(1, total)));
					try (InputStream in = Files.newInputStream(p); OutputStream out = Media.create(folder, rel)) {
						in.transferTo(out);
					}
					Engine.config.setString("tunefusion.synced", Engine.config.getString("tunefusion.synced", "") + key(peer, p) + "\n");
					done += p.toFile().length();
					++copied;
				}
			} catch (IOException e) {
				error = e.getMessage();
			} catch (InterruptedException e) {
				return;
			}
			if (worker != Thread.currentThread()) return;
			String result = error != null ? "Transfer failed: " + error : "Up to date with " + name + " (new files: " + copied + ")";
			int newFiles = copied;
			Engine.inMainThread(() -> {
				worker = null;
				show(result, 100);
				if (!inLibrary(folder)) Library.addFolder(false, folder, null);
				else if (newFiles > 0) Library.rescan();
			});
		}, "TuneFUSION sync");
		worker = t;
		show("Looking for new music on " + name + "...", 0);
		t.start();
	}

	/** A peer file as the synced list names it: its path under the peer and its size. */
	private static String key(File peer, Path p) {
		return peer.toPath().relativize(p).toString().replace(File.separatorChar, '/') + "\t" + p.toFile().length();
	}
}
