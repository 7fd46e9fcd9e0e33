/*
 * Shows a paged, pull-to-refresh list of the users invited by a given user, or by the logged-in
 * account when no user id arrives in the intent extras. onCreate reads that id, builds the list
 * view and MyAdapter, then asks the adapter to load. Each page request runs a MyAsyncTask, which
 * fetches and deserializes the people with the injected JSONSerializer and reports success or
 * failure back to mAdapter. Tapping a row opens ActivityPersonInformation for that person.
 */
package com.evsavia.appointment.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 邀请的用户列表
 *
 */
public class ActivityPersonInvitation extends BaseActivity {

	/**
	 * Adapter over listData. Page loading is delegated to MyAsyncTask, and rows are built with a
	 * view-holder.
	 */
	class MyAdapter extends PullRefreshAdapter<Person>{
		
		public MyAdapter(ViewFrameLayoutPullRefresh listView,
				List<Person> listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// A fresh task is made for every page request, carrying the page number and size the
			// adapter asks for. The empty params array is never read by doInBackground.
			MyAsyncTask myAsyncTask = new MyAsyncTask(currentPage,pageSize);
			executeAsyncTask(myAsyncTask, new String[]{});
		}//end method
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			
			CacheView cacheView;
			// A new row is inflated only when none is recycled. The CacheView holder is stored as
			// the plain tag so later calls skip the findViewById lookups.
			if(convertView == null){
				cacheView = new CacheView();
				LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
				convertView = mInflater.inflate(R.layout.item_listview_person, parent,false);
				
				cacheView.imageView = (ImageView)convertView.findViewById(R.id.id_1);
				cacheView.imageVIP = (ImageView)convertView.findViewById(R.id.id_2);
				cacheView.textName = (TextView)convertView.findViewById(R.id.id_3);
				cacheView.textInfo = (TextView)convertView.findViewById(R.id.id_4);
				cacheView.imagePary = (ImageView)convertView.findViewById(R.id.id_5);
				// The party image is hidden only when a row is first created. Nothing here shows
				// it again, so recycled rows keep it hidden.
				cacheView.imagePary.setVisibility(View.GONE);
				
				convertView.setTag(cacheView);
			}else{
				cacheView = (CacheView)convertView.getTag();
			}//end if
			
			Person p = getItem(position);
			// The Person is stored under the id_value key, separate from the holder tag, so that
			// onClickItem can read it back from the row.
			convertView.setTag(R.id.id_value,p);//设置数据
			
			cacheView.textName.setText(getUtilTextSpan().genStyleSpan(p.getSexCall(),Typeface.BOLD));
			// Example: age 25, city Shanghai, height 170, education Bachelor gives "25岁 Shanghai
			// 170cm Bachelor". The %1$d slot needs an integer age.
			cacheView.textInfo.setText(String.format("%1$d岁 %2$s %3$scm %4$s", p.getAge(),p.getLiveCity(),p.getHeight(),p.getEducation()));
			
			//刷新头像
			getUtilImageLoader().displayCornerImage(Util.wrapImageUrlByFilename(p.getHeader()), cacheView.imageView,R.dimen.dimen_image_header_meddle);
			
			//会员标记
			UtilTextView.setVipImageView(p.getLevel(), cacheView.imageVIP);
			
			return convertView;
		}
		
		class CacheView{
			ImageView imageView,imageVIP,imagePary;
			TextView textName,textInfo;
		}//end class
	}//end class
	
	/**
	 * Loads one page of invited people. persons is set by doInBackground and read by
	 * onPostExecute.
	 */
	class MyAsyncTask extends RequestAsyncTask{
		List<Person> persons;
		
		public MyAsyncTask(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestPerson r = new RequestPerson(ActivityPersonInvitation.this);
			HttpResponse response = null;
			try {
				// A null personUserId means no id was passed in the intent, so the logged-in
				// account's own user id is queried instead.
				response = r.getInvitatedPerson(personUserId!=null?personUserId:getAccount().getUserId(), getCurrentPage(), getPageSize());
				// persons is filled only on a successful response. On failure it stays null, and
				// onPostExecute takes the failure branch instead.
				if (response.isSuccess())
					persons = mJSONSerializer.deSerialize(response.getJsonDataList(), Person.class);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one thrown by a null response, is turned into an
				// exception response, so onPostExecute always gets a result to inspect.
				response = HttpResponse.createException(e);
			}

			return response;
		}// end method

		@Override
		protected void onPostExecute(HttpResponse result) {
			// On success the adapter receives the page's people. Otherwise it is told of the
			// failure and the error is shown to the user.
			if (result.isSuccess()){
				mAdapter.onLoadingSuccess(persons);
			} else {
				mAdapter.onLoadingFail(result.getException());
				alert(result);
			} // end if
		}// end method
	}//end class
	
	/*****************************成员变量*****************************/
	MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;
	MyAdapter mAdapter;
	List<Person> listData = new ArrayList<Person>();
	/**
	 * A boxed Integer, so null can mean no id was supplied.
	 */
	Integer personUserId;//传递过来的用户的编号
	
	@Inject
	JSONSerializer mJSONSerializer;
	
	/*****************************生命周期*****************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获得传递过来的值
		Bundle myBundle = getIntent().getExtras();
		// The id is read only if the key is present. It must be set before initializingData,
		// because the first page request uses it.
		if(myBundle != null && myBundle.containsKey("com.dalvoro.framework.common.ID"))
			personUserId = myBundle.getInt("com.dalvoro.framework.common.ID");
		
		// The view must be built first, because initializingView creates mAdapter and
		// initializingData uses it.
		initializingView();
		initializingData();
	}//end method
	
	/*****************************初始化*****************************/
	
	@Override
	protected void inject(AppComponent component) {
		super.inject(component);
		component.inject(this);
	}
	
	@Override
	protected void initializingView(){
		setContentView(R.layout.activity_person_invitation);
		
		mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView)findViewById(R.id.ViewListViewPullRefresh);
		
		// The adapter and the view share the listData list, which starts empty.
		mAdapter = new MyAdapter(mListViewPullRefresh,listData);
		mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
	}//end method

	@Override
	protected void initializingData(){
		// Starts the first load through the adapter, which in turn calls loadingPageData.
		mAdapter.initializingData();
	}//end method

	/*****************************状态回调*****************************/
	
	//点击邀请列表
	public void onClickItem(View v){
		// v must be a row from getView, or otherwise carry a Person under the id_value tag.
		Person p = (Person)v.getTag(R.id.id_value);
		
		Bundle b = new Bundle();
		// The selected person's user id is passed under the same extras key this activity itself
		// reads in onCreate.
		b.putInt("com.dalvoro.framework.common.ID", p.getUserId());
		startActivity(ActivityPersonInformation.class, b);
	}//end method
}//end class
