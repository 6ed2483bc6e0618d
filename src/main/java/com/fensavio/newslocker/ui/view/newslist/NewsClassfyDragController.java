/*
 * Limits drag-to-reorder in a DragSortListView of classify rows. A drag starts only from the right
 * two thirds of a row that is not the adapter's divider row. The floating copy is built from the
 * adapter's own row view. While it moves, the float is clamped so it cannot cross the divider row.
 * onDragFloatMove relies on dropPosition saved by getDragPosition and on startPosition saved by
 * createFloatView.
 */
package com.fensavio.newslocker.ui.view.newslist;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.ui.adapter.ClassifyDragAdapter;
import com.fensavio.newslocker.ui.view.component.draglist.DragSortController;
import com.fensavio.newslocker.ui.view.component.draglist.DragSortListView;

class NewsClassfyDragController extends DragSortController {

	final NewsClassfyEditView editView;
	/**
	 * Measured once on the first move; -1 means not measured yet.
	 */
	private int floatViewHeight = -1;

	private int startPosition;
	private int dropPosition;
	DragSortListView dragListView;
	private ClassifyDragAdapter adapter;

	public NewsClassfyDragController(
			final NewsClassfyEditView classifyEditView,
			DragSortListView dragListView, ClassifyDragAdapter adapter) {
		// Drag is started from the classfy_drag_view handle.
		super(dragListView, R.id.classfy_drag_view, 0,
				0);

		this.editView = classifyEditView;
		setDragEnabled(true);

		this.dragListView = dragListView;
		this.adapter = adapter;
	}

	@Override
	public int getDragPosition(MotionEvent ev) {
		int pos = super.pointToPosition(ev);
		dropPosition = adapter.getDividerPosition();
		// Touching the divider row itself never starts a drag.
		if (pos == dropPosition) {
			return -1;
		}
		int listWidth = dragListView.getWidth();
		int evX = (int) ev.getX();
		// only the right two thirds of a row start a drag
		if (evX > listWidth / 3) {
			return pos;
		} else {
			return -1;
		}
	}

	@Override
	public View createFloatView(int position) {
		startPosition = position;
		return adapter.getView(position, null, dragListView);
	}

	@Override
	public void onDragFloatMove(View floatView, Point floatPoint, Point touch) {
		int firstPosition = dragListView.getFirstVisiblePosition();
		int dividerHeight = dragListView.getDividerHeight();
		if (floatViewHeight == -1) {
			floatViewHeight = floatView.getHeight();
		}
		// keep the float view on its own side of the divider row
		View dropView = dragListView.getChildAt(dropPosition - firstPosition);
		// The divider row is not a child while it is scrolled off screen, so no clamp applies
		// then.
		if (dropView != null) {
			// A row that starts below the divider may not rise above the divider's bottom plus the
			// divider height and 4 dp; a row that starts above it keeps its bottom edge that same
			// gap above the divider's top.
			if (startPosition > dropPosition) {
				int limitTop = dropView.getBottom() + dividerHeight
						+ DensityUtil.dp2px(4.0F);
				if (floatPoint.y < limitTop) {
					floatPoint.y = limitTop;
				}
			} else {
				int limitTop = dropView.getTop() - dividerHeight
						- floatView.getHeight() - DensityUtil.dp2px(4.0F);
				if (floatPoint.y > limitTop) {
					floatPoint.y = limitTop;
				}
			}
		}
	}

	@Override
	public void onDestroyFloatView(View floatView) {
	}
	
}
