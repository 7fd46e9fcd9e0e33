/*
 * Lists the signed-in user's lucky-money records page by page in a pull-to-refresh swipe list.
 * initializingView builds MyAdapter over the shared listData with pages of 50 and hands it to the
 * refresh frame. initializingData asks the adapter to load. Each page request goes through
 * loadingPageData to a MyAsyncTask, which fetches and deserializes records off the main thread and
 * reports them back to the adapter as success or failure. Rows show the note, a formatted date and
 * a signed amount. Swiping is switched off, and the list's left offset is derived from the row
 * button's width once it is laid out.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.FellingSupport;
import com.evsavia.appointment.model.LuckyMoneyRecorder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityLuckyMoneyRecord extends BaseActivity {
	
	SwipeListView mListView;
	MyViewFrameLayoutPullRefreshSwipeListView mListViewPullRefresh;
	MyAdapter mAdapter;
	List<LuckyMoneyRecorder> listData = new ArrayList<LuckyMoneyRecorder>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_luckymoney_record);
		
		mListViewPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.ViewListViewPullRefresh);
		
		// listData is shared with the adapter, and the page size is set before any load starts.
		mAdapter = new MyAdapter<>(mListViewPullRefresh, listData);
		mAdapter.setPageSize(50);
		
		mListView = mListViewPullRefresh.getRefreshableView();
		
		mListView.setSwipeCloseAllItemsWhenMoveList(true);//当list移动的时候关闭打开的item
		mListView.setSwipeOpenOnLongPress(false);//长按item不会打开item
		mListView.setAnimationTime(200);//条目关闭关闭动画时间
		// With swipe mode none, rows cannot be swiped open, so the front-view click listener below
		// only closes any item left open.
		mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		
		mListView.setSwipeListViewListener(new BaseSwipeListViewListener(){
			public void onClickFrontView(int position) {
				mListView.closeOpenedItems();
			}
		});
		
		mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
	}
	
	/**初始化数据*/
	@Override
	protected void initializingData() {
		// Starts the first page load and needs the adapter that initializingView installed.
		mAdapter.initializingData();
	}
	
	class MyAdapter<T> extends PullRefreshAdapter{
		/**
		 * Last offset applied to the list; it starts at 0, so the first nonzero value is always
		 * applied.
		 */
		int leftOffset;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		public MyAdapter(ViewFrameLayoutPullRefresh listView, List<T> listData) {
			super(listView, listData);
		}
		
		@Override public void loadingPageData(int currentPage, int pageSize) {
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize), new String[0]);
		}
		
		@SuppressWarnings("deprecation") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The return value of the base call is discarded; the row view is built and returned
			// here.
			super.getView(position, convertView, parent);
			
			CacheView cacheView;
			
			if(convertView == null){
				cacheView = new CacheView();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_luckymoney_record, parent, false);
				cacheView.textName = (TextView)convertView.findViewById(R.id.id_3);
				cacheView.textDate = (TextView)convertView.findViewById(R.id.id_4);
				cacheView.textPrice = (TextView)convertView.findViewById(R.id.id_5);
				MyFontButton bt = (MyFontButton)convertView.findViewById(R.id.id_0);
				
				// Runs after layout, when widths are measured; the offset is the screen width
				// minus the width from getInitParams(0), e.g. 1080 minus 240 gives 840.
				bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(new View[]{bt}) {
					@Override public void onGlobalLayout() {
						setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
				    }
				});
				
				convertView.setTag(cacheView);
			}else{
				cacheView = (CacheView)convertView.getTag();
			}
			
			LuckyMoneyRecorder lmr = (LuckyMoneyRecorder)getItem(position);
			// Stores the record on the row under id_value, separately from the view holder kept in
			// the plain tag.
			convertView.setTag(R.id.id_value, lmr);
			
			cacheView.textName.setText(lmr.getNode());
			cacheView.textDate.setText(getUtilDate().formatDateFunny(lmr.getDate().longValue()));
			// Negative amounts keep their own minus sign and show black, while zero and positive
			// amounts get a plus and show red; 5 shows +5.00 and -3 shows -3.00.
			cacheView.textPrice.setText(String.format(lmr.getMoney() < 0 ? "%1$.2f" : "+%1$.2f", lmr.getMoney()));
			cacheView.textPrice.setTextColor(getResources().getColor(lmr.getMoney() < 0 ? R.color.color_text_black : R.color.color_text_red));
			
			return convertView;
		}
		
		/**
		 * 设置ListView 的偏移量
		 * @param left
		 */
		void setListViewOffSetLeft(int left){
			// Skips the call when the offset is unchanged, since each newly inflated row registers
			// its own layout listener.
			if(leftOffset != left){
                SwipeListView listView = mListViewPullRefresh.getRefreshableView();
                leftOffset = left;
			    listView.setOffsetLeft(left);
			}
		}
		
		class CacheView{
			TextView textName, textDate, textPrice;
		}
	}
	
	class MyAsyncTask extends RequestAsyncTask{
		List<LuckyMoneyRecorder> receiveds = new ArrayList<LuckyMoneyRecorder>();
		
		public MyAsyncTask(int currentPage, int pageSize){
			super(currentPage, pageSize);
		}

		@Override protected HttpResponse doInBackground(String... params) {
			RequestLuckyMoney request = new RequestLuckyMoney(getActivity());

		    HttpResponse response;
			try {
				// Requests one page for the signed-in user, with the page number and size the
				// adapter passed in.
				response = request.getLuckyMoneyRecorder(getAccount().getUserId(), null, getCurrentPage(), getPageSize());
				if(response.isSuccess()){
					// Only successful responses are parsed, and each element of the data list
					// becomes one LuckyMoneyRecorder.
					for(int i = 0; i < response.getJsonDataList().length(); i++){
						JSONObject jo = response.getJsonDataList().getJSONObject(i);
						LuckyMoneyRecorder lmr = getJSONSerializer().deSerialize(jo, LuckyMoneyRecorder.class);
						receiveds.add(lmr);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including an account, network or JSON error, becomes an exception
				// response, so onPostExecute takes the failure branch and any records already
				// parsed are not delivered.
				response = HttpResponse.createException(e);
			}
			return response;
		}
		
		@Override protected void onPostExecute(HttpResponse result) {
			if(result.isSuccess()){
				// receiveds was filled in doInBackground and is handed to the adapter here on the
				// main thread.
				mAdapter.onLoadingSuccess(receiveds);
			}else{
				// The adapter is told of the failure before the error is shown to the user.
				mAdapter.onLoadingFail(result.getException());
				alert(result);
			}
		}
	}
	
	@Deprecated
	class DeleteAsyncTask extends RequestAsyncTask{
		FellingSupport person;
		
		public DeleteAsyncTask(FellingSupport person){
			this.person = person;
		}
		
		@Override protected HttpResponse doInBackground(String... params) {
			RequestFelling request = new RequestFelling(getActivity());
		    HttpResponse response;
			try {
				response = request.deleteFellingSupport(person.getId(), person.getSupportType());
			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}
			return response;
		}
		
		@Override protected void onPostExecute(HttpResponse result) {
			// Failures are alerted; success shows a toast and refreshes the list only when remove
			// changed it.
			if(!result.isSuccess()){
				alert(result);
			}else{
				toast(result);
				if(listData.remove(person)){
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
