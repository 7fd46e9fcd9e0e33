/*
 * Shows one of three follow lists, picked by the "TYPE" argument, as a paged pull-to-refresh swipe
 * list of people. MyAdapter asks for each page through MyAsyncTask, which calls the RequestPerson
 * method for the current type on a background thread and hands the deserialized people back to the
 * adapter on the UI thread. Row taps open a profile, toggle following through
 * AttentionRequestAsyncTask, or delete through DeleteRequestAsyncTask, and the clear button runs
 * CleanAsyncTask; all of them read type and the shared listData. onCreate injects and registers
 * with the bus before any event can arrive, onDestroy unregisters, and each event reloads only the
 * matching list when it is empty.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 关注
 */
public class ActivityAttention extends Fragment {
	/**
	 * The three list kinds; the "TYPE" argument picks one, defaulting to TYPE_ATTENTION_MY, and it
	 * decides which request loads a page, which row actions do anything and which label the follow
	 * button shows.
	 */
	public static final int TYPE_ATTENTION_MY = 1;
	public static final int TYPE_ATTENTION_ME = 2;
	public static final int TYPE_ATTENTION_TOGETHER = 3;
	/**
	 * The host activity, cast in onCreate; it shows dialogs and loading indicators, runs every
	 * task and opens profiles.
	 */
	BaseActivity activity;
	MyViewFrameLayoutPullRefreshSwipeListView mPullRefresh;
	MyAdapter mAdapter;
	SwipeListView mSwipeListView;
	Integer type;
	View rootView;

	@Inject JSONSerializer mJSONSerializer;
	@Inject MyUtilUseShareProperty mMyUtilUseShareProperty;
	@Inject UtilTextSpan mUtilTextSpan;
	@Inject UtilBus mUtilBus;

