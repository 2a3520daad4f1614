/*
 * Wraps one private SharedPreferences file named "shfname" with typed reads and writes. Both
 * constructors open the same file, so every PrefsStore sees what any other one wrote.
 */
package info.evlalor.testler_ve_sinaqlar.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private SharedPreferences prefs;

    public PrefsStore(Activity activity) {
        prefs = activity.getSharedPreferences("shfname", Context.MODE_PRIVATE);
    }
    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("shfname", Context.MODE_PRIVATE);
    }

    /**
     * The defaults for a missing key are null for strings, -1 for int and long, and false for
     * booleans. A stored -1 or false therefore can't be told apart from an absent key.
     */
    public String getString (String key) {
        return prefs.getString(key, null);
    }

    public void putBoolean(String key, boolean val) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, val);
        edit.commit();
    }

    /**
     * commit writes synchronously on the calling thread; putInt, putLong and putString return true
     * whatever commit reports.
     */
    public boolean putInt(String key, int val) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, val);
        edit.commit();
        return true;
    }

    public boolean putLong(String key, long val) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, val);
        edit.commit();
        return true;
    }

    public boolean putString(String key, String val) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, val);
        edit.commit();
        return true;
    }

    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
}
