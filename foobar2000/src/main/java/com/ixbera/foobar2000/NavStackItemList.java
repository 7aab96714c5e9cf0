/*
 * Binds a set of abstract list_* callbacks to the AbsListView found as R.id.listView in the item's
 * root view. A private BaseAdapter forwards count, row views, ids, stable-id flag and enablement
 * to those callbacks. A reorder listener forwards dragging and swaps when the view is a
 * ReorderingListView. onViewCreated wires the adapter, click and scroll listeners and restores the
 * starting scroll position, and onDisposed unhooks them. The first visible row is tracked in
 * mScrollPosition and handed to list_saveScrollPosition when scrolling stops; list_trimVisibility
 * receives the visible range.
 */
package com.ixbera.foobar2000;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class NavStackItemList extends NavStackItemLite {
    
    /**
     * Positions pass through unchanged. getItem is not backed by data, so click handling works
     * from the position and view instead.
     */
    private BaseAdapter theAdapter = new BaseAdapter() {
        @Override
        public int getCount() { return list_getCount(); }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) { return list_getView( position, convertView, parent ); }
        @Override
        public long getItemId(int position) { return list_getItemId( position ); }
        @Override
        public boolean hasStableIds() { return list_hasStableIds(); }
        @Override
        public boolean isEnabled(int position) { return list_itemClickable( position ); }
        @Override
        public Object getItem(int position) { return null; }
    };
    /**
     * Installed only when the list view is a ReorderingListView. Dragging is allowed for every row
     * or for none, as list_canReorder decides.
     */
    private ReorderingListView.ReorderListener theReorderListener = new ReorderingListView.ReorderListener() {
        @Override
        public void swapItems(int pos1, int pos2) { list_swapItems( pos1, pos2 ); }
        @Override
        public boolean canDragItem(int position) { return list_canReorder(); }
    };
    
    protected abstract int list_getCount();
    protected abstract View list_getView( int position, View convertView, ViewGroup parent );

    protected abstract void list_saveScrollPosition();
    protected abstract int list_initialScrollPosition();
    protected abstract void list_itemClicked( int index, View view );

    public void list_reloadData() { theAdapter.notifyDataSetChanged(); };
    /**
     * By default the id is the position itself, which is why ids are not reported as stable.
     */
    protected long list_getItemId( int position ) { return position; }
    protected boolean list_hasStableIds() { return false; };
    protected boolean list_itemClickable( int position ) { return true; }
    protected abstract void list_trimVisibility( int firstVisible, int visibleCount );
    protected boolean list_canReorder() { return false; }
    protected void list_swapItems(int pos1, int pos2) { }
    
    /**
     * The position is recorded at once, so list_currentScrollPosition reflects it before any
     * scroll callback arrives. The root view must already exist.
     */
    protected void list_scrollHere( int position ) {
        mScrollPosition = position;
        AbsListView lv = ( AbsListView) mRootView.findViewById( R.id.listView );
        lv.setSelection( position );
    }
    protected int list_currentScrollPosition() { return mScrollPosition; }
    
    /**
     * Rebinds one row in place by handing its current view back to the adapter for reuse. Rows out
     * of range or off screen are skipped, because they are bound when they scroll into view.
     */
    protected void list_refreshItem( int index ) {
        if ( index >= list_getCount() ) return;
        View view = list_itemViewAt( index );
        if ( view == null ) {
            // no effect - view isn't visible right now
        } else {
            View newView = theAdapter.getView( index, view, list_listView() );
            if ( view != newView ) {
                // the adapter returned a different view, refresh everything
                theAdapter.notifyDataSetChanged();
            }
        }
    }
    protected AbsListView list_listView() { return mRootView == null ? null : ( (AbsListView) mRootView.findViewById(R.id.listView) ); }
    /**
     * Child views cover only the visible rows, so the index is shifted by the first visible
     * position: with row 10 at the top, index 12 is child 2. Indices off screen give null.
     */
    protected View list_itemViewAt( int index ) {
        AbsListView lv = list_listView();
        if ( lv == null ) return null;
        else { int vis = lv.getFirstVisiblePosition(); return lv.getChildAt( index - vis ); }
    }
    
    /**
     * The adapter and listeners are unhooked before the base disposal, so the list view no longer
     * calls back into this item.
     */
    @Override
    public void onDisposed() {
        if ( mRootView != null ) {
            AbsListView w = ( AbsListView) mRootView.findViewById( R.id.listView );
            if ( w != null ) {
                w.setAdapter( null );
                if ( w instanceof ReorderingListView ) ( (ReorderingListView) w).setReorderListener( null );
                w.setOnItemClickListener( null );
                w.setOnScrollListener( null );
            }
        }
        super.onDisposed();
    }
    @Override
    protected void onDetach() {
        super.onDetach();
        // A (0, 0) range tells the subclass that nothing is visible any more.
        list_trimVisibility( 0, 0 );
    }
    protected AbsListView getListView() { return (AbsListView) mRootView.findViewById( R.id.listView ); }
    @Override
    protected void onViewCreated() {
        // Kept false during setup, so a scroll callback fired while wiring the view cannot save a
        // position over the one about to be restored.
        mScrollIdle = false;
        AbsListView lv = getListView();
        if (lv instanceof ReorderingListView)
            ( (ReorderingListView) lv).setReorderListener( theReorderListener );
        lv.setAdapter( theAdapter );
        lv.setClickable(true);
        lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list_itemClicked(position, view);
            }
        } );
        lv.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Saves once per stop: a change from scrolling or flinging to idle saves, but
                // repeated idle reports do not.
                boolean Idle = scrollState == SCROLL_STATE_IDLE;
                if (Idle && !mScrollIdle) {
                    list_saveScrollPosition();
                }
                mScrollIdle = Idle;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mScrollPosition = firstVisibleItem;
                // When the list is already idle, a position change is saved at once, because no
                // later change to idle would save it.
                if (mScrollIdle) list_saveScrollPosition();
                list_trimVisibility(firstVisibleItem, visibleItemCount);
            }
        } );
        mScrollPosition = list_initialScrollPosition();
        // Position 0 is already the list's default, so only later positions need setSelection.
        if (mScrollPosition > 0) lv.setSelection(mScrollPosition);
        mScrollIdle = true;
    };
    private boolean mScrollIdle = true;
    private int mScrollPosition = 0;
}
