package flipboard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.lang.reflect.Field;

public class Settings {
	public static SharedPreferences getPrefsFor(Class c) {
		// The file is named after the class's fully qualified name.
		return FlipboardManager.instance.appContext.getSharedPreferences(c.getName(), Context.MODE_PRIVATE);
	}

	/**
	 * Copies stored booleans and enum names into c's public static fields by field name; keys
	 * never stored leave the defaults, and a stored value that cannot be loaded leaves its field
	 * as it was.
	 */
	public static void init(Class c) {
		SharedPreferences prefs = getPrefsFor(c);

		for (Field f : c.getFields()) {
			try {
				Class<?> t = f.getType();
				String n = f.getName();
				if (t == boolean.class) {
					if (prefs.contains(n))
						f.setBoolean(null, prefs.getBoolean(n, false));
				} else if (t.isEnum()) {
					if (prefs.contains(n)) {
						@SuppressWarnings("unchecked")
						Enum e = Enum.valueOf((Class) t, prefs.getString(n, null));
						if (e != null)
							f.set(null, e);
					}
				}
			} catch (Exception e) {
				Log.main.error("%-E", e);
			}
		}
	}
}
