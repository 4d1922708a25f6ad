/*
 * Shows one contact's details and lets the user call, text, mail, copy fields, view a large photo,
 * and add the person to or remove them from common contacts. onCreate resolves the contact from a
 * serialized extra or, failing that, from ContactsCache by user id. It then builds the views and
 * the toolbar, and finally sets the favorite button state. checkCommen's answer puts the button in
 * add or delete mode, and a successful add or delete request flips it. Leaving through the toolbar
 * or Back sets RESULT_OK, which makes the calling list reload.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.CommenContacts;
import com.zallevan.officehelper.contact.CommenContacts.OnIsCommenDecide;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.send.AddCommenContact;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

import java.util.Calendar;

/**
 * 查询 根据所传入Contacts对象显示
 *
 */
public class ContactDetialActivity extends BaseActivityWithPattern
		implements View.OnClickListener {
	/**
	 * Contact on display. It is non-null once onCreate gets past its null check, which every other
	 * method relies on.
	 */
	private Contacts contacts;
	/**
	 * Key for the Serializable Contacts extra. Without it the person is looked up by the
	 * EXT_USER_ID extra, and if neither gives a contact onCreate closes the screen.
	 */
	public static final String EXT_USER_CONTACT = "user.contacts";
	/**
	 * Key for a String user id extra, read only when no Contacts extra is given.
	 */
	public static final String EXT_USER_ID = "userId";
	private Button favoriteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contacts = (Contacts) (getIntent()
				.getSerializableExtra(EXT_USER_CONTACT));
		String userId = getIntent().getStringExtra(EXT_USER_ID);
		if (contacts == null && StringUtil.isNotBlank(userId)) {
			contacts = ContactsCache.getInstance().getContactsByUserId(userId);
		}
		if (contacts == null) {
			// Finishing before setContentView means none of the view setup runs without a contact.
			finish();
			return;
		}
		setContentView(R.layout.activity_contact_detial);
		initViews();
		initToolBar();
		// Must follow initViews, because the decision callback uses favoriteButton, which is
		// assigned there.
		checkCommen();
	}

	private void checkCommen() {
		new CommenContacts().isCommenList(contacts.getId(),
				new OnIsCommenDecide() {

					@Override
					public void onDecide(boolean isCommen) {
						initFavoriteButton(isCommen);
					}
				});
	}

	/**
	 * Asks the server to save the person as a common contact. Success switches the button to
	 * delete mode. A failure shows the server's message, and an error shows a fixed message. A
	 * blank id sends nothing and only shows a toast.
	 */
	private void addCommen() {
		RequestResult requestResult = new RequestResult() {

			@Override
			public void onSuccess(Object content) {
				initFavoriteButton(true);
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(failure);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(R.string.add_commen_failed);
			}
		};

		if (StringUtil.isNotBlank(contacts.getId())) {
			AddCommenContact client = new AddCommenContact();
			client.setUserId(contacts.getId());
			HttpProtocolService
					.sendProtocol(
							PrefName.getServerUrl()
									+ "/helper/contacts/saveContactsCommonly",
							client, "GET", ProtocolType.BASE, requestResult);
		} else {
			Util.sendToast(getString(R.string.no_mobile_phone));
		}
	}

	private void initToolBar() {
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(contacts.getName());
		NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_OK tells the caller to reload; ContactCommenActivity and its select
				// variant refetch their list on it.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void initViews() {
		ImageView imageView = (ImageView) findViewById(R.id.contact_detial_photo_iv);
		TextView nameTv = (TextView) findViewById(R.id.contact_detial_name_tv);
		TextView jobTv = (TextView) findViewById(R.id.contact_detial_job_tv);
		final TextView mobileTv = (TextView) findViewById(
				R.id.contact_detial_mobile_value_tv);
		final TextView mailTv = (TextView) findViewById(
				R.id.contact_detial_mail_value_tv);
		favoriteButton = (Button) findViewById(
				R.id.contact_detial_favorite_bt);

		initPhoto(imageView);
		nameTv.setText(contacts.getName());
		jobTv.setText(ContactDataUpdate.getJobStr(contacts));
		mobileTv.setText(contacts.getMobileNumber());
		// The home-phone row and its separator are made visible only when a home phone is set.
		// Otherwise their layout visibility is left untouched.
		if (StringUtil.isNotBlank(contacts.getHomePhone())) {
			findViewById(R.id.homephone_ly).setVisibility(View.VISIBLE);
			findViewById(R.id.homephone_sp).setVisibility(View.VISIBLE);
			((TextView) findViewById(
					R.id.contact_detial_homephone_value_tv)).setText(
					contacts.getHomePhone());
		}

		mailTv.setText(contacts.getEmail());

		final int location[] = new int[2];

		findViewById(R.id.contact_detial_mobile_msg_iv).setOnClickListener(this);
		findViewById(R.id.contact_detial_mobile_call_iv).setOnClickListener(this);
		findViewById(R.id.contact_detial_homephone_msg_iv).setOnClickListener(this);
		findViewById(R.id.contact_detial_homephone_call_iv).setOnClickListener(this);
		findViewById(R.id.contact_detial_ipphone_call_iv).setOnClickListener(this);
		findViewById(R.id.contact_detial_mail_value_tv).setOnClickListener(this);

		// Long press copies the number and shows a toast. Returning true consumes the event, so no
		// click follows it.
		mobileTv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mobileTv.getLocationOnScreen(location);
				Util.copy(mobileTv.getText().toString(), ContactDetialActivity.this);
				Util.sendToast(getString(R.string.copy_info));
				return true;
			}
		});
		// Same copy behaviour for the mail text. Consuming the long press keeps it from also
		// opening the mail action bound to this view's click.
		mailTv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mailTv.getLocationOnScreen(location);
				Util.copy(mailTv.getText().toString(), ContactDetialActivity.this);
				Util.sendToast(getString(R.string.copy_info));
				return true;
			}
		});
	}

	/**
	 * Hides the button on the signed-in user's own entry. Otherwise delete mode gets its own
	 * listener, while add mode routes through onClick to addCommen. contacts.getId() must not be
	 * null here.
	 */
	private void initFavoriteButton(boolean isCommen) {

		if (contacts.getId().equals(PrefName.getCurrUserId())) {
			favoriteButton.setVisibility(View.GONE);
		} else {
			favoriteButton.setVisibility(View.VISIBLE);
			if (isCommen) {
				favoriteButton.setText(R.string.delete_commen);
				favoriteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteCommon();
					}
				});
			} else {
				favoriteButton.setText(R.string.add_to_commen);
				favoriteButton.setOnClickListener(this);
			}
		}
	}

	/**
	 * Mirror of addCommen against the delete endpoint, with no blank-id check. Success puts the
	 * button back into add mode.
	 */
	private void deleteCommon() {
		RequestResult requestResult = new RequestResult() {

			@Override
			public void onSuccess(Object content) {
				initFavoriteButton(false);
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(failure);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(R.string.add_commen_failed);
			}
		};

		AddCommenContact client = new AddCommenContact();
		client.setUserId(contacts.getId());
		HttpProtocolService
				.sendProtocol(
						PrefName.getServerUrl()
								+ "/helper/contacts/deleteContactsCommonly",
						client, "GET", ProtocolType.BASE, requestResult);
	}

	/**
	 * A bitmap the loader returns at once is shown immediately, and any image delivered later
	 * comes through the callback. Both paths round the bitmap before display.
	 */
	private void initPhoto(final ImageView photoImageView) {
		final String photoUrl = contacts.getPhotoUrl();
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Bitmap cacheImage = asyncImageLoader.loadDrawable(photoUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bmp, String imageUrl) {
						photoImageView.setImageBitmap(
								ImageTool.getRoundedBitmap(bmp));
					}
				});
		if (cacheImage != null) {
			photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(cacheImage));
			// 缓存命中时清掉缓存并重新加载最新头像
			AsyncImageLoader.removeImageCache(photoUrl);
			asyncImageLoader = new AsyncImageLoader();
			cacheImage = asyncImageLoader.loadDrawable(photoUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bmp, String imageUrl) {
							photoImageView.setImageBitmap(
									ImageTool.getRoundedBitmap(bmp));
						}
					});
			// If the second load also returns a bitmap at once, it replaces the first one shown.
			if (cacheImage != null) {
				photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(cacheImage));
			}
		}
		// onClick reads this tag back to open the large photo.
		photoImageView.setTag(photoUrl);
		photoImageView.setOnClickListener(this);
	}

	/**
	 * Adds a timestamp query so each call uses a new URL; for example, a.jpg becomes
	 * a.jpg?t=12345. It drops any cache entry under that URL, then opens ImagePagerActivity with
	 * it as the only image. A blank URL does nothing.
	 */
	public static void showBigPhoto(final Context context, String imageUrl) {
		if (!StringUtil.isBlank(imageUrl)) {
			Calendar calendar = Calendar.getInstance();
			String url = imageUrl + "?t="
					+ calendar.getTimeInMillis();
			AsyncImageLoader.removeImageCache(url);
			Intent intent = new Intent(context, ImagePagerActivity.class);
			intent.putExtra("image_urls",
					new String[] { url });
			intent.putExtra("ext.not.show.indicator", false);
			intent.putExtra("ext.default.bitmap", url);
			context.startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK and finishes. Every key, back too, still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Handles every view registered with this listener, chosen by view id.
		switch (v.getId()) {
			case R.id.contact_detial_photo_iv :
				showBigPhoto(this, (String) v.getTag());
				break;
			case R.id.contact_detial_mobile_msg_iv:
				// Each phone action checks its number first and shows a toast instead of launching
				// when the number is blank.
				if (StringUtil.isBlank(contacts.getMobileNumber())) {
					Util.sendToast(R.string.phone_number_null);
				} else {
					PhoneUtil.sendSms(this, contacts.getMobileNumber(), "");
				}
				break;
			case R.id.contact_detial_mobile_call_iv:
				if (StringUtil.isBlank(contacts.getMobileNumber())) {
					Util.sendToast(R.string.phone_number_null);
				} else {
					PhoneUtil.callNumber(this, contacts.getMobileNumber());
				}
				break;
			case R.id.contact_detial_homephone_msg_iv:
				if (StringUtil.isBlank(contacts.getHomePhone())) {
					Util.sendToast(R.string.phone_number_null);
				} else {
					PhoneUtil.sendSms(this, contacts.getHomePhone(), "");
				}
				break;
			case R.id.contact_detial_homephone_call_iv:
				if (StringUtil.isBlank(contacts.getHomePhone())) {
					Util.sendToast(R.string.phone_number_null);
				} else {
					PhoneUtil.callNumber(this, contacts.getHomePhone());
				}
				break;
			case R.id.contact_detial_ipphone_call_iv:
				if (StringUtil.isBlank(contacts.getIpPhone())) {
					Util.sendToast(R.string.phone_number_null);
				} else {
					PhoneUtil.callNumber(this, contacts.getIpPhone());
				}
				break;
			case R.id.contact_detial_mail_value_tv :
				// The address is passed without a blank check.
				MailUtil.sendMailTo(this, contacts.getEmail());
				break;
			case R.id.contact_detial_favorite_bt :
				addCommen();
				// RESULT_OK is set as soon as the request is sent, before its outcome is known.
				setResult(RESULT_OK);
				break;
			default :
				break;
		}
	}
}
