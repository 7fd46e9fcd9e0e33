/*
 * Shows a paged, pull-to-refresh list of persons and opens a person's details when a row is
 * tapped. The adapter asks for pages of PAGE_SIZE items through loadingPageData, which starts a
 * MyAsyncTask, and the task reports back to the adapter with onLoadingSuccess or onLoadingFail.
 * Each row view stores the person's user id as a tag, which onClickItem reads to build the details
 * intent. The text-span and image helpers are supplied by dependency injection through inject.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.MyUtilImageWorker;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 用户列表的Activity
 */
public class ActivityPersonListView extends BaseActivity {

	/**
	 * Number of persons requested per page; passed to the adapter.
	 */
	public static final int PAGE_SIZE = 10;
	
	@Inject
	UtilTextSpan mUtilTextSpan;
	
	@Inject
	MyUtilImageWorker mImageWorker;
	
	View viewLoading;
	View viewEmpty;
	
	MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;
	ListView mListView;
	
	MyAdapter  mAdapter;
	
	List<Person> listData = new ArrayList<Person>();
	
	List<Person> persons;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初始化UI
		initializingView();
		// 初始化数据
		initializingData();
	}

	@Override
	protected void inject(AppComponent component) {
		super.inject(component);
		// Fills the @Inject fields on this activity after the base class has done its own
		// injection.
		component.inject(this);
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_person_listview);
		
		viewLoading = findViewById(R.id.id_loading);
		viewEmpty = findViewById(R.id.id_empty);
		
		mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView)findViewById(R.id.ViewListViewPullRefresh); 
		mListView = mListViewPullRefresh.getRefreshableView();
		// The adapter keeps listData as its backing list, so getListData exposes the same items
		// the list shows.
		mAdapter = new MyAdapter(mListViewPullRefresh , listData);
		mAdapter.setPageSize(PAGE_SIZE);
		mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
	}

	@Override
	protected void initializingData() {		
		mAdapter.initializingData();
	}	

	public void onClickItem(View v) {		
		// The tag is set in getView from the row's person; a missing tag means no user id was
		// attached.
		Object obj = v.getTag(R.id.id);
		if (obj == null) {
			toast("抱歉,该用户信息无效!");
		} else {
			int userId = (Integer) v.getTag(R.id.id);
			
			Bundle b = new Bundle();
			// The id is passed as a string, not an int, under the framework ID key.
			b.putString("com.dalvoro.framework.common.ID", String.valueOf(userId));
			Intent intent = new Intent(this, ActivityPersonInformation.class);
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.set_push_left_in, R.anim.set_push_left_out);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected HttpResponse doInBackground(int reflashType) {	
		
		return new HttpResponse("error" , "");
	}
		
	
	class MyAsyncTask extends RequestAsyncTask{
		/**
		 * Page number requested by the adapter; 1 means the first page.
		 */
		final int page;

		public MyAsyncTask(int currentPage, int pageSize) {
			super(currentPage, pageSize);
			page = currentPage;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			// 1 loads the first page, 2 the next one.
			return ActivityPersonListView.this.doInBackground(page == 1 ? 1 : 2);			
		}

		@Override
		protected void onPostExecute(HttpResponse result) {			
			if (result.isSuccess()) {				
				// Hands the persons field to the adapter as the loaded page.
				mAdapter.onLoadingSuccess(persons);
			} else {
				mAdapter.onLoadingFail(result.getException());
			}	
		}
	}
	
	class MyAdapter extends PullRefreshAdapter<Person> {

		public MyAdapter(ViewFrameLayoutPullRefresh view, List<Person> data) {
			super(view, data);
		}
		
		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Called by the pull-refresh adapter for each page it needs.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// 判断是否需要加载下一页数据
			if (position > getCount() - 5) {
				loadingNextPageData();
			}
			
			CacheView cv;
			if (convertView == null) {
				cv = new CacheView();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_person, parent , false);						
				cv.imageView = (ImageView) convertView.findViewById(R.id.id_1);
				cv.imageVIP = (ImageView) convertView.findViewById(R.id.id_2);
				cv.textName = (TextView) convertView.findViewById(R.id.id_3);
				cv.textInfo = (TextView) convertView.findViewById(R.id.id_4);
				// The holder uses the plain tag, while the user id uses the keyed tag R.id.id, so
				// the two do not overwrite each other.
				convertView.setTag(cv);
			} else {
				cv = (CacheView) convertView.getTag();
			}
			
			Person p = getItem(position);
			convertView.setTag(R.id.id , p.getUserId());			
			
			cv.textName.setText(mUtilTextSpan.genStyleSpan(p.getSexCall() , Typeface.BOLD));
			// Builds a line such as "25岁 <city> 170cm <education>" from age, city, height and
			// education.
			cv.textInfo.setText(String.format("%1$d岁 %2$s %3$scm %4$s",p.getAge() , p.getLiveCity() , p.getHeight() , p.getEducation()));
			getUtilImageLoader().displayCornerImage(Util.wrapImageUrlByFilename(p.getHeader()), cv.imageView, R.dimen.dimen_image_header_meddle);
			UtilTextView.setVipImageView(p.getLevel(), cv.imageVIP);
			
			return convertView;
		}

		/**
		 * Holds the row's child views so that recycled rows skip repeated findViewById calls.
		 */
		class CacheView {
			ImageView imageView;
			ImageView imageVIP;
			TextView textName;
			TextView textInfo;
		}	
	}	
	
	public ListView getmListView() {
		return mListView;
	}

	public List<Person> getListData() {
		return listData;
	}
	
	

}
