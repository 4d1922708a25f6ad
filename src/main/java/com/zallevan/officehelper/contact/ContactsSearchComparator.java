/*
 * Orders search hits by a rank that each contact gets against a lowercased, trimmed key, then
 * breaks ties by lowercased pinyin and then by name.
 */
package com.zallevan.officehelper.contact;

import com.zallevan.officehelper.model.Contacts;

import java.util.Comparator;
import java.util.Locale;

/**
 * 搜索结果排序：姓名、拼音、英文名或号码与关键字完全相同的在前，其次是以关键字开头的，再次是包含关键字的，
 * 其余（如只有职位匹配）在最后；同一级别按拼音、再按姓名排序。
 */
public class ContactsSearchComparator implements Comparator<Contacts> {

	private final String key;

	public ContactsSearchComparator(String searchStr) {
		// A null search string becomes empty; with an empty key every contact ranks 3, so the
		// order falls back to pinyin and then name.
		key = lower(searchStr).trim();
	}

	@Override
	public int compare(Contacts lhs, Contacts rhs) {
		int result = rank(lhs) - rank(rhs);
		if (result == 0) {
			result = lower(lhs.getPinyin()).compareTo(lower(rhs.getPinyin()));
		}
		if (result == 0) {
			result = lower(lhs.getName()).compareTo(lower(rhs.getName()));
		}
		return result;
	}

	/**
	 * 0 完全匹配，1 前缀匹配，2 包含，3 其他。
	 */
	private int rank(Contacts c) {
		int best = 3;
		String[] fields = { c.getName(), c.getPinyin(), c.getEnName(),
				c.getIpPhone(), c.getMobileNumber(), c.getHomePhone() };
		for (String field : fields) {
			String value = lower(field);
			// Empty fields are skipped, so a missing phone never counts as a match. Example: with
			// key "li", the name "Li" equals it and returns 0 before pinyin is checked.
			if (value.length() == 0 || key.length() == 0) {
				continue;
			}
			if (value.equals(key)) {
				return 0;
			} else if (value.startsWith(key)) {
				best = Math.min(best, 1);
			} else if (value.contains(key)) {
				best = Math.min(best, 2);
			}
		}
		return best;
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.ENGLISH);
	}
}
