/*
 * Callback carrying a source, an action code, two ints and an object.
 */
package com.fensavio.newslocker.ui.callback;

public interface ChildEventListener {
    /**
     * 用来跟父View接口信息
     */
    public boolean OnChildEventCallback(Object source, int action, int param1, int param2, Object anything);

}
