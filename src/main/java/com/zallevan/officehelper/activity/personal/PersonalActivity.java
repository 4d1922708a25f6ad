/*
 * Shows the signed-in user's profile, read from shared preferences, and lets the user change the
 * avatar, open the password and profile edit screens, or log off. On start, cached preference
 * values are shown at once. A server request then rewrites those preferences and the screen
 * redraws from them. A new avatar goes through a chain of activity results: source dialog, camera
 * or picker, crop, upload, then a cache update. The field tempUri carries the current image file
 * between those steps, so it is saved with the instance state.
 */
package com.zallevan.officehelper.activity.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.base.LogOff.OnLogoffFinish;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.UpdateUserInfoObjs;
import com.zallevan.officehelper.protocol.result.UpdateUserInfoResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.UploadPhoto;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.AsyncImageLoader.ImageCallback;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.GetImagePathUtil;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

import java.io.File;
import java.util.Calendar;

/**
 * 个人中心的界面
 * 
 */
public class PersonalActivity extends BaseActivityWithPattern implements
		OnClickListener {

	private RelativeLayout re_account_type, re_account_mail, re_user_photo, re_sex,
			re_job, re_mobile_phone, re_work_number, re_mail,
			re_change_password;
	private ImageView photo;
	private TextView tv_phone_number, tv_mail_account, tv_name, tv_sex, tv_job,
			tv_mobile_phone, tv_work_number, tv_mail, tv_admin;
	private RelativeLayout logoff;
	// 拍照的固定数值
	private static final int NEW_PICTURE_REQUEST = 1;
	// 选择照片的固定数值
	private static final int SELECT_PICTURE_REQUEST_UP = 2;
	/**
	 * SELECT_PICTURE_REQUEST_UP is used on KitKat and later, where the path comes from
	 * GetImagePathUtil. This code is used on older releases, where the path is read from the
	 * picked row's Media.DATA column.
	 */
	private static final int SELECT_PICTURE_REQUEST_DOWN = 3;
	// 裁剪照片的固定值
	private static final int CUT_PICTURE_REQUEST = 4;
	/**
	 * Request code for the profile edit screen opened from the toolbar; an OK result makes
	 * onActivityResult redraw the screen from preferences.
	 */
	private static final int UERE_INFO_UPDATE = 5;
	// 用户照片上传需要一个Bitmap格式的对象，这个uri，是我们裁剪后的图片，然后上传给后台，我们就存在这里
	private Uri tempUri;
	/**
	 * Read from the "domainType" preference in onCreate, defaulting to 0.
	 */
	private int doMainType = 0;
	/**
	 * Crop output width and height in pixels; with the 1:1 aspect set in startPhotoZoom the avatar
	 * comes out 640 by 640.
	 */
	private static final int PHOTO_SIZE = 640;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring tempUri first lets a camera or crop result that arrives after this activity
		// was recreated still find its image file.
		if (savedInstanceState != null) {
			tempUri = savedInstanceState.getParcelable("tempUri");
		}
		setContentView(R.layout.activity_personal);
		doMainType = MyApplication.getPref().getInt("domainType", 0);
		initToolBar();
		initViews();
		setListener();
		// The avatar and cached fields are drawn before the network call, so the screen is filled
		// even if updateUserInfo never succeeds.
		updatePhoto();
		initData();
		updateUserInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this screen; its photo is found again through tempUri.
		outState.putParcelable("tempUri", tempUri);
	}

	/**
	 * All four views share this activity as listener; onClick tells them apart by view id.
	 */
	private void setListener() {
		re_user_photo.setOnClickListener(this);
		re_change_password.setOnClickListener(this);
		logoff.setOnClickListener(this);
		photo.setOnClickListener(this);
	}

	/**
	 * 实例布局
	 */
	private void initViews() {
		re_account_type = (RelativeLayout) findViewById(R.id.re_account_type);
		re_account_mail = (RelativeLayout) findViewById(R.id.re_account_mail);
		// 我的照片
		re_user_photo = (RelativeLayout) findViewById(R.id.re_user_photo);
		// 性别
		re_sex = (RelativeLayout) findViewById(R.id.re_sex);
		// 职位
		re_job = (RelativeLayout) findViewById(R.id.re_job);
		// 手机号码
		re_mobile_phone = (RelativeLayout) findViewById(R.id.re_mobile_phone);
		// 工作电话
		re_work_number = (RelativeLayout) findViewById(R.id.re_work_number);
		// 我的邮箱
		re_mail = (RelativeLayout) findViewById(R.id.re_mail);
		// 修改密码
		re_change_password = (RelativeLayout) findViewById(R.id.re_change_password);
		logoff = (RelativeLayout) findViewById(R.id.logoff);
		// 照片
		photo = (ImageView) findViewById(R.id.iv_photo);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_admin = (TextView) findViewById(R.id.tv_admin);
		// 登录账号
		tv_mail_account = (TextView) findViewById(R.id.tv_mail_account);
		// 名字
		tv_name = (TextView) findViewById(R.id.tv_name);
		// 性别文本
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		// 工作
		tv_job = (TextView) findViewById(R.id.tv_job);
		// 手机号码
		tv_mobile_phone = (TextView) findViewById(R.id.tv_mobile_phone);
		// 工作电话
		tv_work_number = (TextView) findViewById(R.id.tv_work_number);
		// 邮箱
		tv_mail = (TextView) findViewById(R.id.tv_mail);

	}

	/**
	 * Reads only preferences, so it is safe to call again whenever updateUserInfo or the edit
	 * screen has rewritten them.
	 */
	private void initData() {
		// 0 shows woman, 1 man, 2 or a missing key the no-sex text; any other stored number leaves
		// tv_sex unchanged.
		int sex = MyApplication.getPref().getInt("usersex", 2);
		if (sex == 0) {
			tv_sex.setText(getString(R.string.sex_woman));

		} else if (sex == 1) {
			tv_sex.setText(getString(R.string.sex_man));
		} else if (sex == 2) {
			tv_sex.setText(getString(R.string.no_sex));
		}

		tv_phone_number.setText(MyApplication.getPref().getString(
				"telemobilenumber", ""));
		tv_work_number.setText(MyApplication.getPref().getString("worknumber",
				""));
		// Since putData stores an empty string for blank server values, this no_name fallback
		// shows only while the "username" key has never been written.
		tv_name.setText(MyApplication.getPref().getString("username",
				getString(R.string.no_name)));
		tv_job.setText(MyApplication.getPref().getString("userjob", ""));
		tv_mail.setText(MyApplication.getPref().getString("useremail", ""));
		tv_mobile_phone.setText(MyApplication.getPref().getString(
				"phoneaccount", ""));
		tv_mail_account.setText(MyApplication.getPref().getString(
				"mailaccount", ""));
		
		// The flag is written by updateUserInfo from the server's employee type.
		if(MyApplication.getPref().getBoolean("isadminuser", false)) {
			tv_admin.setText(R.string.contact_admin_str);
		}else{
			tv_admin.setText(R.string.contact_str);
		}
	}

	/**
	 * 更新头像
	 */
	private void updatePhoto() {
		// 从缓存中获取用户头像
		ImageCallback imageCallback = new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				photo.setImageBitmap(ImageTool.getRoundedBlodBitmap(bitmap));
			}
		};
		// The avatar is keyed by the web URL kept in preferences; updatePhotoCache stores uploaded
		// photos under the same key.
		String photoUrl = MyApplication.getPref().getString("userphotoweb", "");
		AsyncImageLoader imageLoader = new AsyncImageLoader();
		Bitmap bitmap = imageLoader.loadDrawable(photoUrl, imageCallback);
		// A bitmap returned at once is shown directly; otherwise the default icon stays until
		// imageLoaded replaces it.
		if (bitmap != null) {
			// 如果有用户头像，使用该头像，否则使用默认的头像
			photo.setImageBitmap(ImageTool.getRoundedBlodBitmap(bitmap));
		} else {
			photo.setImageResource(R.drawable.ico_login);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 我的照片
		case R.id.re_user_photo:
			showInfoDialog();
			break;
		// 点击放大我的头像
		case R.id.iv_photo:
			showBigPhoto(MyApplication.getPref().getString("userphotoweb", ""));
			break;
		// 修改密码
		case R.id.re_change_password:
			// Opens the password screen with isChange set to true.
			Intent changePwdIntent = new Intent(this,
					ModifyPasswordActivity.class);
			changePwdIntent.putExtra("isChange", true);
			changePwdIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			changePwdIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(changePwdIntent);
			break;
		case R.id.logoff:
			// 注销
			dialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击看大图
	 * 
	 * @param url
	 */
	public void showBigPhoto(String url) {
		// With no stored photo URL the viewer is not opened.
		if (StringUtil.isBlank(url)) {
			return;
		}
		// Appending the current time in milliseconds makes a new URL on each tap, e.g. "…/p.jpg"
		// becomes "…/p.jpg?t=<millis>". Any cached copy under that exact URL is then removed
		// before the viewer opens.
		url = url + "?t=" + Calendar.getInstance().getTimeInMillis();
		AsyncImageLoader.removeImageCache(url);
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The viewer takes an array of URLs; here it holds just the one avatar.
		String[] urls = new String[] { url };
		intent.putExtra("image_urls", urls);
		intent.putExtra("ext.not.show.indicator", false);// 不要索引
		intent.putExtra("ext.default.bitmap", url);
		startActivity(intent);
	}

	// 用户点击注销的提示框
	protected void dialog() {
		// Confirmation before log-off. Nothing is cleared unless the positive button is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.user_exit));
		builder.setPositiveButton(getString(R.string.user_exit_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							int which) {
						// Navigation waits for LogOff to report completion. The dialog is
						// dismissed only at that point.
						LogOff.startLogoff(new OnLogoffFinish() {
							@Override
							public void logoffFinish() {
								dialog.dismiss();
								Intent intent = new Intent(PersonalActivity.this,
										MainActivity.class);
								intent.setAction("Logoff");
								// CLEAR_TOP removes the activities above an existing MainActivity
								// in the task. The "Logoff" action is left for MainActivity to act
								// on.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();						
							}
						});
					}
				});
		builder.setNegativeButton(getString(R.string.user_exit_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 点击选择照片的类型
	 */
	private void showInfoDialog() {
		// The dialog is shown before its window is changed so the custom layout set below replaces
		// the content AlertDialog installs on show.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// 得到AlertDialog窗口，以便能设置其他属性
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置窗口显示居中
		window.setGravity(Gravity.CENTER);
		// 设置窗口宽度
		int width = getResources().getDimensionPixelOffset(
				R.dimen.window_width);
		// Width comes from the window_width dimension; height wraps the two option rows.
		lp.width = width;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(R.layout.setting_userinfo_dialog);
		LinearLayout ll_title = (LinearLayout) window
				.findViewById(R.id.ll_title);
		// 设置显示标题
		ll_title.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		LinearLayout ll_content1 = (LinearLayout) window
				.findViewById(R.id.ll_content1);
		LinearLayout ll_content2 = (LinearLayout) window
				.findViewById(R.id.ll_content2);
		tv_title.setText(getString(R.string.user_center_select));
		tv_content1.setText(getString(R.string.user_center_take_photo));
		tv_content2.setText(getString(R.string.user_center_cameria));
		// 拍照
		ll_content1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 指定调用相机拍照后照片的储存路径
				tempUri = Uri.fromFile(FileUtil.getTempPhotoFile());
				// The camera writes its full image to tempUri through EXTRA_OUTPUT.
				// NEW_PICTURE_REQUEST then starts the crop from that same uri.
				dialog.cancel();
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
				// Wrapping in a chooser lets the user pick which camera app handles the capture.
				Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, openCameraIntent);
				chooserIntent.putExtra(Intent.EXTRA_TITLE,
						getString(R.string.choose_carm));
				startActivityForResult(chooserIntent, NEW_PICTURE_REQUEST);

			}
		});
		// 选择照片
		ll_content2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent selectPictureIntent = new Intent();
				selectPictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
				selectPictureIntent.setType("image/*");
				Intent chooser = new Intent(Intent.ACTION_CHOOSER);
				// KitKat and later use ACTION_OPEN_DOCUMENT under request code UP. Older releases
				// use ACTION_GET_CONTENT under DOWN, because the two results are resolved to a
				// file path in different ways.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// 使用action
					selectPictureIntent
							.setAction(Intent.ACTION_OPEN_DOCUMENT);
					chooser.putExtra(Intent.EXTRA_INTENT, selectPictureIntent);
					chooser.putExtra(Intent.EXTRA_TITLE,
							getString(R.string.choose_photo));
					startActivityForResult(chooser, SELECT_PICTURE_REQUEST_UP);
				} else {
					// 使用action
					selectPictureIntent.setAction(Intent.ACTION_GET_CONTENT);
					chooser.putExtra(Intent.EXTRA_INTENT, selectPictureIntent);
					chooser.putExtra(Intent.EXTRA_TITLE,
							getString(R.string.choose_photo));
					startActivityForResult(chooser, SELECT_PICTURE_REQUEST_DOWN);
				}
				dialog.cancel();
			}
		});

	}

	/**
	 * Only RESULT_OK is handled, so a cancelled camera, picker or crop ends the avatar chain with
	 * nothing uploaded. In that case tempUri keeps its last value.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			// 调用系统相机及本地相册进行拍照和截图
			case NEW_PICTURE_REQUEST:
				// startPhotoZoom reads the captured photo from this uri, then points tempUri at
				// the crop output file.
				startPhotoZoom(tempUri);

				break;
			case SELECT_PICTURE_REQUEST_UP:
				//裁剪图片
				String path = GetImagePathUtil.getPath(data.getData(),this);
				// A picture without a file path is dropped silently, as in the pre-KitKat case below.
				if (path != null) {
					// The picked file becomes the crop source; startPhotoZoom then moves tempUri
					// to the temp output file.
					tempUri = Uri.fromFile(new File(path));
					startPhotoZoom(tempUri); // 开始对图片进行裁剪处理
				}
				break;
			case SELECT_PICTURE_REQUEST_DOWN:
		        Cursor cursor =	getContentResolver().query(data.getData(), null, null, null, null);
		         // If the query returns no cursor, no rows or no path, no crop is started and the
		         // pick is dropped silently.
		         if(cursor != null  && cursor.moveToFirst() && cursor.getColumnIndex(Media.DATA) >= 0){  
		            // The column index was checked to be non-negative just above, so getString is
		            // not called with -1.
		            String photo_path= cursor.getString(cursor.getColumnIndex(Media.DATA));  
		            if (photo_path != null) {
		               tempUri = Uri.fromFile(new File(photo_path)); 
		               startPhotoZoom(tempUri); 
		            }
		         }  
		         // The cursor is closed whether or not a path was found.
		         if (cursor != null) {
		            cursor.close();
		         }
				break;
			case CUT_PICTURE_REQUEST:
				Bitmap newPhoto = null;
				// Here tempUri is the crop output file set in startPhotoZoom. Its decoded bitmap
				// is what gets uploaded.
				if(tempUri != null){
					newPhoto = ImageTool.getBitmapFromUri(tempUri);
					uploadPersPhoto(newPhoto);
				}
				break;
			case UERE_INFO_UPDATE:
				// The edit screen returned OK, so the screen is redrawn from the preferences it
				// may have changed.
				initData();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Posts the token and bitmap to the changePhoto endpoint under the "filephoto" field name. The
	 * on-screen avatar and the caches change only on success, so a failed upload leaves the old
	 * photo in place.
	 */
	private void uploadPersPhoto(final Bitmap newPhoto) {
		UploadPhoto uploadPhoto = new UploadPhoto();
		uploadPhoto.setToken(PrefName.getToken());
		uploadPhoto.setPhoto(newPhoto);
		RequestResult upPhotoResult = new RequestResult() {
			@Override
			public void onSuccess(Object obj) {
				// The uploaded bitmap is shown directly, without fetching it back from the server.
				photo.setImageBitmap(ImageTool.getRoundedBitmap(newPhoto));
				updatePhotoCache(newPhoto);
				Util.sendToast(PersonalActivity.this, getString(R.string.upload_photo_success));
			}

			@Override
			public void onFailure(CharSequence result) {
				// The server's failure text is shown as is; a transport error shows the generic
				// error string instead.
				Util.sendToast(PersonalActivity.this, result);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(R.string.error);
			}
		};
		HttpProtocolService.sendProtocol(
				PrefName.getServerUrl() + "/helper/client/changePhoto",
				uploadPhoto, "filephoto", ProtocolType.BASE, upPhotoResult);
	}

	/**
	 * Writes the new bitmap to both the file cache and the memory cache under the existing avatar
	 * URL. Later loads of that URL, as in updatePhoto, then return it without a download.
	 */
	protected void updatePhotoCache(Bitmap newPhoto) {
		String photoUrl = MyApplication.getPref().getString("userphotoweb", "");
		MyApplication.getImgFileCache().saveBitmap(newPhoto, photoUrl);
		MyApplication.getImgMemCache().addBitmapToCache(photoUrl, newPhoto);
	}

	/**
	 * 裁剪照片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// The crop app reads its input from uri, which is set here before tempUri is reassigned a
		// few lines below.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", PHOTO_SIZE);
		intent.putExtra("outputY", PHOTO_SIZE);
		// Lets the crop app scale the selection up or down to reach the 640 by 640 output.
		intent.putExtra("scale", true);
		// The crop result goes to the temp photo file, not over a picked album picture, and
		// CUT_PICTURE_REQUEST later loads the finished image from tempUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri = Uri.fromFile(FileUtil.getTempPhotoFile()));
		// No bitmap comes back in the result intent; the image exists only in the EXTRA_OUTPUT
		// file.
		intent.putExtra("return-data", false);
		// JPEG is requested for the cropped file that CUT_PICTURE_REQUEST decodes.
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.choose_cut));
		startActivityForResult(chooserIntent, CUT_PICTURE_REQUEST);
	}

	/**
	 * 创建顶部工具栏 
	 */
	private void initToolBar() {
		// The toolbar's right button opens the profile editor for result, so an OK return
		// refreshes this screen. The left button just closes this screen.
		NewToolBar mTbar = new NewToolBar(this);
		mTbar.setToolbarCentreText(getString(R.string.user_center));
		mTbar.showRightTextButton();
		NewToolBar.right_text_btn.setText(getString(R.string.user_center_edit));
		NewToolBar.right_text_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this, ModifyUserInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The UERE_INFO_UPDATE code is what makes onActivityResult call initData when the
				// editor returns OK.
				startActivityForResult(intent, UERE_INFO_UPDATE);
			}
		});
		NewToolBar.left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalActivity.this.finish();
			}
		});

	}
	
	
	/**
	 * POSTs the token and current language to getUserInfo. On success the first returned user
	 * object is copied into preferences, then initData redraws. Failure and error callbacks do
	 * nothing, so the cached values stay on screen.
	 */
	private void  updateUserInfo(){
		
		RequestResult userInfoResult = new RequestResult() {
			@Override
			public ProtocolType getType() {
				return ProtocolType.UPDATEUSERINFORESULT;
			}

			@Override
			public void onSuccess(Object obj) {
				UpdateUserInfoResult res = (UpdateUserInfoResult) obj;
				// A missing data object or an empty list leaves the preferences and the screen
				// unchanged.
				if (res.getData() != null && res.getData().getResObjs().size() > 0) {
					UpdateUserInfoObjs userInfoData = res.getData().getResObjs().get(0);
					// Only "0" and "1" are stored; any other gender value keeps the previously
					// stored usersex.
					if ("0".equals(userInfoData.getGender())){
						MyApplication.getPref().edit().putInt("usersex", 0).commit();
					} else if("1".equals(userInfoData.getGender())){
						MyApplication.getPref().edit().putInt("usersex", 1).commit();
					}
					// Each field goes through putData, so a blank server value clears the stored
					// one instead of keeping stale data.
					putData("telemobilenumber", userInfoData.getTelephoneNum());
					putData("worknumber", userInfoData.getHomePhone());
					putData("username", userInfoData.getUserName());
					putData("username", userInfoData.getUserName());
					putData("userjob", userInfoData.getPosition());
					putData("useremail", userInfoData.getMail());
					putData("mailaccount", userInfoData.getLoginEmail());
					putData("phoneaccount", userInfoData.getMobile());	
					
					// The admin flag is true only for an employee type of exactly "admin"; every
					// other response resets it to false.
					if(StringUtil.isNotBlank(userInfoData.getEmployeeType()) && "admin".equals(userInfoData.getEmployeeType())) {
						MyApplication.getPref().edit().putBoolean("isadminuser", true).commit();
					} else {
						MyApplication.getPref().edit().putBoolean("isadminuser", false).commit();
					}
					// Redrawing after the writes shows the fresh server values on screen.
					initData();
				}
				
			}

			@Override
			public void onFailure(CharSequence result) {
				
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				
			}
		};
		BaseSend userInfoSend = new BaseSend();
		userInfoSend.setToken(PrefName.getToken());
		userInfoSend.setLang(LanguageSetting.getCurrLangStr());
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/user/getUserInfo", userInfoSend,
				"POST", ProtocolType.UPDATEUSERINFORESULT, userInfoResult);
	}

	/**
	 * Stores value when StringUtil considers it not blank, otherwise stores an empty string.
	 * commit writes synchronously before initData reads the preference back.
	 */
	private void putData(String name,String value){
		if (StringUtil.isNotBlank(value)) {
			MyApplication.getPref().edit().putString(name, value).commit();
		}else{
			MyApplication.getPref().edit().putString(name, "").commit();
		}
	}
}
