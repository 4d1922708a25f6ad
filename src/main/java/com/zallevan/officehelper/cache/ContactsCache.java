/*
 * Caches contact records by user id in a least-recently-used map capped at 100 entries. On a miss
 * it loads from ContactDataUpdate and keeps any non-null result. The full contact list is fetched
 * once and kept until any single removal or a full clear invalidates it. All state lives in static
 * fields that the constructor resets; getInstance creates the shared instance on first use.
 */
package com.zallevan.officehelper.cache;

import android.content.Context;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.Util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录缓存
 * 
 */
public class ContactsCache {
	//工号对应的contacts类型数据的内存缓存
	private static LinkedHashMap<String, Contacts> mSoftCache;
	//内存缓存大小
	private static final int SOFT_CACHE_SIZE = 100;
	/** 所有联系人名单 */
	private static List<Contacts> allContacts;

	//唯一实例
	private static ContactsCache mCache;
	/**
	 * 获得唯一实例
	 */
	public static ContactsCache getInstance() {
		if (mCache == null) {
			mCache = new ContactsCache(MyApplication.getContext());
		}
		return mCache;
	}
	
	/**
	 * Because the fields are static, constructing any new instance wipes the cached entries and
	 * the contact list for every caller.
	 */
	public ContactsCache(Context context) {
		// 构造函数
		mSoftCache = new LinkedHashMap<String, Contacts>(SOFT_CACHE_SIZE, 0.75f,
				true) {
			private static final long serialVersionUID = -5441868418862060546L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, Contacts> eldest) {
				if (size() > SOFT_CACHE_SIZE) {
					return true;
				}
				return false;
			}

		};
		allContacts = null;
	}
	
	
	/**
	 * 删除通讯录缓存的数据
	 */
	public void removeCacheByUserId(String userId) {
		synchronized (mSoftCache) {
			mSoftCache.remove(userId);
		}
		allContacts = null;
	}
	
	/**
	 * 清空通讯录缓存
	 */
	public void clearCache() {
		synchronized (mSoftCache) {
			mSoftCache.clear();
		}
		allContacts = null;
	}
	
	
	/**
	 * 添加通讯录数据到对应的缓存中
	 * @param userId
	 * @param contact
	 */
	public void addCache(String userId, Contacts contact) {
		mSoftCache.put(userId, contact);
	}
	
	/**
	 * 根据工号获取通讯录数据
	 * 
	 * @param userId
	 */
	public Contacts getContactsByUserId(String userId) {
		Contacts contact = null;
		
		synchronized (mSoftCache) {
			contact = mSoftCache.get(userId);
			// On a miss, the loader is called while the lock is held. A null result is not cached,
			// so looking up an unknown id again calls the loader again.
			if (contact == null) {
				mSoftCache.remove(userId);
				Util.print("contactscache", "删除为null的contacts缓存：" + userId);
				contact = ContactDataUpdate.getInstance().getContacts(userId);
				if (contact != null) {
					addCache(userId, contact);
				}
			}
		}
		return contact;

	}
	
	/**
	 * 获取所有联系人
	 * @return 所有联系人名单
	 */
	public List<Contacts> getAllPersonal() {
		// Loaded lazily. The list stays in use until removeCacheByUserId or clearCache sets it
		// back to null.
		if (allContacts == null) {
			allContacts = ContactDataUpdate.getInstance().getContactsPeoples();
		}
		return allContacts;
	}

	/**
	 * 根据工号，从缓存中获取用户姓名
	 * 
	 * @param userId
	 * @return
	 */
	public String getNameById(String userId) {
		// Returns an empty string when no contact can be found for the id.
		Contacts ct = getContactsByUserId(userId);
		String name = "";
		if (ct == null) {
			return "";
		}
		name = ct.getDisplayName();
		return name;
	}
	
}
