/*
 * Shows a paged, pull-to-refresh list of the users who visited the current account's page. The
 * activity builds a MyAdapter over listData with a page size of 50. The adapter asks for each page
 * through loadingPageData, which runs a MyAsyncTask to fetch and parse that page off the main
 * thread. The task then gives the adapter either the parsed Person list or the failure. Each row
 * keeps its Person as a keyed view tag, so tapping a row opens that person's profile.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *个人主页访客
 *@filename ActivityFellingVisitor.java
 */
public class ActivityFellingVisitor extends BaseActivity {
	
	MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;
	MyAdapter<Person> mAdapter;
	/**
	 * Handed to the adapter through its constructor; the activity itself never writes to it.
	 */
	List<Person> listData = new ArrayList<Person>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initializingView must run first because it creates mAdapter, which initializingData then
		// uses; in the other order mAdapter would still be null.
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_felling_visitor);
		mListViewPullRefresh =  (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter<Person>(mListViewPullRefresh, listData);
		// The adapter works with this page size, and MyAsyncTask sends getPageSize() with each
		// request.
		mAdapter.setPageSize(50);
		mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
	}
	
	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}
	
	@SuppressWarnings("serial")
	@JSONEntity
	public static class Person{
		@JSONField(type=JSONField.TYPE_INTEGER,name="userId")
		Integer userId;
		
		@JSONField(name="userName")
		String name = "";
		
		@JSONField(name="imageName")
		String header;
		
		@JSONField(name="updateTime", type = JSONField.TYPE_LONG)
		Long date;
		
		@JSONField(name="vipLevelNum", type = JSONField.TYPE_INTEGER)
		Integer vipLevel;
		
		@JSONField(type=JSONField.TYPE_BOOLEAN,name="isVip")
		Boolean isVip;
		
		/**
		 * Maps a null Boolean to false, so callers get a primitive without unboxing null; the
		 * method and the field may share the name isVip in Java.
		 */
		boolean isVip(){
			return isVip == null ? false : isVip;
		}
	}
	
	class MyAdapter<T> extends PullRefreshAdapter{

		public MyAdapter(ViewFrameLayoutPullRefresh listView, List<T> listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Every page request gets its own task, which reports back to mAdapter in
			// onPostExecute.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The view returned by the superclass is discarded; the row built below is what the
			// list shows.
			super.getView(position, convertView, parent);
			CacheView cacheView;
			// A new row is inflated and wired only once; a recycled row gets its CacheView back
			// from the plain tag, so findViewById is not repeated on each bind.
			if(convertView == null){
				cacheView = new CacheView();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_felling_visitor, parent, false);
				cacheView.imageView = (ImageView) convertView.findViewById(R.id.id_1);
				cacheView.imageVIP = (ImageView) convertView.findViewById(R.id.id_2);
				cacheView.textName = (TextView) convertView.findViewById(R.id.id_3);
				cacheView.textDate = (TextView) convertView.findViewById(R.id.id_4);
				
				// The listener is bound to the row view as init param 0 and reads the Person from
				// the keyed tag at click time. A recycled row therefore opens whoever it currently
				// shows, not the person it was first built for.
				MyOnClickListener<View> itemListener = new MyOnClickListener<View>(convertView) {
					
					@Override
					public void onClick(View view) {
						Person person= (Person) getInitParams(0).getTag(R.id.id_value);
						startActivityPersonInformation(person.userId, person.isVip, 17446, null);
					}
				};
				
				convertView.findViewById(R.id.id_container).setOnClickListener(itemListener);
				convertView.setTag(cacheView);
			}else{
				cacheView = (CacheView) convertView.getTag();
			}
			
			Person p = (Person) getItem(position);
			// This keyed tag holds the Person, and the plain tag set above holds the CacheView, so
			// the two never overwrite each other.
			convertView.setTag(R.id.id_value, p);
			cacheView.textName.setText(p.name);
			Util.setVipImage(p.vipLevel, cacheView.imageVIP);
			getUtilImageLoader().displayCornerImageName(p.header, cacheView.imageView, R.dimen.dimen_image_header_meddle);
			cacheView.textDate.setText(getDate(p));
			return convertView;
		}
		
		/**
		 * Returns an empty string when date is null. Otherwise the java.util.Formatter date
		 * pattern reuses its single argument through %<. For example, 5 March at 14:07 renders as
		 * "03-05 14:07" with a trailing space.
		 */
		String getDate(Person person){
			StringBuffer sb = new StringBuffer();
			if(person.date != null) sb.append(getUtilDate().formatDate("%1$Tm-%<Td %<TH:%<TM ", person.date));
			return sb.toString();
		}
		
		class  CacheView {
			ImageView imageView;
			ImageView imageVIP;
			TextView textName;
			TextView textDate;
		}
	}
	
	class MyAsyncTask extends RequestAsyncTask{
		
		/**
		 * Filled on the background thread and read in onPostExecute after doInBackground returns;
		 * a new task per page keeps pages from mixing.
		 */
		List<Person> persons = new ArrayList<Person>();
		
		public MyAsyncTask(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse hr;
			RequestMessage r = new RequestMessage(getActivity());
			try {
				hr = r.getVisitor(getAccount().getUserId(), getCurrentPage(), getPageSize());
				// On a non-success response nothing is parsed, and onPostExecute takes the failure
				// branch.
				if(hr.isSuccess()){
					for(int i=0;i<hr.getJsonDataList().length();i++){
						JSONObject data = hr.getJsonDataList().getJSONObject(i);
						Person person = getJSONSerializer().deSerialize(data, Person.class);
						// getJSONObject, getInt, getString and getBoolean throw JSONException when
						// a key is missing, and the catch below turns that into an exception
						// response.
						JSONObject userData = data.getJSONObject("simpleUserInfoVO");
						person.userId = userData.getInt("userId");
						person.header = userData.getString("imageName");
						person.name = userData.getString("userName");
						person.isVip =  userData.getBoolean("isVip");
						persons.add(person);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Always leaves hr set, so onPostExecute receives a response rather than null.
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if(result.isSuccess()){
				mAdapter.onLoadingSuccess(persons);
			}else{
				mAdapter.onLoadingFail(result.getException());
				alert(result);
			}
		}
	}
}
