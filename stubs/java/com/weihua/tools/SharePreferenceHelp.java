/*
 * Stand-in for the voice SDK's preference helper (com.weihua, outside code): one shared
 * SharedPreferences file, "weihua_sdk", which the app and the SDK both read and write.
 */
package com.weihua.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceHelp {
	private static SharePreferenceHelp instance;
	private Context context;
	private SharedPreferences prefs;

	private SharePreferenceHelp(Context context) {
		this.context = context;
	}

	/**
	 * The file is opened on first use, not here: a Service may ask for the helper from its
	 * constructor, before it has a base context.
	 */
	public static synchronized SharePreferenceHelp getInstance(Context context) {
		if (instance == null) {
			instance = new SharePreferenceHelp(context);
		} else if (context instanceof Application && context != instance.context) {
			// The helper follows the running application: a host that starts the app again (as
			// the tests do) reads the new application's file, also through helpers kept before.
			instance.context = context;
			instance.prefs = null;
		}
		return instance;
	}

	private SharedPreferences prefs() {
		if (prefs == null) {
			Context app = context.getApplicationContext();
			prefs = (app != null ? app : context).getSharedPreferences("weihua_sdk", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public String getStringValue(String key) {
		return prefs().getString(key, "");
	}

	public void setStringValue(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public boolean getBooleanValue(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public void setBooleanValue(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	public int getIntValue(String key, int def) {
		return prefs().getInt(key, def);
	}

	public void setIntValue(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public long getLongValue(String key) {
		return prefs().getLong(key, 0L);
	}

	public void setLongValue(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}
}
