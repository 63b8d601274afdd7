/*
 * Looks up app resource ids and styleable arrays by name, and switches the locale of resources.
 * Lookups go through reflection on the app's generated R classes or through
 * Resources.getIdentifier. packageName is cached from the first context passed in. getId caches a
 * Resources object and applies the user's language to it on first use. clearResources drops that
 * cache, so the next getId reapplies the language.
 */
package com.miraro.chatbot.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.miraro.chatbot.data.ElvaData;

import java.lang.reflect.Field;
import java.util.Locale;

public final class ResUtils {

	private static String packageName;
	private static Resources resources;

	/**
	 * Reads the static int[] field with this exact name from R$styleable. If the class or field is
	 * missing, it returns the one-element array {0} rather than null.
	 */
	public static int[] getStyleableIntArray(Context context, String name) {
		if (packageName == null) {
			packageName = context.getPackageName();
		}
		String className = packageName + ".R$styleable";
		try {
			Class cls = Class.forName(className);
			Field[] fields = cls.getFields();
			for (Field f : fields) {
				if (f.getName().equals(name)) {
					return (int[]) f.get(null);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return new int[]{0};
	}

	/**
	 * Looks for the field "<styleableName>_<attrName>", e.g. "Foo" and "bar" give "Foo_bar". Returns 0
	 * when it is not found.
	 */
	public static int getStyleableFieldId(Context context, String styleableName,
			String attrName) {
		if (packageName == null) {
			packageName = context.getPackageName();
		}
		String className = packageName + ".R";
		String fieldName = styleableName + "_" + attrName;
		try {
			Class cls = Class.forName(className);
			// Scans the nested classes of R for the one whose simple name is styleable, the same
			// class getStyleableIntArray loads by binary name.
			Class<?>[] classes = cls.getClasses();
			for (Class clz : classes) {
				if (clz.getSimpleName().equals("styleable")) {
					Field[] fields = clz.getFields();
					for (Field f : fields) {
						if (f.getName().equals(fieldName)) {
							return (Integer) f.get(null);
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getId(Context context, String type, String name) {
		if (packageName == null) {
			packageName = context.getPackageName();
		}
		// Runs once per cache. The user's language is mapped through ABMobileUtil to a locale
		// string and set on the shared configuration. A failure here is printed, and the cached
		// resources are still used.
		if (resources == null) {
			resources = context.getResources();
			try {
				Configuration configuration = resources.getConfiguration(); // 获得设置对象
				DisplayMetrics dm = resources.getDisplayMetrics();
				configuration.locale = getLocale(ABMobileUtil
						.getDefaultForLocalLanguage(ElvaData.getInstance()
								.getUserLanguage()));
				resources.updateConfiguration(configuration, dm);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		int id = 0;
		try {
			// getIdentifier returns 0 when nothing matches, so 0 is the not-found value for
			// callers.
			id = resources.getIdentifier(name, type, packageName);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return id;
	}

	private static Locale getLocale(String langLocal) {
		Locale locale;
		// Only the first two parts count: zh_CN gives language zh and country CN, while en gives
		// language en alone.
		if (langLocal.contains("_")) {
			String[] parts = langLocal.split("_");
			locale = new Locale(parts[0], parts[1]);
		} else {
			locale = new Locale(langLocal);
		}
		return locale;
	}

	public static void clearResources() {
		resources = null;
	}

	public static String getResourcesByLocale(Context context, String langLocal, int id) {
		Resources res = context.getResources();
		if (res != null) {
			Configuration config = new Configuration(res.getConfiguration());
			config.locale = getLocale(langLocal);
			// Besides building a separate Resources for the string, this also changes the locale
			// of the context's own resources, as setResourcesByLocale does.
			resetLocale(res, config.locale);
			Resources localized = new Resources(res.getAssets(),
					res.getDisplayMetrics(), config);
			return localized.getString(id);
		} else {
			return "Can't get string!";
		}
	}

	public static void setResourcesByLocale(Context context, String langLocal) {
		Resources res = context.getResources();
		if (res != null) {
			Configuration config = new Configuration(res.getConfiguration());
			config.locale = getLocale(langLocal);
			resetLocale(res, config.locale);
		}
	}

	private static void resetLocale(Resources res, Locale locale) {
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, null);
	}

	/**
	 * Unlike getId, it reads the package and resources from this context each time and applies no
	 * locale.
	 */
	public static int getLayoutId(Context context, String layoutName) {

		return context.getResources().getIdentifier(layoutName, "layout",
				context.getPackageName());

	}

}
