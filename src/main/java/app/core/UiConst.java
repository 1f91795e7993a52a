/*
 * Holds app-wide feature switches read from the assets file app.properties, plus some text and
 * version constants. loadProperties must run before any property getter. Most switches first look
 * for a value saved through SettingsHandler and fall back to the file value; for example,
 * isResponder returns a stored "is_responder" flag if present, and otherwise IS_RESPONDER from the
 * file.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import logging.Logger;

public abstract class UiConst {

	/**
	 * Null until loadProperties succeeds, and reset to null when loading fails.
	 */
	static Properties props;
	static String fileName = "app.properties";

    public static boolean enabled;

    public static final CharSequence NEWLINE = "\n";
	public static final char NEWLINE_CHAR = NEWLINE.charAt(0);
	public static final CharSequence REPLACEMENT_CHAR = "\ufffd";
	
	public static int majorVersion = 1;
	public static int minorVersion = 0;

	public static final int[] VALUES = new int[]{2, 5, 9, 13};

	private static boolean initialized = false;

	public static String[] getLanguages() {
		// The value is a comma-separated list, e.g. "en,de" gives ["en", "de"], and a missing or
		// empty value gives an empty array. props is read without a try, so this throws if the
		// properties were never loaded.
		String langs = getProperty("LANGUAGES");
		if (TextUtils.isEmpty(langs)) {
			return new String[0];
		}
		return langs.split(",");
	}
	public static boolean getBooleanProperty(String key) {
		try {
			// A missing key parses as false, but when props is null the lookup throws and the
			// caught exception yields true.
			return Boolean.parseBoolean(props.getProperty(key));
		} catch (Exception ex) {
			return true;
		}
	}
	
	public static boolean hasKeywords (Context context) {
		SettingsHandler instance = SettingsHandler.getInstance(context);
		return instance.getBoolean("has_keywords", getBooleanProperty("HAS_KEYWORDS"));
	}
	
	public static boolean isWhatsAppResponder(Context context) {
		// True only when the file enables it and neither the responder switch nor the keywords
		// switch is on.
		return getBooleanProperty("IS_WHATSAPP_RESPONDER") && !isResponder(context) && !hasKeywords(context);
	}
	
	public static boolean isResponder (Context context) {
		SettingsHandler instance = SettingsHandler.getInstance(context);
		return instance.getBoolean("is_responder", getBooleanProperty("IS_RESPONDER"));
	}
	public static boolean isSmsResponder (Context context) {
		SettingsHandler instance = SettingsHandler.getInstance(context);
		return instance.getBoolean("is_sms_key", getBooleanProperty("IS_SMS_RESPONDER"));
	}
	
	public static boolean showLinks (Context context) {
		SettingsHandler instance = SettingsHandler.getInstance(context);
		return instance.getBoolean("show_links", getBooleanProperty("SHOW_LINKS"));
	}
	
	private static String getProperty(String key) {
		return props.getProperty(key);
	}
	
	public static boolean hasImportExport(Context context) {
		SettingsHandler instance = SettingsHandler.getInstance(context);
		return instance.getBoolean("has_import_export", getBooleanProperty("HAS_IMPORT_EXPORT"));
	}
	
	public static void loadProperties(Context context) {
		// Loads only once; after a failure props is null again, so a later call retries.
		if (props == null) {
			try {
				InputStream is = context.getAssets().open(fileName);
				if (is != null) {
					props = new Properties();
					props.load(is);
					for (Enumeration<?> iter = props.propertyNames(); iter.hasMoreElements();) {
						String key = (String) iter.nextElement();
						props.getProperty(key);
					}
				}
				Logger.debug("UiConst", "load " + fileName + " done.");
			} catch (Exception e) {
				props = null;
				Logger.debug("UiConst", "load " + fileName + " error: " + e.getMessage());
			}
		}
	}

    public static boolean showHelpOnStartup(Context context) {
		SettingsHandler instance = SettingsHandler.getInstance(context);
        return instance.getBoolean("show_help_scren_on_start", getBooleanProperty("SHOW_HELP_SCREEN_ON_START"));
    }
}
