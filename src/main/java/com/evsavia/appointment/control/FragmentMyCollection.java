/*
 * Shows the signed-in account's collected cards as a list sorted by the pinyin of each card name,
 * with a search box, an A–Z side bar, tap-to-detail and a call button on each row. Creating the
 * view inflates it once and calls initializingData, which asks the adapter to load only while
 * listData is empty. The adapter's load runs MyAsyncTask, which fetches the collection off the UI
 * thread, parses each entry and its first letter, then sorts the rows and hands them to the
 * adapter. Bus events registered in onCreate reload the list on login and clear it on logout.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMyCollectionDetail;
import com.evsavia.appointment.activity.ActivityMyNameCard;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.CardVo;
import com.evsavia.appointment.model.CollectionListVo;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.PinyinComparator;
import com.evsavia.appointment.util.PinyinUtils;
import com.evsavia.appointment.util.TelephoneUtil;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.evsavia.appointment.view.SideBar;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMyCollection extends Fragment {

	/**
	 * Cast from getActivity() in onCreate, so the host must be an ActivityMyNameCard or onCreate
	 * throws ClassCastException.
	 */
	ActivityMyNameCard activity;
	View rootView;
	@Inject JSONSerializer mJSONSerializer;
	@Inject UtilBus mUtilBus;
	@Inject MyUtilUseShareProperty mUtilUseShareProperty;
	/**
	 * Full, unfiltered data set, given to the adapter's base class at construction; filterData
	 * reads it as its source and logout clears it.
	 */
	List<CollectionListVo> listData = new ArrayList<CollectionListVo>();
	MyViewFrameLayoutPullRefreshListView mPullRefreshView;
	MyAdapter mAdapter;
	/**
	 * onCreateView reloads data when this is null on a reused view; onAccountLogout sets it back
	 * to null.
	 */
	Person mPerson;

	MyFontTextView tvNumber;
	MyFontEditText editSearch;

	private SideBar sideBar;
	private TextView dialog;
	private boolean isPrepared;// 标志位，Fragment已创建
	/**
	 * 标志位，Fragment是否可见
	 */
	protected boolean isVisible;

	/**
	 * A pager can call this before onCreate, in which case isPrepared is still false and lazyLoad
	 * returns without loading.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected void onInvisible() {
	}

	/**
	 * 延迟加载Fragment内容: 仅在已创建且可见时加载
	 */
	protected void lazyLoad() {
		// Loads only after onCreate has set isPrepared and the page is visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		//初始化数据
		initializingData();
	}

	public static Fragment instance(Bundle bundle) {
		FragmentMyCollection frag = new FragmentMyCollection();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity supplies the app component, so injection must happen here, before
		// mUtilBus is used on the next line.
		activity = (ActivityMyNameCard) getActivity();
		Constants.getMyApplication(activity).getAppComponent().inject(this);
		mUtilBus.register(this);
		isPrepared = true;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated once and kept across onCreateView calls, so list data and scroll
		// state survive when a pager tears down only the view.
		if(rootView==null){
			rootView = initializingView(inflater);
			initializingData();
		}
		else if (mPerson == null)
			initializingData();
		// A view can have only one parent, so a cached rootView still attached to its old
		// container is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return rootView;


	}

	private View initializingView(LayoutInflater inflater) {
		// With a non-null root, the two-argument inflate attaches the layout into the new
		// LinearLayout and returns that wrapper, so rootView is the wrapper.
		View root = inflater. inflate(R.layout.fragment_my_card_collect, new LinearLayout(activity));
		Injector.injecting(this, root);
		tvNumber = (MyFontTextView ) root.findViewById(R.id.tv_number);
		editSearch = (MyFontEditText ) root.findViewById(R.id.id_0);
		sideBar = (SideBar) root.findViewById(R.id.sidrbar);
		dialog = (TextView) root.findViewById(R.id.dialog);
		mPullRefreshView = (MyViewFrameLayoutPullRefreshListView) root.findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(mPullRefreshView, listData);
		// The whole collection is treated as one page; MyAsyncTask also ignores the page arguments
		// when it requests.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		mPullRefreshView.setPullRefreshAdapter(mAdapter);
		mPullRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 使用列表当前显示的数据(可能已被搜索过滤)
				CollectionListVo item = mAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("com.dalvoro.framework.common.PARAM_0",item.getUserCode());
				bundle.putInt("com.dalvoro.framework.common.ID",item.getUserId());
				bundle.putInt("cardId",item.getCardVo().getId());
				Log.d("userid",item.getUserCode()+"---"+item.getId()+"---"+item.getCardVo().getId());
				// Carries the row's user code, user id and card id to the detail screen.
				activity.startActivity(ActivityMyCollectionDetail.class, 17446,
						new Bundle[]{bundle});

			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Finds the first row whose first letter matches the touched letter; -1 means no
				// row starts with it, so the list does not move.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mPullRefreshView.getRefreshableView().setSelection(position+1);
				}
			}
		});
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Re-filters on every keystroke.
				filterData(charSequence.toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		//初始化侧滑栏
		sideBar.setTextView(dialog);
		return root;
	}
	/**
	 * An empty query shows all of listData. Otherwise a row matches if its name contains the
	 * query, ignoring case, or if the name's pinyin starts with it. For example, the query "an"
	 * matches the name "Wang" by the contains test. In the empty case mSortList is listData
	 * itself, so the sort below reorders listData in place.
	 */
	private void filterData(String filterStr){
		List<CollectionListVo> mSortList = new ArrayList<>();

		if(TextUtils.isEmpty(filterStr)){
			mSortList=listData;
		}else{
			mSortList.clear();
			for(CollectionListVo sortModel : listData){
				String name = sortModel.getCardVo().getName();
				if(name.toUpperCase().indexOf(filterStr.toString().toUpperCase())!=-1 || PinyinUtils.getPingYin(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())){
					mSortList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(mSortList, new PinyinComparator());
		mAdapter.updateListView(mSortList);
	}

	/**
	 * Loads only when nothing is held yet, so repeated visibility or login events do not refetch
	 * an existing list.
	 */
	public void initializingData() {
		if(listData.isEmpty())
			mAdapter.initializingData();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus no longer delivers events to a
		// destroyed fragment.
		mUtilBus.unregister(this);
	}

	/**
	 * Unlike initializingData, this path reloads even when listData already holds rows.
	 */
	@Subscribe
	public void onLuckyMoneyChangeEvent(UtilBus.EventLuckyMoney event) {
		mAdapter.notifyDataSetChanged();
		mAdapter.loadingNextPageData();
		mAdapter.initializingData();
		mAdapter.loadingFirstPageData();
	}


	@Subscribe
	public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
		// Ignores update events meant for other fragments.
		if (!UtilBus.isCurrentFragmentEvent(this, event))
			return;
		if (mPullRefreshView != null) {
			// Runs the reload through the list view's post, and is skipped when the view has not
			// been created yet.
			activity.post(mPullRefreshView, new Runnable() {
				@Override
				public void run() {
					initializingData();
				}
			});
		}
	}

	@Subscribe
	public void onNewTipEvent(UtilBus.EventNewTipChange event) {
		if (mUtilUseShareProperty.containNewtipKey("myAuthentication|mySignUp|myChange|diamondRecord|base|couponTicket|admissionTicket", event.key)) {
			activity.post(rootView, new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	@Subscribe
	public void onAccountLogin(UtilBus.EventLogin event) {
		activity.post(rootView, new Runnable() {
			@Override
			public void run() {
				initializingData();
			}
		});
	}

	@Subscribe
	public void onAccountLogout(UtilBus.EvenLogout event) {
		// With listData emptied, the next initializingData call, for example on login, fetches
		// again.
		mPerson = null;
		listData.clear();
		if (mAdapter != null)
			mAdapter.updateListView(listData);
	}

	/**
	 * Keeps two lists: the base class holds the listData passed in, while the private list field
	 * is what getCount, getItem and getView read. updateListView swaps only the private field.
	 */
	class MyAdapter extends PullRefreshAdapter<CollectionListVo> implements SectionIndexer{
		private List<CollectionListVo> list = null;
		DisplayMetrics dm;

		public MyAdapter(MyViewFrameLayoutPullRefreshListView listView, List<CollectionListVo> list) {
			super(listView, list);
			dm = getResources().getDisplayMetrics();
			this.list = list;
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Called by the base adapter to load a page; each load runs a new task through the
			// activity.
			activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		/**
		 * Collects parsed rows in persons and the distinct first letters in indexString, both
		 * filled in the background and read in onPostExecute.
		 */
		class MyAsyncTask extends RequestAsyncTask {
			List<CollectionListVo> persons = new ArrayList<CollectionListVo>();

			ArrayList<String> indexString = new ArrayList<>();

			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(activity);
				HttpResponse response = null;

				try {
					// Requests the whole collection for the account's user id; the page values are
					// not sent.
					response = r.getListMyCollect(activity.getAccount().getUserId());
					if (response.isSuccess()) {
						CollectionListVo collection;
						CardVo cardVo;
						String sortString;
						JSONObject object;
						JSONArray array = response.getJsonDataList();
						Log.d("array",response.getJsonDataList()+"");
						for (int i = 0; i < array.length(); i++) {
							object = array.getJSONObject(i);
							collection = mJSONSerializer.deSerialize(object, CollectionListVo.class);
							// Entries without a "cardVO" object get no card and no first letter
							// from here.
							if (object.has("cardVO")) {
								cardVo = mJSONSerializer.deSerialize(object.getJSONObject("cardVO"), CardVo.class);
								// Takes the first pinyin character, uppercased. An empty name
								// makes substring throw, and the catch below turns the whole load
								// into an error response.
								sortString = PinyinUtils.getPingYin(cardVo.getName()).substring(0, 1).toUpperCase();
								// 正则表达式，判断首字母是否是英文字母
								if(sortString.matches("[A-Z]")){
									collection.setFirstNamePY(sortString.toUpperCase());

									//初始化侧滑栏目录
									if (!indexString.contains(sortString)) {
										indexString.add(sortString);
									}
								}
								collection.setCardVo(cardVo);
							}


							persons.add(collection);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				if (!result.isSuccess()) {
					activity.alertToast(result);
					mAdapter.onLoadingFail(result.getException());

				} else {
					// Clears the search box before new rows arrive, so the list is no longer shown
					// through an old filter.
					editSearch.setText("");
					// 根据a-z进行排序源数据
					Collections.sort(persons, new PinyinComparator());
					mAdapter.onLoadingSuccess(persons);
					// The side bar appears only with more than five distinct letters; letters A–E
					// (five) hide it, and adding F shows it with the letters sorted.
					if (indexString.size()>5){
						sideBar.setVisibility(View.VISIBLE);
						Collections.sort(indexString);
						sideBar.setIndexText(indexString);
					}else {
						sideBar.setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 */

		public void updateListView(List<CollectionListVo> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CollectionListVo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final CollectionListVo mCollect = list.get(position);
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_my_card_collect, null);
				viewHolder.imageHeader = (ImageView) view.findViewById(R.id.id_0);
				viewHolder.imageHeaderVip = (ImageView) view.findViewById(R.id.id_21);
				viewHolder.textName = (MyFontTextView) view.findViewById(R.id.id_2);
				viewHolder.textJob = (MyFontTextView) view.findViewById(R.id.id_3);
				viewHolder.btn = (MyFontTextView ) view.findViewById(R.id.id_4);
				view.setTag(viewHolder);

				viewHolder.tvLetter = (MyFontTextView ) view.findViewById(R.id.tv_catagory);
				viewHolder.tvNum = (MyFontTextView ) view.findViewById(R.id.tv_number);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// A row shows its letter header only when it is the first row of its section; for
			// sorted rows "Alan", "Anna", "Bob", rows 0 and 2 show "A" and "B".
			int section = getSectionForPosition(position);
			if(position == getPositionForSection(section)){
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mCollect.getFirstNamePY().substring(0, 1));
			}else{
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			// The contact count is shown only under the last row; with 12 rows, row 11 reads
			// "12位联系人".
			if ((position+1)==list.size()) {
				viewHolder.tvNum.setVisibility(View.VISIBLE);
				viewHolder.tvNum.setText(list.size()+"位联系人");
			}else {
				viewHolder.tvNum.setVisibility(View.GONE);
			}

			activity.getUtilImageLoader()
					.displayCornerImageName(mCollect.getImageName(),
							viewHolder.imageHeader, R.dimen.dimen_image_header_small,
							R.drawable.head_default_male);
			Util.setVipImage(mCollect.getVipLevelNum(),viewHolder.imageHeaderVip);
			viewHolder.textName.setText(mCollect.getCardVo().getName());
			viewHolder.textJob.setText(mCollect.getCardVo().getJob());
			// The listener is set on every bind, so a recycled row dials the mobile number of the
			// card it currently shows.
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mCollect.getCardVo()!=null)
					{
						TelephoneUtil.callPhone(activity,mCollect.getCardVo().getMobile());
					}
				}
			});

			return view;
		}

		@Override
		public int getSectionForPosition(int position) {
			// The section is the character code of the first letter, for example 'B' gives 66;
			// getPositionForSection compares against the same code.
			return list.get(position).getFirstNamePY().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan that returns the first matching row, or -1 when none matches. getView
			// calls it for each bound row.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getFirstNamePY();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		class ViewHolder {


			ImageView imageHeader;
			ImageView imageHeaderVip;
			MyFontTextView textName;
			MyFontTextView textJob;
			MyFontTextView btn;
			MyFontTextView tvLetter;
			MyFontTextView tvNum;
		}

	}
}
