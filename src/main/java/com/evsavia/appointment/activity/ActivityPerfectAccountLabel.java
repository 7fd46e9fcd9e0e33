/*
 * Shows a grid of interest tags fetched from the server, lets the user toggle tags on and off, and
 * submits the chosen tag ids for the current account. onCreate reads the launch extras, then
 * initializingView builds the toolbar and the grid click handler, then initializingData loads the
 * tags in the background. listData and selecteds are shared by the background tasks, the click
 * handler and MyAdapter, which draws each tag as selected when selecteds contains it. The submit
 * button is enabled only while at least one tag is selected, and a successful submit or a skip
 * returns RESULT_OK and finishes.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.model.InterestNode;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

/*
 * [Activity]完善资料选择兴趣标签
 */
public class ActivityPerfectAccountLabel extends BaseActivity {

	@InjectId(id = R.id.view_model_toptoolbar_button_left_dalvoro)
	MyFontTextView textTopLeft;

	@InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
	MyFontTextView textTopRight;

	@InjectId(id = R.id.GridView)
	GridView mGridView;

	@InjectId(id = R.id.id_0)
	MyFontTextView textPositive;

	@Inject
	UtilTextSpan mUtilTextSpan;

	/** 是否可后退&显示跳过 **/
	boolean isBackEnable = true, isIgnoreEnable = true;

	/**
	 * When non-null, initializingData also loads the current person and pre-selects the tags they
	 * already have.
	 */
	String accountCheckCode;

	String description;

	MyAdapter mAdapter;

	/**
	 * Tags currently chosen; filled by the grid click toggle and by pre-selection from the
	 * person's saved tags.
	 */
	List<EntityModel> selecteds = new ArrayList<EntityModel>();

	/** 数据集列表数据 **/
	List<EntityModel> listData = new ArrayList<EntityModel>();

