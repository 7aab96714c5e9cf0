// Stand-in for the support library's ViewPager: shows the adapter's current page (the other pages are GONE)
// and turns a horizontal swipe into a move to the next or previous page, without animation.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's ViewPager, pages are not placed side by side and nothing scrolls. The stub
 * offers no page-change listeners and does not observe the adapter's data-set changes.
 */
public class ViewPager extends ViewGroup {
	private static final int OFFSCREEN_PAGE_LIMIT = 1;
	private static final int MIN_DISTANCE_FOR_FLING = 25; // dips

	private static class ItemInfo {
		final Object object;
		final int position;

		ItemInfo(Object object, int position) {
			this.object = object;
			this.position = position;
		}
	}

	private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private PagerAdapter mAdapter;
	private int mCurItem;

	private final int mTouchSlop;
	private final int mFlingDistance;
	private float mDownX, mDownY;
	private boolean mIsBeingDragged;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			for (ItemInfo ii : mItems) mAdapter.destroyItem(this, ii.position, ii.object);
			mItems.clear();
			mCurItem = 0;
		}
		mAdapter = adapter;
		populate();
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	// There is no scrolling animation: the page changes at once either way.
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) return;
		mCurItem = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		populate();
	}

	// Instantiates the current page and its neighbours, destroys the others, and shows only the current page.
	private void populate() {
		// The library's populate also calls the adapter's startUpdate, setPrimaryItem and
		// finishUpdate; this stub calls only instantiateItem and destroyItem.
		if (mAdapter == null) return;
		int count = mAdapter.getCount();
		int first = Math.max(0, mCurItem - OFFSCREEN_PAGE_LIMIT);
		int last = Math.min(count - 1, mCurItem + OFFSCREEN_PAGE_LIMIT);
		for (int i = mItems.size() - 1; i >= 0; --i) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < first || ii.position > last) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int position = first; position <= last; ++position) {
			if (infoForPosition(position) == null) mItems.add(new ItemInfo(mAdapter.instantiateItem(this, position), position));
		}
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			int visibility = ii != null && ii.position == mCurItem ? VISIBLE : GONE;
			if (child.getVisibility() != visibility) child.setVisibility(visibility);
		}
		requestLayout();
		invalidate();
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) return ii;
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) return ii;
		}
		return null;
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		// A page view added after its item was instantiated is shown only if it is the current page.
		if (mAdapter != null) {
			ItemInfo ii = infoForChild(child);
			if (ii != null && ii.position != mCurItem) child.setVisibility(GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
		int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) child.measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			}
		}
	}

	// Tells whether the view v (if checkV), or one of its descendants under the point x, y (in v's coordinates),
	// can itself scroll horizontally by dx, in which case the drag is left to it.
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int scrollX = v.getScrollX();
			int scrollY = v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; --i) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == VISIBLE
						&& x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
						&& y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
						&& canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
					return true;
				}
			}
		}
		return checkV && v.canScrollHorizontally(-dx);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) startDragIfHorizontal(ev, true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) startDragIfHorizontal(ev, false);
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				float dx = ev.getX() - mDownX;
				// Here the page changes only when the finger has moved more than the fling
				// distance. The library also weighs the drag's velocity and how far the page has
				// been dragged.
				if (Math.abs(dx) > mFlingDistance) setCurrentItem(dx < 0 ? mCurItem + 1 : mCurItem - 1, true);
			}
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return true;
	}

	private void startDragIfHorizontal(MotionEvent ev, boolean askChildren) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) return;
		if (askChildren && canScroll(this, false, (int) dx, (int) ev.getX(), (int) ev.getY())) return;
		mIsBeingDragged = true;
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
	}
}
