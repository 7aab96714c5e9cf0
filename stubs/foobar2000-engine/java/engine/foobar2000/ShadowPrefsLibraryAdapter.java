// Engine stand-in: the library folder lists' natives (music folders and URLs, or playlist folders).
package engine.foobar2000;

import com.ixbera.foobar2000.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBaseAdapter;

import java.util.List;

@Implements(className = "com.ixbera.foobar2000.PrefsLibraryAdapter", isInAndroidSdk = false)
public class ShadowPrefsLibraryAdapter extends ShadowBaseAdapter {
	@RealObject Object real;
	private boolean mPlaylists;
	private long mHandle;

	private List<Library.Folder> list() {
		return mPlaylists ? Library.playlistFolders : Library.folders;
	}

	@Implementation
	protected long initNative(boolean bPlaylists) {
		mPlaylists = bPlaylists;
		Runnable listener = new Runnable() {
			@Override
			public void run() {
				if (Engine.handles.resolve(mHandle) == null) Library.listeners.remove(this);
				else Prompts.call(real, "reloadData");
			}
		};
		Library.listeners.add(listener);
		return mHandle = Engine.handles.add(listener);
	}

	@Implementation protected int numFolders() { return list().size(); }
	@Implementation protected boolean folderEnabled(int idx) { return list().get(idx).enabled; }
	@Implementation protected String folderName(int idx) { return list().get(idx).name; }
	@Implementation protected boolean canRemoveFolder(int idx) { return true; }

	@Implementation
	protected boolean rescanFolder(int idx) {
		Library.rescan();
		return true;
	}

	@Implementation
	protected boolean addFolderNative(String path, String name) {
		return Library.addFolder(mPlaylists, path, name);
	}

	@Implementation
	protected void removeFolderNative(int idx) {
		Library.Folder f = list().get(idx);
		Prompts.query("Remove folder", "Remove \"" + f.name + "\" from the library?", foobar2000instance.buttonYes | foobar2000instance.buttonNo, code -> {
			if (code != foobar2000instance.buttonYes) return;
			list().remove(f);
			Library.saveFolders();
			Library.rescan();
		});
	}

	@Implementation
	protected void toggleFolderNative(int idx, boolean active) {
		list().get(idx).enabled = active;
		Library.saveFolders();
		Library.rescan();
	}
}
