package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.flylnc.flynews.R;

import java.util.HashMap;

/**
 * Routes input from a soft KeyboardView and from ten dial buttons. Dial buttons append digits
 * straight to a PasswordEntryView. Keyboard keys become KeyEvents posted to the target view's
 * handler.
 */
public class PasswordKeypadController implements KeyboardView.OnKeyboardActionListener, View.OnClickListener {
    /**
     * Last-resort mapping used by sendCharKey only when neither key character map yields events.
     * Both '\n' and '\r' map to ENTER.
     */
    private static final HashMap<Integer, Integer> KEY_CODE_MAP = new HashMap<Integer, Integer>();

    static {
        KEY_CODE_MAP.put((int) '0', KeyEvent.KEYCODE_0);
        KEY_CODE_MAP.put((int) '1', KeyEvent.KEYCODE_1);
        KEY_CODE_MAP.put((int) '2', KeyEvent.KEYCODE_2);
        KEY_CODE_MAP.put((int) '3', KeyEvent.KEYCODE_3);
        KEY_CODE_MAP.put((int) '4', KeyEvent.KEYCODE_4);
        KEY_CODE_MAP.put((int) '5', KeyEvent.KEYCODE_5);
        KEY_CODE_MAP.put((int) '6', KeyEvent.KEYCODE_6);
        KEY_CODE_MAP.put((int) '7', KeyEvent.KEYCODE_7);
        KEY_CODE_MAP.put((int) '8', KeyEvent.KEYCODE_8);
        KEY_CODE_MAP.put((int) '9', KeyEvent.KEYCODE_9);

        KEY_CODE_MAP.put((int) '\n', KeyEvent.KEYCODE_ENTER);
        KEY_CODE_MAP.put((int) '\r', KeyEvent.KEYCODE_ENTER);
    }

    /**
     * Values accepted by setKeyboardMode. The controller starts in numeric mode.
     */
    private static final int KEYBOARD_MODE_ALPHA = 0;
    private static final int KEYBOARD_MODE_NUMERIC = 1;
    private static final int KEYBOARD_MODE_SYMBOLS = 2;

    private PasswordKeyboard lowerKeyboard;
    private PasswordKeyboard upperKeyboard;

    private PasswordKeyboard numericKeyboard;
    private PasswordKeyboard symbolKeyboard;
    private PasswordKeyboard symbolKeyboardAlt;

    //键盘的三个模式
    private static final int SHIFT_OFF = 0;
    private static final int SHIFT_ON = 1;
    private static final int SHIFT_LOCKED = 2;

    private int keyboardMode = KEYBOARD_MODE_NUMERIC;
    /**
     * SHIFT_ON lasts for one character: onKey drops it back to SHIFT_OFF after the next character.
     * SHIFT_LOCKED stays until toggled.
     */
    private int shiftState = SHIFT_OFF;

    private Context context = null;
    private View targetView = null;
    private KeyboardView keyboardView = null;
    private LinearLayout container = null;
    private long[] vibratePattern = null;
    private Vibrator vibrator = null;
    /**
     * Set only by release(). After that, onKey and onClick ignore all input, because context,
     * targetView and vibrator are null.
     */
    private boolean released = false;
    private View dialButton1 = null;
    private View dialButton2 = null;
    private View dialButton3 = null;
    private View dialButton4 = null;
    private View dialButton5 = null;
    private View dialButton6 = null;
    private View dialButton7 = null;
    private View dialButton8 = null;
    private View dialButton9 = null;
    private View dialButton0 = null;

    /**
     * container must not be null, since a click listener is set on it below. It must also hold all
     * ten dial_btn_num views, because bindDialButtons dereferences each lookup.
     */
    public PasswordKeypadController(Context context, LinearLayout container, View targetView) {
        this.context = context;
        this.targetView = targetView;
        this.container = container;
        bindDialButtons();
        // The container shares the listener. A click on it matches no case in onClick, so it only
        // vibrates when a pattern is set.
        this.container.setOnClickListener(this);
        vibrator = (Vibrator) context.getSystemService(
                Context.VIBRATOR_SERVICE);
    }

    private void bindDialButtons() {
        if (container == null) return;
        dialButton1 = container.findViewById(R.id.dial_btn_num1);
        dialButton2 = container.findViewById(R.id.dial_btn_num2);
        dialButton3 = container.findViewById(R.id.dial_btn_num3);
        dialButton4 = container.findViewById(R.id.dial_btn_num4);
        dialButton5 = container.findViewById(R.id.dial_btn_num5);
        dialButton6 = container.findViewById(R.id.dial_btn_num6);
        dialButton7 = container.findViewById(R.id.dial_btn_num7);
        dialButton8 = container.findViewById(R.id.dial_btn_num8);
        dialButton9 = container.findViewById(R.id.dial_btn_num9);
        dialButton0 = container.findViewById(R.id.dial_btn_num0);
        dialButton0.setOnClickListener(PasswordKeypadController.this);
        dialButton1.setOnClickListener(PasswordKeypadController.this);
        dialButton2.setOnClickListener(PasswordKeypadController.this);
        dialButton3.setOnClickListener(PasswordKeypadController.this);
        dialButton4.setOnClickListener(PasswordKeypadController.this);
        dialButton5.setOnClickListener(PasswordKeypadController.this);
        dialButton6.setOnClickListener(PasswordKeypadController.this);
        dialButton7.setOnClickListener(PasswordKeypadController.this);
        dialButton8.setOnClickListener(PasswordKeypadController.this);
        dialButton9.setOnClickListener(PasswordKeypadController.this);
    }

