/*
 * Builds a list of storage roots with display names, each path listed once. The primary external
 * storage directory comes first, then the secondary card root found through getExternalFilesDirs
 * on KitKat and later, then mount points read from /proc/mounts. A shared set of paths drops
 * duplicates across the three sources. autoFolderName and isRootFolder then match other paths
 * against the returned entries in list order.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

class DetectStorage {
	/**
	 * Keeps the second space-separated field, the mount point, of each line starting with the vold
	 * block prefix; for example "/dev/block/vold/179:1 /mnt/ext_sd vfat rw" yields "/mnt/ext_sd".
	 * A missing or unreadable file gives an empty list.
	 */
	static List<String> listMountPoints() {
		List<String> result = new LinkedList<String>();
		try {
			File file = new File("/proc/mounts");
			if (file.exists() == false) return result;

			Scanner scanner = new Scanner(file);
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				String filesystem = "/dev/block/vold/";
				if (line.startsWith(filesystem)) {
					String[] lineElements = line.split(" ");
					if (lineElements.length <= 1) continue;
					String element = lineElements[1];
					result.add(element);
				}
			}
			scanner.close();
		} catch (FileNotFoundException ex) {
		}
		return result;
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	// null if none
	public static String getAdditionalStorageRoot(Context context) {
		String result = null;
		if (isKitKatOrLater()) {
			// storage[0] is primary, storage[1] is the first external card.
			File[] storages = null;

			try {
				// If this throws, storages stays null and the method returns null.
				storages = context.getExternalFilesDirs(null);
			} catch (NullPointerException ex) {
			}

			if (storages != null && storages.length > 1) {
				File storage = storages[1];
				if (storage != null) {
					String path = storage.getPath();
					if (path != null) {
						// The card root is the text before the app data folder; for example
						// "/storage/sdcard1/Android/data/x/files" gives "/storage/sdcard1". Paths
						// without that folder give null.
						int dataOffset = path.indexOf("/Android/data");
						if (dataOffset != -1) {
							result = path.substring(0, dataOffset);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Known folder names map to fixed labels; any other name comes back unchanged.
	 */
	private static String autoName(String name) {
		if (name.equals("internal_sd")) {
			name = "Internal Storage";
		} else if (name.equals("external_sd1")) {
			name = "External Storage (1)";
		} else if (name.equals("external_sd2")) {
			name = "External Storage (2)";
		} else if (name.equals("external_sd")) {
			name = "External Storage";
		} else if (name.equals("usb_storage")) {
			name = "USB Storage";
		}
		return name;
	}

	public static class Entry {
		public Entry(String n, String p) {name = n; path = p;}
		public final String name;
		public final String path;
	}

	public static Entry[] getStorageFolders(Context ctx) {
		LinkedList<Entry> storages = new LinkedList<Entry>();
		Set<String> alreadyAdded = new HashSet<String>();

		String internPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (internPath.length() > 0 && alreadyAdded.add(internPath)) {
			storages.add(new Entry("Internal Storage", internPath));
		}

		String externPath = getAdditionalStorageRoot(ctx);
		if (externPath != null && externPath.length() > 0 && alreadyAdded.add(externPath)) {
			try {
				File f = new File(externPath);
				if (f.exists()) {
					String name = f.getName();
					String customName = autoName(name);
					// Unrecognised names fall back to a generic label, so "sdcard1" shows as
					// "External Storage" while "external_sd1" keeps "External Storage (1)".
					if (customName.equals(name)) customName = "External Storage";
					storages.add(new Entry(customName, externPath));
				}
			} catch (Exception e) {}
		}

		// mount points from /proc/mounts
		{
			for (String element : listMountPoints()) {
				if (alreadyAdded.add(element)) {
					File f = new File(element);
					// A mount point that is not a directory is skipped but stays in the set, so it
					// is not retried.
					if (f.isDirectory()) {
						Entry e = new Entry(autoName(f.getName()), element);
						storages.add(e);
					}
				}
			}
		}

		Entry[] out = new Entry[storages.size()];
		return storages.toArray(out);
	}

	/**
	 * The first entry whose path equals the given path, or is its parent, wins. With entry ("USB
	 * Storage", "/mnt/usb"), "/mnt/usb/Music" becomes "USB Storage : Music". The added slash keeps
	 * "/mnt/usb2" from matching, and unmatched paths return unchanged.
	 */
	public static String autoFolderName(String path, Entry[] entries) {
		for(Entry e : entries) {
			final String p = e.path;
			if (path.equals(p)) {
				path = e.name; break;
			} else if (path.startsWith(p + "/")) {
				path = e.name + " : " + path.substring(p.length() + 1);
				break;
			}
		}
		return path;
	}

	/**
	 * Only exact string matches count, so a trailing slash or a subfolder returns false.
	 */
	public static boolean isRootFolder(String path, Entry[] entries) {
		for (Entry e : entries) {
			if (path.equals(e.path)) return true;
		}
		return false;
	}
}
