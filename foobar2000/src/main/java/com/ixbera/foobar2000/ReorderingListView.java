package com.ixbera.foobar2000;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

//! ListView whose rows can be dragged to a new place: long-tap a row (if the listener allows), then move the finger over the other rows.
public class ReorderingListView extends ListView {
	public interface ReorderListener {
		void swapItems(int pos1, int pos2); //!< Swap two adjacent rows; the owner refreshes its adapter.
		boolean canDragItem(int position); //!< Whether this row can be picked up / moved past.
	}

	public ReorderingListView(Context context) { super(context); init(); }
	public ReorderingListView(Context context, AttributeSet attrs) { super(context, attrs); init(); }
	public ReorderingListView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(); }

	private ReorderListener mListener = null;
	private int mDragPosition = INVALID_POSITION;

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return beginDrag(position);
			}
		});
	}

	public void setReorderListener(ReorderListener listener) {
		mListener = listener;
		if (listener == null) endDrag();
	}

	public boolean isDragging() {
		return mDragPosition != INVALID_POSITION;
	}

	private boolean beginDrag(int position) {
		if (mListener == null || position < 0 || position >= getCount() || !mListener.canDragItem(position)) return false;
		mDragPosition = position;
		ViewParent parent = getParent();
		if (parent != null) parent.requestDisallowInterceptTouchEvent(true); // keep the pager from taking the gesture
		return true;
	}

	private void endDrag() {
		mDragPosition = INVALID_POSITION;
	}

	private void dragTo(int x, int y) {
		int target = pointToPosition(x, y);
		if (target == INVALID_POSITION || mListener == null) return;
		while (mDragPosition < target && mDragPosition + 1 < getCount() && mListener.canDragItem(mDragPosition + 1)) {
			mListener.swapItems(mDragPosition, mDragPosition + 1);
			++mDragPosition;
		}
		while (mDragPosition > target && mListener.canDragItem(mDragPosition - 1)) {
			mListener.swapItems(mDragPosition - 1, mDragPosition);
			--mDragPosition;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a new gesture while a drag is pending: it carries on only from the picked-up row
		if (isDragging() && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) != mDragPosition) endDrag();
		if (isDragging()) return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (pointToPosition((int) ev.getX(), (int) ev.getY()) != mDragPosition) {
				endDrag();
				return super.onTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragTo((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			dragTo((int) ev.getX(), (int) ev.getY());
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}
}
