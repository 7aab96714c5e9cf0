/*
 * Runs the app's single screen and ties its lifecycle to the background service and the status
 * notification. onCreate registers the static instance and starts the global object and
 * MainService. It then inflates the layout and attaches an FTPServerPage to the root view. Resume
 * and pause forward the active state to the global object. onDestroy clears the instance and lets
 * MainNotification decide whether the notification should stay. Folder-picker results come back
 * through onActivityResult to PickFolderV3, and two back presses within 2 seconds stop the service
 * and close the screen.
 */
package com.ixbera.ppftpd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends Activity {	
    final public Map< Integer, Fragment > Fragments = new TreeMap<Integer, Fragment>();

    /**
     * Request code that onActivityResult matches to send picker results to
     * PickFolderV3.handleResult; results with any other code go to the superclass.
     */
    static final int REQUEST_PICKFOLDERv3 = 1000;

    /**
     * Returns the most recently created activity, or null once it has been destroyed, so callers
     * must check for null.
     */
    static MainActivity mainActivity() {
        return instance;
    }

    static Context getContext() {
        return instance;
    }
    
    /**
     * Set at the start of onCreate so code run during creation can see the activity. onDestroy
     * clears it only if it still points at that activity, so a newer activity is not wiped by an
     * older one's teardown.
     */
    static MainActivity instance = null;

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if ( view != null ) {
            InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if ( inputManager != null ) inputManager.hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
    }

    private static final int REQUEST_PERMISSION = 1;
    
    /**
     * The outcome arrives in onRequestPermissionsResult under REQUEST_PERMISSION, which only
     * passes it to the superclass, so callers re-check with isPermissionGranted.
     */
    public void triggerRequestPermission( String what ) {
        ActivityCompat.requestPermissions(this, new String[] {what}, REQUEST_PERMISSION );        
    }

    public boolean isPermissionGranted( String perm ) {
    	return ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        instance = this;

        // Clears MainNotification's user-shutdown flag so later refresh calls post the
        // notification again.
        MainNotification.startup();
        
        Intent intent = this.getIntent();
        // State carried in a "bundle" extra is used only when there is no saved state of its own,
        // and it is what super.onCreate receives.
        if ( savedInstanceState == null && intent.hasExtra("bundle")) {
            savedInstanceState = intent.getExtras().getBundle("bundle");
        }

        foobar2000instance.globalInit( this );
        MainService.start( this );

        super.onCreate( savedInstanceState );

        setContentView(R.layout.ftp_server);

        handleIntent( intent );

        MainService.autoStart(this);

        Utility.promptWriteExternalStorage();

        // Must follow setContentView, since initFragments looks up R.id.main in the inflated
        // layout.
        initFragments();
    }
    
    private void initFragments() {
        if ( m_page == null ) m_page = new FTPServerPage();
        m_page.attachView( findViewById(R.id.main) );
    }

    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        return false;
    }
    
    
    @Override
    public void onDestroy() {
    	Log.w( "MainActivity", "onDestroy" );
        if ( instance == this ) instance = null;
    	m_page.onDetach();
        super.onDestroy();
        // Runs after instance is cleared, so MainNotification counts only the service when
        // deciding whether the app is still running.
        MainNotification.shutdownCheck();
    }

    private boolean mPaused = false;
    
    @Override
    public void onResume() {
        mPaused = false;
        super.onResume();
        if ( foobar2000instance.instance != null ) foobar2000instance.instance.toggleAppActive(true);
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        handleIntent( intent );
    }

    @Override
    public void onPause() {
        mPaused = true;
        super.onPause();
        if ( foobar2000instance.instance != null ) foobar2000instance.instance.toggleAppActive(false);
    }
    
    public boolean isPaused() {
        return mPaused;
    }
    
    
    void handleIntent( Intent intent ) {
        if ( intent != null ) {
            intent.getAction();
        }
    }

	/**
	 * Static, so the first press is remembered even if the activity is recreated. Example: a press
	 * at 10000 ms records the time; a press at 11500 ms passes 10000+2000 >= 11500 and exits; a
	 * press at 12500 ms fails, records 12500 and shows the toast again.
	 */
	private static long mBackPressTime = 0;
    private static boolean mBackPressTimeValid = false;
    
	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		if ( mBackPressTimeValid && mBackPressTime + 2000 >= time ) {
			// Stops the service before finishing so the notification owner goes down together with
			// the screen.
			MainService.stop();
			finish();
		} else {
			mBackPressTimeValid = true;
			mBackPressTime = time;
			Toast.makeText(MainActivity.this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
		}
	}
    
	@Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent resultData) {
		if ( requestCode == REQUEST_PICKFOLDERv3 ) {
			PickFolderV3.handleResult(resultCode, resultData);
		} else {		
			super.onActivityResult( requestCode, resultCode, resultData );
		}
    }
    
 
    private FTPServerPage m_page = null;
    
    private boolean mPlaybackPageActive = false;
}
