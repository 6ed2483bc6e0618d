/*
 * Keeps listeners through weak references, so registering does not keep a listener alive; once one
 * is garbage collected its entry stays in the list but is skipped during notification. Adding the
 * same listener twice stores two entries, so it is notified twice per call, and removeListener
 * drops every entry that points at it.
 */
package com.fensavio.newslocker.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenerList {
	List  listeners= new ArrayList();  
	
	public void addListener(Listener listener) {
    	WeakReference<Listener> item = new WeakReference<Listener>(listener);
		
        if (listeners != null) {
        	listeners.add(item);
        }
    }
    
    /**
     * Removes the stored reference that points at this listener.
     */
    public void removeListener(Listener listener) {
        if (listeners != null) {
        	Iterator it = listeners.iterator();
        	while (it.hasNext()) {
        		// A collected reference returns null, which matches a null argument, so
        		// removeListener(null) drops all entries whose listeners are gone.
        		if (((WeakReference) it.next()).get() == listener) {
        			it.remove();
        		}
        	}
        }
    }
    
    public void notifyListeners(int what) {
        if (listeners != null) {
        	Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()){  
            	WeakReference ref = (WeakReference)localIterator.next();  
            	
        		if (ref != null) {
        			Listener listener=null;
        			// get returns null once the listener has been collected, and that entry is
        			// skipped.
        			listener=(Listener)ref.get();
            		if(listener!=null)
                		listener.notifyListener(what);
            	}
            }
        }
    }
}
