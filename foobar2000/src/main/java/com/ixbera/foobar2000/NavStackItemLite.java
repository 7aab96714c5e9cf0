/*
 * Gives navigation items a FragmentLite that is created once and then reused, with this object
 * building its view through the ViewCreator callback. createView inflates the layout from
 * getViewResource, stores it as mRootView and then calls onViewCreated, which subclasses override
 * to wire up their widgets. Detach and disposal both drop the view and the fragment.
 */
package com.ixbera.foobar2000;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class NavStackItemLite extends NavStackItem implements FragmentLite.ViewCreator {
    
    protected @Nullable FragmentLite mFragment = null;
    protected @Nullable View mRootView = null;
    protected boolean mDisposed = false;
    
    @Override public void onDisposed() { mDisposed = true; onDetach(); }
    @Override public void detachActivity( MainActivity act ) { onDetach(); }
    @Override public @Nullable Fragment getFragment() { return mFragment; }
    @Override public @Nullable Fragment makeFragment() { if ( mFragment == null ) { mFragment = FragmentLite.create( this ); }; return mFragment; }

    protected void onDetach() { mRootView = null; mFragment = null; }

    @Override
    public @Nullable View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret;
        // After disposal, or when no activity is reachable, no view is built and null is returned
        // to the fragment.
        if ( mDisposed || getActivity() == null ) {
            ret = null;
        } else {
            ret = createView( inflater, container );
            mRootView = ret;
            onViewCreated();
        }
        return ret;
    }

    protected int getViewResource() { return 0; }
    protected View createView( LayoutInflater inflater, ViewGroup container ) {
        int vr = getViewResource();
        return inflater.inflate( vr, container, false );
    }
    protected void onViewCreated() { }
    
    @Override
    public void reloadView() {
        // Clearing the fragment first makes the next makeFragment call build a fresh fragment for
        // the refreshed item.
        mFragment = null;
        super.reloadView();
    }

}
