/*
 * Lays out one child view per adapter item in a LinearLayout, with no recycling or scrolling. The
 * data set observer is registered only while the view is attached to a window, which m_attached
 * tracks. When attached, setAdapter swaps the observer and reloads at once; otherwise it just
 * stores the adapter, and onAttachedToWindow later registers it and loads. Each change or
 * invalidation of the data rebuilds every child.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class FixedListView extends LinearLayout {
    public FixedListView(Context context) {  super(context); }
    public FixedListView(Context context, AttributeSet attrs) {  super(context, attrs); }
    public FixedListView(Context context, AttributeSet attrs, int defStyleAttr) {  super(context, attrs, defStyleAttr);    }
    public FixedListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {  super(context, attrs, defStyleAttr); } // defStyleRes is not passed on
    
    private Adapter m_adapter;
    
    /**
     * Both callbacks rebuild the whole child list, because item views are never updated in place.
     */
    private DataSetObserver m_observer = new DataSetObserver() {
        @Override public void onChanged() {
            reload();
        }
        
        @Override public void onInvalidated() {
            reload();
        }
    };
    
    private boolean m_attached = false;
    
    public void setAdapter(Adapter value) {
        if (m_attached) {            
            if (m_adapter != null) {
                m_adapter.unregisterDataSetObserver(m_observer);
            }
            m_adapter = value;
            if (m_adapter != null) {
                m_adapter.registerDataSetObserver(m_observer);
            }
            reload();
        } else {
            m_adapter = value;
        }
    }

    /**
     * Asks the adapter for a fresh view at each position with no convertView. Null views are
     * skipped, and a null adapter leaves the layout empty.
     */
    private void reload() {
        removeAllViewsInLayout();

        if (m_adapter != null) {
            final int count = m_adapter.getCount();
            for (int idx = 0; idx < count; idx++) {
                View v = m_adapter.getView(idx, null, this);
                if (v != null) {
                    addView(v);
                }
            }
        }
    }
    
    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
        // setAttached registers the observer before reload runs, so data changes from this point
        // on reach the view.
        setAttached(true);
        reload();
    }
    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        setAttached(false);
    }
    
    /**
     * Acts only when the state actually changes, so repeated calls never register or unregister
     * the observer twice.
     */
    private void setAttached(boolean v) {
        if (m_attached != v) {
            m_attached = v;
            if (m_adapter != null) {
                if (v) {
                    m_adapter.registerDataSetObserver(m_observer);
                } else {
                    m_adapter.unregisterDataSetObserver(m_observer);
                }
            }
        }
    }
}
