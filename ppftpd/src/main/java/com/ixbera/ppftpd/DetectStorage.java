/*
 * Builds a list of storage roots, each paired with a display label. getStorageFolders gathers
 * candidates in a fixed order: the primary external storage directory, then the secondary volume
 * that getExternalFilesDirs reports on KitKat and later, then vold mount points read from
 * /proc/mounts. It skips any path already seen. autoFolderName and isRootFolder then match a path
 * against that array, either to label it or to tell whether it is one of the roots.
 */
package com.ixbera.ppftpd;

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
     * Returns the second space-separated field, the mount point, of each /proc/mounts line whose
     * device starts with "/dev/block/vold/". For example, "/dev/block/vold/x /storage/card vfat
     * rw" yields "/storage/card". A missing file gives an empty list.
     */
    static List<String> listMountPoints() {
        List<String> mounts = new LinkedList<String>();
        try {
            File mfile = new File("/proc/mounts");
            if ( mfile.exists() ) {
                Scanner mscan = new Scanner( mfile );
                while (mscan.hasNext()) {
                    String line = mscan.nextLine();
                    if (line.startsWith("/dev/block/vold/" )) {
                        String[] lineElements = line.split(" ");
                        // A line with no space has only one field, so there is no mount point to
                        // take.
                        if ( lineElements.length > 1 ) {
                            String element = lineElements[1];
                            mounts.add(element);
                        }
                    }
                }
                mscan.close();
            }
        } catch (FileNotFoundException e) {}
        return mounts;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    // returns null if not available
    public static String getAdditionalStorageRoot(Context context) {
        String root = null;
        if (isKitKatOrLater()) {
            File[] files = null;
            try { // getExternalFilesDirs() may throw NullPointerException
                files = context.getExternalFilesDirs(null);
            } catch (NullPointerException e) {}
            if (files != null && files.length > 1 && files[1] != null) {
                String dir = files[1].getPath();
                if (dir != null) {
                    int index = dir.indexOf("/Android/data");
                    if (index != -1) {
                        root = dir.substring(0, index);
                    }
                }
            }
        }
        return root;
    }

    /**
     * Maps known raw folder names to readable labels. Any other name comes back unchanged, which
     * getStorageFolders uses to detect a miss.
     */
    private static String autoName(String what) {
        if (what.equals( "internal_sd" )) what = "Internal Storage";
        else if (what.equals( "external_sd1" )) what = "External Storage (1)";
        else if (what.equals( "external_sd2" )) what = "External Storage (2)";
        else if (what.equals( "external_sd" )) what = "External Storage";
        else if (what.equals( "usb_storage" )) what = "USB Storage";
        return what;
    }
    
    /**
     * Immutable pair of a user-facing label and an absolute filesystem path.
     */
    public static class Entry {
        public Entry(String _name, String _path) {name = _name; path = _path;}
        public final String name;
        public final String path;
    }

    public static Entry [] getStorageFolders(Context ctx) {
        List<Entry> folders = new LinkedList<Entry>();
        // Each path is recorded before its existence check, so a path rejected by an earlier stage
        // is not tried again by a later one.
        Set<String> alreadyAdded = new HashSet<String>();
        {
            String internPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if ( internPath.length() > 0 ) {
                if ( alreadyAdded.add(internPath)) {
                    Entry e = new Entry("Internal Storage", internPath);
                    folders.add(e);
                }
            }
        }
        {
            String externPath = getAdditionalStorageRoot(ctx); 
            if (externPath != null && externPath.length() > 0) {
                if ( alreadyAdded.add( externPath)) {
                    try {
                        File f = new File( externPath );
                        if (f.exists()) {
                            String name = f.getName();
                            name = autoName(name);
                            // autoName had no mapping, so the generic label is used instead of the
                            // raw volume folder name.
                            if (name.equals(f.getName())) name = "External Storage";
                            Entry e = new Entry(name, externPath);
                            folders.add(e);
                        }
                    } catch (Exception e) {}
                }
            }
        }
        {
            List<String> mounts= listMountPoints();
            for (String element : mounts) {
                if ( alreadyAdded.add(element) ) {
                    File f = new File (element);
                    if (f.isDirectory()) {
                        // Unlike the secondary volume above, mount points keep their raw folder
                        // name when autoName has no mapping.
                        Entry e = new Entry(autoName(f.getName()), element);
                        folders.add(e);
                    }
                }
            }
        }
        Entry [] arr = new Entry[folders.size()];
        return folders.toArray(arr);
    }
    
    /**
     * Returns the label of the first entry whose path equals path, or "label : rest" when path
     * lies beneath that entry. With the entry ("Internal Storage", "/sdcard"), the path
     * "/sdcard/DCIM/a" gives "Internal Storage : DCIM/a". Adding "/" before the prefix test stops
     * "/sdcard2" from matching "/sdcard". A path that matches no entry comes back unchanged.
     */
    public static String autoFolderName(String path, Entry[] list) {
        for (Entry i : list) {
            String p = i.path;
            if (path.equals(p)) return i.name;
            String m = p + "/";
            if (path.startsWith(m)) return i.name + " : " + path.substring(m.length());
        }
        return path;
    }
    
    /**
     * True only for an exact match with an entry's path; subfolders do not count.
     */
    public static boolean isRootFolder(String path, Entry[] list) {
        for (Entry i : list) {
            if (path.equals(i.path)) return true;
        }
        return false;
    }
}
