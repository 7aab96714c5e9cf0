/*
 * Keeps a singly linked chain of NavStackItem objects, standing in for an activity back stack
 * inside one host view. mTopItem is the top, and each item's mPrevious points to the one below it.
 * Push, pop and replace first snapshot the chain, then move the top, then call onDisposed on every
 * item that is no longer reachable. Changing the top swaps the host view's fragment in a
 * FragmentTransaction and records it in the activity's Fragments map under the host view ID. The
 * activity is held weakly; while it is detached or paused only mTopItem changes, and
 * refreshTopItem can rebuild the fragment later.
 */
package com.ixbera.foobar2000;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

//! Substitute of the activity stack.
public class NavStack {
    
    /**
     * Shared stack whose fragments are placed in the view with ID navhost.
     */
    static NavStack StackMain = new NavStack(R.id.navhost);
    
    /**
     * Only the top is held here; the rest of the stack is reached by walking down the mPrevious
     * links. Null means the stack is empty.
     */
    public NavStackItem mTopItem = null;
    /**
     * Held weakly so that this statically reachable stack does not keep an activity alive after it
     * is gone.
     */
    public WeakReference<MainActivity> mActivity = null;
    public final int mActivityViewID;

    NavStack( int hostViewID ) {
        mActivityViewID = hostViewID;
    };

    public MainActivity getActivity() {
        return mActivity == null ? null : mActivity.get();
    }
    public boolean isEmpty() {return mTopItem == null;}

