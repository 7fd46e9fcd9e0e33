/*
 * Shows a paged grid of people returned by a fuzzy search and lets the user page through them.
 * onCreate takes the first page of results, the page counters and sixteen filter values from the
 * launching intent's extras. initializingView builds the pull-to-refresh grid, whose adapter reads
 * the shared listPerson list. Each pull starts a MyAsyncTask that sends the same filters again,
 * going back to page 1 on pull-down or on to the next page on pull-up, then merges the reply into
 * listPerson and notifies the adapter. Tapping a cell opens that person's profile, using the user
 * id stored as the cell's tag.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalvoro.framework.view.ViewGridViewPullRefresh;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:模糊搜索结果展示
 */
public class ActivitySearchFuzzyResult extends BaseActivity
					implements AdapterView.OnItemClickListener {
	
	// -----------------------------------
	// 视图
	
	GridView mGridView;
	ViewGridViewPullRefresh mGriViewPullRefresh;
	
	// -----------------------------------
	// 用户模型
	
	MyAdapter mAdapter;
	/**
	 * Backing list shared by MyAdapter and MyAsyncTask. It is seeded from the intent, replaced on
	 * pull-down and appended to on pull-up.
	 */
	List<Person> listPerson = new ArrayList<Person>();
	/**
	 * currentPage is the last page requested, and pageSize is sent unchanged with every request.
	 * Both stay 0 if the intent carries no extras.
	 */
	int currentPage,pageSize;
	/**
	 * The six range bounds are Integer rather than int so that null can be passed to the request
	 * for a bound that is not set.
	 */
	Integer ageStart,ageEnd; // 年龄
	Integer heightStart,heightEnd; // 身高
	Integer weightStart,weightEnd; // 体重
	String nativePlace; // 籍贯
	String nationality; // 民族
	String marriage;    // 婚史
	String family; // 家庭情况
	String industry; // 行业
	String job; // 职位
	String houseStatus; // 房产
	String carStatus; // 汽车
	String asset; // 资产
	String liveCity; // 居住城市
	
	// -----------------------------------
	// 网络请求
	
	JSONSerializer mJSONSerializer;
	
	// -----------------------------------
	// 图片显示
	
    int mImageThumbSize;
    int mImageThumbSpacing;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mJSONSerializer = new JSONSerializer();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// The first page of results arrives as a parcelable list. If the list is missing, the
			// grid stays empty until a pull loads data.
			List<Person> list = bundle.getParcelableArrayList("com.gmdate.appointment.common.PARCELABLE_ARRAYLIST");
			if(list != null)
				listPerson.addAll(list);
			currentPage = bundle.getInt("com.gmdate.appointment.common.PAGE");
			pageSize =  bundle.getInt("com.gmdate.appointment.common.PAGE_SIZE");
			
			// getInt returns 0 for an absent key, so a missing bound becomes 0, not null. Only an
			// explicit -1 is turned into null below.
			ageStart = bundle.getInt("com.gmdate.appointment.common.PARAM_1");
			ageEnd = bundle.getInt("com.gmdate.appointment.common.PARAM_2");
			heightStart = bundle.getInt("com.gmdate.appointment.common.PARAM_3");
			heightEnd = bundle.getInt("com.gmdate.appointment.common.PARAM_4");
			weightStart = bundle.getInt("com.gmdate.appointment.common.PARAM_5");
			weightEnd = bundle.getInt("com.gmdate.appointment.common.PARAM_6");
			nativePlace = bundle.getString("com.gmdate.appointment.common.PARAM_7");
			nationality = bundle.getString("com.gmdate.appointment.common.PARAM_8");
			marriage = bundle.getString("com.gmdate.appointment.common.PARAM_9");
			family = bundle.getString("com.gmdate.appointment.common.PARAM_10");
			industry = bundle.getString("com.gmdate.appointment.common.PARAM_11");
			job = bundle.getString("com.gmdate.appointment.common.PARAM_12");
			houseStatus = bundle.getString("com.gmdate.appointment.common.PARAM_13");
			carStatus = bundle.getString("com.gmdate.appointment.common.PARAM_14");
			asset = bundle.getString("com.gmdate.appointment.common.PARAM_15");
			liveCity = bundle.getString("com.gmdate.appointment.common.PARAM_16");
	
			// -1 becomes null so the request gets no value for that bound. For example, ageStart
			// -1 with ageEnd 30 sends only an upper age bound of 30.
			if(ageStart == -1) ageStart = null;
			if(ageEnd == -1) ageEnd = null;
			if(heightStart == -1) heightStart = null;
			if(heightEnd == -1) heightEnd= null;
			if(weightStart == -1) weightStart = null;
			if(weightEnd == -1) weightEnd = null;
			
		}
		
		// initializingData does nothing in this class, so no request runs until the user pulls the
		// grid.
		initializingView();
		
		initializingData();
		
	}
	
	@Override
	protected void initializingView() {
		
		// 设定图片列宽度
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		
		setContentView(R.layout.activity_search_fuzzy_result);
		
		mGriViewPullRefresh = (ViewGridViewPullRefresh)findViewById(R.id.GriViewPullRefresh);
		mGridView = mGriViewPullRefresh.getRefreshableView();
		mGridView.setOnItemClickListener(this);
		mGridView.setSelector(R.drawable.selector_color_gray_gridview);
		mAdapter = new MyAdapter(getBaseContext());
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		
		/*
		 * This listener is used to get the final width of the GridView and then calculate the
		 * number of columns and the width of each column. The column width is used to set the
		 * height of each view so we get square thumbnails.
		 */
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// This runs on every layout pass but only does work until a column count is
				// stored. While the grid width is still 0, numColumns is 0 and nothing is saved,
				// so the next pass tries again. Example: width 1080, size 200 and spacing 10 give
				// 1080/210 = 5 columns and a column width of 1080/5 - 10 = 206, which becomes the
				// cell height so thumbnails are square.
				if(mAdapter.getNumColumns() == 0) {
					final int numColumns = (int) Math.floor(
                            mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
					if(numColumns > 0) {
						 final int columnWidth =
	                                (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
	                        mAdapter.setNumColumns(numColumns);
	                        mAdapter.setItemHeight(columnWidth);
					}
				}
			}
		});
		
		// 异步加载图像图片
		final boolean pauseOnScroll = true;	// 拖动
		final boolean pauseOnFling = true;  // 滑动
		// Image loading pauses while the grid is dragged or flung and resumes when scrolling
		// stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(getUniversalImageloader(), 
				pauseOnScroll, pauseOnFling);
		mGridView.setOnScrollListener(listener);
		
		mGriViewPullRefresh.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A new task is made for each pull, and it reads the refresh mode when it is
				// constructed.
				executeAsyncTask(new MyAsyncTask());
			}
		});
	}
	
	@Override
	protected void initializingData() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag holds the user id that getView set for the Person shown in this cell.
		final int userId = (Integer)view.getTag(R.id.id);
		// 跳转至对应的个人信息
		Intent intent = new Intent(this,ActivityPersonInformation.class);
		Bundle bundle = new Bundle();
		bundle.putString("com.gmdate.appointment.common.ID", String.valueOf(userId));
		intent.putExtras(bundle);
		// If the profile activity is already in the back stack, the activities above it are
		// closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
	}
	
	// -----------------------------------
	
	class MyAdapter extends BaseAdapter {
		
		Context mContext;
		/**
		 * Layout params applied to every cell. setItemHeight rebuilds them once the column width
		 * is known; until then the height is MATCH_PARENT.
		 */
		AbsListView.LayoutParams mViewLayoutParams;
		/**
		 * Set once by the layout listener. A value of 0 means the column count has not been
		 * computed yet.
		 */
		int mNumColumns;
		int mItemHeight;
		
		public MyAdapter(Context context) {
			mContext = context;
			mViewLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}
		
		@Override
		public int getCount() {
			return listPerson.size();
		}

		@Override
		public Object getItem(int position) {
			return listPerson.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_viewpage_search_fuzzy_result, parent, false);
				convertView.setLayoutParams(mViewLayoutParams);
			}
		
			// Check the height matches our calculated column width.
			if(convertView.getLayoutParams().height != mItemHeight) {
				// A recycled view may still carry params from before setItemHeight changed the
				// height, so the current params are applied again.
				convertView.setLayoutParams(mViewLayoutParams);
			}
			
			// Every call rebinds the cell, so the id tag, the text and the image are all reset for
			// the new position.
			final Person person = (Person)getItem(position);
			convertView.setTag(R.id.id, person.getUserId());
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.id_0);
			TextView textView = (TextView)convertView.findViewById(R.id.id_1);
			
			textView.setText(String.format("%1$s岁 %2$s", person.getAge(),person.getSexCall()));
			
			// The old image is cleared first so a recycled cell does not show the previous person
			// while the new picture loads.
			imageView.setImageDrawable(null);
			if(person.getPicture() != null)
				getUniversalImageloader().displayImage(RequestCommon.wrapImageUrlByFilename(person.getPicture()), imageView);
			else 
				if(person.isLady())
					imageView.setImageResource(R.drawable.head_default_female);
				else 
					imageView.setImageResource(R.drawable.head_default_male);
			
			return convertView;
		}

		public void setItemHeight(int height) {
			// An unchanged height returns early and skips a full redraw. A new height rebuilds the
			// params and redraws every cell.
			if(height == mItemHeight)
				return;
			
			mItemHeight = height;
			mViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			notifyDataSetChanged();
		}
		
		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}
		
		public int getNumColumns() {
			return mNumColumns;
		}
	}
	
	// --------------------------------
	// 列表用户
	
	class MyAsyncTask extends RequestAsyncTask {
		
		List<Person> persons;
		/**
		 * Read when the task is built, at the moment the pull fires. That same value drives both
		 * the page choice and the merge in onPostExecute.
		 */
		int pullRefreshType = mGriViewPullRefresh.getRefreshType();
		
		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_requesting,false);
		}
		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse response;
			RequestPerson request = new RequestPerson(ActivitySearchFuzzyResult.this);
			try {
				
				// Pull-down resets to page 1 and pull-up advances one page, for example from 3 to
				// 4. Any other mode asks for currentPage again.
				switch(pullRefreshType) {
				case ViewLinearLayoutPullRefresh.MODE_PULL_DOWN_TO_REFRESH: // 下拉刷新,从第一页开始
					currentPage = 1;
					response = request.queryPersonByPageParams(currentPage, pageSize,
							ageStart,ageEnd,heightStart,heightEnd,
							weightStart,weightEnd,
							nativePlace,nationality,
							marriage,
							family,industry,job,
							houseStatus,carStatus,asset,
							liveCity);
					break;
				case ViewLinearLayoutPullRefresh.MODE_PULL_UP_TO_REFRESH: // 上拉加载下一页
					currentPage++;
					response = request.queryPersonByPageParams(currentPage, pageSize,
							ageStart,ageEnd,heightStart,heightEnd,
							weightStart,weightEnd,
							nativePlace,nationality,
							marriage,
							family,industry,job,
							houseStatus,carStatus,asset,
							liveCity);
					break;
				default:
					response = request.queryPersonByPageParams(currentPage, pageSize,
							ageStart,ageEnd,heightStart,heightEnd,
							weightStart,weightEnd,
							nativePlace,nationality,
							marriage,
							family,industry,job,
							houseStatus,carStatus,asset,
							liveCity);
				}
				
				// persons stays null on failure or exception, and onPostExecute checks for that.
				if(response.isSuccess())
					persons = mJSONSerializer.deSerialize(response.getJsonDataList(), Person.class);
			}catch(Exception e) {
				e.printStackTrace();
				// An exception becomes an error response, so onPostExecute handles it the same way
				// as a server failure.
				response = HttpResponse.createException(e);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			// The pull animation ends whether the request succeeded or not.
			mGriViewPullRefresh.onRefreshComplete();
			if(!result.isSuccess()) {
				// A failed pull-up steps the page back, so the next pull-up asks for it again.
				if(pullRefreshType == ViewLinearLayoutPullRefresh.MODE_PULL_UP_TO_REFRESH)
					currentPage--;
				alert(result);
			} else {
				if(persons != null) {
					// Pull-down replaces the list with page 1, while pull-up appends and keeps the
					// earlier pages.
					if(pullRefreshType == ViewLinearLayoutPullRefresh.MODE_PULL_DOWN_TO_REFRESH) {
						if(!listPerson.isEmpty())
							listPerson.clear();
					}
					listPerson.addAll(persons);
				}
				
				// The grid is notified even when persons is null.
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
