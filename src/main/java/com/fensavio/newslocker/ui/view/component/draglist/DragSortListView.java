package com.fensavio.newslocker.ui.view.component.draglist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. Its DragSortController (also its touch
 * listener) starts a drag; the row then floats under the finger while its own slot stays empty,
 * and on release the DragListListener is told the row's old and new positions.
 */
public class DragSortListView extends ListView {
	private DragListListener dropListener;
	private DragSortController floatViewManager;

	private View floatView;
	private View hiddenRow;
	private int srcPosition = -1;
	private int dropPosition = -1;
	private int touchOffsetY;
	private final Point floatPoint = new Point();
	private final Point touchPoint = new Point();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DragListListener listener) {
		dropListener = listener;
	}

	public void setFloatViewManager(DragSortController controller) {
		floatViewManager = controller;
	}

	public boolean isDragging() {
		return floatView != null;
	}

	boolean startDrag(int position, MotionEvent ev) {
		View row = getChildAt(position - getFirstVisiblePosition());
		// No drag starts for a row that is off screen or without a controller.
		if (row == null || floatViewManager == null) {
			return false;
		}
		View view = floatViewManager.createFloatView(position);
		if (view == null) {
			return false;
		}
		// The float view is never attached. This measure and layout, at exactly the row's size, is
		// all the layout it gets.
		view.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		view.layout(0, 0, row.getWidth(), row.getHeight());
		floatView = view;
		srcPosition = position;
		dropPosition = position;
		// Keeps the finger's place within the row. A press 20 px below the row top keeps the float
		// view's top 20 px above the finger.
		touchOffsetY = (int) ev.getY() - row.getTop();
		if (getParent() != null) {
			// Keeps parents such as a pager from taking the gesture while a row is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		hideSourceRow();
		moveFloatView(ev);
		return true;
	}

	void dragTo(MotionEvent ev) {
		moveFloatView(ev);
		// scroll on when the finger nears the top or bottom edge
		int edge = getHeight() / 6;
		if (touchPoint.y < edge) {
			smoothScrollBy(-floatView.getHeight() / 2, 50);
		} else if (touchPoint.y > getHeight() - edge) {
			smoothScrollBy(floatView.getHeight() / 2, 50);
		}
	}

	void stopDrag(boolean drop) {
		View view = floatView;
		int from = srcPosition;
		int to = dropPosition;
		// floatView and srcPosition are cleared first, so hideSourceRow only shows the hidden row
		// again and hides none.
		floatView = null;
		srcPosition = -1;
		hideSourceRow();
		floatViewManager.onDestroyFloatView(view);
		if (drop && dropListener != null && to >= 0) {
			dropListener.onItemMoved(from, to);
		}
		invalidate();
	}

	private void moveFloatView(MotionEvent ev) {
		touchPoint.set((int) ev.getX(), (int) ev.getY());
		floatPoint.set(getPaddingLeft(), touchPoint.y - touchOffsetY);
		floatViewManager.onDragFloatMove(floatView, floatPoint, touchPoint);
		// the row under the middle of the float view is where it would drop
		int position = pointToPosition(getWidth() / 2, floatPoint.y + floatView.getHeight() / 2);
		// Drops only onto content rows, never headers or footers. Elsewhere the last valid drop
		// position is kept.
		if (position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount()) {
			dropPosition = position;
		}
		invalidate();
	}

	/** Shows the row hidden for the last drag and hides the dragged row's slot, if on screen. */
	private void hideSourceRow() {
		if (hiddenRow != null) {
			hiddenRow.setVisibility(View.VISIBLE);
			hiddenRow = null;
		}
		if (srcPosition >= 0) {
			hiddenRow = getChildAt(srcPosition - getFirstVisiblePosition());
			if (hiddenRow != null) {
				hiddenRow.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// rows are recycled while scrolling, so the hidden slot is looked up again
		hideSourceRow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatView != null) {
			// Drawn after the children so the float view lies on top of the rows.
			int count = canvas.save();
			canvas.translate(floatPoint.x, floatPoint.y);
			floatView.draw(canvas);
			canvas.restoreToCount(count);
		}
	}
}
