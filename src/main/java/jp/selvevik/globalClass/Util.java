/*
 * Reads and writes int values in named private SharedPreferences files. Writes use apply, so reads
 * see the new value at once while saving happens later.
 */
package jp.selvevik.globalClass;

import android.content.Context;

public class Util {
	private final Context context;

	public Util(Context _context) {
		context = _context;
	}

	public int getPreferencesInt(String name, String key, int defaultValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	public void setPreferencesInt(String name, String key, int value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}
}
