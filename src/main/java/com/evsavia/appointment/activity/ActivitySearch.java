/*
 * Implements a person-search screen with two routes: a direct lookup by a typed number through
 * SearchPersonById, and a paged, filtered result list driven by MyAdapter and its MyAsyncTask. The
 * filter fields on the activity (provice, city, ageStart, ageEnd, filterSex, constellation,
 * selectedLabels) are written by a three-page popup (labels, options, records) built by
 * MyDialogPageAdapter. Each popup search calls mAdapter.initializingData() only after the fields
 * are set, so the next page query reads them. Every applied search is saved as a JSON record,
 * newest first. searchHandle then rereads the saved records into listRecordJson and listRecord,
 * which the records page shows.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Vip;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.evsavia.appointment.view.PagerSlidingTabStrip;
import com.evsavia.appointment.view.ViewNumberPicker;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the item click listener of the result list, so a row tap opens that person's
 * profile.
 */
public class ActivitySearch extends BaseActivity implements AdapterView.OnItemClickListener {

	MyFontTextView textExpand;
	MyFontEditText editNo;
	/**
	 * Area filter. Null means no constraint. onActivityResult turns the picks "全国" and "不限" into
	 * null, and replaying a saved record rebuilds these objects from names alone.
	 */
	Are provice, city;
	/**
	 * Age bounds. They stay null for label searches and are only filled by an option search or an
	 * option record replay.
	 */
	Integer ageStart, ageEnd;
	/**
	 * filterSex holds the text of the sex field and constellation holds the text of the
	 * constellation field, copied when an option search is applied.
	 */
	String filterSex, constellation;
	MyAdapter mAdapter;
	MyDialogPageAdapter mAdapterDialog;
	PopupWindow rightMenuWindow;
	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	/**
	 * Backs the pull-refresh adapter; onItemClick uses the tapped position directly as an index
	 * into this list.
	 */
	List<Person> listData = new ArrayList<Person>();
	/**
	 * All selectable labels. They are filled once, by the first page load, and retried on later
	 * loads while the list is still empty; onClickFilter refuses to open the popup until it has
	 * entries.
	 */
	List<EntityModel> listLabel = new ArrayList<EntityModel>();
	/**
	 * Labels applied to the current query. This is separate from MyDialogPageAdapter.selected,
	 * which only tracks checked grid cells until the user confirms.
	 */
	List<EntityModel> selectedLabels = new ArrayList<EntityModel>();
	/**
	 * Saved records as stored, newest first. listRecord holds one display string per entry at the
	 * same index, so a record row's position also indexes this array.
	 */
	JSONArray listRecordJson;
	List<String> listRecord = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view must be built first: initializingView creates mAdapter, which initializingData
		// then uses.
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
		
