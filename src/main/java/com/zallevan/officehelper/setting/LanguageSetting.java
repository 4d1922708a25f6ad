/*
 * Stores the user's language choice as an int under "languageId" in the app preferences and maps
 * it to a Locale: 0 follows the system, 1 is Chinese and 2 is English. updateLocaleConfig applies
 * the stored choice to a context's resources. The other getters report the choice as an index, a
 * language code string or a Chinese flag.
 */
package com.zallevan.officehelper.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.MyApplication;

import java.util.Locale;

public class LanguageSetting {
	public final static int LANG_TYPE_SYSTEM = 0;
	public final static int LANG_TYPE_CN = 1;
	public final static int LANG_TYPE_EN = 2;

	/**
	 * These names are resolved once when the class loads, in whatever language is active then, so
	 * they do not follow later language changes.
	 */
	public final static String LANG_NAME_EN = MyApplication.getContext()
			.getString(R.string.lanagues_en);
	public final static String LANG_NAME_CN = MyApplication.getContext()
			.getString(R.string.lanagues_chinese);

	/**
	 * The array order matches LANG_TYPE_SYSTEM, LANG_TYPE_CN and LANG_TYPE_EN, so a selected index
	 * can be passed straight to setLang.
	 */
	public static String[] getLangNames() {
		Context ctx = MyApplication.getContext();
		String[] result = new String[] {
				ctx.getString(R.string.setting_language_by_system),
				LANG_NAME_CN, LANG_NAME_EN };
		return result;
	}

	public static Locale getLangLocale(int langId) {
		Locale currentLang;
		switch (langId) {
		case LANG_TYPE_SYSTEM:
			currentLang = Locale.getDefault();
			break;
		case LANG_TYPE_CN:
			currentLang = Locale.CHINA;
			break;
		case LANG_TYPE_EN:
			currentLang = Locale.ENGLISH;
			break;

		// Any unknown id behaves like the system choice.
		default:
			currentLang = Locale.getDefault();
			break;
		}
		return currentLang;
	}

	public static void updateLocaleConfig(Context ctx) {
		SharedPreferences pref = MyApplication.getPref();
		int langId = pref.getInt("languageId", LANG_TYPE_SYSTEM);
		Locale currLang = getLangLocale(langId);
		Resources resources = ctx.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// The configuration of the given resources is changed in place, so only resources resolved
		// after this call use the new locale.
		config.locale = currLang;
		resources.updateConfiguration(config, dm);
	}

	public static void setLang(int langId) {
		SharedPreferences pref = MyApplication.getPref();
		pref.edit().putInt("languageId", langId).commit();
	}

	public static int getCurrLang() {
		SharedPreferences pref = MyApplication.getPref();
		return pref.getInt("languageId", LANG_TYPE_SYSTEM);
	}

	/**
	 * Returns only "en" or "zh_CN". For example, a Chinese system locale such as zh_TW under the
	 * system choice still yields "zh_CN".
	 */
	public static String getCurrLangStr() {
		SharedPreferences pref = MyApplication.getPref();
		String lang = "en";

		int langId = pref.getInt("languageId", LANG_TYPE_SYSTEM);
		Locale currLang = getLangLocale(langId);
		if ("zh".equals(currLang.getLanguage())) {
			lang = "zh_CN"; // use zh_CN for all
		}
		return lang;
	}

	public static boolean isCurrentChinese() {
		SharedPreferences pref = MyApplication.getPref();
		int langId = pref.getInt("languageId", LANG_TYPE_SYSTEM);
		boolean bChinese = true;
		switch (langId) {
		case LANG_TYPE_CN:
			bChinese = true;
			break;
		case LANG_TYPE_EN:
			bChinese = false;
			break;
		// For the system choice or an unknown id, the answer follows the language of the default
		// locale.
		default:
			if ("zh".equals(Locale.getDefault().getLanguage())) {
				bChinese = true;
			} else {
				bChinese = false;
			}
			break;
		}
		return bChinese;
	}
}
