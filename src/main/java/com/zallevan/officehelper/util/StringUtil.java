package com.zallevan.officehelper.util;

import android.util.Base64;

import com.pinyin4android.PinyinUtil;
import com.zallevan.officehelper.base.MyApplication;

import java.nio.charset.StandardCharsets;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * @return true for null, "" and whitespace only
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static String null2blank(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Makes a URL fit for a request: percent-encodes (UTF-8) spaces and every character outside
	 * ASCII, keeps the rest (so an already encoded URL stays as it is). null gives "".
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String s = url.trim();
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			int len = Character.charCount(cp);
			if (cp > ' ' && cp < 0x7f) {
				sb.append((char) cp);
			} else {
				for (byte b : s.substring(i, i + len).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
			i += len;
		}
		return sb.toString();
	}

	/**
	 * UTF-8 bytes of text as Base64 on one line (no line breaks).
	 */
	public static String textToBase64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Pinyin for the contact search column: each Chinese character as its lower-case toneless
	 * syllable, other characters kept, no separators ("张三" gives "zhangsan").
	 */
	public static String getPingYin(String name) {
		return PinyinUtil.toPinyin(MyApplication.getContext(), null2blank(name));
	}
}
