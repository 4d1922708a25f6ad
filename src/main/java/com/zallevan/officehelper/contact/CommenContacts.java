/*
 * Gets the user's common contacts from the server on each call and reduces the reply to a list of
 * non-null ids. That list goes to one of two public callers: getCommenList turns the ids into
 * local records, and isCommenList checks one id against them. mergeCommenContacts is separate and
 * static: it puts the server contacts first, flags the message-based ones, and hands both lists to
 * ContactDataUpdate to combine. No state is kept between calls, so each call builds and sends a
 * new request.
 */
package com.zallevan.officehelper.contact;

import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.GetCommenContactsResult;
import com.zallevan.officehelper.protocol.send.GetCommenContacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人：用户在服务器上收藏的联系人。回调在主线程执行，请求失败时也会回调（空列表或 false）。
 */
public class CommenContacts {

	// 一次取回的常用联系人数量
	private static final int COMMEN_LIST_LENGTH = 100;

	public interface OnCommenListLoad {
		void onLoad(List<Contacts> commenContacts);
	}

	public interface OnIsCommenDecide {
		void onDecide(boolean isCommen);
	}

	/**
	 * 取服务器上的常用联系人，并换成本地通讯录中的完整记录；本地没有的 id 被略过。
	 */
	public void getCommenList(final OnCommenListLoad onCommenListLoad) {
		// Nothing is cached, so two calls mean two round trips.
		requestCommenIds(new OnIdsLoad() {
			@Override
			public void onLoad(List<String> ids) {
				List<Contacts> contacts = ContactDataUpdate.getInstance()
						.getContactsListByIds(ids);
				// A null lookup result becomes an empty list, so the callback never receives null.
				onCommenListLoad.onLoad(contacts == null ? new ArrayList<Contacts>() : contacts);
			}
		});
	}

	/**
	 * userId 在服务器的常用联系人中时回调 true。
	 */
	public void isCommenList(final String userId, final OnIsCommenDecide onIsCommenDecide) {
		requestCommenIds(new OnIdsLoad() {
			@Override
			public void onLoad(List<String> ids) {
				// A null userId gives false without searching; ids is never null here because
				// requestCommenIds always passes a list.
				onIsCommenDecide.onDecide(userId != null && ids.contains(userId));
			}
		});
	}

	/**
	 * 服务器上的常用联系人在前（显示星标），其后是按消息统计出的、尚未列出的联系人（msgFav）。
	 * 两个列表都可以为 null。
	 */
	public static List<Contacts> mergeCommenContacts(List<Contacts> commenContacts,
			List<Contacts> msgFavContacts) {
		List<Contacts> merged = new ArrayList<Contacts>();
		if (commenContacts != null) {
			merged.addAll(commenContacts);
		}
		if (msgFavContacts != null) {
			for (Contacts contacts : msgFavContacts) {
				// The flag is set on the caller's own objects, so the passed-in contacts are
				// changed as well.
				contacts.setMsgFav(true);
			}
		}
		ContactDataUpdate.getInstance().mergCommContact(merged, msgFavContacts);
		return merged;
	}

	private interface OnIdsLoad {
		void onLoad(List<String> ids);
	}

	private void requestCommenIds(final OnIdsLoad onIdsLoad) {
		GetCommenContacts send = new GetCommenContacts();
		// Offset 0 and length COMMEN_LIST_LENGTH ask for only the first 100 entries; any beyond
		// that are not requested.
		send.setOffsetId(0);
		send.setLength(COMMEN_LIST_LENGTH);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + AppSession.GET_COMMEN_USER,
				send, "GET", ProtocolType.GETCOMMENRESULT, new RequestResult() {
					@Override
					public void onSuccess(Object o) {
						List<String> ids = new ArrayList<String>();
						List<Contacts> data = ((GetCommenContactsResult) o).getData();
						if (data != null) {
							for (Contacts contacts : data) {
								// Null entries and entries without an id are skipped, so only
								// usable keys reach the callback.
								if (contacts != null && contacts.getId() != null) {
									ids.add(contacts.getId());
								}
							}
						}
						onIdsLoad.onLoad(ids);
					}

					@Override
					public void onFailure(CharSequence error) {
						// Both failure paths report an empty list, so isCommenList then answers
						// false and getCommenList returns an empty result.
						onIdsLoad.onLoad(new ArrayList<String>());
					}

					@Override
					public void OnErrorResult(CharSequence error) {
						onIdsLoad.onLoad(new ArrayList<String>());
					}
				});
	}
}
