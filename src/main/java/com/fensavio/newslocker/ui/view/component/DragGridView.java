package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fensavio.newslocker.ui.adapter.ClassifyEditAdapter;

/**
 * Grid of the chosen categories whose cells can be reordered: a long press picks a cell up, it
 * floats under the finger, and each cell it passes over takes its place through
 * ClassifyEditAdapter.moveItem. The first category is fixed: it is neither picked up nor
 * displaced. While the drag lasts the adapter keeps the moved item's slot empty (it hides the slot
 * of the last move until onDragStateChanged(true, ...)), which the drop calls with the place the
 * item landed on. Like DragSortListView, the float view is drawn over the grid.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {
	/**
	 * -1 when no drag is in progress; otherwise the place the dragged item is shown at.
	 */
	private int dragPosition = -1;
	private View floatView;
	/**
	 * Updated on every touch event before the drag check, so a long press reads the finger's last
	 * position.
	 */
	private int touchX;
	private int touchY;
	private int offsetX;
	private int offsetY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	private ClassifyEditAdapter editAdapter() {
		return (ClassifyEditAdapter) getAdapter();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The first category stays fixed, and returning false leaves the long press unhandled.
		if (position == 0) {
			return false;
		}
		// A separate view from the adapter, with no convert view, so the grid's own cell is not
		// reused as the float.
		floatView = editAdapter().getView(position, null, this);
		// It is never attached, so it is measured and laid out by hand at the cell's size.
		floatView.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(view.getHeight(), MeasureSpec.EXACTLY));
		floatView.layout(0, 0, view.getWidth(), view.getHeight());
		// Keeps the finger on the same point of the cell: a touch at x 120 on a cell whose left is
		// 100 draws the float 20 px left of the finger.
		offsetX = touchX - view.getLeft();
		offsetY = touchY - view.getTop();
		dragPosition = position;
		editAdapter().onDragStateChanged(false, position);
		// The real cell is hidden while the float stands in for it.
		view.setVisibility(View.INVISIBLE);
		if (getParent() != null) {
			// Stops a scrolling parent from taking over the drag's moves.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		if (dragPosition < 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition(touchX, touchY);
				// position > 0 rules out both INVALID_POSITION (-1) and the fixed first cell.
				if (position > 0 && position != dragPosition) {
					editAdapter().moveItem(dragPosition, position);
					// Tracks the item to its new place, so the next move starts from there.
					dragPosition = position;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Tells the adapter where the item landed, then redraws the whole grid so the
				// hidden slot shows again.
				editAdapter().onDragStateChanged(true, dragPosition);
				editAdapter().notifyDataSetChanged();
				dragPosition = -1;
				floatView = null;
				break;
			default:
				break;
		}
		// Redrawn on every event so the float follows the finger.
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatView != null) {
			// Save and restore keep the translation from reaching later drawing.
			int count = canvas.save();
			canvas.translate(touchX - offsetX, touchY - offsetY);
			floatView.draw(canvas);
			canvas.restoreToCount(count);
		}
	}
}
