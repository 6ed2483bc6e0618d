package com.fensavio.newslocker.ui.view.component.draglist;

/**
 * Told by a DragSortListView where a dragged row was dropped (both are list positions).
 */
public interface DragListListener {
	/**
	 * from is the dragged row's position, to the row it was dropped on. Called only for a drag
	 * released with ACTION_UP; from may equal to.
	 */
	void onItemMoved(int from, int to);
}
