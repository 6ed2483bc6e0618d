/*
 * Callback reporting which overlay is visible, plus one integer parameter.
 */
package com.fensavio.newslocker.ui.view.component;

public interface DragCallback {
	public void listDragCallback(int whichOverlayIsVisible, int parameter);
}
