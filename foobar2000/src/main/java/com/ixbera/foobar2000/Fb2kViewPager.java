/*
 * A ViewPager that also counts sliders inside a skinned playback view as scrollable children. It
 * lets the main activity supply the pager's context menu first. It ignores touches and clicks
 * while first-run setup is in progress and the first page is showing.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;

public class Fb2kViewPager extends ViewPager
{
    public Fb2kViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Fb2kViewPager(Context context)
    {
        super(context);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        // Also treat the skinned playback view's sliders as scrollable.
        return super.canScroll(v, checkV, dx, x, y) || (checkV && customCanScroll(v, x, y));
    }

    /**
     * Only a PlaybackViewSkinned counts here, and its slider hit test at x, y decides, so a drag
     * that starts on its slider goes to the slider instead of turning the page.
     */
    private boolean customCanScroll(View v, int x, int y)
    {
        if (v instanceof PlaybackViewSkinned) {
            return ((PlaybackViewSkinned) v).sliderHitTest(x, y);
        } else {
            return false;
        }
    }

    @Override protected void onCreateContextMenu (ContextMenu menu)
    {
        // The activity's handler runs first, and the default menu is built only when that handler
        // returns false.
        if ( ! MainActivity.handlePagerContextMenu(menu))
        {
            super.onCreateContextMenu(menu);
        }
    }

    /**
     * True only on page 0 during first run; the three overrides below then return false without
     * calling the superclass.
     */
    private boolean suppressEvents() {
        return foobar2000instance.firstRunInProgress && getCurrentItem() == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return suppressEvents() ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return suppressEvents() ? false : super.performClick();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return suppressEvents() ? false : super.onInterceptTouchEvent(ev);
    }
}
