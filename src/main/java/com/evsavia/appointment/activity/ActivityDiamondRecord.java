/*
 * Shows the user's diamond transactions as a paged, pull-to-refresh list. initializingView wires
 * MyAdapter, a PullRefreshAdapter over listData with 50 rows per page, into the pull-refresh view
 * and turns off swiping on the inner SwipeListView. initializingData then asks the adapter for its
 * first load. loadingPageData, the adapter's page hook, runs MyAsyncTask, which fetches that page
 * from RequestCoin and reports the parsed records or the failure back to the adapter on the main
 * thread. DeleteAsyncTask sends a delete request for a FellingSupport and, on success, removes
 * that object from listData and refreshes the list.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.DiamondRecord;
import com.evsavia.appointment.model.FellingSupport;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCoin;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;

import java.util.ArrayList;
import java.util.List;

/**
 * 收入支出
 * **/
public class ActivityDiamondRecord extends BaseActivity{
	MyViewFrameLayoutPullRefreshSwipeListView mListViewPullRefresh;
	SwipeListView mListView;
	
	/**
	 * Backing list that is shared by the adapter, which receives it in its constructor, and by
	 * DeleteAsyncTask.
	 */
	List<DiamondRecord> listData = new ArrayList<DiamondRecord>();
	MyAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_diamond_record);
		mListViewPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView)findViewById(R.id.ViewListViewPullRefresh);
		// The adapter is created here but attached only by setPullRefreshAdapter below, after the
		// list view has been configured.
		mAdapter = new MyAdapter(mListViewPullRefresh, listData);
		mAdapter.setPageSize(50);
		mListView = mListViewPullRefresh.getRefreshableView();
		// With swipe mode none, rows never open by swiping; tapping a row's front view still
		// closes any opened item.
		mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		mListView.setSwipeCloseAllItemsWhenMoveList(true);
		mListView.setSwipeOpenOnLongPress(false);
		mListView.setAnimationTime(200);
		mListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				mListView.closeOpenedItems();
			}
		});
		mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}
	
	public void onClickItem(View v){
	}
	
	class MyAdapter extends PullRefreshAdapter<DiamondRecord>{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int leftOffset;
		
		public MyAdapter(ViewFrameLayoutPullRefresh mPullRefreshView,List<DiamondRecord> listData) {
			super(mPullRefreshView, listData);
		}

		/**
		 * Receives the page number and size the adapter wants. The fetch runs in MyAsyncTask, and
		 * the result comes back through onLoadingSuccess or onLoadingFail.
		 */
		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base call's return value is discarded. Rows are built here with a view holder,
			// so findViewById runs only when a new row is inflated, and recycled rows reuse the
			// CacheView stored in their tag.
			super.getView(position, convertView, parent);
			CacheView mCacheView;
			if(convertView == null){
				mCacheView = new CacheView();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_record, parent, false);
				mCacheView.textName = (TextView)convertView.findViewById(R.id.id_3);
				mCacheView.textDate = (TextView)convertView.findViewById(R.id.id_4);
				mCacheView.textDiamond = (TextView)convertView.findViewById(R.id.id_5);
				
				convertView.setTag(mCacheView);
			}else{
				mCacheView = (CacheView)convertView.getTag();
			}
			
			DiamondRecord dr = getItem(position);
			mCacheView.textName.setText(dr.getDescription());
			mCacheView.textDate.setText(getDate(dr));
			
			// Positive amounts get a plus sign and red text. Zero and negative amounts are black
			// and keep the sign from formatting, e.g. 12.0 shows +12, -5.0 shows -5 and 0.0 shows
			// 0.
			if(dr.getDiamondDeal() > 0){
				mCacheView.textDiamond.setText(String.format("+%1$.0f", dr.getDiamondDeal()));
				mCacheView.textDiamond.setTextColor(getResources().getColor(R.color.color_text_red));
			}else{
				mCacheView.textDiamond.setText(String.format("%1$.0f", dr.getDiamondDeal()));
				mCacheView.textDiamond.setTextColor(getResources().getColor(R.color.color_text_black));
			}
			return convertView;
		}
		
		String getDate(DiamondRecord dr){
			StringBuffer sb = new StringBuffer();
			if(dr.getDate() != null){
				// A null date yields an empty string. The pattern uses Formatter %T conversions,
				// with %< reusing the same argument, so a date becomes month-day hour:minute plus
				// a trailing space, e.g. "03-07 14:05 ".
				sb.append(getUtilDate().formatDate("%1$Tm-%<Td %<TH:%<TM ", dr.getDate()));
			}
			return sb.toString();
		}
		
		void setListViewOffSetLeft(int offset){
			// Applies the offset only when it changes; leftOffset starts at 0, so a first call
			// with 0 does nothing.
			if(leftOffset != offset){
				SwipeListView mListView = mListViewPullRefresh.getRefreshableView();
				leftOffset = offset;
				mListView.setOffsetLeft(offset);
			}
		}
		
		class CacheView{
			TextView textName,textDate,textDiamond;
		}
	}
	
	class MyAsyncTask extends RequestAsyncTask{
		public MyAsyncTask(int currentPage,int pageSize) {
			super(currentPage,pageSize);
		}
		
		/**
		 * Set on the background thread and read in onPostExecute. It stays null when the response
		 * is not a success, and that branch never reads it.
		 */
		List<DiamondRecord> diamonds;
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestCoin mRequestCoin = new RequestCoin(getActivity());
			HttpResponse mResponse;
			try {
				// Requests one page of records for the logged-in account's user id.
				mResponse = mRequestCoin.getDiamondRecord(getAccount().getUserId(), 
						getCurrentPage()
						,getPageSize());
				if(mResponse.isSuccess()){
					diamonds = getJSONSerializer().deSerialize(mResponse.getJsonDataList(), DiamondRecord.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a parse error, is wrapped by HttpResponse.createException
				// and returned in place of a server response.
				mResponse = HttpResponse.createException(e);
			}
			return mResponse;
		}
		
		@Override
		protected void onPostExecute(HttpResponse mHttpResponse) {
			// Runs on the main thread. On success the parsed page goes to the adapter; otherwise
			// the adapter is told of the failure and the response is shown with alert.
			if(mHttpResponse.isSuccess()){
				mAdapter.onLoadingSuccess(diamonds);
			}else{
				mAdapter.onLoadingFail(mHttpResponse.getException());
				alert(mHttpResponse);
			}
		}
	}
	
	class DeleteAsyncTask extends RequestAsyncTask{
		FellingSupport person;
		
		public DeleteAsyncTask(FellingSupport person) {
			this.person = person;
		}
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestFelling mRequestFelling = new RequestFelling(getActivity());
			HttpResponse mResponse;
			try {
				// Deletes by the support entry's id and type.
				mResponse = mRequestFelling.deleteFellingSupport(person.getId(),person.getSupportType());
			} catch (Exception e) {
				e.printStackTrace();
				mResponse = HttpResponse.createException(e);
			}
			return mResponse;
		}
		
		@Override
		protected void onPostExecute(HttpResponse mHttpResponse) {
			if(mHttpResponse.isSuccess()){
				toast(mHttpResponse);
				// notifyDataSetChanged runs only when remove found an element equal to person in
				// listData; otherwise the list is left unchanged.
				if(listData.remove(person)){
					mAdapter.notifyDataSetChanged();
				}
			}else{
				alert(mHttpResponse);
			}
		}
	}
}
