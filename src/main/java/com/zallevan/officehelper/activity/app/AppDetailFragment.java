/*
 * Shows an app's update note and a paged strip of screenshots with a circle indicator.
 * onCreateView builds the views only when the "extApp" argument holds an App. refData later
 * rebinds the pager with a new adapter and refreshes the note, so it relies on onCreateView having
 * found an App. The pager's width is set from the container height once the first screenshot has a
 * bitmap.
 */
package com.zallevan.officehelper.activity.app;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppDetailFragment extends Fragment {

	public static final String EXT_APP = "extApp";

	private View rootView;
	private LinearLayout viewPagerContainer;
	private LinearLayout container;
	private ViewPager viewPager;
	private CirclePageIndicator indicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_app_detail, container,
				false);

		App app = (App) getArguments().getSerializable(EXT_APP);
		if (app != null) {
			initView();
			initContent(app);
		}
		return rootView;
	}

	public void refData(App app) {
		// A fresh adapter each call takes the snapshot list from the given App, and the indicator
		// is rebound to follow it.
		viewPager.setAdapter(new MyPagerAdapter(app));
		indicator.setViewPager(viewPager);
		initContent(app);
	}

	private void initView() {
		container = (LinearLayout) rootView.findViewById(R.id.container);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// This looks up the same id as container, so both fields hold the same layout.
		viewPagerContainer = (LinearLayout) rootView.findViewById(R.id.container);
		// Keeps up to three pages on each side alive, so their images are not reloaded on every
		// swipe.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.page_margin));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Touches on the surrounding layout are passed to the pager, so swipes anywhere in it move
		// the pages.
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);
			}
		});
		indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
	}

	private void initContent(App app) {
		TextView contentTV = (TextView) rootView.findViewById(R.id.content_tv);
		contentTV.setText(app.getUpdateNote());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Redraws the layout on each scroll step while the pages move.
			if (viewPagerContainer != null) {
				viewPagerContainer.invalidate();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	class MyPagerAdapter extends PagerAdapter {

		/**
		 * Replaced in the constructor by the App's list, which may be null; getCount then reports
		 * 0.
		 */
		private List<String> snaps = new ArrayList<String>();

		public MyPagerAdapter(App app) {
			snaps = app.getSnapShots();
		}

		@Override
		public int getCount() {
			return snaps == null ? 0 : snaps.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, because instantiateItem returns the inflated
			// view.
			return view == object;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			String url = snaps.get(position);
			// Relative screenshot paths get the server URL prefix.
			if (!url.contains("://")) {
				url = PrefName.getServerUrl() + snaps.get(position);
			}
			final View view = getActivity().getLayoutInflater().inflate(R.layout.app_detail_snap,
					container, false);
			final ImageView imageView = (ImageView) view.findViewById(R.id.image);
			Bitmap bitmap = new AsyncImageLoader().loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							imageView.setImageBitmap(bitmap);
							if (position == 0) {
								setImageViewSize(view, bitmap,
										container.getMeasuredHeight());
							}
						}
					});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			// The first page sizes the pager now if the image came back at once, and again in the
			// callback when it loads; setImageViewSize ignores a null bitmap.
			if (position == 0) {
				setImageViewSize(view, bitmap, container.getMeasuredHeight());
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * The width is the height times 140/180, so a 900-pixel-tall container gives a 700 by 900
		 * pager; the bitmap's own size is not used.
		 */
		private void setImageViewSize(View view, Bitmap b, int height) {
			if (b != null) {
				float rate = 140f / 180f;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (height * rate), height);
				viewPager.setLayoutParams(params);
			}
		}
	}

}