	/**
	 * Builds the fragment around data, which must be non-null: onCreate reads the type straight
	 * from getArguments(), so a null bundle throws there, while a bundle without the key falls
	 * back to TYPE_ATTENTION_MY.
	 */
	public static ActivityAttention instance(Bundle data) {
		ActivityAttention activity = new ActivityAttention();
		activity.setArguments(data);
		return activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host has to be a BaseActivity (ActivityMain or ActivityMyAttention), or this cast throws.
		activity = (BaseActivity) getActivity();
		// Injection has to run before the bus registration below, since mUtilBus is one of the
		// injected fields.
		Constants.getMyApplication(activity).getAppComponent().inject(this);
		// getInt returns a primitive, so type holds a non-null value here before any view or task
		// reads it.
		type = getArguments().getInt("com.dalvoro.framework.common.TYPE", TYPE_ATTENTION_MY);
		mUtilBus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is built once and kept, so the list, its adapter and its loaded rows survive
		// when the fragment's view is destroyed and created again.
		if (rootView == null) {
			rootView = initializingView(inflater);
		}
		// A View may have only one parent; a cached view still attached to its old container must
		// be detached first, or adding it again throws IllegalStateException.
		final ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

    private View initializingView(LayoutInflater inflater) {
    	// With a non-null root, inflate attaches the layout to that new LinearLayout and returns
    	// the LinearLayout itself, so rootView is this parentless wrapper.
    	View rootView = inflater.inflate(R.layout.activity_attention, new LinearLayout(activity));
		mPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(mPullRefresh, listData);
		// Each page request asks the server for 30 people.
		mAdapter.setPageSize(30);
		mSwipeListView = mPullRefresh.getRefreshableView();
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener(){
			@Override
			public void onClickFrontView(int position) {
				// The tapped position indexes listData directly to find the person whose profile
				// opens.
				Person person = listData.get(position);
				activity.startActivityPersonInformation(person.userId, person.isVip(), 17446, null);
			}
		});
		// Only TYPE_ATTENTION_MY lets a long press open a row; all three cases set
		// SWIPE_MODE_NONE, and a type outside the three keeps the list's own settings.
		switch (type) {
			case TYPE_ATTENTION_MY: {
				mSwipeListView.setSwipeOpenOnLongPress(true);
				mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		    	break;
			}
			case TYPE_ATTENTION_ME: {
				mSwipeListView.setSwipeOpenOnLongPress(false);
				mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		    	break;
			}
			case TYPE_ATTENTION_TOGETHER: {
				mSwipeListView.setSwipeOpenOnLongPress(false);
				mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		    	break;
			}
		}
		mPullRefresh.setPullRefreshAdapter(mAdapter);
		// The clear-all button; android:onClick would look for the handler on the host activity.
		rootView.findViewById(R.id.id_clean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolbarForwardOnclick(view);
			}
		});
		// The handler clears nothing on the "attention me" tab, so the button shows only elsewhere.
		rootView.findViewById(R.id.id_clean).setVisibility(type == TYPE_ATTENTION_ME ? View.GONE : View.VISIBLE);
		return rootView;
    }
    
    /**
     * Handed to MyAdapter and also read directly by the front-view click handler,
     * toolbarForwardOnclick and DeleteRequestAsyncTask.
     */
    List<Person> listData = new ArrayList<>();
    
	/**
	 * Loads the first page only when nothing is listed yet, so repeated calls from bus events do
	 * nothing once data is shown; mAdapter exists only after onCreateView, so calling this earlier
	 * throws NullPointerException.
	 */
	public void initializingData() {
		if (listData.isEmpty()) {
			mAdapter.initializingData();
		}
	}

    /**
     * Clear-all handler: with an empty list or on the TYPE_ATTENTION_ME list it does nothing;
     * otherwise it asks for confirmation and, on the positive button, posts CleanAsyncTask to run.
     */
    public void toolbarForwardOnclick(View view) {
    	if (!listData.isEmpty()) {
			switch (type) {
				case TYPE_ATTENTION_ME: {
					break;
				}
				default: {
					activity.confirmDialog(R.string.string_uyeo, R.string.string_confirm_clean
							, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
								@Override
								public boolean onClickConfirmPositive(View view) {
									activity.postDelayed(new Runnable(){
										@Override
										public void run() {
											activity.executeAsyncTask(new CleanAsyncTask());
										}
									});
									return true;
								}
								@Override
								public boolean onClickConfirmNagetive(View view) {
									return true;
								}
					});
				}
			}
    	}
    }
    
    /**
     * Paged adapter over listData; loadingPageData starts MyAsyncTask for the requested page, and
     * that task reports back through onLoadingSuccess or onLoadingFail.
     */
    class MyAdapter extends PullRefreshAdapter<Person> {
		public MyAdapter(ViewFrameLayoutPullRefresh viewFrameLayout, List<Person> data) {
			super(viewFrameLayout, data);
		}

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
			activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }
        
        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			final ViewHolder viewHolder;
			// Listeners are attached once per new row view and read the person from the row's
			// R.id.id_value tag at click time, because a recycled row is rebound to other people;
			// every getView call updates that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_attention, parent, false);
				Injector.injecting(viewHolder, convertView);
				// Once the delete button is laid out, the list's left offset becomes screen width
				// minus button width, e.g. 1080 px minus 240 px gives 880; the listener keeps
				// firing while the width is 0 and removes itself once it is positive.
				viewHolder.textDelete.getViewTreeObserver().addOnGlobalLayoutListener(
						new MyOnGlobalLayoutListener<View>(viewHolder.textDelete) {
							@Override
							public void onGlobalLayout() {
								setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
								if (getInitParams(0).getWidth() > 0) {
									getInitParams(0).getViewTreeObserver().removeGlobalOnLayoutListener(this);
								}
							}
						});
				viewHolder.textDelete.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View view) {
						activity.postEnable(view);
						// Only rows on the TYPE_ATTENTION_MY list send a delete request; on the
						// other two lists the tap does nothing more.
						switch (type) {
						case TYPE_ATTENTION_ME:
						case TYPE_ATTENTION_TOGETHER:
							break;
						default: {
								mSwipeListView.closeOpenedItems();
								Person person = (Person) getInitParams(0).getTag(R.id.id_value);
								activity.executeAsyncTask(new DeleteRequestAsyncTask(person));
							}
						}
					}
				});
				convertView.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View view) {
						activity.postEnable(view);
						mSwipeListView.closeOpenedItems();
						Person person = (Person) getInitParams(0).getTag(R.id.id_value);
						activity.startActivityPersonInformation(person.userId, person.isVip(), 17446, null);
					}
				});
				// The holder and row are stored as init params 0 and 1 so the delayed runnable can
				// reach them; the person is read from the row tag when the runnable runs, not when
				// the tap happens.
				viewHolder.textAttention.setOnClickListener(new MyOnClickListener<Object>(viewHolder, convertView) {
					@Override
					public void onClick(View view) {
						activity.postEnable(view);
						mSwipeListView.closeOpenedItems();
						activity.postDelayed(new Runnable() {
							@Override
							public void run() {
								ViewHolder viewHolder = (ViewHolder) getInitParams(0);
								View convertView = (View) getInitParams(1);
								Person person = (Person) convertView.getTag(R.id.id_value);
								activity.executeAsyncTask(new AttentionRequestAsyncTask(viewHolder, person));
								UtilUMAnalytics.onEventAttentionPerson(getActivity());
							}
						});
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Binding runs for new and recycled rows alike and refreshes the tag the listeners
			// read.
			final Person person = getItem(position);
			convertView.setTag(R.id.id_value, person);
			activity.getUtilImageLoader().displayCornerImageName(person.getHeader(), viewHolder.imageHeader
					, R.dimen.dimen_image_header_small, Util.getUserDefaultHeaderRes(person.getSex()));
			viewHolder.textName.setText(person.getName());
			// The verified-ID badge sits at the right end of the name; 0 removes any badge left
			// from the row's previous person.
			viewHolder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, person.verifyedIdCard() ? R.drawable.status_verify_idcard : 0, 0);
			viewHolder.textInfo.setText(getPersonInfo(person));
        	viewHolder.textAttention.setText(getAttentionTypeName(person.getAttentionType()));
        	viewHolder.textAttention.setSelected(person.isAttentionPerson());
        	Util.setVipImage(person.getVipLevel(), viewHolder.imageHeaderVipCover);
			return convertView;
		}
		/**
		 * Label for the follow button: a null or 0 attentionType gives "关注"; any other value gives
		 * "已关注", or "相互关注" on the TYPE_ATTENTION_TOGETHER list, e.g. attentionType 1 there yields
		 * "相互关注"; a type matching no case keeps "关注".
		 */
		String getAttentionTypeName(Integer attentionType) {
        	String attentionTypeName = "关注";
        	switch (type) {
				case TYPE_ATTENTION_MY: {
					if (attentionType == null) {
						attentionTypeName = "关注";
					} else if (attentionType.equals(0)) {
						attentionTypeName = "关注";
					} else {
						attentionTypeName = "已关注";
					}
					break;
				}
	        	case TYPE_ATTENTION_ME: {
					if (attentionType == null) {
						attentionTypeName = "关注";
					} else if (attentionType.equals(0)) {
						attentionTypeName = "关注";
					} else {
						attentionTypeName = "已关注";
					}
	        		break;
	        	}
	        	case TYPE_ATTENTION_TOGETHER: {
					if (attentionType == null) {
						attentionTypeName = "关注";
					} else if (attentionType.equals(0)) {
						attentionTypeName = "关注";
					} else {
						attentionTypeName = "相互关注";
					}
	        		break;
	        	}
        	}
        	return attentionTypeName;
        }
		/**
		 * Joins the fields that are present, each but education followed by a space: age 25,
		 * height 170, no city and education B give "25岁 170cm B", and a person with none of them
		 * gives an empty string.
		 */
		String getPersonInfo(Person person) {
			StringBuffer text = new StringBuffer();
			if (person.getAge() != null) {
				text.append(String.format("%1$d岁 ", person.getAge()));
			}
			if (person.getLiveCity() != null) {
				text.append(String.format("%1$s ", person.getLiveCity()));
			}
			if (person.getHeight() != null) {
				text.append(String.format("%1$dcm ", person.getHeight()));
			}
			if (person.getEducation() != null) {
				text.append(person.getEducation());
			}
			return text.toString();
		}

        /**
         * Read when the adapter is constructed in initializingView, while the fragment is
         * attached; getResources on a detached fragment throws.
         */
        final DisplayMetrics dm = getResources().getDisplayMetrics();
		/**
		 * Last offset handed to the list; it starts at 0, so the first measured width always
		 * triggers a call.
		 */
		int leftOffset;
        /**
         * Every row's layout listener calls this, so the list is only told when the offset really
         * changes.
         */
        void setListViewOffSetLeft(int offsetLeft) {
        	if (leftOffset != offsetLeft) {
            	mSwipeListView.setOffsetLeft(leftOffset = offsetLeft);
        	}
        }

		/**
		 * Fields are filled by Injector.injecting from the ids in item_activity_attention, once
		 * per new row view.
		 */
		class ViewHolder {
			@InjectId(id = R.id.id_0)
			MyFontButton textDelete;

			@InjectId(id = R.id.id_1)
			ImageView imageHeader;
			@InjectId(id = R.id.id_cover)
			ImageView imageHeaderVipCover;

			@InjectId(id = R.id.id_2)
			ImageView imageVip; 

			@InjectId(id = R.id.id_3)
			MyFontTextView textName;

			@InjectId(id = R.id.id_4)
			MyFontTextView textInfo;

			@InjectId(id = R.id.id_5)
			MyFontTextView textAttention;
		}
        
        /**
         * Loads one page for the current type; persons stays an empty list unless the response
         * succeeds, and it is written on the background thread and read in onPostExecute on the UI
         * thread.
         */
        class MyAsyncTask extends RequestAsyncTask {
        	List<Person> persons = new ArrayList<>();
			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(activity);
				HttpResponse hr = null;
				try {
					switch (type) {
						case TYPE_ATTENTION_MY: {
							hr = r.getAttention(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());
							break;
						}
						case TYPE_ATTENTION_TOGETHER: {
							hr = r.getPersonAttentionTogether(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());
							break;
						}
						case TYPE_ATTENTION_ME: {
							hr = r.getPersonAttentionMe(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());
							break;
						}
					}
					if (hr.isSuccess()) {
						persons = mJSONSerializer.deSerialize(hr.getJsonDataList(), Person.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}
			@Override
			protected void onPostExecute(HttpResponse result) {
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(persons);
				} else {
					// The adapter gets the exception, and a server message, if any, is also shown
					// as a toast.
					mAdapter.onLoadingFail(result.getException());
	        		if (result.getMessage() != null) {
	        			UtilToastBroadcast.sendPublicToast(ActivityAttention.this.getActivity(), result.getMessage());
	        		}
				}
			}
		}
        
        /**
         * Stops following one person behind a loading dialog; only TYPE_ATTENTION_MY and
         * TYPE_ATTENTION_TOGETHER issue the request.
         */
        class DeleteRequestAsyncTask extends RequestAsyncTask {
        	Person person;
			public DeleteRequestAsyncTask(Person person) { this.person = person; }
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(activity);
				HttpResponse hr = null;
				try {
					switch (type) {
						case TYPE_ATTENTION_MY:
						case TYPE_ATTENTION_TOGETHER: {
							hr = r.removeMyAttention(activity.getAccount().getUserId(), person.userId);
							break;
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}
			@Override
			protected void onPreExecute() {
				activity.showLoading(R.string.string_dialog_requesting, false);
			}
			@Override
            protected void onPostExecute(HttpResponse result) {
				activity.dismissLoading();
				if (!result.isSuccess()) {
					activity.alert(result.getMessage());
				} else {
					if (result.getMessage() != null) {
    					UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
    				}
					// Removes the person by equals and redraws only if it was listed; the host
					// activity's result is then set to RESULT_OK.
					if (listData.remove(person)) {
						mAdapter.notifyDataSetChanged();
					}
					activity.setResult(Activity.RESULT_OK);
				}
            }
        }
        
        /**
         * Toggles following one person: a followed person is removed and gets attentionType 0,
         * anyone else is added and gets 1, each change made only when the request succeeds.
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
        	Person person;
        	ViewHolder viewHolder;
			public AttentionRequestAsyncTask(ViewHolder viewHolder, Person person) { this.viewHolder = viewHolder; this.person = person; }
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(activity);
				HttpResponse response = null;
				try {
					if (person.isAttentionPerson()) {
						response = r.removeMyAttention(activity.getAccount().getUserId(), person.userId);
						if (response.isSuccess()) {
							// The Person object is changed on the background thread; its row is
							// redrawn later in onPostExecute.
							person.setAttentionType(0);
						}
					} else {
						response = r.addToMyAttention(activity.getAccount().getUserId(), person.userId);
						if (response.isSuccess()) {
							person.setAttentionType(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}
			@Override
			protected void onPreExecute() {
				activity.showLoading(R.string.string_dialog_requesting, false);
			}
			@Override
            protected void onPostExecute(HttpResponse result) {
				activity.dismissLoading();
				if (!result.isSuccess()) {
					activity.alert(result.getMessage());
				} else {
					if (result.getMessage() != null) {
    					UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
    				}
		        	// The label comes from the model's own getAttentionTypeName;
		        	// notifyDataSetChanged then rebinds visible rows, where getView sets it again
		        	// from the adapter's per-list version.
		        	viewHolder.textAttention.setText(person.getAttentionTypeName());
		        	viewHolder.textAttention.setSelected(person.isAttentionPerson());
					mAdapter.notifyDataSetChanged();
				}
            }
        }
    }
    
    /**
     * Clears the whole list on the server; TYPE_ATTENTION_MY and TYPE_ATTENTION_TOGETHER send the
     * same cleanAllMyAttention request.
     */
    class CleanAsyncTask extends RequestAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestPerson r = new RequestPerson(activity);
			HttpResponse hr = null;
			try {
				switch (type) {
					case TYPE_ATTENTION_MY: {
						hr = r.cleanAllMyAttention(activity.getAccount().getUserId());
						break;
					}
					case TYPE_ATTENTION_TOGETHER: {
						hr = r.cleanAllMyAttention(activity.getAccount().getUserId());
						break;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}
		@Override
		protected void onPreExecute() {
			activity.showLoading(R.string.string_dialog_requesting, false);
		}
		@Override
		protected void onPostExecute(HttpResponse result) {
			activity.dismissLoading();
			if (!result.isSuccess()) {
				activity.alert(result.getMessage());
			} else {
				if (result.getMessage() != null) {
					UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
				}
				// Reloads through the adapter directly, because the fragment's initializingData
				// would skip the load while the old rows are still listed.
				mAdapter.initializingData();
				activity.setResult(Activity.RESULT_OK);
			}
		}
	}
    
    /**
     * Each of the three bus events reloads only the list of its own type, and only if that list is
     * empty.
     */
    @Subscribe public void onEventDataUpdateMy(EventMy eventMy) {
    	if (type == TYPE_ATTENTION_MY) {
    		initializingData();
		}
    }

	public static class EventMy {
		/**
		 * EventMy对象
		 */
		public EventMy() {}
	}
    
    @Subscribe public void onEventDataUpdateMe(EventMe eventMe) {
    	if (type == TYPE_ATTENTION_ME) {
    		initializingData();
		}
    }

	public static class EventMe {
		/**
		 * EventMe对象
		 */
		public EventMe() {}
	}
    
    @Subscribe public void onEventDataUpdateTogether(EventTogether eventTogether) {
    	if (type == TYPE_ATTENTION_TOGETHER) {
    		initializingData();
		}
    }

	public static class EventTogether {
		/**
		 * EventTogether对象
		 */
		public EventTogether() {}
	}

	/**
	 * Adds a userId read from the JSON "userId" integer to the shared Person model; MyAsyncTask
	 * deserializes page data into this class.
	 */
	@JSONEntity
	public static class Person extends com.evsavia.appointment.model.Person {
    	@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
    	Integer userId;
    }

    
    /**
     * Unregisters from the bus, pairing the registration in onCreate so a destroyed fragment
     * receives no more events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }
}
