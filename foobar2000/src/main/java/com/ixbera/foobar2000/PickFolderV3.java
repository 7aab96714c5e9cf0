/*
 * Shows the system folder-tree picker and turns the chosen tree URI into a foobar2000 path. run
 * keeps one pending callback in a static field and starts the picker through MainActivity.
 * handleResult receives the activity result, rejects trees from other document providers with a
 * toast, then calls and clears that callback. The reply wrapper grants persistent read/write
 * access, registers the tree root with FileSystem and converts the URI to a path.
 */
package com.ixbera.foobar2000;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class PickFolderV3 {
/*     File Picker:
     Finds an application on the device that can handle the Intent.
*/
    static Intent g_intent;
    /**
     * The intent is built on the first call and the same instance is reused afterwards, so the
     * availability check and the launch use one object.
     */
    static Intent getIntent() {
        if (g_intent == null) g_intent = makeIntent();
        return g_intent;
    }
    private static Intent makeIntent() {
        Intent iIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        iIntent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        iIntent.putExtra("android.content.extra.FANCY", true);
        return iIntent;
    }

    /**
     * Preferred needs both availability and API 23 (M) or newer, so on API 21 and 22 the picker
     * can be available without being preferred.
     */
    static boolean APIpreferred() { return APIavailable() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;}
    static boolean APIavailable() {
        // ACTION_OPEN_DOCUMENT_TREE was added in API 21, so older systems report the picker as
        // unavailable without asking Utility.isIntentCallable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) return false; // not present on older versions
        return Utility.isIntentCallable(getIntent());
    }

    interface Callback {
        void onFinished(int resultCode, Uri data);
    }

    /**
     * Holds one pending pick; calling run again before a result arrives replaces the earlier
     * callback, and only the later caller is answered.
     */
    static private Callback g_currentCallback = null;

    static void run(final Utility.PickFolderReply reply) {
        run(new Callback() {
            @Override
            public void onFinished(int resultCode, Uri data) {
                // A cancelled pick or a null URI gives no call to reply at all.
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Context ctx = Utility.anyContext();
                    String strFb2k = makeFb2kPathFromTreeUri(ctx, data);

                    Utility.consoleOutput("Folder picker returned: " +strFb2k );
                    reply.onFolder(strFb2k);
                }
            }
        });
    }

    static void run(Callback reply) {
        // With no MainActivity instance nothing is launched and the callback is not stored, so the
        // reply never fires.
        if (MainActivity.instance != null) {
            g_currentCallback = reply;
            MainActivity.instance.startActivityForResult(getIntent(), MainActivity.REQUEST_PICKFOLDERv3);
        }
    }

    static void handleResult(int resultCode, Intent resultData) {
        if (g_currentCallback != null) {
            Uri got = null;
            if (resultData != null) got = resultData.getData();

            // Only URIs whose host is com.android.externalstorage.documents reach the callback.
            // Any other host gets a toast instead of a call, while a null URI is passed on so the
            // callback sees the cancel.
            if ( got != null && !got.getHost().equals("com.android.externalstorage.documents") ) {
                foobar2000instance.instance.toastMessage("Unsupported folder type.\nPlease select a plain folder located in either internal or external storage.", false);
            } else {
                g_currentCallback.onFinished(resultCode, got);
            }

            // The callback is cleared in every branch, so a later result cannot reach a stale
            // caller.
            g_currentCallback = null;
        }
    }

    static void grantReadWrite(Context ctx, Uri treeUri) {
        ctx.grantUriPermission(ctx.getPackageName(), treeUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // On KitKat and newer the grant is made persistable, so access can outlast the current
            // process.
            ctx.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        FileSystem.addTreeRoot(treeUri.toString());
    }

    static String makeFb2kPathFromTreeUri(Context ctx, Uri treeUri) {
        grantReadWrite(ctx, treeUri);

        // The native path form is tried first; the generic tree-URI conversion is used only when
        // that returns null.
        String strFb2k = Utility.fb2kNativePathFromTreeUri(treeUri.toString());
        if (strFb2k == null) strFb2k = Utility.fb2kPathFromTreeUri( treeUri.toString() );
        return strFb2k;
    }
}
