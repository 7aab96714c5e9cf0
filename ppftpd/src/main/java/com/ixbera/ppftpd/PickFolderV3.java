/*
 * Starts the system document-tree picker from MainActivity and returns the chosen folder to a
 * callback. run keeps a single pending callback in static state and starts the picker with
 * REQUEST_PICKFOLDERv3. MainActivity.onActivityResult passes the result to handleResult, which
 * rejects folders from other storage providers, calls the callback and clears it. The reply form
 * also keeps read/write access, registers the tree root with FileSystem and converts the URI to a
 * path string.
 */
package com.ixbera.ppftpd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

class PickFolderV3 {

	interface Callback {
		void onFinished(int resultCode, Uri selectedFolder);
	}

	/**
	 * Built lazily and reused, so the availability check and the launch use the same intent.
	 */
	static Intent g_intent = null;
	
	static Intent getIntent() {
		if ( g_intent == null ) g_intent = makeIntent();
		return g_intent;
	}

	private static Intent makeIntent() {
		Intent iIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		iIntent.putExtra("android.content.extra.SHOW_ADVANCED", true);
		iIntent.putExtra("android.content.extra.FANCY", true);
		return iIntent;
	}
	
	static boolean APIpreferred() {
		// Needs API 23 or higher as well as availability; APIavailable alone accepts API 21.
		return APIavailable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	static boolean APIavailable() {
		// ACTION_OPEN_DOCUMENT_TREE first appeared in API 21, so older systems report it as
		// unavailable before any resolution check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
		return Utility.isIntentCallable(getIntent());
	}
	
	static void run( final Utility.PickFolderReply reply ) {
        run(new Callback() {
            @Override
            public void onFinished(int resultCode, Uri selectedFolder) {
                // A cancelled pick or an empty result sends no reply.
                if ( resultCode != Activity.RESULT_OK || selectedFolder == null ) return;
                Context ctx = Utility.anyContext();
                String path = makeFb2kPathFromTreeUri(ctx,selectedFolder);
                reply.onFolder(path);
            }
        });
		
	}
	
	
	static void run(  Callback reply ) {
		final MainActivity a = MainActivity.instance;
		// Without a live activity nothing is launched and the callback is not stored.
		if (a == null) return;
		// A second call before a result arrives replaces the pending callback, so only the latest
		// caller hears back.
		g_currentCallback = reply;
		a.startActivityForResult(getIntent(), MainActivity.REQUEST_PICKFOLDERv3); 
	}
	
	static void handleResult(int resultCode, Intent resultData) {
		final Callback rep = g_currentCallback;
		if (rep == null) return;		
        Uri got = null;
        if (resultData != null) got = resultData.getData();
        // A non-null URI from any other host gets a toast and no callback call. A null URI, as
        // from a cancel, still reaches the callback together with its resultCode.
        if ( got != null && !got.getHost().equals("com.android.externalstorage.documents")) {
        	Utility.toastMessage("Unsupported folder type.\nPlease select a plain folder located in either internal or external storage.",false);
        } else {
        	rep.onFinished( resultCode, got );
        }
        // Cleared on both paths, so a stray later result is dropped.
        g_currentCallback = null;
	}

	private static Callback g_currentCallback = null;

	static void grantReadWrite( Context ctx, Uri treeUri ) {
        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        ctx.grantUriPermission(ctx.getPackageName(), treeUri, takeFlags);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                // Takes persistable access on API 19 and later, so access to the tree lasts beyond
                // this process.
                ctx.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        }
        FileSystem.addTreeRoot( treeUri.toString() );
	}
	
	static String makeFb2kPathFromTreeUri( Context ctx, Uri treeUri ) {
		grantReadWrite(ctx, treeUri);
		String strFb2k = Utility.fb2kNativePathFromTreeUri(treeUri.toString());
		// Falls back to the second conversion when the native one returns null.
		if (strFb2k == null) strFb2k = Utility.fb2kPathFromTreeUri(treeUri.toString());
		return strFb2k;
	}
}
