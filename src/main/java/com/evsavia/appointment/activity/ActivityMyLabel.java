/*
 * Lets the user choose personal labels of one category, given by the "type" extra, from the labels
 * already chosen and those the server offers. initializingData starts GetAccountLabel, which fills
 * isCheck and optional from the JSON keys for that category. On success, showdata builds the
 * LabelAdapter and a list where each tap toggles a label. A create button opens
 * ActivityCreateLabel, and the label it returns is inserted at the top and marked chosen. Leaving
 * the screen runs SavaAccountLabelTask, which sends the chosen labels and, on success, returns
 * them to the caller along with the optional ones and the type.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.adapter.LabelAdapter;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.ViewTopToolBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyLabel extends BaseActivity{
	ListView lv_label;
	private LabelAdapter labelAdapter;
	private ViewTopToolBar vtb_mylabel;
	LinearLayout lLayout_create_mylable;
	private MyFontTextView tv_create_label;

	/**
	 * Request code that onActivityResult matches for a label created in ActivityCreateLabel.
	 */
	private int ADDOPTION = 1;

	private ArrayList<String> array;   //从上一个界面传递过来的数据
	private String type;
	private String title;
	private ArrayList<String> isCheck;   //已被选中具有的参数
	private ArrayList<String> optional;    //可选的参数

	/**
	 * Passed to ActivityCreateLabel. It becomes "MyInterest" for every type except CHARACTERS.
	 */
	public String module = "MyLabel";
	/**
	 * Result intent, created by the save task's background step and completed in its
	 * onPostExecute.
	 */
	private Intent intent = null;
	/**
	 * Stays RESULT_CANCELED unless the save request succeeds.
	 */
	private int result_status = RESULT_CANCELED;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
		initializingListener();
	}

	/* (non-Javadoc)
	 * @see com.evsavia.appointment.activity.BaseActivity#initializingView()
	 */
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_mylabel);
		lv_label=(ListView) findViewById(R.id.lv_label);
		vtb_mylabel = (ViewTopToolBar) findViewById(R.id.vtb_mylabel);
		lLayout_create_mylable = (LinearLayout)findViewById(R.id.lLayout_create_mylable);
		tv_create_label = (MyFontTextView)findViewById(R.id.tv_create_label);
	}
	
	private void initializingListener(){
		// labelAdapter stays null until the labels have loaded, so taps before then, or after a
		// failed load, are ignored.
		lLayout_create_mylable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(labelAdapter == null){
					return;
				}
				Intent intent = new Intent(ActivityMyLabel.this,ActivityCreateLabel.class);
				intent.putExtra("title",tv_create_label.getText().toString());
				intent.putExtra("module", module);
				intent.putStringArrayListExtra("list", labelAdapter.getList());
				startActivityForResult(intent,ADDOPTION);
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.evsavia.appointment.activity.BaseActivity#initializingData()
	 */
	@Override
	protected void initializingData() {
		//参数类型
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		title = intent.getStringExtra("title");
		array = intent.getStringArrayListExtra("data");
		isCheck = new ArrayList<>();
		optional =new ArrayList<>();

		// The "type" extra is required, because a missing one makes equalsIgnoreCase throw here.
		// The match ignores case, so "characters" also keeps "MyLabel".
		if(!type.equalsIgnoreCase("CHARACTERS")){
			module = "MyInterest";
		}

		executeAsyncTask(new GetAccountLabel());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return for ADDOPTION counts. The new label goes to position 0 of the
		// adapter's list and is added to isCheck so that it starts out chosen.
		if(resultCode==RESULT_OK && requestCode == ADDOPTION){
			String content = data.getStringExtra("content");
			labelAdapter.getList().add(0,content);
			isCheck.add(content);
			labelAdapter.notifyDataSetChanged();
		}
	}

	private void showdata()
	{
		// The adapter gets isCheck and optional, both already filled by GetAccountLabel before
		// this runs.
		labelAdapter = new LabelAdapter(this,isCheck,optional);

		vtb_mylabel.setTextViewTitle(title);
		// For example, a title of X gives the button text 创建X.
		tv_create_label.setText("创建" + title);
		lv_label.setAdapter(labelAdapter);

		lv_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {  			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap toggles the item in the adapter's checked list: it is removed if present
				// and added otherwise, then the list redraws.
				if(labelAdapter.positionIsInHas(labelAdapter.getItem(position))){
					labelAdapter.getIsCheck().remove(labelAdapter.getItem(position));
				}else{
					labelAdapter.getIsCheck().add(labelAdapter.getItem(position));
				}
				labelAdapter.notifyDataSetChanged();
			}
		});

		labelAdapter.notifyDataSetChanged();

	}

	/**
	 * Both back paths save first once the labels have loaded; if loading failed the screen just
	 * closes. After a load, the screen closes only when the save succeeds; otherwise a toast
	 * shows and it stays open.
	 */
	@Override
	public void toolbarBackOnclick(View v) {
		if(labelAdapter == null){
			finish();
			return;
		}
		executeAsyncTask(new SavaAccountLabelTask());
	}
	@Override
	public void onBackPressed(){
		if(labelAdapter == null){
			finish();
			return;
		}
		executeAsyncTask(new SavaAccountLabelTask());
	}

	private class GetAccountLabel extends RequestAsyncTask{
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount ra= new RequestAccount(getActivity());
			HttpResponse r;
			try {
				r = ra.getCurrentPersonLabels(getAccount().getUserId());
				if(r.isSuccess()){
					JSONArray array = null, optionaArray = null;
					r.getJsonData();
					Log.d("getCurrentPersonLabel", r.getJsonData().toString());
					JSONObject data = r.getJsonData();

					//type:CHARACTERS,SPORT,MUSIC,FOOD,MOVIE,BOOK,TRAVEL
					if(type.equalsIgnoreCase("CHARACTERS")){
						if(data.has("charactersArr")) {
							array = data.getJSONArray("charactersArr");
						}
						if(data.has("optionalCharactersArr")) {
							optionaArray = data.getJSONArray("optionalCharactersArr");
						}
					}
					if(type.equalsIgnoreCase("SPORT")){
						if(data.has("sportArr")) {
							array = data.getJSONArray("sportArr");
						}
						if(data.has("optionalSportArr")) {
							optionaArray = data.getJSONArray("optionalSportArr");
						}
					}
					if(type.equalsIgnoreCase("MUSIC")){
						if(data.has("musicArr")) {
							array = data.getJSONArray("musicArr");
						}
						if(data.has("optionalMusicArr")) {
							optionaArray = data.getJSONArray("optionalMusicArr");
						}
					}
					if(type.equalsIgnoreCase("FOOD")){
						if(data.has("foodArr")) {
							array = data.getJSONArray("foodArr");
						}
						if(data.has("optionalFoodArr")) {
							optionaArray = data.getJSONArray("optionalFoodArr");
						}
					}
					if(type.equalsIgnoreCase("MOVIE")){
						if(data.has("movieArr")) {
							array = data.getJSONArray("movieArr");
						}
						if(data.has("optionalMovieArr")) {
							optionaArray = data.getJSONArray("optionalMovieArr");
						}
					}
					if(type.equalsIgnoreCase("BOOK")){
						if(data.has("bookArr")) {
							array = data.getJSONArray("bookArr");
						}
						if(data.has("optionalBookArr")) {
							optionaArray = data.getJSONArray("optionalBookArr");
						}
					}
					if(type.equalsIgnoreCase("TRAVEL")){
						if(data.has("travelArr")) {
							array = data.getJSONArray("travelArr");
						}
						if(data.has("optionalTravelArr")) {
							optionaArray = data.getJSONArray("optionalTravelArr");
						}
					}

					// Chosen labels are copied only when their array was found.
					if(array != null) {   //已选中的标签
						stringArray2List(array, isCheck);
					}

					stringArray2List(optionaArray, optional);  //待选的标签
				}
			} catch (Exception e) {
				e.printStackTrace();
				r = HttpResponse.createException(e);
			}
			return r;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("获取个性标签",false);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			dismissLoading();
			// On failure only a toast shows and labelAdapter stays null, so back just closes the
			// screen and the create button does nothing.
			if(!result.isSuccess()){
				alertToast(result);
			}else{
				showdata();
			}
		}

	}

	private class SavaAccountLabelTask extends RequestAsyncTask{

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount ra= new RequestAccount(getActivity());
			HttpResponse response;

			try {
				// Sends the adapter's checked list for this type. The result intent and status are
				// set here so that onPostExecute can use them.
				response=ra.commitAccountLabel(getAccount().getUserId(), type, labelAdapter.getIsCheck());//更新数据
				intent=new Intent();
				if (response.isSuccess()) {
					intent.putExtra("result"	,"更新成功");
					result_status=RESULT_OK;
				}else{
					intent.putExtra("result"	,"更新失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				response=HttpResponse.createException(e);
			}
			
			return response;
		}
		@Override
		protected void onPreExecute() {
			showLoading("保存标签",false);
		}
		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			// A failed save keeps the screen open. On success the caller receives isCheck,
			// optional and type with result_status, and the screen closes.
			if(!result.isSuccess()){
				alertToast(result);
			}else{
				intent.putStringArrayListExtra("isCheck", isCheck);
				intent.putStringArrayListExtra("optional", optional);
				intent.putExtra("type", type);
				setResult(result_status, intent);
				finish();
			}
		}
	}
}
