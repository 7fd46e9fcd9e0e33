/*
 * Loads and edits the extra profile parts and keeps them in fields that are redrawn by showExtras.
 * loadData first runs the inherited load, then fills the album, interests, interest catalogue,
 * labels and plans from separate requests. onActivityResult dispatches on the request code. Most
 * cases run a SaveAsyncTask: its save performs the server change, after which the person reply and
 * album are fetched again. Label and verification results only update local state or the result
 * code. The TYPES/TITLES/KEYS arrays are index-aligned with labels, plans and the row TextViews,
 * so they must keep the same length and order.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.EntityImage;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.model.Industry;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑资料 (Me › item1): the profile form of ActivityPerfectAccountInfo plus industry, job, company,
 * school and signature, and the rows that open the album, appearance photo, interest tags,
 * personal labels, recent plans and proof documents. Those parts are saved as soon as their
 * screen returns; RESULT_OK tells the caller that something changed.
 */
public class ActivityUpdateAccountInfo extends ActivityPerfectAccountInfo {

	/**
	 * Index i pairs with LABEL_TITLES[i], labels.get(i) and textLabels[i]. Lower-cased with "Arr"
	 * appended, it forms the reply key, e.g. "SPORT" becomes "sportArr".
	 */
	static final String[] LABEL_TYPES = {"CHARACTERS", "SPORT", "MUSIC", "FOOD", "MOVIE", "BOOK", "TRAVEL"};
	static final String[] LABEL_TITLES = {"个性标签", "运动", "音乐", "美食", "电影", "书籍", "旅行"};
	/** Keys of userPlan/getByUserId; the upper-case key is the plan type. */
	static final String[] PLAN_KEYS = {"job", "travel", "reading", "bodybuilding", "study", "interest", "other"};
	/**
	 * Index-aligned with PLAN_KEYS, plans and textPlans. The index travels as the "view" extra and
	 * comes back on return.
	 */
	static final String[] PLAN_TITLES = {"工作计划", "旅行计划", "读书计划", "健身计划", "学习计划", "兴趣计划", "其他计划"};
	/**
	 * Sent as the TYPE extra together with the title at the same index.
	 */
	static final String[] VERIFY_TYPES = {"ASSET", "DEGREE", "JOB", "MARITAL"};
	static final String[] VERIFY_TITLES = {"资产证明", "学历证明", "工作证明", "婚姻证明"};

	/**
	 * Album entries from the latest person reply. photoOf maps URLs back to these entries to get
	 * their ids.
	 */
	List<EntityImage> photos = new ArrayList<EntityImage>();
	/**
	 * Full URLs in the same order as photos, passed as they are to the album and appearance
	 * screens.
	 */
	ArrayList<String> photoUrls = new ArrayList<String>();
	/**
	 * Interest catalogue, used to map selected names back to ids.
	 */
	List<EntityModel> interestNodes = new ArrayList<EntityModel>();
	ArrayList<String> interests = new ArrayList<String>();
	/**
	 * One list per LABEL_TYPES entry, created in initializingView. loadData's labels.get(i) needs
	 * them to exist already.
	 */
	List<ArrayList<String>> labels = new ArrayList<ArrayList<String>>();
	/**
	 * One entry per PLAN_KEYS; null when the reply lacks that key.
	 */
	String[] plans = new String[PLAN_KEYS.length];

	TextView textPhotos, textInterests;
	TextView[] textLabels = new TextView[LABEL_TYPES.length];
	TextView[] textPlans = new TextView[PLAN_KEYS.length];

	@Override
	int[] fields() {
		// Fields the inherited form builds, in this order.
		return new int[]{NICKNAME, SEX, BIRTHDAY, HEIGHT, CITY, EDUCATION, INCOME, MARRIAGE, INDUSTRY, JOB, COMPANY,
				SCHOOL, SIGNATURE, WEIXIN};
	}

