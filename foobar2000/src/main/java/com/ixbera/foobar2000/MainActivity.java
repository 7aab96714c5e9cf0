/*
 * Hosts the two-page main screen: a pager whose first page holds the browse navigation stack and
 * whose second holds the skinned playback fragment. onCreate publishes the activity through the
 * static instance and starts the notification, core, theme and service. The lifecycle callbacks
 * keep the navigation stack and the core's active flag in step with whether the activity is
 * visible. A back press first leaves the playback page, then pops the navigation stack, and only
 * then needs a second press within two seconds to stop the service and finish. Picker results come
 * back through onActivityResult and are routed by request code.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends FragmentActivity {
    /**
     * Kept sorted by integer key and emptied in onDestroy.
     */
    final public Map< Integer, Fragment > Fragments = new TreeMap<Integer, Fragment>();

    /**
     * Request codes for the picker activities; onActivityResult dispatches on them, and any other
     * code goes to the superclass.
     */
    static final int REQUEST_PICKFOLDERv3 = 1000;
    static final int REQUEST_PICKFILE = 1001;

    /**
     * Pager positions; the adapter builds exactly these two pages.
     */
    static final int PAGE_BROWSE = 0, PAGE_PLAYBACK = 1;

    /**
     * Both accessors return the static instance, which is null before the first onCreate and after
     * the current activity is destroyed.
     */
    static MainActivity mainActivity() {
        return instance;
    }

    static Context getContext() {
        return instance;
    }

    /**
     * Set at the very start of onCreate, before super.onCreate, so anything run during the
     * superclass call already sees it.
     */
    static MainActivity instance = null;

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        View view = this.getCurrentFocus();
        if ( view != null ) {
            InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if ( inputManager != null ) inputManager.hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
    }

    private static final int REQUEST_PERMISSION = 1;

    public void triggerRequestPermission( String what ) {
        // Asks for one permission at a time; the answer arrives in onRequestPermissionsResult,
        // which only hands it to the superclass.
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

        MainNotification.startup();

        Intent intent = this.getIntent();
        // When there is no saved state and the launching intent carries a Bundle under the key
        // bundle, that Bundle is restored as if it were saved state.
        if ( savedInstanceState == null && intent.hasExtra("bundle")) {
            savedInstanceState = intent.getExtras().getBundle("bundle");
        }

        super.onCreate( savedInstanceState );

        setContentView(R.layout.activity_main);
        initPager();

        NavStack.StackMain.attachActivity( this );
        foobar2000instance.globalInit( this );
        Utility.loadTheme();
        MainService.start( this );

        Utility.promptWriteExternalStorage();
    }

    // Page 0: the browse nav stack host; page 1: the playback page
    private void initPager() {
        mPager = (Fb2kViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return 2; }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page;
                if (position == PAGE_BROWSE) {
                    page = getLayoutInflater().inflate(R.layout.fragment_navhost, container, false);
                } else {
                    // The playback page is a bare FrameLayout with a generated id, so the fragment
                    // transaction below has a container id to replace into.
                    page = new FrameLayout(MainActivity.this);
                    page.setId(View.generateViewId());
                }
                // The page is added before the transaction is committed, so the container with
                // that id is in the hierarchy when the commit executes.
                container.addView(page);
                if (position == PAGE_PLAYBACK) {
                    getSupportFragmentManager().beginTransaction().replace(page.getId(), new PlaybackFragmentSkinned()).commit();
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Opens on the page last chosen through showPage; mPlaybackPageActive starts false, so a
        // fresh activity opens on browse.
        mPager.setCurrentItem(mPlaybackPageActive ? PAGE_PLAYBACK : PAGE_BROWSE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        Log.w( "MainActivity", "onDestroy" );
        NavStack.StackMain.detachActivity( this );
        Fragments.clear();
        // Clears the static reference only while it still points here, since another MainActivity
        // may already have replaced it.
        if ( instance == this ) instance = null;
        super.onDestroy();
        // Runs after instance is cleared, so only the service can count as a reason to keep the
        // notification.
        MainNotification.shutdownCheck();
    }

    private boolean mPaused = false;

    @Override
    public void onResume() {
        mPaused = false;
        super.onResume();
        NavStack.StackMain.attachActivity( this );
        NavStack.StackMain.refreshTopItemCheck();
        // The core instance may not exist yet, so the active flag is only toggled when it does.
        if ( foobar2000instance.instance != null ) foobar2000instance.instance.toggleAppActive(true);
    }

    @Override
    public void onPause() {
        mPaused = true;
        NavStack.StackMain.onHidden();
        super.onPause();
        if ( foobar2000instance.instance != null ) foobar2000instance.instance.toggleAppActive(false);
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void showPage(int idx) {
        // Records the choice even before the pager is built; initPager reads it then.
        mPlaybackPageActive = idx == PAGE_PLAYBACK;
        if ( mPager != null ) mPager.setCurrentItem(idx);
    }

    public void togglePlaybackPage(boolean show) {
        showPage(show ? PAGE_PLAYBACK : PAGE_BROWSE);
    }

    public void switchToBrowse() {
        showPage(PAGE_BROWSE);
    }

    // The pager's context menu is the playback page's
    static boolean handlePagerContextMenu(ContextMenu menu) {
        MainActivity a = instance;
        PlaybackViewSkinned v = PlaybackViewSkinned.instance();
        // Returns false and leaves the menu untouched when there is no activity, the browse page
        // is showing or no playback view exists.
        if ( a == null || !a.mPlaybackPageActive || v == null ) return false;
        v.setupContextMenu(menu);
        return true;
    }

    /**
     * Static, so the first press time survives recreation of the activity.
     */
    private static long mBackPressTime = 0;
    private static boolean mBackPressTimeValid = false;

    @Override
    public void onBackPressed() {
        if ( mPlaybackPageActive ) {
            switchToBrowse();
            return;
        }
        if ( NavStack.StackMain.onBackPressed() ) return;
        long time = System.currentTimeMillis();
        // Example: a first press at t = 10000 ms stores the time and shows the toast; a second
        // press at 11500 passes the check because 10000 + 2000 >= 11500 and exits, while one at
        // 12500 fails it and restarts the window.
        if ( mBackPressTimeValid && mBackPressTime + 2000 >= time ) {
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
        } else if ( requestCode == REQUEST_PICKFILE ) {
            PickFile.handleResult(resultCode, resultData);
        } else {
            super.onActivityResult( requestCode, resultCode, resultData );
        }
    }

    private Fb2kViewPager mPager = null;

    private boolean mPlaybackPageActive = false;
}