    /**
     * Afterwards the controller cannot be reused. Dial buttons keep this listener, but the
     * released flag turns their clicks into no-ops.
     */
    public void release() {

        if (numericKeyboard != null) {
            numericKeyboard.release();
            numericKeyboard = null;
        }
        context = null;
        targetView = null;
        keyboardView = null;
        vibratePattern = null;
        vibrator = null;
        released = true;
    }

    /**
     * keyboardView must be set before ALPHA or NUMERIC is chosen. SYMBOLS only sets the shift
     * state and leaves the shown keyboard unchanged.
     */
    public void setKeyboardMode(int mode) {
        switch (mode) {
            case KEYBOARD_MODE_ALPHA:
                keyboardView.setKeyboard(lowerKeyboard);
                shiftState = SHIFT_OFF;
                // Key preview popups follow the system show-password setting. An unset setting
                // counts as 1, so previews are shown.
                boolean showPassword = Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.System.TEXT_SHOW_PASSWORD, 1) != 0;
                keyboardView.setPreviewEnabled(showPassword);
                break;
            case KEYBOARD_MODE_NUMERIC:
                keyboardView.setKeyboard(numericKeyboard);
                shiftState = SHIFT_OFF;

                keyboardView.setPreviewEnabled(false);
                break;
            case KEYBOARD_MODE_SYMBOLS:
                shiftState = SHIFT_LOCKED;
                break;

        }
        keyboardMode = mode;
    }

    /**
     * The character is tried in the ALPHA map, then the NUMERIC map, then KEY_CODE_MAP. getEvents
     * returns null for a character the map cannot type. If all three fail, the character is
     * dropped silently.
     */
    private void sendCharKey(int ch) {
        // View.getHandler returns null while the view is not attached to a window, so targetView
        // must be attached.
        final Handler mainLoopHandler = targetView.getHandler();
        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.ALPHA).getEvents(new char[]{(char) ch});
        if (null == events) {
            events = KeyCharacterMap.load(KeyCharacterMap.NUMERIC).getEvents(new char[]{(char) ch});
        }
        if (null == events && KEY_CODE_MAP.containsKey(ch)) {
            events = new KeyEvent[]{new KeyEvent(KeyEvent.ACTION_DOWN, KEY_CODE_MAP.get(ch)),
                    new KeyEvent(KeyEvent.ACTION_UP, KEY_CODE_MAP.get(ch)),
            };
        }
        if (null != events) {
            for (KeyEvent event : events) {
                // Every event gets the soft-keyboard and keep-touch-mode flags, then is posted
                // under both message codes below.
                KeyEvent targetEvent = KeyEvent.changeFlags(event, event.getFlags() | KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                // message codes handled by the target view's handler
                mainLoopHandler.sendMessage(mainLoopHandler.obtainMessage(7, targetEvent));
                mainLoopHandler.sendMessage(mainLoopHandler.obtainMessage(1005, targetEvent));
            }
        }
    }

    /**
     * Posts a down/up pair twice, once under each message code. Down and event times share one
     * uptime timestamp.
     */
    public void sendKeyPress(int keyEventCode) {
        long when = SystemClock.uptimeMillis();
        final Handler mainLoopHandler = targetView.getHandler();
        mainLoopHandler.sendMessage(mainLoopHandler.obtainMessage(1011,
                new KeyEvent(when, when, KeyEvent.ACTION_DOWN, keyEventCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE)));
        mainLoopHandler.sendMessage(mainLoopHandler.obtainMessage(1011,
                new KeyEvent(when, when, KeyEvent.ACTION_UP, keyEventCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE)));
        mainLoopHandler.sendMessage(mainLoopHandler.obtainMessage(11,
                new KeyEvent(when, when, KeyEvent.ACTION_DOWN, keyEventCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE)));
        mainLoopHandler.sendMessage(mainLoopHandler.obtainMessage(11,
                new KeyEvent(when, when, KeyEvent.ACTION_UP, keyEventCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE)));
    }

    /**
     * Ignored after release. CANCEL is accepted but does nothing. Mode change acts only when
     * keyboardView exists.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (released) {
            return;
        }
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            deleteKey();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            toggleShift();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
        } else if (primaryCode == PasswordKeyboard.KEYCODE_MODE_CHANGE &&
                keyboardView != null) {
            switchSymbolKeyboard();
        } else {
            handleCharacter(primaryCode, keyCodes);
            // One-shot shift: setting LOCKED first makes toggleShift step to OFF, restoring the
            // lowercase layout after a single character.
            if (shiftState == SHIFT_ON) {
                shiftState = SHIFT_LOCKED;
                toggleShift();
            }
        }
    }

    /**
     * Copies the int array resource into the long[] that Vibrator needs, e.g. {0, 30} becomes {0L,
     * 30L}. A missing resource clears the pattern, which turns vibration off.
     */
    public void setVibratePattern(int resId) {
        try {
            Resources r = context.getResources();
            int[] intPattern = r.getIntArray(resId);
            if (intPattern == null) {
                vibratePattern = null;
            } else {
                vibratePattern = new long[intPattern.length];
                for (int i = 0; i < intPattern.length; ++i) {
                    vibratePattern[i] = intPattern[i];
                }
            }
        } catch (Resources.NotFoundException e) {
            vibratePattern = null;
        }
    }

    @Override
    public void onPress(int primaryCode) {
        if (vibratePattern != null) {
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(vibratePattern, -1);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void onClick(View view) {
        if (released) {
            return;
        }

        // Vibration happens before the id switch, so every click vibrates, including unmatched
        // ids.
        if (vibratePattern != null) {
            vibrator.vibrate(vibratePattern, -1);
        }
        switch (view.getId()) {
            case R.id.dial_btn_num1:
                appendDigit("1");
                break;
            case R.id.dial_btn_num2:
                appendDigit("2");
                break;
            case R.id.dial_btn_num3:
                appendDigit("3");
                break;
            case R.id.dial_btn_num4:
                appendDigit("4");
                break;
            case R.id.dial_btn_num5:
                appendDigit("5");
                break;
            case R.id.dial_btn_num6:
                appendDigit("6");
                break;
            case R.id.dial_btn_num7:
                appendDigit("7");
                break;
            case R.id.dial_btn_num8:
                appendDigit("8");
                break;
            case R.id.dial_btn_num9:
                appendDigit("9");
                break;
            case R.id.dial_btn_num0:
                appendDigit("0");
                break;
        }
    }

    /**
     * targetView must be a PasswordEntryView, or the cast throws. After release it is null and the
     * digit is skipped.
     */
    private void appendDigit(String word) {
        if (targetView != null) {
            ((PasswordEntryView) targetView).appendPassword(word);
        }
    }

    /**
     * Toggles between letter and symbol layouts. From any other keyboard, such as numeric, it does
     * nothing. Shift resets to OFF on every switch.
     */
    private void switchSymbolKeyboard() {
        Keyboard current = keyboardView.getKeyboard();

        PasswordKeyboard nextKeyboard;

        if (current == lowerKeyboard || current == upperKeyboard) {
            nextKeyboard = symbolKeyboard;
        } else if (current == symbolKeyboard || current == symbolKeyboardAlt) {
            nextKeyboard = lowerKeyboard;
        } else {
            nextKeyboard = null;
        }

        if (nextKeyboard != null) {
            keyboardView.setKeyboard(nextKeyboard);
            shiftState = SHIFT_OFF;
        }
    }

    private void deleteKey() {
        sendKeyPress(KeyEvent.KEYCODE_DEL);
    }

    /**
     * Cycle: OFF goes to ON on letters but straight to LOCKED on symbols. ON goes to LOCKED, and
     * LOCKED goes to OFF. Letter mode is inferred from the current keyboard, not from
     * keyboardMode.
     */
    private void toggleShift() {

        if (keyboardView == null) {
            return;
        }

        Keyboard current = keyboardView.getKeyboard();

        PasswordKeyboard nextKeyboard = null;
        boolean isAlphaMode = false;

        if (current == lowerKeyboard || current == upperKeyboard) {
            isAlphaMode = true;
        }

        if (shiftState == SHIFT_OFF) {
            shiftState = isAlphaMode ? SHIFT_ON : SHIFT_LOCKED;
            nextKeyboard = isAlphaMode ? upperKeyboard : symbolKeyboardAlt;
        } else if (shiftState == SHIFT_ON) {
            shiftState = SHIFT_LOCKED;
            nextKeyboard = isAlphaMode ? upperKeyboard : symbolKeyboardAlt;
        } else if (shiftState == SHIFT_LOCKED) {
            shiftState = SHIFT_OFF;
            nextKeyboard = isAlphaMode ? lowerKeyboard : symbolKeyboard;
        }

        if (nextKeyboard != null) {
            // The lock flag below is still updated when the layout stays the same, as in ON to
            // LOCKED on the upper keyboard.
            if (nextKeyboard != current) {
                keyboardView.setKeyboard(nextKeyboard);
            }
            nextKeyboard.setShiftLocked(shiftState == SHIFT_LOCKED);
            keyboardView.setShifted(shiftState != SHIFT_OFF);
        }
    }

    /**
     * Shift is read from the view, not from shiftState. Space and newline are never uppercased.
     * keyboardView must be non-null.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        if (keyboardView.isShifted() &&
                primaryCode != ' ' && primaryCode != '\n') {
            primaryCode = Character.toUpperCase(primaryCode);
        }
        sendCharKey(primaryCode);
    }
}