    /**
     * A different activity that is still alive is detached first, so its items drop their
     * references. The current top then gets onShown, but no fragment is built here.
     */
    public void attachActivity(MainActivity act) {
        if (mActivity != null) {
            MainActivity old = mActivity.get(); if (old != null && old != act) detachActivity(old);
        }
        mActivity = new WeakReference<MainActivity>(act);
        if ( mTopItem != null ) mTopItem.onShown();
    }
    public void onHidden() {
        if ( mTopItem != null ) mTopItem.onHidden();
    }
    /**
     * Does nothing unless act is the attached activity, so a late detach from an older activity
     * cannot clear a newer attachment.
     */
    public void detachActivity(MainActivity act) {
        if (getActivity() == act) {
            for( NavStackItem w = mTopItem; w != null; w = w.mPrevious ) {
                w.detachActivity( act );
            }
            mActivity = null;
        }
    }
    /**
     * itemParent need not be the top: the new item links straight to it, and items above
     * itemParent fall off and are disposed. Example: with A<-B<-C and C on top, pushing D onto A
     * leaves A<-D and disposes C and B. A null parent starts a new root and disposes the whole old
     * chain.
     */
    public void pushItem(NavStackItem item, NavStackItem itemParent) {
        MainActivity a = getActivity(); if (a != null) a.togglePlaybackPage(false);
        item.mStack = new WeakReference<NavStack>( this );
        if ( item.mPrevious != null ) {
            Log.wtf( "NavStack", "Pushing an item that's already a part of a chain!" );
            return;
        }
        if ( haveItem( item )) {
            Log.wtf( "NavStack", "Pushing an item that's already on the stack!" );
            return;
        }
        if ( itemParent != null && ! haveItem( itemParent ) ) {
            Log.wtf( "NavStack", "Pushing an item with invalid parent item!");
            return;
        }
        // Taken before relinking so that disposeAfterChange can tell which items were dropped.
        List<NavStackItem> snapshot = getItemSet();
        if ( itemParent == null ) {
            Log.w( "NavStack", "Pushing new root view" );
        }
        item.mPrevious = itemParent;
        transitionTopView( item, FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
        disposeAfterChange(snapshot);
    }

    public void popTopItem() { popItem(mTopItem); }

    /**
     * Removes item and everything above it by making item's lower neighbour the top. A root item
     * has no lower neighbour and is left in place.
     */
    public void popItem(NavStackItem item) {
        if (item.mPrevious != null) popToItem(item.mPrevious);
    }

    /**
     * item becomes the top, and the items that were above it are disposed after the fragment
     * switch.
     */
    public void popToItem( NavStackItem item ) {
        if ( !haveItem( item ) ) {
            Log.wtf("NavStack", "popToItem with invalid argument!");
            return;
        }
        List<NavStackItem> s = getItemSet();
        transitionTopView( item, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE );
        disposeAfterChange( s );
    }

    public boolean haveItem( NavStackItem item ) {
        for ( NavStackItem w = mTopItem; w != null; w = w.mPrevious ) {
            if ( w == item ) return true;
        }
        return false;
    }

    @Nullable Fragment topFragment() {
        return mTopItem == null ? null : mTopItem.makeFragment();
    }
    
    void refreshItem( NavStackItem item ) {
        if ( item == mTopItem ) refreshTopItem();
    }
    
    /**
     * Rebuilds only when the activity has no fragment recorded for the host view.
     */
    void refreshTopItemCheck() {
        MainActivity a = getActivity();
        if (a != null && ! a.Fragments.containsKey( mActivityViewID )) {
            refreshTopItem();
        }
    }
    
    /**
     * Replaces the fragment recorded for the host view with a fresh one from the top item, with no
     * transition animation. Does nothing while detached, paused or empty.
     */
    void refreshTopItem() {
        NavStackItem to = mTopItem;
        MainActivity act = getActivity();
        Log.w("NavStack", "refreshTopItem" );
        if ( act == null || to == null || act.isPaused()) return;
        Log.w("NavStack", "refreshTopItem inner" );

        // do/while(false) lets the missing-view case break out before any transaction is started.
        do {
            if ( act.findViewById( mActivityViewID ) == null ) {
                Log.w("NavStack", "refreshTopItem no view to replace" );
                break;
            }
            FragmentManager fm = act.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Fragment fragNew = to.makeFragment();
            Fragment fragIns = act.Fragments.get( mActivityViewID );
            if ( fragIns != null ) ft.remove( fragIns );
            if ( fragNew != null ) {
                ft.replace(mActivityViewID, fragNew);
                act.Fragments.put(mActivityViewID, fragNew);
            } else {
                act.Fragments.remove(mActivityViewID);
            }
            
            // A commit failure is only logged; onShown below still runs.
            try {
                ft.commit();
                Log.w("NavStack", "refreshTopItem success" );
            } catch( Throwable e ) {
                Log.wtf("NavStack", "refreshTopItem failure: " + e.getMessage() );
            }

            to.onShown();
        } while (false);
    }

    private void transitionTopView(NavStackItem to) {
        transitionTopView(to, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }
    /**
     * mTopItem is updated before the activity checks, so the stack stays correct while detached or
     * paused. In that case only the fragment swap and from.onHidden are skipped.
     */
    private void transitionTopView(NavStackItem to, int transit) {
        NavStackItem from = mTopItem;
        if (to == from) return;
        mTopItem = to;
        MainActivity act = getActivity();
        if (act == null || to == null || act.isPaused()) return;

        try {
            FragmentManager fm = act.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Fragment fragNew = to.makeFragment();
            // The recorded fragment is removed and the new one takes its place. If the item makes
            // no fragment, the host view is left empty and the record is dropped.
            Fragment fragIns = act.Fragments.get( mActivityViewID );
            if (fragIns != null) ft.remove(fragIns);
            if (fragNew != null) {
                ft.replace(mActivityViewID, fragNew);
                act.Fragments.put(mActivityViewID, fragNew);
            } else {
                act.Fragments.remove(mActivityViewID);
            }
            // The animation and onHidden apply only when there was an earlier top, so the first
            // root appears without animation.
            if (null != from) {
                from.onHidden();
                ft.setTransition(transit);
            }
            ft.commit();
            to.onShown();
        } catch( Exception e ) {
            Utility.consoleOutput("Fragment operation failure");
            Utility.printException( e );
        }
    }

    /**
     * Items are listed from top to root.
     */
    private List<NavStackItem> getItemSet() {
        LinkedList<NavStackItem> l = new LinkedList<>();
        for( NavStackItem w = mTopItem; w != null; w = w.mPrevious ) {
            l.add( w );
        }
        return l;
    }
    /**
     * After removing every item still reachable from the top, what is left in the snapshot is
     * exactly what the change dropped, and each of those gets onDisposed once.
     */
    private void disposeAfterChange(List<NavStackItem> snapshotBefore) {
        for ( NavStackItem w = mTopItem; w != null; w = w.mPrevious ) {
            snapshotBefore.remove( w );
        }
        for ( NavStackItem w : snapshotBefore ) {
            w.onDisposed();
        }
    }

    /**
     * Returns false at the root or when empty, so the caller can handle Back itself.
     */
    public boolean onBackPressed() {
        if (mTopItem != null && mTopItem.mPrevious != null) {
            popTopItem();
            return true;
        }
        return false;
    }
    
    public NavStackItem rootItem() { NavStackItem item = mTopItem; if ( item != null ) while( item.mPrevious != null ) { item = item.mPrevious; } return item; }
    /**
     * which must belong to this stack and replaceBy must not yet belong to any stack; otherwise
     * nothing happens. replaceBy takes which's place and its lower link, so the items below stay.
     * When which is not the top, the chain is relinked without any fragment change.
     */
    public void replaceItem( NavStackItem which, NavStackItem replaceBy ) {
        if ( which == replaceBy ) return;
        if ( which.mStack == null || which.mStack.get() != this ) return;
        if ( replaceBy.mStack != null ) return;
        List<NavStackItem> snapshotBefore = getItemSet();
        replaceBy.mPrevious = which.mPrevious;
        replaceBy.mStack = new WeakReference<NavStack>( this );
        if ( which != mTopItem ) {
            NavStackItem walk = mTopItem;
            // Walks down until the next link is which; this relies on which being reachable from
            // the top.
            for ( ; walk.mPrevious != which; walk = walk.mPrevious) ;
            // at this point walk is the item directly above the replaced one
            walk.mPrevious = replaceBy;
        } else {
            transitionTopView(replaceBy);
        }
        // Cut off from the chain, which is found in the snapshot but not below the top, so it
        // alone is disposed; its old lower items stay reachable through replaceBy.
        which.mPrevious = null;
        disposeAfterChange( snapshotBefore );
    }
    
    /**
     * Both contexts wrap a null item when the stack is empty.
     */
    public Fb2kMenuContext getRootContext() { return new Fb2kMenuContext( rootItem() ); }
    public Fb2kMenuContext getTopContext() { return new Fb2kMenuContext( mTopItem ); }
}
