/*
 * Wraps Android Storage Access Framework documents behind static methods that take and return
 * plain Object values. These are DocumentFile instances for entries and ParcelFileDescriptor
 * instances for opened streams. Lookups start from a URI string through findItem or nameFromUri,
 * and the DocumentFile that comes back is passed into the query, create, list, rename, remove and
 * open methods. Most methods catch exceptions, hand them to Utility.setRethrow with the caller's
 * rethrow value and return a fallback such as false, -1 or null, while a few swallow errors
 * silently. Descriptors from open or openURI are read through getFD and released with close.
 */
package com.ixbera.foobar2000;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class FileSystem {
    static native void addTreeRoot(String treeRoot);
    
    /**
     * A refusal from the provider and a reported exception both come back as false, so only the
     * rethrow value tells them apart.
     */
    static boolean remove(Object item, long rethrow) {
        boolean result = false;
        try {
            DocumentFile df = (DocumentFile)item;
            result = df.delete(); 
        } catch (Exception e) {
            Log.wtf("foo", "remove: " + e.getMessage());
            Utility.setRethrow(rethrow, e);
        }
        return result;
    }

    /**
     * Returns true only when renameTo succeeds. A failed rename is reported through rethrow only
     * when the parent already holds a child named newName or an exception occurs; any other
     * refusal just returns false.
     */
    static boolean rename(Object item, String newName, long rethrow) {
        boolean result = false;
        try {
            DocumentFile df = (DocumentFile)item;        
            if (df.renameTo(newName) == false) {
                // df.renameTo() failure might've been due to a name clash
                // Check if a file with that name exists
                DocumentFile dfParent = df.getParentFile();
                if (dfParent.findFile(newName) != null) {
                    Utility.setRethrow(rethrow, "file already exists");
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            Log.wtf("foo", "rename: " + e.getMessage());
            Utility.setRethrow(rethrow, e);            
        }
        return result;
    }
    
    /**
     * Gives null for an empty MIME type, and also when getType yields null, since the length()
     * call then throws into the catch.
     */
    static String contentType(Object item) {
        try {
            DocumentFile df = (DocumentFile)item;
            String ct = df.getType();
            if (ct.length() == 0) return null;
            return ct;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * -1 marks a reported failure, while DocumentFile.length() itself gives 0 for a missing
     * document or an unknown size, so 0 does not prove the entry exists.
     */
    static long getSize(Object item, long rethrow) {
        long size = -1;
        try {
            DocumentFile df = (DocumentFile)item;
            size = df.length();
        } catch (Exception e) {
            Utility.setRethrow(rethrow, e);                
        }
        return size;
    }

    static long getLastModified(Object item, long rethrow) {
        long val = -1;
        try {
            DocumentFile df = (DocumentFile)item;
            val = df.lastModified();
        } catch (Exception e) {
            Utility.setRethrow(rethrow, e);                
        }
        return val;
    }
    
    /**
     * Unlike the one-argument overload, an entry that is neither a directory nor a file counts as
     * missing: a FileNotFoundException is reported through rethrow and false is returned.
     */
    static boolean isFolder(Object item, long rethrow) {
        boolean result = false;
        try {
            DocumentFile df = (DocumentFile)item;
            if (df.isDirectory()) {
                result = true;
            } else if (df.isFile()) {
                result = false;
            } else {
                throw new FileNotFoundException();
            }
        } catch (Exception e) {
            Utility.setRethrow(rethrow, e);            
        }
        return result;
    }

    static boolean canWrite(Object item, long rethrow) {
        boolean result = false;
        try {
            DocumentFile df = (DocumentFile)item;
            result = df.canWrite();
        } catch (Exception e) {
            Utility.setRethrow(rethrow, e);                
        }
        return result;
    }

    
    static String getUri(Object item) {
        try {
            DocumentFile df = (DocumentFile)item;
            return df.getUri().toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null both when no child matches and when the lookup throws, and only the log tells
     * these apart; findFile scans the whole folder listing on each call.
     */
    static Object findChild(Object item, String name) {
        Object result = null;
        try {
            DocumentFile df = (DocumentFile)item;
            result = df.findFile(name);
        } catch (Exception e) {
            Log.wtf("foo", "findChild: " + e.getMessage());
        }
        return result;
    }

    /**
     * Rebuilds a tree-backed DocumentFile for uri: it starts at the tree root and descends one
     * child at a time until the last path segment of the current document equals the wanted one.
     */
    static DocumentFile createDocumentFileFolderTheHardWay(Context ctx, Uri uri) throws Exception {
        final String lpsWant = uri.getLastPathSegment();
        DocumentFile dfWalk = DocumentFile.fromTreeUri(ctx, uri);
        for (;;) {
            final String lpsGot = dfWalk.getUri().getLastPathSegment();
            if (lpsGot.equals(lpsWant)) return dfWalk;
            // Both segments are split on ':' and '/'; the current path must be a token-for-token
            // prefix of the wanted one, and the first wanted token past that prefix names the next
            // child. For example, current "primary:Music" and wanted "primary:Music/Rock" agree on
            // primary and Music, so findFile("Rock") is called and the next pass matches exactly.
            final StringTokenizer t1 = new StringTokenizer(lpsGot, ":/");
            final StringTokenizer t2 = new StringTokenizer(lpsWant, ":/");
            for (;;) {
                if (!t1.hasMoreTokens() || !t2.hasMoreTokens()) break;
                String s1 = t1.nextToken();
                String s2 = t2.nextToken();
                if (!s1.equals(s2)) {
                    throw new Exception("token mismatch: " + s1 + " vs " + s2);
                }
            }
            // No wanted token left means the current path is not a strict prefix of the wanted
            // one, so descending can never reach it.
            if (!t2.hasMoreTokens()) throw new Exception("ran out of tokens to search, yet path did not match");
            String findMe = t2.nextToken();
            dfWalk = dfWalk.findFile(findMe);
            // findFile matches by display name and gives null when no child has it, which ends the
            // walk with an exception for the caller to handle.
            if (dfWalk == null) throw new Exception("findFile failed");
        }
    }
    
    /**
     * Catches Throwable, so parse, permission and provider errors all just give null.
     */
    static String nameFromUri(String uri) {
        String result = null;
        try {
            DocumentFile df = DocumentFile.fromSingleUri( Utility.anyContext(), Uri.parse(uri) );
            result = df.getName();
        }
        catch(Throwable e) {
        }
        return result;
    }
    
    static Object findItem(String strUri, long rethrow) {
        DocumentFile dfResult = null;
        try {
            Uri uri = Uri.parse(strUri);
            
            Context ctx = Utility.anyContext();
            dfResult = DocumentFile.fromSingleUri(ctx, uri);
            // Documents built by fromSingleUri cannot list or create children, so a folder is
            // rebuilt through the tree walk, while a file is returned as parsed. Anything that is
            // neither, including a URI with no reachable document, is reported as
            // FileNotFoundException and gives null.
            if (dfResult.isFile()) {
            } else if (dfResult.isDirectory()) {
                dfResult = createDocumentFileFolderTheHardWay( ctx, uri );
            } else {
                throw new FileNotFoundException();
            }
        } catch (Exception e) {
            Log.wtf("foo", "findItem: " + e.getMessage());
            Log.wtf("foo", "findItem: " + strUri);
            Utility.setRethrow(rethrow, e);                
            dfResult = null;
        }
        return dfResult;
    }
    
    /**
     * Quiet variant: a failure, or a document that is not a directory, gives false and nothing is
     * reported.
     */
    static boolean isFolder(Object item) {
        boolean result = false;
        try {
            DocumentFile df = (DocumentFile)item;
            result = df.isDirectory();
        } catch (Exception e) {                
        }
        return result;
    }

    /**
     * With allowAutoName false, the caller gets either a folder with exactly this name or null,
     * because a differently named result is deleted again. A null from createDirectory also gives
     * null but reports nothing through rethrow.
     */
    static Object createFolder(Object parent, String name, boolean allowAutoName, long rethrow) {
        Object result;
        try {
            DocumentFile df = (DocumentFile)parent;
            DocumentFile dfNew = df.createDirectory(name);
            if (dfNew == null) { 
                result = null;
            } else {
                if (!allowAutoName && !dfNew.getName().equals(name)) { // DocumentFile gave us a different name, bail
                    Log.wtf("foo", "createFolder did not get what we asked for : " + name + " vs " + dfNew.getName());
                    try {
                        dfNew.delete();
                    } catch (Exception e) {
                        
                    }
                    result = null;
                } else {
                    result = dfNew;
                }
            }
        } catch (Exception e) {
            Log.wtf("foo", "createFolder: " + e.getMessage());
            Utility.setRethrow(rethrow, e);                
            result = null;
        }
        return result;
    }

    /**
     * Same contract as createFolder, with contentType passed as the MIME type of the new document.
     */
    static Object createFile(Object parent, String name, String contentType, boolean allowAutoName, long rethrow) {
        Object result;
        try {
            DocumentFile df = (DocumentFile)parent;
            DocumentFile dfNew = df.createFile( contentType, name);
            if (dfNew == null) {
                result = null;
            } else {
                if (!allowAutoName && !dfNew.getName().equals(name)) { // DocumentFile gave us a different name, bail
                    Log.wtf("foo", "createFile did not get what we asked for");
                    try {
                        dfNew.delete();
                    } catch (Exception e) {
                        
                    }
                    result = null;
                } else {
                    result = dfNew;
                }
            }
        } catch (Exception e) {
            Log.wtf("foo", "createFile: " + e.getMessage());
            Utility.setRethrow(rethrow, e);                
            result = null;
        }
        return result;
    }

    static Object[] listContents(Object parent, boolean wantHidden, long rethrow) {
        Object[] result;
        try {
            DocumentFile df = (DocumentFile)parent;
            LinkedList<Object> out = new LinkedList<Object>();
            DocumentFile [] sub = df.listFiles();
            // An empty listing alone is ambiguous, so exists() separates an empty folder, which
            // yields a zero-length array, from a missing one, which is reported as
            // FileNotFoundException.
            if (sub.length == 0 && df.exists() == false) throw new FileNotFoundException();
            for (DocumentFile found : sub) {
                if (found == null) continue;
                
                // Entries with no name are dropped, and names starting with a dot are dropped
                // unless wantHidden is true.
                String name = found.getName();
                if (name == null) continue;
                
                // hidden files and folders begin with a dot
                if (!(wantHidden || !name.startsWith(".")))
                    continue; // skip        
                out.add(found);
            }
            result = out.toArray();
        } catch (Exception e) {
            Log.wtf("foo", "listContents: " + e.getMessage());
            result = null;
            Utility.setRethrow(rethrow, e);                
        }
        return result;
    }


    /**
     * Any error while closing, including an item that is not a ParcelFileDescriptor, is ignored.
     */
    static void close(Object item) {
        try {
            ParcelFileDescriptor pfd = (ParcelFileDescriptor)item;
            pfd.close();
        } catch (Exception e) { }        
    }

    /**
     * Returns -1 below API 12 or when item is not a usable ParcelFileDescriptor. The number stays
     * owned by the ParcelFileDescriptor and is valid only until close.
     */
    static int getFD(Object item) { //FD mode only works on API12+
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            try {
                ParcelFileDescriptor pfd = (ParcelFileDescriptor)item;
                result = pfd.getFd();
            } catch (Exception e) {
            }
        }
        return result;
    }
    
    /**
     * mode goes unchanged to ContentResolver.openFileDescriptor, for example "r" or "rw". The
     * returned ParcelFileDescriptor belongs to the caller and must be released with close.
     */
    static Object openURI(String strURI, String mode, long rethrow) {
        ParcelFileDescriptor pfd = null;
        try {
            Context ctx = Utility.anyContext();
            ContentResolver cr = ctx.getContentResolver();        
            pfd = cr.openFileDescriptor(Uri.parse(strURI), mode);
        } catch (Exception e) {
            Log.wtf("foo", "openURI: " + e.getMessage());
            Utility.setRethrow(rethrow, e);                
            pfd = null;
        }
        return pfd;
    }

    
    /**
     * Same as openURI, but the URI comes from a DocumentFile obtained earlier.
     */
    static Object open(Object item, String mode, long rethrow) {
        ParcelFileDescriptor pfd = null;
        try {
            DocumentFile df = (DocumentFile)item;
            Context ctx = Utility.anyContext();
            ContentResolver cr = ctx.getContentResolver();        
            pfd = cr.openFileDescriptor(df.getUri(), mode);
        } catch (Exception e) {
            Log.wtf("foo", "open: " + e.getMessage());
            Utility.setRethrow(rethrow, e);                
            pfd = null;
        }
        return pfd;
    }
    
    
    static String getName(Object item) {
        try {
            DocumentFile df = (DocumentFile)item;
            return df.getName();
        } catch (Exception e) {
            return null;
        }
    }
}