	@Override
	protected void initializingView() {
		// The inherited form creates groupRows, which the sections and rows below are appended to
		// in call order.
		super.initializingView();
		((TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro)).setText("编辑资料");
		findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.id_2)).setText("保存");
		addSection("相册");
		textPhotos = addRow("我的相册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString("com.gmdate.appointment.common.TITLE", "我的相册");
				extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", photoUrls);
				// Request code 2 sends the live photoUrls list to the album screen.
				startActivity(ActivityImageSelectorInformationMe.class, 2, extras);
			}
		});
		addRow("形象照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The appearance photo is picked from the album, so an empty album stops here.
				if (photoUrls.isEmpty()) {
					alert("请先上传相册照片.");
					return;
				}
				Bundle extras = new Bundle();
				extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST", photoUrls);
				extras.putInt("com.gmdate.appointment.common.CURRENT_POSITION", 0);
				startActivity(ActivityFullScreenImageViewerAppearence.class, 3, extras);
			}
		});
		addSection("标签");
		textInterests = addRow("兴趣标签", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt from the catalogue on each tap, with the current picks passed as the
				// selection.
				ArrayList<String> names = new ArrayList<String>();
				for (EntityModel em : interestNodes) {
					names.add(em.getName());
				}
				Bundle extras = new Bundle();
				extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", names);
				extras.putStringArrayList("com.gmdate.appointment.common.SELECTED", interests);
				startActivity(ActivitySelectorLabel.class, 4, extras);
			}
		});
		for (int i = 0; i < LABEL_TYPES.length; i++) {
			final int index = i;
			// Created in the same order as the textLabels rows.
			labels.add(new ArrayList<String>());
			textLabels[i] = addRow(LABEL_TITLES[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityMyLabel.class);
					intent.putExtra("type", LABEL_TYPES[index]);
					intent.putExtra("title", LABEL_TITLES[index]);
					intent.putStringArrayListExtra("data", labels.get(index));
					startActivityForResult(intent, 5);
				}
			});
		}
		addSection("近期计划");
		for (int i = 0; i < PLAN_KEYS.length; i++) {
			final int index = i;
			textPlans[i] = addRow(PLAN_TITLES[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityMyRecentProgram.class);
					intent.putExtra("title", PLAN_TITLES[index]);
					intent.putExtra("view", index);
					// A plan that was never set is sent as an empty string.
					intent.putExtra("content", plans[index] == null ? "" : plans[index]);
					startActivityForResult(intent, 6);
				}
			});
		}
		addSection("认证资料");
		for (int i = 0; i < VERIFY_TYPES.length; i++) {
			final int index = i;
			addRow(VERIFY_TITLES[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle extras = new Bundle();
					extras.putString("com.dalvoro.framework.common.TITLE", VERIFY_TITLES[index]);
					extras.putString("com.dalvoro.framework.common.TYPE", VERIFY_TYPES[index]);
					extras.putString("com.dalvoro.framework.common.PARAM_1", "上传的认证资料将经过验证系统加密处理，以保证个人信息不被泄露，请放心上传");
					startActivity(ActivityPersonVerifyImage.class, 7, extras);
				}
			});
		}
	}

	/**
	 * Padding is in pixels. The heading lands wherever groupRows currently ends.
	 */
	void addSection(String title) {
		TextView textView = new TextView(this);
		textView.setText(title);
		textView.setPadding(24, 24, 24, 8);
		groupRows.addView(textView);
	}

	@Override
	void onClickField(int field) {
		// Industry opens the two-level picker under request code 9; every other field is left to
		// the inherited handler.
		if (field == INDUSTRY) {
			Bundle extras = new Bundle();
			extras.putString("com.dalvoro.framework.common.TITLE", "选择行业");
			startActivity(ActivitySelectorProfessionParentName.class, 9, extras);
		} else {
			super.onClickField(field);
		}
	}

	@Override
	HttpResponse loadData() throws Exception {
		// The inherited load fills personData. On failure the extra parts are skipped.
		HttpResponse hr = super.loadData();
		if (!hr.isSuccess()) {
			return hr;
		}
		readPhotos();
		if (personData.has("interestTabs")) {
			List<EntityModel> tabs = getJSONSerializer().deSerialize(personData.getJSONArray("interestTabs"), EntityModel.class);
			for (int i = 0; tabs != null && i < tabs.size(); i++) {
				interests.add(tabs.get(i).getName());
			}
		}
		// A failed catalogue fetch is not fatal: interestNodes stays empty, so a later save maps
		// no names to ids.
		HttpResponse h = new RequestCommon(this).getBaseDefaultInterestNode();
		if (h.isSuccess()) {
			List<EntityModel> nodes = getJSONSerializer().deSerialize(h.getJsonDataList(), EntityModel.class);
			if (nodes != null) {
				interestNodes.addAll(nodes);
			}
		}
		RequestAccount ra = new RequestAccount(this);
		h = ra.getCurrentPersonLabels(getAccount().getUserId());
		if (h.isSuccess()) {
			for (int i = 0; i < LABEL_TYPES.length; i++) {
				// The key is built here, e.g. "MOVIE" becomes "movieArr".
				String key = LABEL_TYPES[i].toLowerCase() + "Arr";
				if (h.getJsonData().has(key)) {
					stringArray2List(h.getJsonData().getJSONArray(key), labels.get(i));
				}
			}
		}
		h = ra.getAccountRecentProgram(getAccount().getUserId());
		if (h.isSuccess()) {
			for (int i = 0; i < PLAN_KEYS.length; i++) {
				// Missing keys leave the entry null rather than empty.
				plans[i] = h.getJsonData().optString(PLAN_KEYS[i], null);
			}
		}
		// Only the inherited person load decides whether loading succeeded; failures of the extra
		// requests just leave their parts empty.
		return hr;
	}

	/** The album of the last person reply, in the order the server gives. */
	void readPhotos() throws Exception {
		// Cleared first because this runs again after every save; both lists stay parallel.
		photos.clear();
		photoUrls.clear();
		if (personData.has("userPhoto")) {
			List<EntityImage> images = getJSONSerializer().deSerialize(personData.getJSONArray("userPhoto"), EntityImage.class);
			for (int i = 0; images != null && i < images.size(); i++) {
				photos.add(images.get(i));
				photoUrls.add(Util.wrapImageUrlByFilename(images.get(i).getImageName()));
			}
		}
	}

	@Override
	void showData() {
		super.showData();
		showExtras();
	}

	void showExtras() {
		// Shows the photo count, e.g. "3张".
		textPhotos.setText(photoUrls.size() + "张");
		textInterests.setText(TextUtils.join(",", interests));
		for (int i = 0; i < LABEL_TYPES.length; i++) {
			textLabels[i].setText(TextUtils.join(",", labels.get(i)));
		}
		for (int i = 0; i < PLAN_KEYS.length; i++) {
			// A null plan shows as empty text.
			textPlans[i].setText(plans[i]);
		}
	}

	@Override
	void onSubmitted() {
		setResult(Activity.RESULT_OK);
		toast("保存成功");
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled returns end here, including those of request codes the inherited handler would
		// take.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 9:
				Industry parent = (Industry) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");
				Industry name = (Industry) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_2");
				// The parent name fills both industry and professionParentName. The shown value
				// prefers the child name, so picking only a parent shows the parent's name.
				industry = professionParentName = parent.getName();
				professionName = name == null ? null : name.getName();
				setValue(INDUSTRY, professionName != null ? professionName : professionParentName);
				break;
			case 2:
				final ArrayList<String> added = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				final ArrayList<String> deleted = data.getStringArrayListExtra("com.gmdate.appointment.common.PARAM_1");
				executeAsyncTask(new SaveAsyncTask() {
					@Override
					HttpResponse save(Integer userId) throws Exception {
						// Deletes first, then uploads one image per request, stopping at the first
						// failure. The last response is returned.
						HttpResponse hr = deletePhotos(userId, deleted);
						for (int i = 0; hr.isSuccess() && added != null && i < added.size(); i++) {
							hr = new RequestCommon(getActivity()).uploadImage(userId, added.get(i));
						}
						return hr;
					}
				});
				break;
			case 3:
				final ArrayList<String> kept = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				final ArrayList<String> removed = data.getStringArrayListExtra("com.gmdate.appointment.common.PARAM_1");
				// -1 when the extra is absent, which skips setting the appearance photo.
				final int chosen = data.getIntExtra("com.gmdate.appointment.common.CHOSED_POSITION", -1);
				executeAsyncTask(new SaveAsyncTask() {
					@Override
					HttpResponse save(Integer userId) throws Exception {
						HttpResponse hr = deletePhotos(userId, removed);
						// chosen indexes kept. photoOf maps that URL to the album entry loaded
						// before this save, whose id is sent.
						EntityImage e = chosen < 0 ? null : photoOf(kept.get(chosen));
						if (hr.isSuccess() && e != null) {
							hr = new RequestAccount(getActivity()).setAppearance(userId, String.valueOf(e.getId()));
						}
						return hr;
					}
				});
				break;
			case 4:
				final ArrayList<String> selected = data.getStringArrayListExtra("com.gmdate.appointment.common.SELECTED");
				executeAsyncTask(new SaveAsyncTask() {
					@Override
					HttpResponse save(Integer userId) throws Exception {
						List<Integer> ids = new ArrayList<Integer>();
						for (EntityModel em : interestNodes) {
							// Names are mapped to catalogue ids; names missing from the catalogue
							// are dropped.
							if (selected.contains(em.getName())) {
								ids.add(em.getId());
							}
						}
						HttpResponse hr = new RequestPerson(getActivity()).saveInterestNode(userId, ids);
						if (hr.isSuccess()) {
							// Local picks are replaced only after the server accepts them.
							interests.clear();
							interests.addAll(selected);
						}
						return hr;
					}
				});
				break;
			case 5:
				// Replaces the matching type's list locally and sends nothing; the label screen
				// returns its picks under "isCheck".
				String type = data.getStringExtra("type");
				for (int i = 0; i < LABEL_TYPES.length; i++) {
					if (LABEL_TYPES[i].equals(type)) {
						labels.get(i).clear();
						labels.get(i).addAll(data.getStringArrayListExtra("isCheck"));
					}
				}
				setResult(Activity.RESULT_OK);
				showExtras();
				break;
			case 6:
				final int index = data.getIntExtra("view", -1);
				final String content = data.getStringExtra("content").trim();
				executeAsyncTask(new SaveAsyncTask() {
					@Override
					HttpResponse save(Integer userId) throws Exception {
						HttpResponse hr = new RequestAccount(getActivity()).commitAccountRecentProgram(userId,
								PLAN_KEYS[index].toUpperCase(), content);
						if (hr.isSuccess()) {
							plans[index] = content;
						}
						return hr;
					}
				});
				break;
			case 7:
				// The documents are uploaded by that screen, so here it only marks the result as
				// changed.
				setResult(Activity.RESULT_OK);
				break;
			default:
				// Any other request code, such as those of the inherited fields, goes to the
				// parent.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/** The album entry whose file name the url holds, or null. */
	EntityImage photoOf(String url) {
		// Linear scan returning the first entry whose file name the URL contains.
		for (EntityImage e : photos) {
			if (url.contains(e.getImageName())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * URLs with no matching entry are skipped. If none match, a success response is built without
	 * a request, so callers carry on.
	 */
	HttpResponse deletePhotos(Integer userId, List<String> urls) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; urls != null && i < urls.size(); i++) {
			EntityImage e = photoOf(urls.get(i));
			if (e != null) {
				ids.add(String.valueOf(e.getId()));
			}
		}
		if (ids.isEmpty()) {
			return new HttpResponse("success", "");
		}
		return new RequestAccount(this).deleteAccountImages(String.valueOf(userId), ids);
	}

	/** Saves one part, then reloads the album and shows the parts again. */
	abstract class SaveAsyncTask extends RequestAsyncTask {
		SaveAsyncTask() {
			super(ActivityUpdateAccountInfo.this);
		}

		abstract HttpResponse save(Integer userId) throws Exception;

		@Override
		protected HttpResponse doInBackground(String... params) {
			try {
				// A missing account throws here and becomes an exception response below.
				Integer userId = getAccount().getUserId();
				HttpResponse hr = save(userId);
				// The refetch runs only after a successful save. If the refetch fails, the result
				// is unaffected and the old album stays.
				if (hr.isSuccess()) {
					HttpResponse h = new RequestPerson(getActivity()).getCurrentPerson(userId);
					if (h.isSuccess()) {
						// Replaced so that readPhotos, and later loads, see the new reply.
						personData = h.getJsonData();
						readPhotos();
					}
				}
				return hr;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			// Success marks the result as changed and redraws only the extra parts, not the
			// inherited fields.
			if (!result.isSuccess()) {
				alert(result);
			} else {
				setResult(Activity.RESULT_OK);
				showExtras();
			}
		}
	}
}
