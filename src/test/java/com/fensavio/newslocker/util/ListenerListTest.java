package com.fensavio.newslocker.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenerListTest {

	@Test
	public void notifiesAddedListenersOnly() {
		final List<Integer> heard = new ArrayList<Integer>();
		ListenerList list = new ListenerList();
		Listener kept = new Listener() {
			public void notifyListener(int what) {
				heard.add(what);
			}
		};
		list.addListener(kept);
		// One added listener and one notify must give exactly one call, carrying the value passed,
		// 3.
		list.notifyListeners(3);
		assertEquals(1, heard.size());
		assertEquals(3, (int) heard.get(0));
	}
}
