// Engine stand-in: the Library preferences page's natives: status, rescan, help, error log.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.MessageBoxNSI;
import com.ixbera.foobar2000.NavStackItem;
import com.ixbera.foobar2000.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.ixbera.foobar2000.PrefsLibraryNSI", isInAndroidSdk = false)
public class ShadowPrefsLibraryNSI {
	@RealObject Object real;
	private final Runnable mListener = () -> Prompts.call(real, "onLibraryStateChange");

	@Implementation
	protected long initN() {
		Library.listeners.add(mListener);
		return Engine.handles.add(mListener);
	}

	@Implementation
	protected void cleanupN(long nativeObject) {
		Library.listeners.remove(mListener);
		Engine.handles.release(nativeObject);
	}

	@Implementation
	protected void rescanAllNow() {
		Library.rescan();
	}

	@Implementation
	protected String[] getStatusLines() {
		return new String[] { "Folders: " + Library.folders.size() + ", playlist folders: " + Library.playlistFolders.size(),
				"Tracks: " + Library.tracks.size(), Library.scanning ? "Scanning..." : "Scan complete" };
	}

	@Implementation
	protected void onHelp() {
		foobar2000instance.instance.popupMessage("Library", "Add the folders that hold your music; foobar2000 scans them for "
				+ String.join(", ", Library.AUDIO) + " files and " + String.join(", ", Library.PLAYLIST_FILES) + " playlists.");
	}

	@Implementation
	protected boolean haveErrorLog() {
		return !Library.errors.isEmpty();
	}

	@Implementation
	protected void showErrorLog() {
		MessageBoxNSI.start(new Fb2kMenuContext((NavStackItem) real), "Error log", String.join("\n", Library.errors));
	}
}
