/*
 * Reads and writes a private preferences file named after the package, through one Editor kept for
 * the object's lifetime.
 */
package com.zalvitra.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public PreferencesUtil(Context context) {
		sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		// Only staged in the shared editor; it is stored when commit or an AndCommit setter runs,
		// which also writes every other staged value.
		editor.putBoolean(key, value);
	}

	public void setBooleanValueAndCommit(String key, boolean value) {
		editor.putBoolean(key, value).commit();
	}

	public String getStringValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setStringValueAndCommit(String key, String value) {
		editor.putString(key, value).commit();
	}

	public void commit() {
		editor.commit();
	}
}
