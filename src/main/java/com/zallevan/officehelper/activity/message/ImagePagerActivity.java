/*
 * Full-screen image viewer. URLs from the intent fill a ViewPager with one ImageView per page, and
 * a tap on any image closes the activity. Each page first shows a bitmap that AsyncImageLoader
 * returns at once, or else the cached placeholder named by EXTRA_DEFAULT_BITMAP, or else a loading
 * drawable. The loader callback later sets the loaded image. A "current/total" indicator follows
 * page changes unless an extra hides it or there are no URLs.
 */
package com.zallevan.officehelper.activity.message;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.util.AsyncImageLoader;

/**
 * 全屏查看大图：可左右滑动翻页，默认显示"当前/总数"索引，点击图片关闭。
 */
public class ImagePagerActivity extends Activity {

	// 图片地址 String[]
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	// 为 true 时不显示索引
	public static final String EXTRA_NOT_SHOW_INDICATOR = "ext.not.show.indicator";
	// 缓存中作为占位图的图片地址
	public static final String EXTRA_DEFAULT_BITMAP = "ext.default.bitmap";

	private String[] urls;
	private Bitmap defaultBitmap;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// A missing extra becomes an empty array, so getCount returns 0 and the indicator is
		// hidden.
		if (urls == null) {
			urls = new String[0];
		}
		String defaultUrl = getIntent().getStringExtra(EXTRA_DEFAULT_BITMAP);
		if (defaultUrl != null) {
			// Stays null when the memory cache has no entry for that URL, which leaves the loading
			// drawable as the fallback.
			defaultBitmap = MyApplication.getImgMemCache().getBitmapFromCache(defaultUrl);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.image_pager_vp);
		indicator = (TextView) findViewById(R.id.image_pager_indicator_tv);
		pager.setAdapter(new ImageAdapter());
		// With no URLs the indicator is hidden, so showIndex never shows "1/0".
		if (getIntent().getBooleanExtra(EXTRA_NOT_SHOW_INDICATOR, false) || urls.length == 0) {
			indicator.setVisibility(View.GONE);
		} else {
			// The first page is labelled here because onPageSelected fires only on a change.
			showIndex(0);
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					showIndex(position);
				}
			});
		}
	}

	private void showIndex(int position) {
		// Example: position 2 of 5 URLs shows "3/5".
		indicator.setText((position + 1) + "/" + urls.length);
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Final so the loader callback can set the image on this page's view.
			final ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Bitmap bitmap = new AsyncImageLoader().loadDrawable(urls[position],
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap loaded, String imgUrl) {
							imageView.setImageBitmap(loaded);
						}
					});
			// Order of preference: the image returned at once, then the placeholder, then the
			// loading drawable.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else if (defaultBitmap != null) {
				imageView.setImageBitmap(defaultBitmap);
			} else {
				imageView.setImageResource(R.drawable.view_message_image_loading);
			}
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
