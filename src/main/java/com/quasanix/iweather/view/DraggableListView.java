package com.quasanix.iweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged: letting a row go over another row calls
 * DropListener.drop(from, to), letting it go beside the list calls RemoveListener.remove(which).
 * A touch that does not move vertically still reaches the row's own controls.
 */
public class DraggableListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private int mTouchSlop;
	/**
	 * Stays INVALID_POSITION when the touch went down outside every row, so no drag can start.
	 */
	private int mDragFrom = INVALID_POSITION;
	private float mDownY;
	private boolean mDragging;

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The slop is scaled to the screen density.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	private boolean startsDrag(MotionEvent ev) {
		// A vertical move past the touch slop turns the touch into a drag of the row.
		return ev.getAction() == MotionEvent.ACTION_MOVE && mDragFrom != INVALID_POSITION
				&& Math.abs(ev.getY() - mDownY) > mTouchSlop;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every new touch resets the drag state and records the row under the finger.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			mDragging = false;
		} else if (startsDrag(ev)) {
			mDragging = true;
			// Returning true takes the rest of the touch away from the row's child views, which
			// get ACTION_CANCEL.
			return true;
		}
		// Downs and small moves go on to the children, so row controls still get clicks.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no child took the down, later events skip onInterceptTouchEvent, so the drag must
		// be detected here too.
		if (!mDragging && startsDrag(ev)) {
			// The list stops its own handling of this touch, which the drag takes over.
			mDragging = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Letting go beside the list removes the row only if a RemoveListener is set;
			// otherwise it is treated as a drop.
			if ((x < 0 || x > getWidth()) && mRemoveListener != null) {
				mRemoveListener.remove(mDragFrom);
			} else {
				// The middle x is used so that only the height decides the target row.
				int to = pointToPosition(getWidth() / 2, y);
				if (to == INVALID_POSITION) {
					// Above the first row or below the last one.
					to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
				}
				// Dropping a row on itself calls nothing.
				if (to != mDragFrom && mDropListener != null) {
					mDropListener.drop(mDragFrom, to);
				}
			}
		}
		// A cancel ends the drag as an up does, so the next touch starts clean.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			mDragFrom = INVALID_POSITION;
		}
		// During a drag every event is consumed, so the list does not scroll.
		return true;
	}
}
