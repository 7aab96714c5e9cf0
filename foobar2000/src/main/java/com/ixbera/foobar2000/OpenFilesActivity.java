/*
 * Entry point for view intents. onCreate records itself as the current instance, handles the
 * launching intent and finishes at once. For ACTION_VIEW it sets up the app globals, starts the
 * main service, logs the data URI string and asks the main instance to open it in the top context
 * of the main navigation stack.
 */
package com.ixbera.foobar2000;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class OpenFilesActivity extends Activity {
    
    private static Activity g_activity = null; 
    public static @Nullable Activity instance() { return g_activity; }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        g_activity = this;
        super.onCreate(savedInstanceState);
        
        handleIntent( getIntent() );
        
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if no newer instance has replaced it.
        if ( g_activity == this ) g_activity = null;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    void handleIntent( Intent intent ) {
        final String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_VIEW)) {
                foobar2000instance.globalInit( OpenFilesActivity.this );
                MainService.start( OpenFilesActivity.this );
                final String path = intent.getDataString();
                Utility.consoleOutput("Opening path handed by system: " + path );
                foobar2000instance.instance.openURL( path, NavStack.StackMain.getTopContext() );
            }
        }
    }
}
