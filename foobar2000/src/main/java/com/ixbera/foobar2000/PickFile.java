/*
 * Opens the system content chooser for any file type and hands the chosen file to native code
 * through a callback handle. start keeps a reference on the handle in a static field. handleResult
 * takes that handle and clears the field so the result is delivered once. It then wraps the
 * returned URI in a DocumentFile, passes it on and releases the reference.
 */
package com.ixbera.foobar2000;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.provider.DocumentFile;

class PickFile {
    static long g_callbackNativeObj = 0;

    /**
     * Matches the KitKat minimum that start declares.
     */
    static boolean available() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    static void handleResult(int resultCode, Intent resultData) {
        if (g_callbackNativeObj != 0) {
            final long cb = g_callbackNativeObj;
            g_callbackNativeObj = 0;
            Uri got = null;
            if (resultData != null) {
                got = resultData.getData();
            }
            // A cancelled pick yields no URI; nothing is delivered then, but the handle is still
            // released.
            if (got != null) {
                DocumentFile df = DocumentFile.fromSingleUri(Utility.anyContext(), got);
                deliverPickedFile(cb, df);
            }
            Utility.release(cb);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    static void start(long callbackNativeObj) {
        // Drops the reference held by any earlier pending request before taking the new one, so
        // only the latest request gets a result.
        Utility.release(g_callbackNativeObj);
        try {
            Utility.addRef(callbackNativeObj);
            g_callbackNativeObj = callbackNativeObj;

            Intent iIntent = new Intent(Intent.ACTION_GET_CONTENT);
            iIntent.setType("*/*");

            MainActivity.mainActivity().startActivityForResult(Intent.createChooser(iIntent, "Choose skin file"), MainActivity.REQUEST_PICKFILE);
        } catch (Exception e) {
            Utility.toastMessage(e.getMessage(), false);
        }
    }

    static native void deliverPickedFile(long callbackNativeObj, DocumentFile df);
}
