/*
 * Saves and reads strings in a named private SharedPreferences file of the app instance, keyed by
 * numbers stored as strings.
 */
package app.net;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;

import game.work.main.MyMidlet;

public final class PrefsHelper {
	public static String readValue(String prefName) {
		// Reads only key "1" and returns null when it is absent or when any exception occurs.
		String key = String.valueOf(1);
		String str = null;
		try {
			SharedPreferences sp = MyMidlet.instance
					.getSharedPreferences(prefName,
							Context.MODE_PRIVATE);
			str = sp.getString(key, null);
		} catch (Exception err) {

		}
		return str;
	}

	public static void saveValue(String prefName, String text) {
		String key = String.valueOf(1);

		SharedPreferences settings = MyMidlet.instance
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor modifyKeyEditor = settings.edit();
		// If key "1" exists, it is overwritten; otherwise the text goes under one more than the
		// last key seen while iterating.
		if (settings.contains(key)) {
			modifyKeyEditor.putString(key, text);
			modifyKeyEditor.commit();
		} else {
			int value = 0;
			Map<String, ?> map = settings.getAll();
			Set<String> keys = map.keySet();
			Iterator it = keys.iterator();
			// getAll gives no order, so value comes from whichever key is iterated last; with an
			// empty file value stays 0 and the text is stored under "1".
			while (it.hasNext()) {
				key = (String) it.next();
				value = Integer.parseInt(key);
			}
			value++;
			modifyKeyEditor.putString(String.valueOf(value), text);
			modifyKeyEditor.commit();
		}
	}
}
