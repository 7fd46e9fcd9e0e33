/*
 * Shows one special's detail screen as three tabbed fragment pages and lets the user share it to
 * WeChat, WeChat timeline, Weibo or QQ, toggle following it, or pick or capture an image to
 * publish for it. The toolbar forward action runs BitmapRequestAsyncTask to fetch share text and a
 * thumbnail, then opens a bottom sheet whose buttons build a share URL and send it. Image handling
 * is a chain: onActivityResult stores a code, onResume acts on it (compress, crop, then open
 * ActivitySpecialPublic), and that screen's OK result refreshes the first tab. MyPageAdapter
 * tracks the fragments it creates, and the first tab's Special is what the share and follow steps
 * read.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.CompressRectangleAsyncTask;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.control.FragmentSpecialDetailLeaderBoard;
import com.evsavia.appointment.control.FragmentSpecialDetailNew;
import com.evsavia.appointment.control.FragmentSpecialDetailProtocol;
import com.evsavia.appointment.model.Special;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.MyUtilExternalStore;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilAPIQQ;
import com.evsavia.appointment.util.UtilAPISina;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.PagerSlidingTabStrip;
import com.rey.material.app.BottomSheetDialog;
import com.soundcloud.android.crop.Crop;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.util.UtilFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * 专题明细
 */
public class ActivitySpecialDetail extends BaseActivity {

	PagerSlidingTabStrip mPagerSlidingTabStrip;

	ViewPager mViewPager;

	MyPageAdapter mAdapter;

	/**
	 * Read from the launching intent; Bundle.getInt gives 0 when the key is absent, and the field
	 * stays null when there are no extras at all. It feeds the share URL and the extras for
	 * ActivitySpecialPublic.
	 */
	Integer specialId;

	/**
	 * Path of the image in the upload chain; replaced by the compressed file's path before
	 * cropping and then passed to ActivitySpecialPublic.
	 */
	String selectedImage;

	UtilAPIQQ mUtilAPIQQ;

	UtilAPIWeiXin mUtilWeiXinAPI;

	UtilAPISina mUtilAPISina;

	@Inject
	MyUtilExternalStore mUtilExternalStore;

	/**
	 * Follow button of the most recently built share sheet; AttentionAsyncTask refreshes its
	 * selection and label after a successful request.
	 */
	MyFontTextView textAttention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUtilWeiXinAPI = new UtilAPIWeiXin(getActivity(), null);
		mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");

