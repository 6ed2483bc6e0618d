package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import java.util.List;

/**
 * A soft keyboard for password entry whose shift key can be locked on.
 */
public class PasswordKeyboard extends Keyboard {
    public PasswordKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    public PasswordKeyboard(Context context, int xmlLayoutResId, int mode) {
        super(context, xmlLayoutResId, mode);
    }

    /**
     * Locks shift on or off and lights the shift key to match.
     */
    public void setShiftLocked(boolean shiftLocked) {
        int index = getShiftKeyIndex();
        List<Key> keys = getKeys();
        // A layout without a shift key gives no valid index, and then this does nothing.
        if (index >= 0 && keys != null && index < keys.size()) {
            keys.get(index).on = shiftLocked;
        }
    }

    /**
     * Drops the keys so the keyboard holds no drawables after its screen is gone.
     */
    public void release() {
        List<Key> keys = getKeys();
        if (keys != null) {
            keys.clear();
        }
    }
}
