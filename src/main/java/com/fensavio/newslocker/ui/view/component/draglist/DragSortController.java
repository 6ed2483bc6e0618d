package com.fensavio.newslocker.ui.view.component.draglist;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Touch listener of a DragSortListView that decides where a drag starts and shapes the floating
 * row. A row is dragged by its handle view (handleId; 0 means the whole row). initMode 0 starts
 * the drag on the press, any other mode once the finger moves. Rows are never removed by a drag,
 * so removeMode has no effect. Subclasses may refuse a start (getDragPosition returns -1), build
 * the floating view and move or clamp it while it is dragged.
 */
public class DragSortController implements View.OnTouchListener {
	public static final int ON_DOWN = 0;

	protected final DragSortListView listView;
	private final int handleId;
	private final int initMode;
	private final int touchSlop;
	private boolean dragEnabled = true;

	private int pendingPosition = -1;
	private float downX;
	private float downY;
	private final Rect handleRect = new Rect();

	public DragSortController(DragSortListView listView, int handleId, int initMode, int removeMode) {
		this.listView = listView;
		this.handleId = handleId;
		this.initMode = initMode;
		this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/** List position to drag for this press, or -1 for none. */
	public int getDragPosition(MotionEvent ev) {
		return pointToPosition(ev);
	}

	/** Position of the row whose visible drag handle is under the touch, or -1. */
	public int pointToPosition(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = listView.pointToPosition(x, y);
		// The press is not over any row.
		if (position == AdapterView.INVALID_POSITION) {
			return -1;
		}
		// Child indexes count from the first visible row, not from the adapter.
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		// handleId 0 makes the whole row the handle.
		View handle = row == null || handleId == 0 ? row : row.findViewById(handleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return -1;
		}
		handle.getDrawingRect(handleRect);
		// Moves the handle's rect into list coordinates so it can be compared with the touch.
		listView.offsetDescendantRectToMyCoords(handle, handleRect);
		return handleRect.contains(x, y) ? position : -1;
	}

	/** The view drawn under the finger while the row at position is dragged. */
	public View createFloatView(int position) {
		return listView.getAdapter().getView(position, null, listView);
	}

	/** Called on each move with the float view's top-left corner, which may be changed. */
	public void onDragFloatMove(View floatView, Point floatPoint, Point touch) {
		// Empty, for override only.
	}

	public void onDestroyFloatView(View floatView) {
		// Empty, for override only.
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Cleared on every press so an earlier press can never start a later drag.
				pendingPosition = -1;
				if (dragEnabled && !listView.isDragging()) {
					int position = getDragPosition(ev);
					if (position >= 0) {
						if (initMode == ON_DOWN) {
							// In ON_DOWN mode, a true return consumes the press so the list does
							// not also treat it as a click or scroll.
							return listView.startDrag(position, ev);
						}
						pendingPosition = position;
						downX = ev.getX();
						downY = ev.getY();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (listView.isDragging()) {
					listView.dragTo(ev);
					return true;
				}
				// Other modes wait until the finger has moved more than the touch slop from the
				// press, in any direction.
				if (pendingPosition >= 0 && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
					int position = pendingPosition;
					pendingPosition = -1;
					return listView.startDrag(position, ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pendingPosition = -1;
				if (listView.isDragging()) {
					// Only ACTION_UP drops. ACTION_CANCEL ends the drag without telling the drop
					// listener.
					listView.stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
					return true;
				}
				break;
			default:
				break;
		}
		// False lets the ListView handle the event as usual.
		return false;
	}
}
