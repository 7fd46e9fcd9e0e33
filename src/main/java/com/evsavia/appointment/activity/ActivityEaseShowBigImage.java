/*
 * Shows a swipeable, full-screen gallery of chat image messages handed in through the intent, one
 * fragment page per message, with a "current/total" title and a download button. Messages are
 * sorted oldest first, and the pager opens on whichever message came first in the intent. Each
 * MyFragment shows its image from the in-memory cache, loads it from local disk in the background,
 * or downloads it through the chat client into a temp file that is then renamed into place. The
 * download button and onPageSelected share the message stored as a tag on viewDownload. A
 * successful download sets the activity's isDownloaded flag, so leaving with back returns
 * RESULT_OK.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsavia.appointment.R;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.view.MyFontTextView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.EaseLoadLocalBigImgTask;
import com.hyphenate.easeui.widget.photoview.EasePhotoView;
import com.hyphenate.easeui.widget.photoview.PhotoViewAttacher;
import com.hyphenate.util.ImageUtils;
import com.dalvoro.framework.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ActivityEaseShowBigImage extends BaseActivity {
	HackyViewPager viewPager;
	ArrayList<EMMessage> listData = new ArrayList<EMMessage>();
	ImagePagerAdapter imageAdapter;
	MyFontTextView textTitle;
	View viewDownload;
	Bitmap bitmap;
	String localFilePath;
	EasePhotoView image;
	ProgressDialog pd;
	boolean isDownloaded;
	int default_res = R.drawable.ease_default_image;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ease_shwo_big_image);
		super.onCreate(savedInstanceState);

		textTitle = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		textTitle.setTextColor(getResources().getColor(R.color.color_text_white));

		viewPager = (HackyViewPager) findViewById(R.id.ViewPager);
		viewDownload = findViewById(R.id.id_0);

		// A missing extra leaves listData empty, so the pager has no pages and the title is not
		// set.
		ArrayList<EMMessage> messages = getIntent()
				.getParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE");

		if (messages != null)
			listData.addAll(messages);

		/** Sort */
		EMMessage emMessageSelected = null;
		if (!listData.isEmpty()) {
			// The first message as passed in is remembered before sorting, so the pager can open
			// on it even after it moves in the sorted order.
			emMessageSelected = listData.get(0);
			Collections.sort(listData, new Comparator<EMMessage>() {
				@Override
				public int compare(EMMessage con1, EMMessage con2) {
					// Orders by message time ascending: if con1 is newer than con2 the result is
					// 1, so con1 goes after con2. Equal times compare as 0.
					return con1.getMsgTime() == con2.getMsgTime() ? 0 : con2.getMsgTime() < con1.getMsgTime() ? 1 : -1;
				}
			});
			// The download button reads the message to save from this tag, so it must always hold
			// the message of the visible page.
			viewDownload.setTag(R.id.id_value, listData.get(0));

			// title bar
			String str = String.format("1/%1$d", listData.size());
			textTitle.setText(str);
		}

		imageAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(imageAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the download tag in step with the page now shown, and shows a 1-based
				// position, e.g. page index 2 of 5 gives "3/5".
				viewDownload.setTag(R.id.id_value, listData.get(position));
				// title bar
				String str = String.format("%1$d/%2$d", viewPager.getCurrentItem() + 1, listData.size());
				textTitle.setText(str);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// title bar
		if (emMessageSelected != null) {
			// Finds where the remembered message ended up after sorting, e.g. if it is the
			// third-oldest of 4, index 2 gives "3/4" and opens that page.
			int index = listData.indexOf(emMessageSelected);
			String str = String.format("%1$d/%2$d", index + 1, listData.size());
			textTitle.setText(str);
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Saves the visible page's image only if its local file already exists, for example after the
	 * fragment has downloaded it; otherwise it shows a "try again later" toast.
	 */
	public void onClickDownload(View view) {
		postEnable(view);
		// @formatter:off
		EMMessage emMessage = (EMMessage) viewDownload.getTag(R.id.id_value);
		if (emMessage != null) {
			EMImageMessageBody imgBody = (EMImageMessageBody) emMessage.getBody();
			File file = new File(imgBody.getLocalUrl());
			if (file.exists())
				getUtilExternalStore().saveImageToDownloadFolder(file);
			else
				MyToast.toast(this, "请稍后重试");
		}
		// @formatter:on
	}

	@Override
	public void onBackPressed() {
		// isDownloaded is set by a fragment after it downloads and decodes an image, so the caller
		// learns through RESULT_OK that local files changed.
		if (isDownloaded) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Pages are built from listData, one fragment per message.
	 */
	class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Fragment getItem(int position) {
			// @formatter:off
			MyFragment fragment = MyFragment.getInstance(listData.get(position));
			// The new fragment is registered with the pager together with its position before it
			// is returned.
			viewPager.setObjectForPosition(fragment, position);
			return fragment;
			// @formatter:on
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as stale whenever the data
			// set changes, so the fragments are rebuilt instead of reused.
			return POSITION_NONE;
		}
	}

	public static class MyFragment extends Fragment {
		// @formatter:off
		EMMessage emMessage;
		EMImageMessageBody imgBody;
		EasePhotoView image;
		Bitmap bitmap;
		String localFilePath;
		int default_res = R.drawable.ease_default_image;
		boolean isDownloaded;
		ActivityEaseShowBigImage activity;
		View loadLocalPb;
		View rootView;
		View viewLoading;
		MyFontTextView viewLoadingText;
		// @formatter:on

		public static MyFragment getInstance(EMMessage emMessage) {
			// The message goes into the fragment's arguments rather than a field, so it is
			// restored if the system recreates the fragment.
			MyFragment fragment = new MyFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("EMMessage", emMessage);
			fragment.setArguments(bundle);
			// @formatter:off
			return fragment;
			// @formatter:on
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			emMessage = getArguments().getParcelable("EMMessage");
			imgBody = (EMImageMessageBody) emMessage.getBody();
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The inflated view is kept across calls, so the image already shown survives the view
			// being destroyed and recreated.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.item_ease_show_big_image, container, false);
				image = (EasePhotoView) rootView.findViewById(R.id.image);
				viewLoading = rootView.findViewById(R.id.id_loading);
				viewLoadingText = (MyFontTextView) rootView.findViewById(R.id.id_0);
				image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						activity.finish();
					}
				});
				loadLocalPb = rootView.findViewById(R.id.pb_load_local);
			}
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			activity = (ActivityEaseShowBigImage) getActivity();

			Uri uri = null;
			// From here on, every fallback image in this fragment is the avatar drawable, not the
			// image placeholder set at the field.
			default_res = R.drawable.ease_default_avatar;

			File localFile = new File(imgBody.getLocalUrl());
			if (localFile.exists())
				uri = Uri.fromFile(localFile);

			String remotepath = imgBody.getRemoteUrl();
			localFilePath = imgBody.getLocalUrl();
			String secret = imgBody.getSecret();
			// There are three cases: the local file exists (cache hit, or a background load
			// limited to 640x960), only a remote URL is known (download it), or neither (show the
			// fallback).
			if (uri != null && new File(uri.getPath()).exists()) {
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				bitmap = EaseImageCache.getInstance().get(uri.getPath());
				if (bitmap == null) {
					EaseLoadLocalBigImgTask task = new EaseLoadLocalBigImgTask(activity, uri.getPath(), image, loadLocalPb, 640, 960);
					// On API 11 and up the task runs on the shared thread pool, so several pages
					// can load at once. Older versions use plain execute.
					if (Build.VERSION.SDK_INT > 10)
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					else
						task.execute();
				}
				else
					image.setImageBitmap(bitmap);
			}
			else if (remotepath != null) {
				Map<String, String> maps = new HashMap<String, String>();
				// The secret is sent as a "share-secret" header only when it is non-empty.
				if (!TextUtils.isEmpty(secret))
					maps.put("share-secret", secret);
				downloadImage(remotepath, maps);
			}
			else
				image.setImageResource(default_res);

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}

		/**
		 * Load image with original image url
		 */
		@SuppressWarnings("deprecation")
		private void downloadImage(final String remoteFilePath, Map<String, String> headers) {
			getResources().getString(R.string.Download_the_pictures);

			viewLoading.setVisibility(View.VISIBLE);

			final File temp = new File(localFilePath);

			// Downloads into a sibling temp file, e.g. "/x/img.jpg" becomes "/x/temp_img.jpg", so
			// a half-written file never sits at the real local path.
			final String tempPath = temp.getParent() + "/temp_" + temp.getName();
			final EMCallBack callback = new EMCallBack() {
				public void onSuccess() {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Only a complete download is moved to the path the rest of the code
							// checks with exists().
							new File(tempPath).renameTo(new File(localFilePath));
							DisplayMetrics metrics = new DisplayMetrics();
							activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
							int screenWidth = metrics.widthPixels;
							int screenHeight = metrics.heightPixels;
							// The image is decoded scaled to the screen's pixel size. A null
							// result means it could not be decoded, so the fallback image is shown
							// instead.
							bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);
							if (bitmap == null)
								image.setImageResource(default_res);
							else {
								image.setImageBitmap(bitmap);
								EaseImageCache.getInstance().put(localFilePath, bitmap);
								// Sets both the fragment's flag and the activity's flag, which
								// onBackPressed turns into RESULT_OK.
								isDownloaded = activity.isDownloaded = true;
							}

							// UI updates are skipped once the activity is finishing or destroyed,
							// because the callback may arrive after the user has left.
							if (!(activity.isFinishing() || activity.isDestroyed())) {
								viewLoading.setVisibility(View.GONE);
							}
						}
					});
				}

				public void onError(int error, String msg) {
					// The partial temp file is deleted on the callback's own thread, before
					// switching to the UI thread.
					File file = new File(tempPath);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (!(activity.isFinishing() || activity.isDestroyed())) {
								image.setImageResource(default_res);
								viewLoading.setVisibility(View.GONE);
							}
						}
					});

				}

				public void onProgress(final int progress, String status) {
					// @formatter:off
					final String downloadText = activity.getResources().getString(R.string.Download_the_pictures_new);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (!(activity.isFinishing() || activity.isDestroyed())) {
								// Shows the progress as the prefix text followed by the percent,
								// e.g. progress 42 gives the prefix then "42%".
								viewLoadingText.setText(downloadText + progress + "%");
							}
						}
					});
					// @formatter:on
				}
			};
			EMClient.getInstance().chatManager().downloadFile(remoteFilePath, tempPath, headers, callback);
		}
	}
}
