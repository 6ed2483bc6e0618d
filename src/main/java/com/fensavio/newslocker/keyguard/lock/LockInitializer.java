package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the lock PIN and pattern. Only salted SHA-256 hashes are stored, in the app's default
 * SharedPreferences next to the other security settings (is_pattern_visible,
 * lock_pin_feedback_key). Counts wrong patterns and PINs and sets a lockout deadline after every
 * FAILED_ATTEMPTS_BEFORE_TIMEOUT of them.
 */
public class LockInitializer {
    /**
     * Patterns shorter than this are not counted as an attempt, and are refused when choosing.
     */
    public static final int MIN_PATTERN_SIZE = 4;
    /**
     * Every fifth wrong entry locks input for 30 seconds.
     */
    public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;
    public static final long FAILED_ATTEMPT_TIMEOUT_MS = 30000L;

    private static final String KEY_SALT = "lock_salt";
    private static final String KEY_PASSWORD = "lock_password_hash";
    private static final String KEY_PASSWORD_TYPE = "lock_password_type";
    private static final String KEY_PATTERN = "lock_pattern_hash";
    private static final String KEY_LOCKOUT_DEADLINE = "lock_lockout_deadline";

    /**
     * Wrong entries since the last right one; the confirm screens reset it on success.
     */
    public static int wrongAttempts = 0;

    private static Context sContext = null;

    public static synchronized void init(Context context) {
        // Only the first non-null context is kept. The application context is preferred so the
        // static field does not hold an Activity.
        if (context != null && sContext == null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Anything that reads preferences needs init to have been called first.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }

    /**
     * Removes the saved PIN and pattern and any lockout.
     */
    public static void clearLock() {
        prefs().edit().remove(KEY_PASSWORD).remove(KEY_PASSWORD_TYPE).remove(KEY_PATTERN)
                .remove(KEY_LOCKOUT_DEADLINE).commit();
        // The salt is kept, so hashes saved later use the same salt.
        wrongAttempts = 0;
    }

    public static void savePassword(String password, int type) {
        // The type is stored, but checkPassword compares only the hash.
        prefs().edit().putString(KEY_PASSWORD, hash(password)).putInt(KEY_PASSWORD_TYPE, type).commit();
    }

    public static void savePattern(List pattern) {
        prefs().edit().putString(KEY_PATTERN, hash(patternToString(pattern))).commit();
    }

    public static boolean hasSavedPassword() {
        return !TextUtils.isEmpty(prefs().getString(KEY_PASSWORD, null));
    }

    public static boolean hasSavedPattern() {
        return !TextUtils.isEmpty(prefs().getString(KEY_PATTERN, null));
    }

    /**
     * True if the pattern is the saved one. A wrong pattern of at least MIN_PATTERN_SIZE cells
     * counts as a failed attempt.
     */
    public static boolean checkPattern(List pattern) {
        String saved = prefs().getString(KEY_PATTERN, null);
        if (saved != null && pattern != null && saved.equals(hash(patternToString(pattern)))) {
            return true;
        }
        // Shorter patterns, such as a stray tap, do not count toward a lockout.
        if (pattern != null && pattern.size() >= MIN_PATTERN_SIZE) {
            reportFailedAttempt();
        }
        return false;
    }

    /**
     * True if the PIN is the saved one; a wrong PIN counts as a failed attempt.
     */
    public static boolean checkPassword(String password) {
        String saved = prefs().getString(KEY_PASSWORD, null);
        if (saved != null && password != null && saved.equals(hash(password))) {
            return true;
        }
        // Every mismatch counts, including a null or empty PIN and the case where no PIN is saved.
        reportFailedAttempt();
        return false;
    }

    private static void reportFailedAttempt() {
        wrongAttempts++;
        // The count is not reset by a lockout, so a new deadline is set at 5, 10, 15 and so on
        // wrong entries.
        if (wrongAttempts % FAILED_ATTEMPTS_BEFORE_TIMEOUT == 0) {
            prefs().edit().putLong(KEY_LOCKOUT_DEADLINE,
                    SystemClock.elapsedRealtime() + FAILED_ATTEMPT_TIMEOUT_MS).commit();
        }
    }

    /**
     * The SystemClock.elapsedRealtime() at which the lockout ends, or 0 when input is allowed. A
     * deadline further away than one timeout (the clock restarted at boot) is dropped.
     */
    public static long getLockoutDeadline() {
        long deadline = prefs().getLong(KEY_LOCKOUT_DEADLINE, 0L);
        long now = SystemClock.elapsedRealtime();
        // For example, a deadline of 40000 at now 20000 is kept. After a reboot, at now 5000, it
        // is more than 30000 away and returns 0. An expired deadline is also 0, though it stays in
        // preferences.
        if (deadline < now || deadline > now + FAILED_ATTEMPT_TIMEOUT_MS) {
            return 0L;
        }
        return deadline;
    }

    /**
     * Each cell becomes one digit, row * 3 + column, so (0,0) (1,1) (2,2) is "048".
     */
    public static String patternToString(List pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator i = pattern.iterator(); i.hasNext();) {
            PatternCell cell = (PatternCell) i.next();
            // Cells give the digits '0' to '8', one character each.
            sb.append((char) ('0' + cell.row * 3 + cell.column));
        }
        return sb.toString();
    }

    public static List stringToPattern(String string) {
        List result = new ArrayList();
        if (string != null) {
            for (int i = 0; i < string.length(); i++) {
                // This is the inverse of patternToString: '5' gives row 1, column 2. Characters
                // outside '0' to '8' are not checked.
                int b = string.charAt(i) - '0';
                result.add(PatternCell.of(b / 3, b % 3));
            }
        }
        return result;
    }

    private static String hash(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The salt goes in before the value, so the digest is SHA-256 of salt followed by
            // value.
            md.update(getSalt().getBytes("UTF-8"));
            byte[] digest = md.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // The 32 bytes become 64 lowercase hex characters. The mask stops a negative byte
                // from printing as ffffff80.
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must support SHA-256 and UTF-8.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A random salt made once per install and kept with the hashes.
     */
    private static synchronized String getSalt() {
        // Synchronized so two first callers cannot each create and store a different salt.
        String salt = prefs().getString(KEY_SALT, null);
        if (salt == null) {
            salt = Long.toHexString(new SecureRandom().nextLong());
            prefs().edit().putString(KEY_SALT, salt).commit();
        }
        return salt;
    }
}
