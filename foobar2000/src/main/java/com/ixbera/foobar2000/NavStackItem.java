/*
 * Base for entries in a navigation stack. Each item keeps a weak link to its owning NavStack and a
 * link to the item beneath it, and hands pop, refresh and push requests to that stack. Subclasses
 * supply the Fragment that shows the item and release it on disposal or on activity detach.
 */
package com.ixbera.foobar2000;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import java.lang.ref.WeakReference;

public abstract class NavStackItem {
    public @Nullable NavStackItem mPrevious = null;
    /**
     * The stack is held weakly, so once it has been collected the navigation methods below do
     * nothing and getActivity returns null.
     */
    public @Nullable WeakReference<NavStack> mStack = null;

    public @Nullable MainActivity getActivity() { NavStack ns = mStack.get(); return ns == null ? null : ns.getActivity(); }
    public abstract @Nullable Fragment getFragment();
    public abstract @Nullable Fragment makeFragment();

    public void onShown() {}
    public void onHidden() {}

    public abstract void onDisposed();
    public abstract void detachActivity( MainActivity act );

    public LayoutInflater getLayoutInflater() { return getActivity().getLayoutInflater(); }
 
    public void returnToParent() {
        @Nullable NavStack ns = mStack.get();
        if ( ns != null) ns.popItem( this );
    }
    public @Nullable NavStack navStack() { return mStack.get(); }
    public void reloadView() {
        @Nullable NavStack ns = mStack.get();
        if ( ns != null ) ns.refreshItem( this );
    }
    public void pushView( NavStackItem item ) {
        @Nullable NavStack ns = mStack.get();
        if ( ns != null ) ns.pushItem(item, this);
    }
};