	/**
	 * Set only when the person request succeeds and its userInfo object deserializes.
	 */
	Person mPerson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		// Both flags keep their default of true unless the code extra is present, so the back and
		// skip options are only configurable together with it.
		if ((extras != null)
				&& (extras.containsKey("com.gmdate.appointment.common.CODE"))) {
			accountCheckCode = extras.getString("com.gmdate.appointment.common.CODE");
			if (extras.containsKey("com.dalvoro.framework.common.BOOLEAN")) {
				isBackEnable = extras.getBoolean("com.dalvoro.framework.common.BOOLEAN");
			}

			if (extras.containsKey("com.dalvoro.framework.common.PARAM_0")) {
				isIgnoreEnable = extras.getBoolean("com.dalvoro.framework.common.PARAM_0");
			}
		}

		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		appComponent.inject(this);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_perfect_account_label);
		Injector.injecting(this);
		if (isBackEnable) {
			textTopLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_back_white,
					0, 0, 0);
			textTopLeft.setVisibility(View.VISIBLE);
		}

		if (isIgnoreEnable) {
			textTopRight.setText("跳过");
			textTopRight.setVisibility(View.VISIBLE);
		}

		textPositive.setEnabled(false);

		mGridView = (GridView) findViewById(R.id.GridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The entity comes from the tag that MyAdapter.getView sets on each cell, not from
				// the position argument.
				EntityModel em = (EntityModel) view.getTag(R.id.id_value);
				if (selecteds.contains(em)) {
					selecteds.remove(em);
				} else {
					selecteds.add(em);
				}

				// Keeps the button state tied to the selection: with tags A and B selected,
				// tapping A leaves B and the button stays enabled, and then tapping B empties the
				// list and disables it.
				textPositive.setEnabled(!selecteds.isEmpty());

				// Redraws the cells so each one picks up its new selected state from selecteds.
				mAdapter.notifyDataSetChanged();
			}
		});

		// Created here but attached to the grid only after the first load finishes in
		// onPostExecute.
		mAdapter = new MyAdapter(getBaseContext());

		if (isBackEnable) {
			textTopLeft = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_left_dalvoro);
			textTopLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_back_white,
					0, 0, 0);
			textTopLeft.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initializingData() {

		executeAsyncTask(new RequestAsyncTask() {

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestCommon requestCommon = new RequestCommon(getActivity());
				RequestPerson rp = new RequestPerson(getActivity());
				HttpResponse hr = null;
				JSONObject object;
				List<InterestNode> ins;
				try {
					List<EntityModel> temps;
					hr = requestCommon.getBaseDefaultInterestNode();
					if (hr.isSuccess()) {
						temps = getJSONSerializer().deSerialize(hr.getJsonDataList(),
								EntityModel.class);

						// listData and selecteds are reset only when deserialization gives a list,
						// so a failed fetch keeps whatever was loaded before.
						if (temps != null) {
							listData.clear();
							selecteds.clear();
							listData.addAll(temps);
						}
					}

					// This request reassigns hr, so when a check code is present it is the person
					// request's response that decides whether the error dialog is shown.
					if (accountCheckCode != null) {
						hr = rp.getCurrentPerson(getAccount().getUserId());
						if (hr.isSuccess()) {
							object = hr.getJsonData();
							if (object.has("userInfo")) {
								mPerson = getJSONSerializer().deSerialize(
										object.getJSONObject("userInfo"), Person.class);
								if (mPerson == null) {
									// A userInfo object that does not deserialize is turned into a
									// failing response, so the error dialog offers a retry.
									hr = new HttpResponse("error",
											"数据格式错误,请联系管理员.");
								} else {
									if (object.has("interestTabs")) {
										ins = getJSONSerializer().deSerialize(
												object.getJSONArray("interestTabs"),
												InterestNode.class);
										// For each saved tag, the first entry in listData with an
										// equal id is selected, and saved tags missing from the
										// default list are ignored.
										for (int i = 0; i < ins.size(); i++) {
											InterestNode in = ins.get(i);
											for (EntityModel em : listData) {
												if (em.getId().equals(in.getId())) {
													selecteds.add(em);
													break;
												}
											}
										}
									}
									// 统计:个人信息注册行为
									UtilZhugeSDK.setupUserBaseInformation(getActivity(),
											mPerson);
								}
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					hr = HttpResponse.createException(ex);
				}
				// Exceptions from any request or parse step become an exception response here,
				// which onPostExecute treats as a failure.
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				if (!result.isSuccess()) {
					// Confirming the alert schedules initializingData again, which reruns both
					// requests and rebuilds listData and selecteds.
					alert(result, new DialogGenerator.DialogListenerAlert() {

						@Override
						public boolean onClickAlterPositive(View view) {
							postDelayed(new Runnable() {

								@Override
								public void run() {
									initializingData();
								}
							});
							return true;
						}
					});
				}

				// The grid is refreshed whether or not the load failed, so it shows whatever
				// listData currently holds.
				if (mGridView.getAdapter() == null) {
					mGridView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}
		});
	}

	@Override
	public void toolbarBackOnclick(View view) {
		if (isBackEnable) {
			super.toolbarBackOnclick(view);
		}
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		// Skipping returns RESULT_OK without sending anything to the server.
		if (isIgnoreEnable) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	public void onClickPositive(View view) {

		// Reached only if the button is somehow clicked while disabled, because the grid handler
		// disables it when the selection is empty.
		if (selecteds.isEmpty()) {
			alert("请选择你感兴趣的标签");
		} else {
			executeAsyncTask(new RequestAsyncTask() {

				@Override
				protected HttpResponse doInBackground(String... params) {
					HttpResponse hr = null;
					RequestPerson rp = new RequestPerson(getActivity());
					try {
						// Sends the ids of every entry in selecteds, in the order they were
						// selected.
						hr = rp.saveInterestNodeRegister(getAccount().getUserId(),
								getSelectedNodeIds());
					} catch (Exception ex) {
						ex.printStackTrace();
						hr = HttpResponse.createException(ex);
					}

					return hr;
				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					dismissLoading();
					if (!result.isSuccess()) {
						alert(result);
					} else {
						// 统计:提交标签完成注册
						UtilZhugeSDK.track(getActivity(), "提交标签完成注册");
						toast("提交成功 请耐心等待客服审核");
						// The caller receives the same RESULT_OK for a submit as for a skip.
						setResult(Activity.RESULT_OK);
						finish();
					}
				}

				@Override
				protected void onPreExecute() {
					showLoading(R.string.string_dialog_commiting, false);
				}

				/***
				 * 返回选择的标签节点列表
				 * 
				 * @return List<Integer>
				 */
				List<Integer> getSelectedNodeIds() {
					List<Integer> ids = new ArrayList<Integer>();
					for (EntityModel em : selecteds) {
						ids.add(em.getId());
					}
					return ids;
				}

			});
		}
	}

	@Override
	public void onBackPressed() {
		// When back is disabled, the system back key is swallowed as well as the toolbar back
		// button.
		if (isBackEnable) {
			super.onBackPressed();
		}
	}

	class MyAdapter extends BaseAdapter {
		Context mContext;
		AbsListView.LayoutParams mViewLayoutParams;

		public MyAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			this.mViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id because the grid never reads stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gridview_label, parent, false);
			}

			EntityModel em = (EntityModel) getItem(position);
			// The entity tag is what the grid click handler reads, and it is set on every bind, so
			// recycled cells always carry their current entity.
			convertView.setTag(R.id.id_value, em);
			convertView.setTag(R.id.id_position, Integer.valueOf(position));

			TextView textView = (TextView) convertView.findViewById(R.id.id_0);
			textView.setText(em.getName());
			// Uses List.contains, so the selected state depends on EntityModel's equals.
			textView.setSelected(selecteds.contains(em));
			return convertView;
		}
	}

}
