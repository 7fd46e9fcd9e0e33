/*
 * Shows the current account's verification images of one type in a grid, and lets the user view,
 * delete or add them. onCreate reads the title, type, message and hint extras before it builds the
 * views. MyAsyncTask then fetches the person record and keeps only the files whose type matches.
 * Tapping an image opens a bottom sheet to view or delete it, and tapping the trailing cell calls
 * confirmSelectImage. onActivityResult only records a resume code, and onPostResume acts on it by
 * starting uploads. The delete and upload tasks extend MyAsyncTask, so after a successful server
 * call they reuse its fetch to rebuild listImage.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.EntityFile;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.rey.material.app.BottomSheetDialog;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityPersonVerifyImage extends BaseActivity {

	GridView mGridView;
	BaseAdapter mAdapter;
	/**
	 * Backing list for the adapter; it is changed only in onPostExecute callbacks, and the adapter
	 * shows one extra cell after its last entry.
	 */
	List<EntityFile> listImage = new ArrayList<EntityFile>();

	/**
	 * Assigned on the background thread by MyAsyncTask from the userInfo object.
	 */
	Person mPerson;

	TextView textMessage, textBottomTip;

	//传递参数
	String title, type, message, bottomHint;

	/**
	 * Paths returned for request code 2, kept until onPostResume starts one upload per path and
	 * then clears them.
	 */
	ArrayList<String> selectedImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras these fields stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("com.dalvoro.framework.common.TITLE");
			type = bundle.getString("com.dalvoro.framework.common.TYPE");
			message = bundle.getString("com.dalvoro.framework.common.MESSAGE");

			bottomHint = bundle.getString("com.dalvoro.framework.common.PARAM_1");
		}
		// Views are built first so that mAdapter exists before the data task's onPostExecute
		// notifies it.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_person_asset_me);
		mGridView = (GridView) findViewById(R.id.GridView);
		textMessage = (TextView) findViewById(R.id.id_1);
		textBottomTip = (TextView) this.findViewById(R.id.id_2);

		TextView textView = (TextView) this
				.findViewById(R.id.view_model_toptoolbar_title_dalvoro);

		textView.setText(title);

		textBottomTip.setText(bottomHint);

		// The message view is made visible only when a message was passed.
		if (message != null) {
			textMessage.setText(message);
			textMessage.setVisibility(View.VISIBLE);
		}

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// A position below the list size is a real image, and the position equal to the
				// size is the add cell; with three images, positions 0 to 2 open the dialog and
				// position 3 starts selection.
				if (pos < listImage.size()) {
					final EntityFile image = listImage.get(pos);
					showConfirmDeleteDialog(image);
				} else {
					confirmSelectImage();
				}
			}
		});

		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void initializingData() {
		this.executeAsyncTask(new MyAsyncTask());
	}

	@Override
	public void toolbarForwardOnclick(View v) {
		toolbarBackOnclick(v);
	}

	private void showConfirmDeleteDialog(final EntityFile image) {
		// Centred bottom sheet with three buttons: id_2 opens the viewer, id_3 deletes, id_4
		// closes. Each listener is given the dialog, and getInitParams(0) returns it so the
		// listener can dismiss it.
		final BottomSheetDialog dialog = new BottomSheetDialog(this,
				R.style.Material_App_BottomSheetDialog);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(layoutParams);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_select_image_app_0, null);

		view.findViewById(R.id.id_2).setOnClickListener(
				new MyOnClickListener<BottomSheetDialog>(dialog) {

					@Override
					public void onClick(View v) {
						getInitParams(0).dismiss();
						// indexOf returns -1 if the image is no longer in listImage.
						int position = listImage.indexOf(image);

						Bundle bundle = new Bundle();
						bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST",
								getArrayImage());
						bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", position);
						startActivity(ActivityFullScreenImageViewer.class,
								bundle);
					}
				});

		view.findViewById(R.id.id_3).setOnClickListener(
				new MyOnClickListener<BottomSheetDialog>(dialog) {

					@Override
					public void onClick(View v) {
						getInitParams(0).dismiss();
						executeAsyncTask(new DeleteAsyncTask(image));
					}
				});

		view.findViewById(R.id.id_4).setOnClickListener(
				new MyOnClickListener<BottomSheetDialog>(dialog) {

					@Override
					public void onClick(View v) {
						getInitParams(0).dismiss();
					}
				});
		dialog.setContentView(view);
		showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE",
				DialogGeneratorFragment.newInstance(dialog));
	}
	
	/**
	 * Builds one URL per file in listImage order, so the position passed to the viewer points at
	 * the same image.
	 */
	ArrayList<String> getArrayImage() {
		ArrayList<String> paths = new ArrayList<String>();
		for(EntityFile data : listImage) {
			paths.add(Util.wrapImageUrlByFilename(data.getName()));
		}
		return paths;
	}

	/**
	 * 从本地图库或拍照后
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored. Uploads are not started here; a resume code
		// is stored and onPostResume acts on it once the activity is resumed.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE: // camera capture
				// Camera result: the previously stored capture name is used, and null means there
				// is no file to upload.
				if (getImageNameCapture() == null) {
					sendBroadcastToast(
							R.string.string_dialog_error_file_image_invalid);
				} else {
					compressImageFile(getImageNameCapture());
					setResumeUpdateTypeCode(17427);
				}
				break;
			case 17417: // image picked from gallery
				// Gallery result: the returned URI is turned into a file path and stored as the
				// capture name, so onPostResume uploads that same path.
				setImageNameCapture(getConfirmSelectedImageFilePath(data
						.getData()));
				if (getImageNameCapture() == null) {
					sendBroadcastToast(
							R.string.string_dialog_error_file_image_invalid);
				} else {
					compressImageFile(getImageNameCapture());
					setResumeUpdateTypeCode(17427);
				}
				break;
			case 2:
				// A null list leaves the resume code unchanged, so nothing is uploaded.
				selectedImages = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				if (selectedImages != null) {
					setResumeUpdateTypeCode(17427);
				}
				break;
			case 14:
				// Request 14 only triggers a redraw of the grid on resume.
				setResumeUpdateTypeCode(17428);
				break;
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		switch (queryResumeUpdateTypeCode()) {
		case 17427: // pending image upload
			// Each selected path gets its own upload task. The list is then cleared so a later
			// resume cannot upload it again; without a list, the single capture path is uploaded.
			if (selectedImages != null) {
				for (String path : selectedImages) {
					executeAsyncTask(new UploadImageAsyncTask(path));
				}
				selectedImages = null;
			} else {
				executeAsyncTask(new UploadImageAsyncTask(getImageNameCapture()));
			}
			break;
		case 17428: // refresh list only
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Deletes one image on the server, then refetches the list through the inherited
	 * doInBackground, which fills the inherited images field.
	 */
	class DeleteAsyncTask extends MyAsyncTask {

		EntityFile image;

		public DeleteAsyncTask(EntityFile image) {
			super();
			this.image = image;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount requestAccount = new RequestAccount(getActivity());
			HttpResponse hr = null;
			try {
				hr = requestAccount.deleteAccountVerifyImageOne(
						getAccount().getUserId(), image.getId());
				if (hr.isSuccess()) {
					// The refetch runs only after a successful delete, and its response replaces
					// the delete response.
					hr = super.doInBackground();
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
			if (!result.isSuccess()) {
				alert(result);
			} else {
				if (result.getMessage() != null) {
					toast(result.getMessage());
				}
				// Clearing and then adding replaces the grid contents with the refreshed set;
				// setResult tells the caller that the data changed.
				if (!listImage.isEmpty()) {
					listImage.clear();
				}
				listImage.addAll(images);
				mAdapter.notifyDataSetChanged();
				setResult(RESULT_OK);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_operating, false);
		}

	}

	/**
	 * Uploads one local file to the endpoint chosen by type; an http or https URI skips the upload
	 * and only refetches.
	 */
	class UploadImageAsyncTask extends MyAsyncTask {

		String imageName;

		public UploadImageAsyncTask(String imageName) {
			super();
			this.imageName = imageName;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount requestAccount = new RequestAccount(getActivity());
			HttpResponse hr = null;
			try {
				switch (UtilUriMatcher.ResourcesScheme.ofUri(imageName)) {
				case HTTP:
				case HTTPS:
					break;
				default:
					if ("ASSET".equals(type)) {
						hr = requestAccount.uploadAssetImage(getAccount()
								.getUserId(), imageName);
					} else if ("DEGREE".equals(type)) {
						hr = requestAccount.uploadEducationImage(getAccount()
								.getUserId(), imageName);
					} else if ("JOB".equals(type)) {
						hr = requestAccount.uploadWorkerImage(getAccount()
								.getUserId(), imageName);
					} else if ("MARITAL".equals(type)) {
						hr = requestAccount.uploadMarriageImage(getAccount()
								.getUserId(), imageName);
					}

					// On success, breaking out of the switch falls through to the refetch; a
					// failed upload is returned at once without refetching.
					if (hr.isSuccess()) {
						break;
					}
					return hr;
				}

				hr = super.doInBackground();
				// A successful refetch is replaced by a fixed success message, which onPostExecute
				// shows as a toast. The images filled by the fetch are still used.
				hr = hr.isSuccess() ? new HttpResponse(
						"success", "上传完成!") : hr;
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				alert(result);
			} else {
				// The cached image files are cleared only after a successful upload.
				clearCacheImagePoolFile();
				if (result.getMessage() != null) {
					toast(result.getMessage());
				}
				if (!listImage.isEmpty()) {
					listImage.clear();
				}

				if (images != null) {
					listImage.addAll(images);
				}

				mAdapter.notifyDataSetChanged();

				setResult(RESULT_OK);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_operating, false);
		}

	}

	/**
	 * Fetches the current person and keeps that person's files of the requested type. Each task
	 * instance collects into its own images list, which the subclasses read in their
	 * onPostExecute.
	 */
	class MyAsyncTask extends RequestAsyncTask {

		List<EntityFile> images = new ArrayList<EntityFile>();

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestPerson requestPerson = new RequestPerson(getActivity());
			HttpResponse hr = null;
			try {
				hr = requestPerson.getCurrentPerson(getAccount().getUserId());
				if (hr.isSuccess()) {
					JSONObject json = hr.getJsonData();
					// If userInfo or userDatum is absent, the response stays successful and images
					// stays empty.
					if (json.has("userInfo")) {
						mPerson = getJSONSerializer().deSerialize(
								json.getJSONObject("userInfo"), Person.class);
						if (mPerson == null) {
							hr = new HttpResponse(
									"error",
									"数据格式错误,请联系管理员.");
						} else if (json.has("userDatum")) {
							List<EntityFile> files = getJSONSerializer()
									.deSerialize(
											json.getJSONArray("userDatum"),
											EntityFile.class);
							// For example, with type JOB only the files whose type is JOB are
							// kept.
							for (int i = 0; files != null && i < files.size(); i++) {
								EntityFile image = files.get(i);
								if (type.equals(image.getType())) {
									images.add(image);
								}
							}
						}
					}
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

			if (!result.isSuccess()) {
				alert(result.getMessage());
			} else {
				// This appends rather than replaces, which suits the first load onto an empty
				// list.
				if (!images.isEmpty()) {
					listImage.addAll(images);
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}

	}

	/**
	 * Grid that measures to the full height of its content, because it passes an AT_MOST height
	 * spec with a very large size. The value is shifted right by two because the top two bits of a
	 * MeasureSpec hold the mode.
	 */
	public static class MyGridView extends GridView {
		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Add-cell icon, loaded once when the adapter is created.
		 */
		Drawable defaultDrawable = getResources().getDrawable(
				R.drawable.bt_image_add);

		public MyAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// The extra position is the add cell.
			return listImage.size() + 1;
		}

		@Override
		public Object getItem(int pos) {
			// Only valid for positions below the list size; getView calls it only for view type 0.
			return listImage.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public int getItemViewType(int pos) {
			// Two view types keep a recycled image cell from being reused as the add cell, and the
			// reverse.
			return pos < listImage.size() ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			switch (getItemViewType(pos)) {
			case 0:
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity())
							.inflate(R.layout.item_gridview_image_selector,
									parent, false);
				}

				ImageView mImageView = (ImageView) convertView
						.findViewById(R.id.id_1);

				EntityFile image = (EntityFile) getItem(pos);

				// The placeholder is set before the asynchronous load so a recycled cell does not
				// briefly show its previous image.
				mImageView.setImageResource(R.drawable.shape_background_imageloader);

				getUtilImageLoader().displayImage(
						Util.wrapImageUrlByFilename(image.getName()),
						mImageView);
				break;
			case 1:
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_gridview_image_selector, parent,
							false);

					mImageView = (ImageView) convertView
							.findViewById(R.id.id_1);

					// The icon is set only when the view is first inflated, because a recycled
					// type-1 view already shows it.
					mImageView.setImageDrawable(defaultDrawable);
				}
			}
			return convertView;
		}
	}

}