		UtilZhugeSDK.track(getActivity(), "搜索界面-页面");
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_search);
		editNo = (MyFontEditText) findViewById(R.id.id_0);
		textExpand = (MyFontTextView) findViewById(R.id.id_1);
		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		// mAdapter is assigned inside this call, so it exists before any data load starts.
		pullRefreshListView.setPullRefreshAdapter(mAdapter = new MyAdapter(pullRefreshListView, listData));
		pullRefreshListView.getRefreshableView().setOnItemClickListener(this);
		
		// The Done action and a hardware Enter key both start a lookup by the typed number.
		editNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The event is null when the keyboard action fires without a key event, so
				// actionId alone decides that case.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					String no = editNo.getText().toString().trim();
					if (!"".equals(no)) {
						executeAsyncTask(new SearchPersonById(no));
					}
					// The action is consumed even when the input is blank, so a blank submit does
					// nothing at all.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void initializingData() {
		// Only the first call with an empty list triggers a load, so calling this again does not
		// wipe results that are already shown.
		if (listData.isEmpty())
			mAdapter.initializingData();
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		String no = editNo.getText().toString().trim();
		// A blank number produces a toast here, while onClickPositive shows an alert for the same
		// case.
		if ("".equals(no)) {
			toast("请输入易约号.");
			return;
		}
		executeAsyncTask(new SearchPersonById(no));
	}

	/**
	 * Toggles the filter popup. It is built on first use, hidden on a second tap, and shown again
	 * later with its pages refreshed; textExpand switches between "收起" while open and "筛选" after
	 * dismissal.
	 */
	public void onClickFilter(View view) {
		postEnable(view);
		hideKeyboard(editNo);
		if (listLabel.isEmpty()) {
			return;
		}
		if (rightMenuWindow == null) {
			// A throwaway LinearLayout parent lets the root's layout params resolve without
			// attaching the view.
			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_search_sex,
					new LinearLayout(getActivity()), false);
			// Full screen width and match-parent height. The focusable flag together with the
			// transparent background lets a touch outside or the back key dismiss it.
			rightMenuWindow = new PopupWindow(contentView, getResources().getDisplayMetrics().widthPixels,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			rightMenuWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					android.R.color.transparent)));
			PagerSlidingTabStrip psts = (PagerSlidingTabStrip) contentView.findViewById(R.id.id_0);

			ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.ViewPager);
			viewPager.setAdapter(mAdapterDialog = new MyDialogPageAdapter());

			psts.setViewPager(viewPager);
			// Three pages with an offscreen limit of three keeps every page live, so the option
			// fields stay reachable while another tab is shown.
			viewPager.setOffscreenPageLimit(3);

			rightMenuWindow.setFocusable(true);
			rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			// Runs on every dismissal, including toggle closes and after each search, so the
			// tracking event fires each time and the label always returns to "筛选".
			rightMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					UtilZhugeSDK.track(getActivity(), "搜索界面-筛选立即搜索点击");
					textExpand.setText("筛选");
				}
			});
			textExpand.setText("收起");
			// Anchored below the filter control's parent, not below the control itself.
			rightMenuWindow.showAsDropDown((View) view.getParent());
		} else if (rightMenuWindow.isShowing()) {
			rightMenuWindow.dismiss();
		} else {
			rightMenuWindow.showAsDropDown((View) view.getParent());
			// The labels, records and area text may have changed since the last open, so they are
			// redrawn on each reopen.
			mAdapterDialog.notifyDataSetChanged();
			textExpand.setText("收起");
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes listData directly.
		Person person = listData.get(position);
		
		UtilZhugeSDK.track(getActivity(), "搜索界面-图片列表点击");
		
		startActivityPersonInformation(person.getUserId(), person.isVip(), 17446, null);
	}

	/**
	 * Same lookup as the toolbar button, but a blank number shows an alert instead of a toast.
	 */
	public void onClickPositive(View view) {
		String no = editNo.getText().toString().trim();
		if ("".equals(no)) {
			alert("请输入易悦号");
			return;
		}
		executeAsyncTask(new SearchPersonById(no));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, so cancelling a picker leaves all
		// filters untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Result from ActivitySelectorProvince, which the option page starts with request code
			// 4. Example: choosing "全国" with no city extra sets both provice and city to null, and
			// the area text then shows "全国".
			case 4://选择省市
				if (data.hasExtra("com.dalvoro.framework.common.PARAM_1")) {
					provice = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");
					if (provice != null && "全国".equals(provice.getName())){
						provice = null;
					}
				}
				// A missing city extra clears city, while a missing province extra leaves provice
				// as it was.
				if (data.hasExtra("com.dalvoro.framework.common.PARAM_2")) {
					city = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_2");
					if (city != null && "不限".equals(city.getName())) {
						city = null;
					}
				} else {
					city = null;
				}
				// Redraws the area text from the new province and city.
				mAdapterDialog.notifyDataSetChanged();
				break;
			// Result from ActivitySelectorListView, started with request code 10. Only the field
			// text changes here; constellation itself is set when the search button is pressed.
			case 10:// 选择星座
				mAdapterDialog.setUpConstellation(data.getStringExtra("com.gmdate.appointment.common.SELECTED"));
				break;
			case 15:
				// Forwards the returned ID to the chat screen, or -1 when the extra is absent.
				Bundle extras = new Bundle();
				extras.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));
				startActivity(ActivityChat.class, extras);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Pull-refresh adapter over listData. The base class calls loadingPageData for each page, and
	 * MyAsyncTask reports results back through onLoadingSuccess or onLoadingFail.
	 */
	class MyAdapter extends PullRefreshAdapter<Person> {
		/**
		 * A seed from 0 to 999 sent with every page query.
		 */
		int randomNumber = (int) (Math.random() * 1000);

		public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Person> listData) {
			super(listView, listData);
		}

		/**
		 * Delegates to initializingData, so a filter reload and a first load take the same path.
		 */
		public void initializingFitterData() {
			initializingData();
		}

		/**
		 * Example: a refresh requests page 1 and draws a new seed, then pages 2 and 3 reuse that
		 * seed, so all pages of one pass are queried with the same value.
		 */
		public void loadingPageData(int currentPage, int pageSize) {
			if(currentPage==1){
				//先重新生成一个随机数
				randomNumber = (int) (Math.random() * 1000);
			}
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		/**
		 * Click listeners are attached once per inflated row. They read the person from the row's
		 * id_value tag at click time, and that tag is reset on every bind, so a recycled row acts
		 * on the person it currently shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_search, parent, false);
				// Fills the ViewHolder fields from their InjectId annotations.
				Injector.injecting(viewHolder, convertView);

				viewHolder.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
					public void onClick(View view) {
						postEnable(view);
						// A user whose account info is incomplete is sent to complete it, and the
						// follow is not sent.
						if (!isPerfectAccountInfo()) {
							perfectAccountInfo();
						} else {
							UtilZhugeSDK.track(getActivity(), "搜索界面-关注点击");
							
							// The holder and person are taken from the row held as init param 0
							// when the click happens, not when the listener was created.
							ViewHolder viewHolder = (ViewHolder) getInitParams(0).getTag();
							Person person = (Person) getInitParams(0).getTag(R.id.id_value);
							executeAsyncTask(new AttentionRequestAsyncTask(viewHolder, person));
							UtilUMAnalytics.onEventAttentionPerson(getActivity());
						}
					}
				});
				viewHolder.textChat.setOnClickListener(new MyOnClickListener<View>(convertView) {
					public void onClick(View view) {
						postEnable(view);
						if (!isPerfectAccountInfo()) {
							perfectAccountInfo();
						} else {
							UtilZhugeSDK.track(getActivity(), "搜索界面-私聊点击");
							
							Person person = (Person) getInitParams(0).getTag(R.id.id_value);
							executeAsyncTask(new ChatAsyncTask(person.getUserId()));
						}
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Person person = getItem(position);
			convertView.setTag(R.id.id_value, person);

			// Clears the recycled picture before the new one loads, so the previous row's image is
			// not left showing.
			viewHolder.imageHeader.setImageDrawable(null);
			Util.setVipImage(person.getVipLevel(), viewHolder.imageHeaderVip);
			getUtilImageLoader().displayCornerImageName(person.getPicture(), viewHolder.imageHeader,
					R.dimen.dimen_image_header_meddle, R.drawable.shape_oval_solidgray_image);

			viewHolder.textName.setText(person.getName());
			// A verified ID card adds a badge at the right end of the name; 0 means no drawable.
			viewHolder.textName.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					person.verifyedIdCard() ? R.drawable.status_verify_idcard : 0,
					0);
			// The follow and chat buttons are hidden on the current account's own row.
			viewHolder.textAttention.setVisibility(isCurrentAccountUserId(person.getUserId()) ? View.GONE
					: View.VISIBLE);
			viewHolder.textChat.setVisibility(isCurrentAccountUserId(person.getUserId()) ? View.GONE
					: View.VISIBLE);
			viewHolder.textInfo.setText(genPersonInfo(person));
			viewHolder.textAttention.setText(person.getAttentionTypeName());
			viewHolder.textAttention.setSelected(person.isAttentionPerson());

			// Shows up to three pictures. Example: with two pictures, groups 1 and 2 are visible
			// and group 3 is gone.
			if (person.getListPicture().size() > 0) {
				viewHolder.group1.setVisibility(View.VISIBLE);
				viewHolder.imageGroup1.setImageDrawable(null);
				getUtilImageLoader().displayCornerImage(
						Util.wrapImageUrlByFilename(person.getListPicture().get(0)),
						viewHolder.imageGroup1,
						R.dimen.dimen_5);
			} else {
				viewHolder.group1.setVisibility(View.GONE);
			}
			if (person.getListPicture().size() > 1) {
				viewHolder.group2.setVisibility(View.VISIBLE);
				viewHolder.imageGroup2.setImageDrawable(null);
				getUtilImageLoader().displayCornerImage(
						Util.wrapImageUrlByFilename(person.getListPicture().get(1)),
						viewHolder.imageGroup2,
						R.dimen.dimen_5);
			} else {
				viewHolder.group2.setVisibility(View.GONE);
			}
			if (person.getListPicture().size() > 2) {
				viewHolder.group3.setVisibility(View.VISIBLE);
				viewHolder.imageGroup3.setImageDrawable(null);
				getUtilImageLoader().displayCornerImage(
						Util.wrapImageUrlByFilename(person.getListPicture().get(2)),
						viewHolder.imageGroup3,
						R.dimen.dimen_5);
			} else {
				viewHolder.group3.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Joins age, city and industry with no separators and skips null parts. Example: age 25
		 * with no city or industry gives "25岁"; all null gives an empty string.
		 */
		String genPersonInfo(Person person) {
			StringBuffer sb = new StringBuffer();
			if (person.getAge() != null) {
				sb.append(String.format("%1$d岁", person.getAge()));
			}
			if (person.getLiveCity() != null) {
				sb.append(person.getLiveCity());
			}
			if (person.getIndustry() != null) {
				sb.append(person.getIndustry());
			}
			return sb.toString();
		}

		/**
		 * Holds a row's views, filled by Injector and stored as the row's plain tag.
		 */
		class ViewHolder {
			@InjectId(id = R.id.id_0)
			ImageView imageHeader;
			@InjectId(id = R.id.id_01)
			ImageView imageHeaderVip;
			@InjectId(id = R.id.id_2)
			MyFontTextView textName;
			@InjectId(id = R.id.id_3)
			MyFontTextView textInfo;
			@InjectId(id = R.id.id_4)
			MyFontTextView textAttention;
			@InjectId(id = R.id.id_40)
			MyFontTextView textChat;
			@InjectId(id = R.id.id_5)
			ViewGroup group1;
			@InjectId(id = R.id.id_6)
			ImageView imageGroup1;
			@InjectId(id = R.id.id_7)
			ViewGroup group2;
			@InjectId(id = R.id.id_8)
			ImageView imageGroup2;
			@InjectId(id = R.id.id_9)
			ViewGroup group3;
			@InjectId(id = R.id.id_10)
			ImageView imageGroup3;
		}

		/**
		 * Loads one page of results into persons on a background thread and hands it to the
		 * adapter on the UI thread. On the first load it also fetches the label list and the saved
		 * records.
		 */
		class MyAsyncTask extends RequestAsyncTask {
			List<Person> persons = new ArrayList<Person>();

			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			/**
			 * Any exception, including a malformed saved record, turns the whole page load into a
			 * failure through the catch below.
			 */
			protected HttpResponse doInBackground(String... params) {
				HttpResponse httpResponse = null;
				RequestPerson requestPerson = new RequestPerson(getActivity());
				try {
					// 加载标签和最近记录（只加载一次）
					if (listLabel.isEmpty()) {
						// 获取标签
						httpResponse = new RequestCommon(getActivity()).getBaseDefaultInterestNode();
						// A failed label request leaves listLabel empty, so the search still runs
						// and the next load tries again.
						if (httpResponse.isSuccess()) {
							List<EntityModel> defaultLabels = getJSONSerializer().deSerialize(
									httpResponse.getJsonDataList(), EntityModel.class);
							if (defaultLabels != null)
								listLabel.addAll(defaultLabels);
						}
						// 获取最近搜索记录
						listRecord.clear();
						listRecordJson = getUtilUserShareProperty().getSearchRecord();
						// Rebuilds one display string per saved record. Example: an option record
						// with empty province and city, sex "男", ages 25 and 33 and constellation
						// "不限" becomes "全国+男+25-33+不限".
						for (int i = 0; listRecordJson != null && i < listRecordJson.length(); i++) {
							
							JSONObject searchParam = listRecordJson.getJSONObject(i);
							StringBuffer sb = new StringBuffer();
							String type = searchParam.getString("type");
							// A lookup record displays as "number (name)".
							if ("uyeoId".equals(type)) {// 查找指定用户
								sb.append(String.format("%1$s (%2$s)", searchParam.getString("userUyeoId"),
										searchParam.getString("userName")));
							} else if ("option".equals(type)) { //根据条件查找
								JSONObject data = searchParam.getJSONObject("location");
								String province = data.getString("province");
								String city = data.getString("city");
								if(!"".equals(city)){
									if (sb.length() > 0)
										sb.append("+");
									sb.append(city);									
								}else if(!"".equals(province)){
									if (sb.length() > 0)
										sb.append("+");
									sb.append(province);
								}else{
									if (sb.length() > 0)
										sb.append("+");
									sb.append("全国");
								}
								sb.append("+");
								sb.append(searchParam.getString("filterSex"));
								//年龄
								data = searchParam.getJSONObject("age");
								sb.append("+");
								sb.append(String.format("%1$d-%2$d",data.getInt("ageStart"), data.getInt("ageEnd")));
								sb.append("+");
								sb.append(searchParam.getString("constellation"));
							} else if ("label".equals(type)) { //根据标签查找
								JSONArray labels = searchParam.getJSONArray("value");
								for (int j = 0; labels != null && j <labels.length() ; j++) {
									JSONObject label = labels.getJSONObject(j);
									if(j!=0)
										sb.append("+");
									sb.append(label.getString("name"));
								}
							}
							// A string is added even for an unknown type, where it is empty, so
							// listRecord stays index-aligned with listRecordJson.
							listRecord.add(sb.toString());
						}
					}

					// 按条件查询用户
					String liveProvince = provice == null ? null : provice.getName();
					String liveCity = city == null ? null : city.getName();

					List<Integer> labels = null;
					// Labels stay null rather than an empty list when none are applied.
					if (!selectedLabels.isEmpty()) {
						labels = new ArrayList<Integer>();
						for (EntityModel model : selectedLabels) {
							labels.add(model.getId());
						}
					}
					// Without an account the exception is swallowed and the query runs with a null
					// user ID.
					Integer userId = null;
					try {
						userId = getAccount().getUserId();
					} catch (ExceptionAccount e) {
					}
					// Both null and "不限" send no constellation constraint.
					String constellationSelected = constellation == null?null:
						"不限".equals(constellation) ? null: constellation;
					// Only the positional arguments given non-null values here carry filters; the
					// seed keeps pages of one pass consistent.
					httpResponse = requestPerson.queryPersonByPageParams(getCurrentPage(), getPageSize(),randomNumber,
							filterSex, ageStart, ageEnd, null, null, null, null, null, 
							null, null, null, null, null, null, null,
							null, null, null, liveProvince, liveCity,
							constellationSelected, labels, null, userId);
					// The VIP data, follow state and moment photo names sit outside the fields
					// deserialized into Person, so each is copied in by hand when present.
					if (httpResponse.isSuccess()) {
						JSONArray array = httpResponse.getJsonDataList();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Person person = getJSONSerializer().deSerialize(obj, Person.class);
							// Entries that fail to deserialize are skipped rather than failing the
							// page.
							if (person != null) {
								// VIP
								if (obj.has("userVip")) {
									person.setVip(getJSONSerializer().deSerialize(obj.getJSONObject("userVip"), Vip.class));
								}
								// 关注状态
								if (obj.has("hadSubcribe")) {
									person.setAttentionType(obj.getInt("hadSubcribe"));
								}
								// 图片组
								if (obj.has("momentPhotoNameList")) {
									JSONArray photoNames = obj.getJSONArray("momentPhotoNameList");
									for (int j = 0; photoNames != null
											&& j < photoNames.length(); j++) {
										person.getListPicture().add(photoNames.getString(j));
									}
								}
								persons.add(person);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					httpResponse = HttpResponse.createException(e);
				}
				return httpResponse;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				// On failure the adapter is told too, so it can leave its loading state.
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(persons);
				} else {
					alert(result);
					mAdapter.onLoadingFail(result.getException());
				}
			}
		}

		/**
		 * Toggles following the given person. The new state is written to the person only after
		 * the server succeeds, 0 after removal and 1 after adding, and the captured holder's
		 * button is then redrawn from it.
		 */
		class AttentionRequestAsyncTask extends RequestAsyncTask {
			ViewHolder viewHolder;
			Person person;

			public AttentionRequestAsyncTask(ViewHolder viewHolder, Person person) {
				this.person = person;
				this.viewHolder = viewHolder;
			}

			protected HttpResponse doInBackground(String... params) {
				HttpResponse httpResponse = null;
				RequestPerson requestAttention = new RequestPerson(getActivity());
				try {
					// The current state picks the request, so repeated taps alternate between
					// removing and adding.
					if (person.isAttentionPerson()) {
						httpResponse = requestAttention.removeMyAttention(getAccount().getUserId(),
								person.getUserId());
						if (httpResponse.isSuccess())
						person.setAttentionType(0);
					} else {
						httpResponse = requestAttention.addToMyAttention(getAccount().getUserId(),
								person.getUserId());
						if (httpResponse.isSuccess())
						person.setAttentionType(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					httpResponse = HttpResponse.createException(e);
				}
				return httpResponse;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				if (!result.isSuccess()) {
					alert(result.getMessage());
				} else {
					// The server's message, when present, is shown as a broadcast toast before the
					// button is refreshed.
					if (result.getMessage() != null) {
						UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					}
					viewHolder.textAttention.setText(person.getAttentionTypeName());
					viewHolder.textAttention.setSelected(person.isAttentionPerson());
				}
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}
		}

		/**
		 * Asks the server whether a chat with chatUserId may start. If it may, the chat opens;
		 * otherwise the user is offered to send a gift first through PayAsyncTask.
		 */
		class ChatAsyncTask extends RequestAsyncTask {
			Integer chatUserId;
			Double amount;
			Double userAmount;
			boolean isChatAble;

			public ChatAsyncTask(Integer chatUserId) {
				this.chatUserId = chatUserId;
			}

			protected HttpResponse doInBackground(String... params) {
				HttpResponse httpResponse = null;
				RequestMessage requestMessage = new RequestMessage(getActivity());
				try {
					httpResponse = requestMessage.isLaunchChatToPerson(getAccount().getUserId(), chatUserId);
					// Each value is read only when its key is present, so a missing flag keeps
					// isChatAble false.
					if (httpResponse.isSuccess()) {
						if (httpResponse.getJsonResult().has("amount"))
							amount = httpResponse.getJsonResult().getDouble("amount");
						if (httpResponse.getJsonResult().has("myAmount"))
							userAmount = httpResponse.getJsonResult().getDouble("myAmount");
						if (httpResponse.getJsonResult().has("flag"))
							isChatAble = httpResponse.getJsonResult().getBoolean("flag");
					}
				} catch (Exception e) {
					e.printStackTrace();
					httpResponse = HttpResponse.createException(e);
				}
				return httpResponse;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				if (!result.isSuccess()) {
					alert(result);
					return;
				}

				// The chat launch or the dialog runs in a posted runnable rather than inline.
				postDelayed(new Runnable() {
					public void run() {
						// isChatAble stays false on a successful response without flag true, so
						// the greeting dialog is shown in that case.
						if (isChatAble) {
							Bundle extras = new Bundle();
							extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
							startActivity(ActivityChat.class, extras);
						} else {
							// A centered confirm dialog whose positive button dismisses it and
							// then starts PayAsyncTask.
							DialogCustom dc = new DialogCustom(getActivity(), R.style.styleDialog);
							Window window = dc.getWindow();
							WindowManager.LayoutParams layoutParams = window.getAttributes();
							layoutParams.gravity = Gravity.CENTER;
							dc.getWindow().setAttributes(layoutParams);

							View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);
							((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
							((TextView) view.findViewById(R.id.id_1)).setText("送TA一支百合");
							view.findViewById(R.id.id_nagetive).setOnClickListener(
									new MyViewOnClickListener<Object>(dc) {
										public void onClick(View v) {
											DialogCustom dc = (DialogCustom) getInitParams(0);
											dc.dismiss();
										}
									});
							view.findViewById(R.id.id_positive).setOnClickListener(
									new MyViewOnClickListener<Object>(dc) {
										public void onClick(View v) {
											DialogCustom dc = (DialogCustom) getInitParams(0);
											dc.dismiss();
											// Posted so the task starts after the dialog has gone.
											post(new Runnable() {
												public void run() {
													executeAsyncTask(new PayAsyncTask());
												}
											});

										}
									});
							Button bt = (Button) view.findViewById(R.id.id_nagetive);
							bt.setText("取消");
							bt.setTextColor(getResources().getColor(R.color.color_text_gray));
							bt = (Button) view.findViewById(R.id.id_positive);
							bt.setText("打招呼");
							bt.setTextColor(getResources().getColor(R.color.color_text_red));

							dc.setContentView(view);
							// 80% of the screen width. Example: a 1080 px wide screen gives an 864
							// px dialog.
							dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));

							showDialogIfActive("com.dalvoro.framework.common.CONFIRM",
									DialogGeneratorFragment.newInstance(dc));
						}
					}
				});
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}

			/**
			 * Pays for a gift to chatUserId. On success it sends a gift message through EMClient
			 * to that user's IM account, then opens the chat; on failure it keeps the server's
			 * code to pick how the user is told.
			 */
			class PayAsyncTask extends RequestAsyncTask {
				String payChatCode;

				protected HttpResponse doInBackground(String... params) {
					HttpResponse httpResponse = null;
					try {
						RequestFelling requestFelling = new RequestFelling(getActivity());
						httpResponse = requestFelling.supportBaseFellingGiftByAmount(getAccount().getUserId(),
								chatUserId);
						// payChatCode is set only when the request fails and the reply carries a
						// code.
						if (!httpResponse.isSuccess()) {
							if (httpResponse.getJsonResult().has("code")) {
								payChatCode = httpResponse.getJsonResult().getString("code");
							}
						} else {
							VirtualGift gift = getJSONSerializer().deSerialize(httpResponse.getJsonData(),
									VirtualGift.class);
							if (gift != null) {
								// 打招呼
								httpResponse = new RequestMessage(getActivity()).getHuanXinIMAccount(chatUserId);
								if (httpResponse.isSuccess()) {
									String toChatUsername = httpResponse.getJsonData().getString("userName");
									if (toChatUsername != null) {
										EMMessage message = EMMessage.createTxtSendMessage("gift message",
												toChatUsername);
										message.setAttribute("count", "1");
										message.setAttribute("ext_type", "gift");
										message.setAttribute("imgName", gift.getImage());
										// Example: a gift named G with support count 5 gives the
										// info "G\n总易元+5".
										message.setAttribute("info",
												String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
										message.setAttribute("name", gift.getName());
										message.setAttribute("price", String.valueOf(gift.getPrice()));
										message.setChatType(EMMessage.ChatType.Chat);
										
										EMClient.getInstance().chatManager().sendMessage(message);
									}
									isChatAble = true;
								}
							}
						}
					} catch (Exception e) {
						Mylog.printStackTrace(e);
						httpResponse = HttpResponse.createException(e);
					}
					return httpResponse;
				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					dismissLoading();
					// The "1501" code leads to a confirm dialog whose positive button opens
					// ActivityRechargeDiamond; any other failure becomes a toast.
					if (result.isSuccess()) {
						Bundle extras = new Bundle();
						extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
						startActivity(ActivityChat.class, extras);
					} else if ("1501".equals(payChatCode)) {
						confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative,
								R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
									public boolean onClickConfirmPositive(View view) {
										post(new Runnable() {
											public void run() {
												startActivity(ActivityRechargeDiamond.class);
											}
										});
										return true;
									}

									public boolean onClickConfirmNagetive(View view) {
										return true;
									}
								});
					} else {
						alertToast(result);
					}
				}

				@Override
				protected void onPreExecute() {
					showLoading(R.string.string_dialog_requesting, false);
				}

			}
		}
	}

	/**
	 * Looks up one person by the typed number. When the person has a name, it prepends a lookup
	 * record and asks searchHandle to reload the records; the profile then opens on the UI thread.
	 */
	class SearchPersonById extends RequestAsyncTask {
		String no;
		Person person;

		public SearchPersonById(String no) {
			this.no = no;
		}

		protected HttpResponse doInBackground(String... params) {
			HttpResponse httpResponse = null;
			RequestPerson requestPerson = new RequestPerson(getActivity());
			try {
				httpResponse = requestPerson.queryPersonByUyeoId(no);
				// A success without userInfo leaves person null.
				if (httpResponse.isSuccess() && httpResponse.getJsonData().has("userInfo")) {
					person = getJSONSerializer().deSerialize(httpResponse.getJsonData().getJSONObject("userInfo"),
							Person.class);
					// A person without a name is still opened but is not recorded.
					if (person != null && person.getName()!=null) {
						//将数据缓存，供页面显示
						JSONObject data = new JSONObject();
						data.put("type", "uyeoId");
						data.put("userUyeoId", no);
						data.put("userName", person.getName());
						JSONArray array = new JSONArray();
						array.put(data);
						
						for (int i = 0; listRecordJson != null && i < listRecordJson.length(); i++) {
							array.put(listRecordJson.get(i));
						}
						//保存结果
						getUtilUserShareProperty().saveSearchRecord(array);
						// searchHandle was created on the main thread along with the activity, so
						// this message from the background thread is handled on the UI thread.
						searchHandle.sendEmptyMessage(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				httpResponse = HttpResponse.createException(e);
			}
			return httpResponse;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			// A success without userInfo leaves person null, and the user is told so.
			if (!result.isSuccess()) {
				alert(result);
			} else {
				if (person != null) {
					startActivityPersonInformation(person.getUserId(), person.isVip(), 17446, null);
					// The input is cleared only after a person was found.
					editNo.setText("");
				} else {
					alert("未找到该用户");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_requesting, false);
		}
	}

	/**
	 * Builds the popup's three pages (labels, option search, records) and caches each view in
	 * viewLists. A page is inflated and wired once, then reused every time the pager asks for it.
	 */
	class MyDialogPageAdapter extends PagerAdapter {
		BaseAdapter mAdapterLabel, mAdapterRecord;
		private SparseArray<View> viewLists = new SparseArray<View>();

		/**
		 * Checked labels in the grid. They survive closing the popup because this adapter is kept,
		 * and they are only copied into selectedLabels on confirm.
		 */
		List<EntityModel> selected = new ArrayList<EntityModel>();
		/**
		 * Choices passed to the constellation selector; the first entry, "不限", means no
		 * constraint.
		 */
		ArrayList<String> constellations = new ArrayList<String>();

		MyFontTextView textAre, textSex, textAge, textConstellation, textCleanRecord;

		public MyDialogPageAdapter() {
			constellations.add("不限");
			constellations.add("水瓶座");
			constellations.add("双鱼座");
			constellations.add("白羊座");
			constellations.add("金牛座");
			constellations.add("双子座");
			constellations.add("巨蟹座");
			constellations.add("狮子座");
			constellations.add("处女座");
			constellations.add("天秤座");
			constellations.add("天蝎座");
			constellations.add("射手座");
			constellations.add("魔羯座");
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A cached view skips inflation and wiring and is only re-added to the container
			// below.
			View contentView = viewLists.get(position);
			switch (position) {
			case 0:
				if (contentView == null) {
					contentView = LayoutInflater.from(getActivity()).inflate(R.layout.page_search_label, container,
							false);
					viewLists.append(position, contentView);
					GridView gridView = (GridView) contentView.findViewById(R.id.id_0);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Toggles membership by contains and remove, so a second tap unchecks
							// the label.
							EntityModel em = listLabel.get(position);
							if (selected.contains(em))
								selected.remove(em);
							else
								selected.add(em);
							mAdapterLabel.notifyDataSetChanged();
						}
					});
					gridView.setAdapter(mAdapterLabel = new MyAdapterLabel(getActivity()));

					MyFontTextView textView = (MyFontTextView) contentView.findViewById(R.id.id_1);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A label search replaces every option filter with null, so the labels
							// are the only criterion. It then reloads, closes the popup and saves
							// a label record newest first.
							if (selected.isEmpty()) {
								alert("请选择兴趣标签");
							} else {
								
								ageEnd=null;
								city=null;
								provice=null;
								ageStart=null;
								filterSex=null;
								constellation=null;
								
								if(!selectedLabels.isEmpty())
									selectedLabels.clear();								
								selectedLabels.addAll(selected);
								mAdapter.initializingData();
								rightMenuWindow.dismiss();
								//缓存数据
								try {
									JSONArray labels = new JSONArray();
									for (EntityModel model : selected) {
										JSONObject label = new JSONObject();
										label.put("name", model.getName());
										label.put("id", model.getId());
										labels.put(label);
									}
									// A label record holds each label's name and id, which lets a
									// replay rebuild the selection without the label list.
									JSONObject data = new JSONObject(String.format("{\"type\":\"label\"}"));
									data.put("value", labels);		
									
									JSONArray array = new JSONArray();
									array.put(data);
									for (int i = 0; listRecordJson != null && i < listRecordJson.length(); i++) {
										array.put(listRecordJson.get(i));
									}
									getUtilUserShareProperty().saveSearchRecord(array);								
									// Refreshes the records page from what was just saved.
									searchHandle.sendEmptyMessage(0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				break;
			case 1:
				if (contentView == null) {
					contentView = LayoutInflater.from(getActivity()).inflate(R.layout.page_search_option, container,
							false);
					viewLists.append(position, contentView);

					// One listener instance serves all five controls, so its fields, including the
					// extras bundle, carry over between clicks.
					View.OnClickListener listener = new View.OnClickListener() {
						DialogCustom mDialog;
						Window window;
						WindowManager.LayoutParams layoutParams;
						DialogGeneratorFragment dialog;
						Bundle extras = new Bundle();

						public void onClick(View v) {
							switch (v.getId()) {
							// Opens the area picker with request code 4; the choice arrives in
							// onActivityResult.
							case R.id.id_0:
								extras.putString("com.dalvoro.framework.common.TITLE", "请选择城市");
								extras.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
								startActivity(ActivitySelectorProvince.class, 4, extras);
								break;
							// The sex dialog only writes the field text; filterSex reads it when
							// the search button is pressed.
							case R.id.id_2:
								mDialog = new DialogCustom(getActivity(), R.style.styleDialog);
								window = mDialog.getWindow();
								layoutParams = window.getAttributes();
								layoutParams.gravity = Gravity.CENTER;
								mDialog.getWindow().setAttributes(layoutParams);

								mDialog.setContentView(R.layout.dialog_chose_sex);
								mDialog.findViewById(R.id.id_1).setOnClickListener(
										new MyViewOnClickListener<DialogCustom>(mDialog) {
											public void onClick(View v) {
												DialogCustom dialog = getInitParams(0);
												dialog.dismiss();
												textSex.setText("男");
											}
										});
								mDialog.findViewById(R.id.id_2).setOnClickListener(
										new MyViewOnClickListener<DialogCustom>(mDialog) {
											public void onClick(View v) {
												DialogCustom dialog = getInitParams(0);
												dialog.dismiss();
												textSex.setText("女");
											}
										});
								mDialog.setDialogId(R.id.id_dialog_input_custom);
								mDialog.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 8 / 10f));
								mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
								dialog = DialogGeneratorFragment.newInstance(mDialog);
								showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
								break;
							// The age dialog offers two pickers from 18 to 99, starting from the
							// values stored as tags on textAge.
							case R.id.id_4:
								mDialog = new DialogCustom(getActivity(), R.style.styleDialog);
								window = mDialog.getWindow();
								layoutParams = window.getAttributes();
								layoutParams.gravity = Gravity.CENTER;
								mDialog.getWindow().setAttributes(layoutParams);

								mDialog.setContentView(R.layout.dialog_input_range_number);
								mDialog.findViewById(R.id.id_positive).setOnClickListener(
										new MyViewOnClickListener<DialogCustom>(mDialog) {
											public void onClick(View v) {
												DialogCustom dialog = getInitParams(0);
												ViewNumberPicker pickerMin = (ViewNumberPicker) dialog
														.findViewById(R.id.id_1);
												ViewNumberPicker pickerMax = (ViewNumberPicker) dialog
														.findViewById(R.id.id_2);
												// The chosen bounds are stored as tags and shown as
												// "min-max", for example "25-33".
												textAge.setTag(R.id.id_0, pickerMin.getValue());
												textAge.setTag(R.id.id_1, pickerMax.getValue());
												textAge.setText(String.format(
														"%1$d-%2$d",
														pickerMin.getValue(),
														pickerMax.getValue()));
												dialog.dismiss();
											}
										});
								mDialog.findViewById(R.id.id_nagetive).setOnClickListener(
										new MyViewOnClickListener<DialogCustom>(mDialog) {
											public void onClick(View v) {
												DialogCustom dialog = getInitParams(0);
												dialog.dismiss();
											}
										});

								ViewNumberPicker pickerMin = (ViewNumberPicker) mDialog.findViewById(R.id.id_1);
								ViewNumberPicker pickerMax = (ViewNumberPicker) mDialog.findViewById(R.id.id_2);
								// Each listener holds the other picker. Example: raising the
								// minimum to 40 while the maximum is 33 pushes the maximum up to
								// 40.
								pickerMin.setOnValueChangedListener(new MyOnValueChangeListener(pickerMax) {
									@Override
									public void onValueChange(NumberPicker pickerMin, int oldVal, int newVal) {
										if (picker.getValue() < pickerMin.getValue())
											picker.setValue(pickerMin.getValue());
									}
								});
								// Example: lowering the maximum to 20 while the minimum is 25
								// pulls the minimum down to 20.
								pickerMax.setOnValueChangedListener(new MyOnValueChangeListener(pickerMin) {
									@Override
									public void onValueChange(NumberPicker pickerMax, int oldVal, int newVal) {
										if (picker.getValue() > pickerMax.getValue())
											picker.setValue(pickerMax.getValue());
									}
								});

								// Ranges are set before the values, so the stored values fall
								// inside them.
								pickerMin.setMinValue(18);
								pickerMin.setMaxValue(99);
								pickerMin.setValue((Integer) textAge.getTag(R.id.id_0));
								pickerMax.setMinValue(18);
								pickerMax.setMaxValue(99);
								pickerMax.setValue((Integer) textAge.getTag(R.id.id_1));

								mDialog.setDialogId(R.id.id_dialog_input_custom);
								mDialog.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 8 / 10f));
								mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
								dialog = DialogGeneratorFragment.newInstance(mDialog);
								showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
								break;
							case R.id.id_6:
								extras.putString("com.dalvoro.framework.common.TITLE", "选择星座");
								String selectedConstellation = textConstellation.getText().toString();
								// The current field text preselects an entry in the selector when
								// it is not empty.
								if (!"".equals(selectedConstellation)) {
									extras.putString("com.gmdate.appointment.common.SELECTED", selectedConstellation);
								}
								extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", constellations);
								startActivity(ActivitySelectorListView.class, 10, extras);
								break;
							// The option search drops any applied labels and copies the age tags
							// and the sex and constellation text into the filter fields. The area
							// was already set through onActivityResult. It then reloads, closes
							// the popup and saves an option record.
							case R.id.id_8:
								if(!selectedLabels.isEmpty())
									selectedLabels.clear();
								
								// The tags default to 25 and 33, so both bounds are non-null here
								// even if the age dialog was never used.
								ageStart = (Integer) textAge.getTag(R.id.id_0);
								ageEnd = (Integer) textAge.getTag(R.id.id_1);
								filterSex = textSex.getText().toString();

								constellation = textConstellation.getText().toString();								
								mAdapter.initializingData();
								rightMenuWindow.dismiss();
								
								//缓存数据
								try {									
									JSONObject data = new JSONObject(String.format("{\"type\":\"option\"}"));
									
									// A null province or city is saved as an empty string, which
									// the record display and replay read as no constraint.
									JSONObject locatioin = new JSONObject(String.format("{\"province\":\"%1$s\",\"city\":\"%2$s\"}", provice==null?"":provice.getName(), city==null?"":city.getName()));
									data.put("location", locatioin);									
									data.put("filterSex", filterSex);
									JSONObject age = new JSONObject(String.format("{\"ageStart\":%1$d,\"ageEnd\":%2$d}", ageStart, ageEnd));
									data.put("age", age);
									data.put("constellation", constellation);	
									
									JSONArray array = new JSONArray();
									array.put(data);
									for (int i = 0; listRecordJson != null && i < listRecordJson.length(); i++) {
										array.put(listRecordJson.get(i));
									}									
									getUtilUserShareProperty().saveSearchRecord(array);								
									searchHandle.sendEmptyMessage(0);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
						}
					};

					contentView.findViewById(R.id.id_0).setOnClickListener(listener);
					contentView.findViewById(R.id.id_2).setOnClickListener(listener);
					contentView.findViewById(R.id.id_4).setOnClickListener(listener);
					contentView.findViewById(R.id.id_6).setOnClickListener(listener);
					contentView.findViewById(R.id.id_8).setOnClickListener(listener);

					textAre = (MyFontTextView) contentView.findViewById(R.id.id_1);
					textSex = (MyFontTextView) contentView.findViewById(R.id.id_3);
					textAge = (MyFontTextView) contentView.findViewById(R.id.id_5);
					textConstellation = (MyFontTextView) contentView.findViewById(R.id.id_7);

					// Default age range used by the age dialog and by a search made without
					// opening it.
					textAge.setTag(R.id.id_0, 25);
					textAge.setTag(R.id.id_1, 33);
				}
				break;
			case 2:
				if (contentView == null) {
					contentView = LayoutInflater.from(getActivity()).inflate(R.layout.page_search_record, container,
							false);
					viewLists.append(position, contentView);

					ListView listView = (ListView) contentView.findViewById(R.id.id_0);
					listView.setAdapter(mAdapterRecord = new MyAdapterRecord(getActivity()));
					textCleanRecord = (MyFontTextView) contentView.findViewById(R.id.id_1);
					// The clear control is shown only while there are records.
					textCleanRecord.setVisibility(mAdapterRecord.isEmpty() ? View.GONE : View.VISIBLE);
					textCleanRecord.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//清除缓存，并立即更新记录列表
							getUtilUserShareProperty().saveSearchRecord(null);
							searchHandle.sendEmptyMessage(0);
						}
					});
				}
				break;
			default:
				break;
			}
			container.addView(contentView);
			return contentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view but keeps it in viewLists, so a page taken off screen keeps its
			// state and listeners.
			container.removeView(viewLists.get(position));
		}

		@Override
		public int getCount() {
			// Matches the three pages built in instantiateItem.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
			case 0:
				title = "兴趣标签";
				break;
			case 1:
				title = "条件搜索";
				break;
			case 2:
				title = "搜索记录";
				break;
			default:
				break;
			}
			return title;
		}

		/**
		 * Refreshes the label grid, the records list and the area text, not the pager's own pages.
		 */
		public void notifyDataSetChanged() {
			if (mAdapterLabel != null) {
				mAdapterLabel.notifyDataSetChanged();
			}
			if (mAdapterRecord != null) {
				mAdapterRecord.notifyDataSetChanged();
				// textCleanRecord is set together with mAdapterRecord, so it exists whenever this
				// branch runs.
				textCleanRecord.setVisibility(mAdapterRecord.isEmpty() ? View.GONE : View.VISIBLE);
			}
			// City takes precedence over province, and "全国" is shown when neither is set.
			if (city != null) {
				textAre.setText(city.getName());
			} else if (provice != null) {
				textAre.setText(provice.getName());
			} else {
				textAre.setText("全国");
			}
		}

		public void setUpConstellation(String constellation) {
			textConstellation.setText(constellation);
		}

		/**
		 * Gives each picker's listener a reference to the opposite picker.
		 */
		abstract class MyOnValueChangeListener implements NumberPicker.OnValueChangeListener {
			NumberPicker picker;

			public MyOnValueChangeListener(NumberPicker picker) {
				this.picker = picker;
			}
		}

		/**
		 * Lists listRecord. Tapping a row replays that record by reading listRecordJson at the
		 * same index, which depends on both lists being aligned.
		 */
		class MyAdapterRecord extends BaseAdapter {
			Context mContext;

			public MyAdapterRecord(Context context) {
				this.mContext = context;
			}

			public int getCount() {
				return listRecord.size();
			}

			public Object getItem(int position) {
				return listRecord.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_search, parent, false);
					// Wired once per inflated row; it reads the row's position tag at click time,
					// so a recycled row replays the record it now shows.
					convertView.findViewById(R.id.id_0).setOnClickListener(
							new MyOnClickListener<View>(convertView) {
								public void onClick(View v) {
									try {
										JSONObject object = listRecordJson.getJSONObject((Integer) getInitParams(0).getTag(
												R.id.id_position));
										String type = object.getString("type");
										if ("uyeoId".equals(type)) {
											executeAsyncTask(new SearchPersonById(object.getString("userUyeoId")));
										} else if ("option".equals(type)) {
											if(!selectedLabels.isEmpty())
												selectedLabels.clear();
											
											provice = null;
											city = null;											
											try {
												JSONObject data = object.getJSONObject("age");			
												ageStart = data.getInt("ageStart");
												ageEnd = data.getInt("ageEnd");
												filterSex = object.getString("filterSex");
												
												data = object.getJSONObject("location");
												String provinceName = data.getString("province");
												String cityName = data.getString("city");
												if(!"".equals(provinceName)){
													provice = new Are();
													provice.setName(provinceName);
												}
												if(!"".equals(cityName)){
													city = new Are();
													city.setName(cityName);
												}
												// If reading fails partway, the fields already set
												// are kept and the list still reloads.
												constellation = object.getString("constellation");
											} catch (Exception e) {
												e.printStackTrace();
											}
											mAdapter.initializingData();
										} else if ("label".equals(type)) {
											city=null;ageEnd=null;provice=null;ageStart=null;filterSex=null;constellation=null;
											selectedLabels.clear();
											JSONArray labels = object.getJSONArray("value");
											for (int j = 0; labels != null && j <labels.length() ; j++) {
												JSONObject label = labels.getJSONObject(j);
												EntityModel em = new EntityModel();
												em.setId(label.getInt("id"));
												em.setName(label.getString("name"));
												selectedLabels.add(em);
											}
											mAdapter.initializingData();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The popup closes after any replay, even if it failed.
									rightMenuWindow.dismiss();
								}
							});
				}
				convertView.setTag(R.id.id_value, getItem(position));
				convertView.setTag(R.id.id_position, position);

				TextView textView = (TextView) convertView.findViewById(R.id.id_1);
				textView.setText((String) getItem(position));
				return convertView;
			}
		}

		/**
		 * Shows listLabel in the grid, with each cell highlighted when selected contains its
		 * label.
		 */
		class MyAdapterLabel extends BaseAdapter {
			Context mContext;
			AbsListView.LayoutParams mViewLayoutParams;

			public MyAdapterLabel(Context context) {
				this.mContext = context;
				mViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT);
			}

			public int getCount() {
				return listLabel.size();
			}

			public Object getItem(int position) {
				return listLabel.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_label, parent, false);
				}
				EntityModel em = (EntityModel) getItem(position);
				convertView.setTag(R.id.id_value, em);
				convertView.setTag(R.id.id_position, position);

				TextView textView = (TextView) convertView.findViewById(R.id.id_0);
				textView.setText(em.getName());
				textView.setSelected(selected.contains(em));
				return convertView;
			}
		}

	}

	/**
	 * Any message rebuilds the record strings from storage on a background thread, then swaps them
	 * in on the UI thread. Returning false lets the Handler's own handleMessage run too.
	 */
	Handler searchHandle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			executeAsyncTask(new RequestAsyncTask() {
				List<String> records = new ArrayList<String>();
				JSONArray recordJson;

				@Override
				protected HttpResponse doInBackground(String... params) {
						// Errors are swallowed, which keeps the records parsed so far; the null
						// return is not read by onPostExecute.
						try {
							recordJson = getUtilUserShareProperty().getSearchRecord();
							for (int i = 0; recordJson != null && i < recordJson.length(); i++) {
								
								JSONObject searchParam = recordJson.getJSONObject(i);
								StringBuffer sb = new StringBuffer();
								String type = searchParam.getString("type");
								if ("uyeoId".equals(type)) {// 查找指定用户
									sb.append(String.format("%1$s (%2$s)", searchParam.getString("userUyeoId"),
											searchParam.getString("userName")));
								} else if ("option".equals(type)) { //根据条件查找
									JSONObject data = searchParam.getJSONObject("location");
									String province = data.getString("province");
									String city = data.getString("city");
									if(!"".equals(city)){
										if (sb.length() > 0)
											sb.append("+");
										sb.append(city);									
									}else if(!"".equals(province)){
										if (sb.length() > 0)
											sb.append("+");
										sb.append(province);
									}else{
										if (sb.length() > 0)
											sb.append("+");
										sb.append("全国");
									}
									sb.append("+");
									sb.append(searchParam.getString("filterSex"));
									//年龄
									data = searchParam.getJSONObject("age");
									sb.append("+");
									sb.append(String.format("%1$d-%2$d",data.getInt("ageStart"), data.getInt("ageEnd")));
									sb.append("+");
									sb.append(searchParam.getString("constellation"));
								} else if ("label".equals(type)) { //根据标签查找
									JSONArray labels = searchParam.getJSONArray("value");
									for (int j = 0; labels != null && j <labels.length() ; j++) {
										JSONObject label = labels.getJSONObject(j);
										if(j!=0)
											sb.append("+");
										sb.append(label.getString("name"));
									}
								}
								records.add(sb.toString());
							}
						} catch (Exception e) {
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(HttpResponse result) {
					// Both lists are replaced together on the UI thread, which keeps their indexes
					// aligned.
					listRecordJson = recordJson;
					listRecord.clear();
					listRecord.addAll(records);
					// mAdapterDialog is null until the popup has been opened once.
					if (mAdapterDialog != null) {
						mAdapterDialog.notifyDataSetChanged();						
					}
				}
			});
			return false;
		}
	});

	
}
