/*
 * Wraps document-provider storage in static methods that pass DocumentFile objects, or
 * ParcelFileDescriptor objects for opened files, as untyped Object handles. Each method catches
 * its own exceptions and signals failure with null, false or -1. Most also hand the exception to
 * Utility.setRethrow along with the caller's rethrow value. A typical flow is findItem from a URI
 * string; then findChild, listContents, createFile or createFolder on folder handles; then open,
 * getFD and close on file handles.
 */
package com.ixbera.ppftpd;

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
	/**
	 * Declared native, so its body is not in Java.
	 */
	static native void addTreeRoot(String path);

	static boolean remove( Object handle, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			return df.delete();
		} catch (Exception e) {
			Log.wtf("foo", "remove: " + e.getMessage() );
			Utility.setRethrow(rethrow, e);
			return false;
		}
	}
	/**
	 * If renameTo fails and the parent already holds an entry named newName, the failure is
	 * reported as "file already exists". Other failures return false without reporting anything.
	 */
	static boolean rename( Object handle, String newName, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			if (df.renameTo( newName )) return true;
			if (df.getParentFile().findFile( newName ) != null) {
				Utility.setRethrow(rethrow, "file already exists");
			}
			return false;
		} catch (Exception e) {
			Log.wtf("foo", "rename: " + e.getMessage() );
			Utility.setRethrow(rethrow, e);
			return false;
		}
	}
	static String contentType( Object handle ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			String t = df.getType();
			// An empty type is treated as none. A null type throws inside the try block and also
			// yields null.
			if (t.length() == 0) return null;
			return t;
		} catch (Exception e) {
			return null;
		}
	}
	static long getSize( Object handle, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			return df.length();
		} catch (Exception e) {
			Utility.setRethrow(rethrow, e);
			return -1;
		}
	}
	static long getLastModified( Object handle, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			return df.lastModified();
		} catch (Exception e) {
			Utility.setRethrow(rethrow, e);
			return -1;
		}
	}
	/**
	 * An entry that is neither a folder nor a file is reported as not found. So false here means
	 * either a plain file or a reported failure.
	 */
	static boolean isFolder( Object handle, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			if (df.isDirectory()) {
				return true;
			} else if (df.isFile()) {
				return false;
			} else {
				throw new FileNotFoundException();
			}
		} catch (Exception e) {
			Utility.setRethrow(rethrow, e);
			return false;
		}
	}
	static boolean canWrite( Object handle, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			return df.canWrite();
		} catch (Exception e) {
			Utility.setRethrow(rethrow, e);
			return false;
		}
	}
	
	static String getUri( Object handle ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			return df.getUri().toString();
		} catch (Exception e) {
			return null;
		}
	}
	static Object findChild( Object parentHandle, String name ) {
		try {
			DocumentFile parent = (DocumentFile)parentHandle;
			return parent.findFile( name );
		} catch (Exception e) {
			Log.wtf("foo", "findChild: " + e.getMessage() );
			return null;
		}
	}
	
	
	/**
	 * Rebuilds a tree-backed DocumentFile for uri by walking down from the tree root one child at
	 * a time, comparing last path segments split on ':' and '/'. Example: at "a:b" with target
	 * "a:b/c", tokens a and b match and c remains, so findFile("c") moves the walk to "a:b/c",
	 * which equals the target and is returned. Throws when a token differs, when the target runs
	 * out of tokens first, or when a child is missing.
	 */
	static DocumentFile createDocumentFileFolderTheHardWay( Context ctx, Uri uri ) throws Exception {
		final String lpsWant = uri.getLastPathSegment();
		DocumentFile dfWalk = DocumentFile.fromTreeUri(ctx, uri);
		for(;;) {
			String lpsGot = dfWalk.getUri().getLastPathSegment();
			if (lpsGot.equals( lpsWant )) return dfWalk;
			StringTokenizer t1 = new StringTokenizer(lpsGot, ":/"), t2 = new StringTokenizer(lpsWant, ":/");
			while (t1.hasMoreTokens() && t2.hasMoreTokens()) {
				String s1 = t1.nextToken(), s2 = t2.nextToken();
				if (!s1.equals(s2)) throw new Exception( "token mismatch: " + s1 + " vs " + s2 );
			}
			if ( !t2.hasMoreTokens() ) throw new Exception( "ran out of tokens to search, yet path did not match" );
			String findMe = t2.nextToken();
			dfWalk = dfWalk.findFile( findMe );
			if (dfWalk == null) throw new Exception( "findFile failed" );
		}
	}
	
	
	static String nameFromUri(String strUri) {
		try {
			DocumentFile df = DocumentFile.fromSingleUri( Utility.anyContext(), Uri.parse(strUri) );
			return df.getName();
		} catch (Throwable t) {
			return null;
		}
	}
	/* retrieve a handle to one of our documents */
	static Object findItem( String strUri, long rethrow ) {
		DocumentFile df;
		try {
			Uri uri = Uri.parse( strUri );
			Context ctx = Utility.anyContext();
			df = DocumentFile.fromSingleUri( ctx, uri );
			if (df.isFile()) {
				// keep
			} else if (df.isDirectory()) {
				df = createDocumentFileFolderTheHardWay(ctx, uri);
			} else {
				throw new FileNotFoundException();
			}
		} catch (Exception e) {
			Log.wtf("foo", "findItem: " + e.getMessage() );
			Log.wtf("foo", "findItem: " + strUri);
			Utility.setRethrow(rethrow, e);
			df = null;
		}
		return df;
	}
	
	static boolean isFolder( Object handle ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			return df.isDirectory();
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * When allowAutoName is false and the provider named the new folder differently from the
	 * request, that folder is deleted and null returned. So callers never receive an unexpected
	 * name.
	 */
	static Object createFolder( Object parentHandle, String name, boolean allowAutoName, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)parentHandle;
			DocumentFile dfNew = df.createDirectory( name );
			if (dfNew == null) {
				return null;
			} else if (allowAutoName || dfNew.getName().equals(name)) {
				return dfNew;
			} else {
				Log.wtf("foo", "createFolder did not get what we asked for : " + name + " vs " + dfNew.getName());
				try {
					dfNew.delete();
				} catch (Exception e) {}
				return null;
			}
		} catch (Exception e) {
			Log.wtf("foo", "createFolder: " + e.getMessage() );
			Utility.setRethrow(rethrow, e);
			return null;
		}
	}
	static Object createFile( Object parentHandle, String name, String contentType, boolean allowAutoName, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)parentHandle;
			DocumentFile dfNew = df.createFile( contentType, name );
			if (dfNew == null) {
				return null;
			} else if (allowAutoName || dfNew.getName().equals( name )) { 
				return dfNew;
			} else { // the created file got a different name than requested; discard it
				Log.wtf("foo", "createFile did not get what we asked for" );
				try {dfNew.delete();} catch (Exception e) {}
				return null;
			}
		} catch (Exception e) {
			Log.wtf("foo", "createFile: " + e.getMessage() );
			Utility.setRethrow(rethrow, e);
			return null;
		}
	}
	
	/**
	 * Entries whose names start with "." are dropped unless bIncludeHidden is set. Null entries
	 * and entries with no name are always skipped.
	 */
	static Object[] listContents( Object handle, boolean bIncludeHidden, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			LinkedList<Object> out = new LinkedList<Object>();
			DocumentFile [] sub = df.listFiles();
			if (sub.length == 0 && !df.exists()) { // an empty listing may mean the folder is gone
				throw new FileNotFoundException();
			}
			for ( DocumentFile found : sub ) {
				if (found != null) {
					String name = found.getName();
					if (name != null) {
						if (bIncludeHidden || !name.startsWith(".")) {
							out.add(found);
						}
					}
				}
			}
			return out.toArray();
		} catch (Exception e) {
			Log.wtf("foo", "listContents: " + e.getMessage() );
			Utility.setRethrow(rethrow, e);
			return null;
		}
	}
	
	/**
	 * Expects a handle from open or openURI. Errors while closing are ignored.
	 */
	static void close(Object handle) {
		try {
			ParcelFileDescriptor pfd = (ParcelFileDescriptor)handle;
			pfd.close();
		} catch (Exception e) {}
	}
	
	static int getFD( Object handle ) {
		/* This hack requires Honeycomb 3.1 or later where ParcelFileDescriptor actually has the getFd() method */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			try {
				ParcelFileDescriptor pfd = (ParcelFileDescriptor)handle;
				return pfd.getFd();
			} catch (Exception e) {}
		}
		return -1; // unsupported or broken here
	}
	
	/**
	 * Same as open, but starts from a URI string instead of a DocumentFile handle. The mode string
	 * goes to openFileDescriptor unchanged.
	 */
	static Object openURI( String strURI, String _mode, long rethrow ) {
		try {
			Context ctx = Utility.anyContext();
			ContentResolver cr = ctx.getContentResolver();
			return cr.openFileDescriptor(Uri.parse(strURI), _mode);
		} catch (Exception e) {
			Log.wtf("foo", "openURI: " + e.getMessage() );
			Utility.setRethrow(rethrow, e);
			return null;
		}

	}

	static Object open( Object handle, String _mode, long rethrow ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			Context ctx = Utility.anyContext();
			ContentResolver cr = ctx.getContentResolver();
			return cr.openFileDescriptor(df.getUri(), _mode);
		} catch (Exception e) {
			Log.wtf("foo", "open: " + e.getMessage() );
			Utility.setRethrow(rethrow, e);
			return null;
		}
	}
	
	static String getName( Object handle ) {
		try {
			DocumentFile df = (DocumentFile)handle;
			return df.getName();
		} catch (Exception e) {
			return null;
		}
	}

}