		mUtilAPIQQ = new UtilAPIQQ(getActivity(), "YOUR_QQ_APP_ID");
		mUtilAPISina = new UtilAPISina(getActivity(), null, "YOUR_WEIBO_APP_KEY");
		mUtilAPISina.registerApp();

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			specialId = extras.getInt("com.dalvoro.framework.common.ID");
		}

		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent component) {
		super.inject(component);

		component.inject(this);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_special_detail);

		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_0);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);

		// A limit of 3 with only three pages keeps every fragment alive, so the references held by
		// MyPageAdapter stay usable while the user swipes.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dimen_10));
		mViewPager.setAdapter(mAdapter = new MyPageAdapter(getSupportFragmentManager()));

		// Each selection asks the fragment at that position to load its data; nothing loads if
		// that page has not been instantiated yet.
		mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mAdapter.initializingData(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mPagerSlidingTabStrip.setViewPager(mViewPager);
	}

	@Override
	protected void initializingData() {

	}

	@Override
	public void toolbarForwardOnclick(View view) {
		postEnable(view);

		// Sharing needs the Special held by the first tab, so the action does nothing until that
		// fragment exists and has one.
		if ((mAdapter != null) && (mAdapter.getSpecial() != null)) {

			executeAsyncTask(new BitmapRequestAsyncTask() {
				@Override
				protected void onPostExecute(HttpResponse result) {
					super.onPostExecute(result);

					// super.onPostExecute has already dismissed the loader and alerted on failure,
					// so only a successful fetch with a live activity opens the sheet, using the
					// fields the task filled in.
					if (result.isSuccess() && isActivityActive()) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								showShareDialog(appName, url, shareIconUrl, title, description, bitmap);
							}
						});
					}
				}
			});
		}
	}

	public void onClickCapture(View view) {
		// The image choice is offered only when the storage permission check returns true at this
		// moment.
		if (getUtilPermission().requestStore()) {
			confirmSelectImageButtonBlur();
		}
	}

	void showShareDialog(final String appName, final String url, final String shareIconUrl, final String title, final String description, final Bitmap bitmap) {
		final BottomSheetDialog dc = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);

		// Outside touches are disabled while the sheet is built and re-enabled just before it is
		// shown.
		dc.setCanceledOnTouchOutside(false);

		Window window = dc.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();

		layoutParams.gravity = Gravity.CENTER;

		dc.getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_2, null);

		view.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {

			@Override
			public void onClick(View v) {
				// Each share button dismisses the sheet first and runs the send 300 ms later on a
				// new Handler; an ExceptionAccount from reading the user id is printed and nothing
				// is sent.
				getInitParams(0).dismiss();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String shareUrl;

							// A URL that already carries ?id= gets only a type parameter;
							// otherwise the account's user id and the channel letter fill the
							// format.
							if (url.contains("?id=")) {
								shareUrl = String.format("%1$s&type=%2$s", url, "A");
							} else {
								shareUrl = String.format("%1$s?id=%2$s%3$s&type=%3$s", url, getActivity().getAccount().getUserId(), "A");
							}

							// The WeChat helper is shared by both WeChat buttons, so the timeline
							// flag is set before every send to override whatever the other button
							// left.
							mUtilWeiXinAPI.setTimelineSupport(false);
							mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);
						} catch (ExceptionAccount e) {
							e.printStackTrace();
						}
					}
				}, 300);
			}
		});

		view.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {

			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String shareUrl;

							if (url.contains("?id=")) {
								shareUrl = String.format("%1$s&type=%2$s", url, "A");
							} else {
								shareUrl = String.format("%1$s?id=%2$s%3$s&type=%3$s", url, getActivity().getAccount().getUserId(), "C");
							}

							mUtilWeiXinAPI.setTimelineSupport(true);
							mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);
						} catch (ExceptionAccount e) {
							e.printStackTrace();
						}
					}
				}, 300);
			}
		});

		view.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {

			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String shareUrl;

							if (url.contains("?id=")) {
								shareUrl = String.format("%1$s&type=%2$s", url, "A");
							} else {
								shareUrl = String.format("%1$s?id=%2$s%3$s&type=%3$s", url, getActivity().getAccount().getUserId(), "D");
							}

							// Weibo receives the title alone as one argument and title plus
							// description, joined by a newline, as the next.
							mUtilAPISina.sendWebPage(title, title + "\n" + description, appName, shareUrl, bitmap);
						} catch (ExceptionAccount e) {
							e.printStackTrace();
						}
					}
				}, 300);
			}
		});

		view.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {

			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String shareUrl;

							if (url.contains("?id=")) {
								shareUrl = String.format("%1$s&type=%2$s", url, "A");
							} else {
								shareUrl = String.format("%1$s?id=%2$s%3$s&type=%3$s", url, getAccount().getUserId(), "B");
							}

							// QQ gets the icon URL rather than the downloaded bitmap.
							mUtilAPIQQ.sendWebPageToQQ(shareUrl, title, description, shareIconUrl, appName, 0);
						} catch (ExceptionAccount e) {
							e.printStackTrace();
						}
					}
				}, 300);
			}
		});

		textAttention = (MyFontTextView) view.findViewById(R.id.id_4);
		textAttention.setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {

			@Override
			public void onClick(View v) {
				// The task reads the current Special in its constructor, so it is built before the
				// sheet closes; its result updates textAttention.
				executeAsyncTask(new AttentionAsyncTask());

				getInitParams(0).dismiss();
			}
		});
		// Label and selection mirror the follow state at the moment the sheet opens.
		textAttention.setSelected(mAdapter.getSpecial().isAttention());
		textAttention.setText(mAdapter.getSpecial().isAttention() ? "取消关注" : "关注");

		view.findViewById(R.id.id_6).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {

			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
			}
		});

		dc.setContentView(view);
		dc.setCanceledOnTouchOutside(true);

		// Shown through a dialog fragment under a fixed tag, and only while the activity is
		// active.
		showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(dc));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are not acted on here; most cases only record a code that onResume handles once
		// the activity is running again.
		switch (requestCode) {
			case 17417: {
				if (resultCode == Activity.RESULT_OK) {
					// Request 17417 returns a content URI, resolved to a file path; a null path
					// leaves the chain stopped.
					selectedImage = getConfirmSelectedImageFilePath(data.getData());

					if (selectedImage != null) {
						setResumeUpdateTypeCode(17443);
					}
				}
				break;
			}
			// A finished crop queues 17427, which makes onResume open ActivitySpecialPublic.
			case Crop.REQUEST_CROP: {
				if (resultCode == Activity.RESULT_OK) {
					setResumeUpdateTypeCode(17427);
				}
				break;
			}
			case REQUEST_IMAGE_CAPTURE: {
				if (resultCode == Activity.RESULT_OK) {
					// A camera result uses the file name prepared for the capture rather than the
					// intent data.
					selectedImage = getImageNameCapture();

					if (selectedImage != null) {
						setResumeUpdateTypeCode(17443);
					}
				}
				break;
			}
			case 17446: {
				if (resultCode == Activity.RESULT_OK) {
					// Once ActivitySpecialPublic (started with 17446) reports OK, the first tab
					// reloads its content.
					mAdapter.resumeUpdate();
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 17443 compresses the chosen image and crops the result in place; 17427 opens
		// ActivitySpecialPublic with the special's id and the image path.
		switch (resumeUpdateTypeCode()) {
			case 17427: {
				Bundle extras = new Bundle();

				extras.putInt("com.dalvoro.framework.common.ID", specialId);
				extras.putString("com.dalvoro.framework.common.STRING", selectedImage);

				startActivity(ActivitySpecialPublic.class, 17446, extras);
				break;
			}
			case 17443: {
				executeAsyncTask(new CompressRectangleAsyncTask(getActivity(), selectedImage) {

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);

						// The compressed path replaces selectedImage and serves as both crop
						// source and destination.
						ActivitySpecialDetail.this.selectedImage = result;

						cropImage(ActivitySpecialDetail.this.selectedImage, ActivitySpecialDetail.this.selectedImage);
					}
				});
				break;
			}
		}
	}

	/**
	 * Builds the three tabs and remembers the fragments it created so the activity can reach them.
	 * Fragments made through getItem or restored by the pager are tracked; lookups for others
	 * return null.
	 */
	class MyPageAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by page position; getItem appends, and instantiateItem overwrites with whatever
		 * instance the pager actually uses.
		 */
		SparseArray<Fragment> fragments = new SparseArray<Fragment>();

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			switch (position) {
			case 0:
				// Every page receives the activity's own intent extras, so each fragment sees the
				// same special id.
				fragment = FragmentSpecialDetailNew.instance(getIntent().getExtras());
				break;
			case 1:
				fragment = FragmentSpecialDetailLeaderBoard.instance(getIntent().getExtras());
				break;
			case 2:
				fragment = FragmentSpecialDetailProtocol.instance(getIntent().getExtras());
				break;
			}

			fragments.append(position, fragment);

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages restored from saved state skip getItem, so they are recorded here as well.
			Object item = super.instantiateItem(container, position);
			fragments.put(position, (Fragment) item);
			return item;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;

			switch (position) {
				case 0: {
					title = "最新";
					break;
				}
				case 1: {
					title = "排名";
					break;
				}
				case 2: {
					title = "规则";
					break;
				}
			}

			return title;
		}

		/**
		 * Dispatches to whichever of the three fragment types sits at the position; an untracked
		 * position is ignored.
		 */
		public void initializingData(int position) {
			Fragment fragment = fragments.get(position);

			if (fragment != null) {
				if (FragmentSpecialDetailNew.class.isInstance(fragment)) {
					FragmentSpecialDetailNew.class.cast(fragment).initializingData();
				} else if (FragmentSpecialDetailLeaderBoard.class.isInstance(fragment)) {
					FragmentSpecialDetailLeaderBoard.class.cast(fragment).initializingData();
				} else if (FragmentSpecialDetailProtocol.class.isInstance(fragment)) {
					FragmentSpecialDetailProtocol.class.cast(fragment).initializingData();
				}
			}
		}

		/**
		 * Only page 0 is consulted, and only when it is a FragmentSpecialDetailNew.
		 */
		public void resumeUpdate() {
			Fragment fragment = fragments.get(0);

			if ((fragment != null) && FragmentSpecialDetailNew.class.isInstance(fragment)) {
				FragmentSpecialDetailNew.class.cast(fragment).resumeUpdate();
			}
		}

		/**
		 * Returns null until page 0 exists, and the fragment's own getSpecial can also return null
		 * before its data arrives.
		 */
		public Special getSpecial() {
			Fragment fragment = fragments.get(0);

			if ((fragment != null) && FragmentSpecialDetailNew.class.isInstance(fragment)) {
				return FragmentSpecialDetailNew.class.cast(fragment).getSpecial();
			} else {
				return null;
			}
		}
	}

	/**
	 * Toggles whether the user follows the special, sending the opposite of the current state and
	 * flipping the local flag on success.
	 */
	class AttentionAsyncTask extends RequestAsyncTask {

		Special special;

		public AttentionAsyncTask() {
			// Captured on the main thread so doInBackground works on a fixed object even if the
			// adapter changes.
			special = mAdapter.getSpecial();
		}

		@Override
		protected void onPreExecute() {
			showLoading(false);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestSpecial r = new RequestSpecial(getActivity());
			HttpResponse hr;

			try {
				// Sends 0 to stop following when currently followed, 1 otherwise; the local status
				// flips only after the server reports success.
				hr = r.setAttentionType(getAccount().getUserId(), special.getId(), special.isAttention() ? 0 : 1);

				if (hr.isSuccess()) {
					special.setAttentionStatus(!special.isAttention() ? 1 : 0);
				}
			} catch (Exception e) {
				e.printStackTrace();

				hr = HttpResponse.createException(e);
			}

			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();

			MyToast.toast(getActivity(), result);

			if (result.isSuccess()) {
				// The label is read back from the adapter after the request, showing the updated
				// follow state.
				textAttention.setSelected(mAdapter.getSpecial().isAttention());
				textAttention.setText(mAdapter.getSpecial().isAttention() ? "取消关注" : "关注");
			}
		}
	}

	/**
	 * Gathers what the share sheet needs: app name, share URL, title, a description from the
	 * server and a thumbnail of the special's share image.
	 */
	class BitmapRequestAsyncTask extends RequestAsyncTask {

		String appName;
		String shareIconUrl;
		String url;
		String title;
		String[] params;
		String description;
		Bitmap bitmap;

		public BitmapRequestAsyncTask() {
			// These reads run on the main thread and assume the first tab's Special is present,
			// which toolbarForwardOnclick checks first.
			appName = getResources().getString(R.string.app_name);
			shareIconUrl = Util.wrapImageUrlByFilename(mAdapter.getSpecial().getShareImage());
			url = Util.wrapSpecialShare(specialId);
			title = mAdapter.getSpecial().getTitle();
			// Stays empty unless the server response carries shortContent.
			description = "";
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {

			HttpResponse hr;
			this.params = params;

			// One fixed cache file is reused for every icon download and overwritten each time.
			String path = mUtilExternalStore.getImagePoolPath("cache_file.tmp");
			RequestSpecial r = new RequestSpecial(getActivity());

			try {
				hr = r.getShareSpecial(getAccount().getUserId());

				// A failed share-info request is returned as is, and no icon is fetched.
				if (!hr.isSuccess()) { return hr; }

				JSONObject data = hr.getJsonData();

				if (data.has("shortContent")) {
					description = data.getString("shortContent");
				}

				// download the share icon and scale it down for the share thumbnail
				if (shareIconUrl != null) {
					URL htmlUrl = new URL(shareIconUrl);
					URLConnection connection = htmlUrl.openConnection();
					HttpURLConnection httpConnection = (HttpURLConnection) connection;

					try {
						// Any status other than 200 skips the download, leaving bitmap null while
						// the task still reports success.
						if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = httpConnection.getInputStream();

							try {
								new UtilFile().copyStream(is, new File(path));
							} finally {
								is.close();
							}

							// Thumbnail is bounded by 128 by 128 without cropping, keeping the
							// whole image.
							bitmap = extractThumbNail(path, 128, 128, false);
						}
					} finally {
						httpConnection.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				hr = HttpResponse.createException(e);

				return hr;
			}

			// Success is reported with a fresh response, so callers look at the fields rather than
			// the server payload.
			hr = new HttpResponse("success", "");

			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();

			if (!result.isSuccess()) {
				// Failures are shown in an alert posted through MyRunnable, which carries the
				// response to the runnable.
				postDelayed(new MyRunnable<HttpResponse>(result) {
					@Override
					public void run() {
						alert(getInitParams(0));
					}
				});
			}
		}
	}

	/**
	 * Decodes the file at a reduced sample size, scales it to fit the height and width (or to
	 * cover them when crop is true) and, for crop, cuts the centre. Example: a 1000 tall by 800
	 * wide image with 128 by 128 and no crop gives ratios 7.8125 and 6.25, sample size 7, and a
	 * 128 by 102 result.
	 */
	public Bitmap extractThumbNail(final String path, final int height, final int width, final boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm;

		try {
			// First pass reads only the dimensions into outHeight and outWidth without allocating
			// pixels.
			options.inJustDecodeBounds = true;

			Bitmap tmp = BitmapFactory.decodeFile(path, options);

			if (tmp != null) {
				tmp.recycle();
			}

			double beY = options.outHeight * 1.0 / height;
			double beX = options.outWidth * 1.0 / width;

			// Without crop the larger ratio is used so the image fits inside the box; with crop
			// the smaller one so it covers the box. The double is truncated to an int.
			options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));

			if (options.inSampleSize <= 1) {
				options.inSampleSize = 1;
			}

			// Caps the decode at about 65536 pixels, dividing the full pixel count by the sample
			// size squared. Example: 800000 pixels needs a sample size of 4, since 800000 / 16 =
			// 50000.
			while (options.outHeight * options.outWidth / options.inSampleSize / options.inSampleSize > 65536) {
				options.inSampleSize++;
			}

			// The scaled size keeps the aspect ratio. In the crop case of the 1000 by 800 example,
			// newHeight becomes 128 * 1000 / 800 = 160.
			int newHeight = height;
			int newWidth = width;

			if (crop) {
				if (beY > beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			} else {
				if (beY < beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			}

			options.inJustDecodeBounds = false;
			// Second pass decodes the pixels at the chosen sample size.
			bm = BitmapFactory.decodeFile(path, options);


			if (bm == null) {
				return null;
			}

			Bitmap scale = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

			// The source bitmap is recycled only when a new replacement exists, so the method
			// never returns a recycled bitmap.
			if (scale != null && scale != bm) {
				bm.recycle();
				bm = scale;
			}

			if (crop) {
				// Cuts the centre of the scaled bitmap; for a 160 by 128 result the y offset is
				// (160 - 128) >> 1 = 16 and the x offset is 0.
				Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - width) >> 1, (bm.getHeight() - height) >> 1, width, height);

				if (cropped != null) {
					bm.recycle();
					bm = cropped;
				}
			}

		} catch (Exception e) {
			// Any decode or scale failure yields null, which leaves the share without a thumbnail.
			e.printStackTrace();

			return null;
		}

		return bm;
	}
}
