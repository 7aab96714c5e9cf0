// Engine stand-in: foobar2000's FTP server (the FTP* natives), over the FTP helper both apps share.
package engine.foobar2000;

import com.ixbera.foobar2000.foobar2000instance;

import engine.FtpStandIn;
import engine.StoragePaths;

import java.util.LinkedHashMap;
import java.util.Map;

class Ftp {
	static final int DEFAULT_PORT = 2121;
	static final FtpStandIn server = new FtpStandIn();

	static boolean isRunning() {
		return server.isRunning();
	}

	/** Serves ftp.specificFolder, or when that is empty the enabled library folders, each a sub-folder of the top;
	 * stopping a server that allowed writing rescans the library for what was sent. */
	static void toggle(boolean op) {
		if (!op) {
			if (server.isRunning() && Engine.config.getInt("ftp.canWrite", 0) != 0) Library.rescan();
			server.stop();
			return;
		}
		String folder = Engine.config.getString("ftp.specificFolder", "");
		if (!folder.isEmpty() && !folder.startsWith("content://")) {
			foobar2000instance.instance.popupMessage("FTP Server", "Only a folder granted through the folder picker can be shared.");
			return;
		}
		int port = Engine.config.getInt("ftp.port", DEFAULT_PORT);
		String user = Engine.config.getString("ftp.userName", "anonymous"), password = Engine.config.getString("ftp.password", "");
		boolean canWrite = Engine.config.getInt("ftp.canWrite", 0) != 0, started;
		if (folder.isEmpty()) {
			Map<String, String> folders = new LinkedHashMap<String, String>();
			for (Library.Folder f : Library.folders) {
				if (!f.enabled || !f.path.startsWith("content://")) continue;
				String name = f.name;
				for (int n = 2; folders.containsKey(name); ++n) name = f.name + " (" + n + ")";
				folders.put(name, StoragePaths.treeTop(f.path));
			}
			started = server.start(port, user, password, canWrite, Media.files, folders);
		} else {
			started = server.start(port, user, password, canWrite, Media.files, StoragePaths.treeTop(folder));
		}
		if (!started) foobar2000instance.instance.popupMessage("FTP Server", "Could not start the FTP server on port " + port + ".");
	}

	static String address() {
		return server.address();
	}
}
