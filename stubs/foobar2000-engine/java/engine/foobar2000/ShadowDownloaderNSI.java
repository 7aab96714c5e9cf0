// Engine stand-in: the downloader: copies a track list's files into a chosen folder (file:// or a content tree)
// on a worker thread, with item and total progress, speed, ETA and cancel.
package engine.foobar2000;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(className = "com.ixbera.foobar2000.DownloaderNSI", isInAndroidSdk = false)
public class ShadowDownloaderNSI {
	private static final String[] OPTIONS = { "Into Artist/Album folders", "All into the folder itself" };
	@RealObject Object real;
	private long mHandle;
	private final List<Library.Track> mTracks = new ArrayList<Library.Track>();
	private final List<Long> mSizes = new ArrayList<Long>();
	private int mSkipped = -1;
	private volatile boolean mDownloading, mCancel;

	/** Finds which tracks are files that can be read (not streams) and their sizes, on a worker thread. */
	@Implementation
	protected long initN(long item) {
		List<Library.Track> all = new ArrayList<Library.Track>(ContextMenus.tracksOf(Engine.handles.resolve(item)));
		new Thread(() -> {
			List<Library.Track> found = new ArrayList<Library.Track>();
			List<Long> sizes = new ArrayList<Long>();
			for (Library.Track t : all) {
				try {
					if (Media.isURL(t.path)) continue;
					sizes.add(t.path.startsWith("content://") ? Media.files.getSize(Media.files.findItem(t.path)) : new File(Media.localPath(t.path)).length());
					found.add(t);
				} catch (IOException e) {
				}
			}
			Engine.inMainThread(() -> {
				if (mCancel) return;
				mTracks.addAll(found);
				mSizes.addAll(sizes);
				mSkipped = all.size() - found.size();
				if (found.isEmpty()) {
					Prompts.call(real, "onDiscoveryFailure", "Nothing to download: streams and missing files cannot be copied.");
				} else {
					Prompts.call(real, "setTitle", "Download " + count(found.size(), "track"));
					Prompts.call(real, "onDiscoverySuccess");
					Prompts.call(real, "refreshHeaderText");
				}
			});
		}, "download discovery").start();
		return mHandle = Engine.handles.add(mTracks);
	}

	@Implementation
	protected void cleanupN() {
		mCancel = true;
		Engine.handles.release(mHandle);
	}

	@Implementation protected String[] getDownloadOptions() { return OPTIONS; }
	@Implementation protected boolean isReady() { return mSkipped >= 0; }
	@Implementation protected boolean isDownloading() { return mDownloading; }
	@Implementation protected String getDownloadPath() { return Engine.config.getString("downloader.path", ShadowUtility.profileMusicPath()); }
	@Implementation protected void setDownloadPath(String path) { Engine.config.setString("downloader.path", path); }
	@Implementation protected void onCancelDownload() { mCancel = true; }

	@Implementation
	protected String getDownloadPathLabel() {
		String path = getDownloadPath();
		return path.equals(ShadowUtility.profileMusicPath()) ? "foobar2000 music folder" : ShadowUtility.pathToDisplayShort(path);
	}

	@Implementation
	protected String getHeaderText() {
		if (mSkipped < 0) return "Looking for files...";
		long total = 0;
		for (long s : mSizes) total += s;
		return count(mTracks.size(), "file") + ", " + size(total) + (mSkipped > 0 ? "; " + mSkipped + " cannot be downloaded" : "");
	}

	/** Copies the files on a worker thread; the state reaches the page on the main thread, at most ten times a second. */
	@Implementation
	protected void onStartDownload(int option) {
		String dest = getDownloadPath();
		long total = Math.max(1, mSizes.stream().mapToLong(Long::longValue).sum());
		mDownloading = true;
		mCancel = false;
		Prompts.call(real, "enableControls");
		new Thread(() -> {
			long done = 0, started = System.nanoTime(), shown = 0;
			int copied = 0;
			String error = null;
			byte[] buf = new byte[64 * 1024];
			for (int i = 0; i < mTracks.size() && !mCancel && error == null; ++i) {
				Library.Track t = mTracks.get(i);
				String name = new File(android.net.Uri.decode(t.path)).getName();
				String rel = option == 0 && !t.artist.isEmpty() && !t.album.isEmpty() ? t.artist + "/" + t.album + "/" + name : name;
				String item = (i + 1) + "/" + mTracks.size() + ": " + name;
				try (InputStream in = Media.open(t.path); OutputStream out = Media.create(dest, rel)) {
					long itemDone = 0;
					int n;
					while (!mCancel && (n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						itemDone += n;
						done += n;
						if (System.nanoTime() - shown > 100000000L || itemDone == mSizes.get(i)) {
							shown = System.nanoTime();
							show((int) (itemDone * 100 / Math.max(1, mSizes.get(i))), (int) (done * 100 / total), item, done, total - done, started);
						}
					}
					if (!mCancel) ++copied;
					else Media.remove(dest, rel);
				} catch (IOException e) {
					error = name + ": " + e.getMessage();
				}
			}
			String result = error != null ? "Failed: " + error : mCancel ? "Download cancelled" : "Downloaded " + count(copied, "file");
			show(mCancel || error != null ? 0 : 100, (int) (done * 100 / total), result, done, 0, started);
			Engine.inMainThread(() -> {
				mDownloading = false;
				Prompts.call(real, "enableControls");
			});
		}, "download").start();
	}

	private static String count(int n, String what) {
		return n + " " + what + (n == 1 ? "" : "s");
	}

	private static String size(double bytes) {
		return bytes < 1e6 ? String.format(Locale.ROOT, "%.0f KB", bytes / 1e3) : String.format(Locale.ROOT, "%.1f MB", bytes / 1e6);
	}

	private void show(int item, int all, String text, long done, long left, long started) {
		double seconds = Math.max((System.nanoTime() - started) / 1e9, 1e-3), speed = done / seconds;
		String speedText = size(speed) + "/s", eta = Library.formatDuration((long) (left / Math.max(speed, 1) * 1000));
		Engine.inMainThread(() -> Prompts.call(real, "setDownloadState", item, all, text, speedText, eta));
	}
}
