/*
 * Shows a pull-to-refresh list of posts from accounts the current user follows, loaded page by
 * page in the background with the sex filter taken from the home fragment. The adapter binds each
 * post to a recycled row, and the row's click handlers open profiles, toggle following, or play a
 * like animation that ends by sending a like request. The fragment and its nested classes share
 * listData: the adapter wraps it, the logout receiver clears it, and the follow task rewrites
 * entries in it. onCreate must run before the view is built, because the view code uses the
 * activity and adapter fields it sets up.
 */
package com.evsavia.appointment.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityFellingSupport;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.service.BroadcastLogout;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAttention extends Fragment {

	public static final String TAG = "FragmentAttention";
	/** 数据集合*/
	List<Felling> listData = new ArrayList<Felling>();
	
	JSONSerializer mJSONSerializer;
	/**
	 * groupLogin is the panel shown in place of the list when loading fails with an account error;
	 * clicking it opens the login screen.
	 */
	View rootView, groupLogin;
	ActivityMain activity;
	/**
	 * Looked up by tag in onCreate; MyAsyncTask reads the sex filter from it on every page load.
	 */
	FragmentHome fragmentHome;
	MyViewFrameLayoutPullRefreshListView mPullRefresh;
	MyAdapter mAdapter;
	/**
	 * Kept in a field so onDestroy can unregister the same receiver instance.
	 */
	BroadcastLogout mBroadcastLogout;
	MyUtilUseShareProperty mMyUtilUseShareProperty;
	
	public static Fragment instance(Bundle params) {
		Fragment f = new FragmentAttention();
		f.setArguments(params);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mJSONSerializer = new JSONSerializer();
		// The cast means this fragment can only be hosted by ActivityMain.
		activity = (ActivityMain) getActivity();
		fragmentHome = (FragmentHome) getFragmentManager().findFragmentByTag("FragmentHome");
		mMyUtilUseShareProperty = new MyUtilUseShareProperty(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The view is built once and reused. A reused view may still be attached to its old
		// container, and a view cannot have two parents, so it is detached before being returned.
		if (rootView == null)
			rootView = initializingView(inflater, container);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return rootView;
	}
	
	private View initializingView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_attention, container, false);
		
		// 初始化视图
		mPullRefresh = (MyViewFrameLayoutPullRefreshListView) view.findViewById(R.id.ViewListViewPullRefresh);
		groupLogin = view.findViewById(R.id.id_0);
		groupLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(ActivityLogin.class, 18);
			}
		});
		
		// 初始化数据
		mAdapter = new MyAdapter(mPullRefresh, listData);
		mPullRefresh.setPullRefreshAdapter(mAdapter);
		
		// Registered only when the view is first built, which happens once per fragment instance
		// because rootView is cached.
		activity.registerReceiver(mBroadcastLogout = new BroadcastLogout() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listData.clear();
				mAdapter.notifyDataSetChanged();
			}
		}, BroadcastLogout.getFilter());
		
		return view;
	}
	
	/**
	 * Loads only when nothing is loaded yet, showing the list and hiding the login panel first.
	 * initializingFitterData below calls the adapter regardless of existing data.
	 */
	public void initializingData() {
		if (listData.isEmpty()) {
			if (mPullRefresh.getVisibility() != View.VISIBLE)
				mPullRefresh.setVisibility(View.VISIBLE);
			if (groupLogin.getVisibility() != View.GONE)
				groupLogin.setVisibility(View.GONE);
			
			mAdapter.initializingData();
		}
	}
	
	public void initializingFitterData() {
		mAdapter.initializingData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mBroadcastLogout != null)
			activity.unregisterReceiver(mBroadcastLogout);
	}
	
	class MyAdapter extends PullRefreshAdapter<Felling> {

		public MyAdapter(ViewFrameLayoutPullRefresh pullRefresh, List<Felling> listData) {
			super(pullRefresh, listData);
		}

		/**
		 * The base adapter asks for a page here, and MyAsyncTask reports back through
		 * onLoadingSuccess or onLoadingFail.
		 */
		@Override
		public void loadingPageData(int pageIndex, int pageSize) {
			activity.executeAsyncTask(new MyAsyncTask(pageIndex, pageSize));
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base class is still called, but its returned view is discarded in favour of the
			// row built below.
			super.getView(position, convertView, parent);

			ViewHolder viewHolder;
			// Listeners are attached only when a row is first inflated. Each one holds convertView
			// as init param 0 and reads the current post from its R.id.id_value tag at click time,
			// so a recycled row acts on whichever post it shows now.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite, parent, false);
				Injector.injecting(viewHolder, convertView);
				convertView.findViewById(R.id.id_header).setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						Felling f = (Felling) getInitParams(0).getTag(R.id.id_value);
						activity.startActivityPersonInformation(f.getUserId(), 17446, null);
					}
				});
				
				viewHolder.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						activity.executeAsyncTask(new AttentionRequestAsyncTask((ViewHolder) getInitParams(0).getTag(), 
								(Felling) getInitParams(0).getTag(R.id.id_value)));
					}
				});
				
				viewHolder.vtbSupport.setOnClickListener(new MyOnClickListener<View>(convertView) {
					// Created lazily once per row and reused; it rereads the holder and post from
					// the row tags on each start.
					MyAnimation animation;
					@Override
					public void onClick(View v) {
						// A user who is not logged in gets the login prompt instead of the
						// animation.
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
						} else {
							if (animation == null)
								animation = new MyAnimation(getInitParams(0));
							animation.start();
						}
					}
				});
				
				View.OnClickListener onClickSupport = new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
						} else {
							Felling f = (Felling) getInitParams(0).getTag(R.id.id_value);
							// The list of likers opens only when the count is non-null and above
							// zero.
							if (f.getSupportCount() != null && f.getSupportCount() > 0) {
								Bundle mBundle = new Bundle();
								mBundle.putInt("com.dalvoro.framework.common.ID", f.getId());
								activity.startActivity(ActivityFellingSupport.class, mBundle);
							}
						}
					}
				};
				viewHolder.textSupport.setOnClickListener(onClickSupport);
				viewHolder.imageSupportStatus.setOnClickListener(onClickSupport);
				
				viewHolder.imageFelling.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						Felling f = (Felling) getInitParams(0).getTag(R.id.id_value);
						activity.startActivityPersonFelling(f.getUserId(), 18, null);
					}
				});
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Felling f = getItem(position);
			convertView.setTag(R.id.id_value, f);
			
			// Clears the header and sets the loading placeholder before the asynchronous loads, so
			// a recycled row never shows the previous post's images.
			viewHolder.imageHeader.setImageDrawable(null);
			viewHolder.imageFelling.setImageResource(R.drawable.bg_image_loading);
			if (f.getUserHeader() != null)
				activity.getUniversalImageloader().displayImage(Util.wrapImageUrlByFilename(f.getUserHeader()), viewHolder.imageHeader, 
						activity.getUtilUniversalImageLoader().getDisplayImageOptionsRound(getResources().getDimensionPixelSize(R.dimen.dimen_image_header_meddle)));
			// Only the first image of a post is shown.
			if (!f.getListImage().isEmpty()) {
				FellingImage image = f.getListImage().get(0);
				if (image.getName() != null) {
					activity.getUniversalImageloader().displayImage(Util.wrapImageUrlByFilename(image.getName()), viewHolder.imageFelling);
				}
			}
			
			viewHolder.textName.setText(activity.getUtilTextSpan().genStyleSpan(f.getUserName(), Typeface.BOLD));
			viewHolder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
					f.isCheckIDCard() ? R.drawable.status_verify_idcard : 0, 0);
			viewHolder.textInfo.setText(getFellingInfo(f));

			viewHolder.setAttention(f.isAttentionPerson());
			// The flying icon stays hidden until an animation runs. The like button is hidden on
			// the user's own posts and disabled on posts already liked.
			viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
			viewHolder.vtbSupport.setVisibility(activity.isCurrentAccountUserId(f.getUserId()) ? View.GONE : View.VISIBLE);
			viewHolder.vtbSupport.setEnabled(!f.isSupported());
			viewHolder.textDate.setText(getDateAddress(f));
			// A null count is shown as 0.
			viewHolder.textSupport.setText(String.format("%1$d赞", f.getSupportCount() == null ? 0 : f.getSupportCount()));
			viewHolder.imageSupportStatus.setSelected(f.isSupported());
			viewHolder.textContent.setText(f.getContent());
			
			return convertView;
		}
		
		/**
		 * Plays a three-phase like animation on one row. First a 50 ms scale of imageSupportAdd
		 * from 0 to scaleUp, then a 600 ms flight to imageSupportStatus while it shrinks to
		 * scaleDown, then a 10 ms reset of its translation that sends the request. isAnimating
		 * blocks a restart until the last phase ends.
		 */
		class MyAnimation {
			AnimatorSet set;
			AnimatorSet reverseSet;
			ViewHolder viewHolder;
			Felling felling;
			
			int duration = 600;
			int scaleUpDuration = 50;
			
			boolean isAnimating;
			
			View convertView;
			
			public MyAnimation(View convertView) {
				this.convertView = convertView;
			}
			
			public void start() {
				if (!isAnimating) {
					viewHolder = (ViewHolder) convertView.getTag();
					felling = (Felling) convertView.getTag(R.id.id_value);
					
					isAnimating = true;
					
					int heightS = viewHolder.vtbSupport.getMeasuredHeight();
					int heightTG = viewHolder.imageSupportAdd.getMeasuredHeight();
					int heightST = viewHolder.imageSupportStatus.getMeasuredHeight();
					// Example: like button 60 px tall, add icon 20 px, status icon 30 px gives
					// scaleUp = (60 / 20) / 2 = 1.5 and scaleDown = 30 / 20 = 1.5.
					float scaleUp = ((float) heightS / heightTG) / 2f;
					float scaleDown = heightST / (float) heightTG;
					// The vertical target adds the y offsets of groupBottom and
					// groupSquareContainer to the status icon's own y, then subtracts the add
					// icon's y.
					float translateX = viewHolder.imageSupportStatus.getX() - viewHolder.imageSupportAdd.getX();
					float translateY = viewHolder.groupBottom.getY() + viewHolder.groupSquareContainer.getY()
							+ viewHolder.imageSupportStatus.getY() - viewHolder.imageSupportAdd.getY();
					// Starts each run from the resting position, whatever an earlier run left
					// behind.
					viewHolder.imageSupportAdd.setTranslationX(0);
					viewHolder.imageSupportAdd.setTranslationY(0);
					ValueAnimator tX = Glider.glide(Skill.Linear, duration, 
							ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0, translateX));
					ValueAnimator tY = Glider.glide(Skill.BackEaseIn, duration, 
							ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0, translateY));
					ValueAnimator sX = Glider.glide(Skill.Linear, scaleUpDuration, 
							ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", 0, scaleUp));
					ValueAnimator sY = Glider.glide(Skill.Linear, scaleUpDuration, 
							ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", 0, scaleUp));
					ValueAnimator sXD = Glider.glide(Skill.QuadEaseInOut, duration, 
							ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", scaleUp, scaleDown));
					ValueAnimator sYD = Glider.glide(Skill.QuadEaseInOut, duration, 
							ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", scaleUp, scaleDown));
					// With a single value, each of these animates from the current translation
					// back to 0.
					ValueAnimator tXR = Glider.glide(Skill.Linear, duration, 
							ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0));
					ValueAnimator tYR = Glider.glide(Skill.Linear, duration, 
							ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0));
					
					set = new AnimatorSet();
					set.playTogether(sXD, sYD, tX, tY);
					set.setDuration(duration);
					// When the flight ends, the row already shows the liked state and count + 1
					// before the server answers. SupportRequestAsyncTask restores the old state on
					// failure.
					set.addListener(new MyAnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							viewHolder.vtbSupport.setEnabled(false);
							viewHolder.imageSupportStatus.setSelected(true);
							viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
							viewHolder.textSupport.setText(String.format("%1$d赞", felling.getSupportCount() != null ? 
									felling.getSupportCount() + 1 : 1));
							reverseSet.start();
						}
					});
					
					reverseSet = new AnimatorSet();
					reverseSet.playTogether(tXR, tYR);
					reverseSet.setDuration(10);
					reverseSet.addListener(new MyAnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// The request is sent only after the visual reset, and only then may a
							// new animation start.
							activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling));
							
							isAnimating = false;
						}
					});
					
					// This local set is phase one and shadows the field, so its end listener
					// reaches the flight phase through MyAnimation.this.set.
					AnimatorSet set = new AnimatorSet();
					set.playTogether(sX, sY);
					set.setDuration(scaleUpDuration);
					set.addListener(new MyAnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
							viewHolder.vtbSupport.setEnabled(false);
							viewHolder.imageSupportAdd.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							MyAnimation.this.set.start();
						}
					});
					set.start();
				}
			}
			
			/**
			 * Empty defaults, so each listener above overrides only the callbacks it needs.
			 */
			abstract class MyAnimatorListener implements Animator.AnimatorListener {
				@Override
				public void onAnimationStart(Animator animator) {}
				@Override
				public void onAnimationCancel(Animator animator) {}
				@Override
				public void onAnimationRepeat(Animator animator) {}
			}
		}
		
		class ViewHolder {
			@InjectId(id = R.id.id_0)
			ImageView imageHeader;
			@InjectId(id = R.id.id_2)
			MyFontTextView textName;
			@InjectId(id = R.id.id_3)
			MyFontTextView textInfo;
			@InjectId(id = R.id.id_4)
			MyFontTextView textAttention;
			@InjectId(id = R.id.id_6)
			ViewGroup groupSquareContainer;
			@InjectId(id = R.id.id_7)
			ImageView imageFelling;
			@InjectId(id = R.id.id_8)
			ViewGroup groupBottom;
			@InjectId(id = R.id.id_9)
			MyFontTextView textDate;
			@InjectId(id = R.id.id_10)
			ImageView imageSupportStatus;
			@InjectId(id = R.id.id_11)
			MyFontTextView textSupport;
			@InjectId(id = R.id.id_12)
			ImageView vtbSupport;
			@InjectId(id = R.id.id_13)
			ImageView imageSupportAdd;
			@InjectId(id = R.id.id_14)
			MyFontTextView textContent;
			
			void setAttention(boolean atten) {
				textAttention.setSelected(atten);
				textAttention.setText(atten ? "已关注" : "关注");
			}
		}
		
		/**
		 * Joins the optional age, city and industry. Example: age 25, no city, industry "IT" gives
		 * the age, its suffix, a space, then "IT".
		 */
		String getFellingInfo(Felling f) {
			StringBuffer sb = new StringBuffer();
			if (f.getUserAge() != null) {
				sb.append(f.getUserAge()).append("岁").append(" ");
			}
			if (f.getUserCity() != null) {
				sb.append(f.getUserCity()).append(" ");
			}
			if (f.getUserIndustry() != null) {
				sb.append(f.getUserIndustry());
			}
			return sb.toString();
		}
		
		/**
		 * Month-day hour:minute with a trailing space, followed by the address. Either part may be
		 * absent, giving an empty string when both are null.
		 */
		String getDateAddress(Felling felling) {
			StringBuffer sb = new StringBuffer();
			if (felling.getDate() != null)
				sb.append(activity.getUtilDate().formatDate("%1$Tm-%<Td %<TH:%<TM ", felling.getDate()));
			sb.append(felling.getAddresses() == null ? "" : felling.getAddresses());
			return sb.toString();
		}
		
		class MyAsyncTask extends RequestAsyncTask {

			/**
			 * Filled on the background thread and handed to the adapter only after a successful
			 * response.
			 */
			List<Felling> fellings = new ArrayList<Felling>();
			
			public MyAsyncTask(int index, int size) {
				super(index, size);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse hr;
				RequestFelling r = new RequestFelling(activity);
				try {

					// Page index and size come from the RequestAsyncTask constructor. Any
					// exception, including a JSON parsing error partway through, replaces the
					// response with an exception response.
					hr = r.getAllAttentionFelling(activity.getAccount().getUserId(), getCurrentPage(), getPageSize(), fragmentHome.getFilterSex());
					if (hr.isSuccess()) {
						JSONArray array = hr.getJsonDataList();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Felling f = mJSONSerializer.deSerialize(object, Felling.class);
							// Photos arrive under a separate key and are appended to the post's
							// image list after the post itself is deserialized.
							if (object.has("momentPhotoList")) {
								List<FellingImage> images = mJSONSerializer.deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);
								if (images != null)
									f.getListImage().addAll(images);
							}
							
							fellings.add(f);
						}
					}
				} catch (Exception e) {
					hr = HttpResponse.createException(e);
				}
				return hr;
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(fellings);
					if (mPullRefresh.getVisibility() != View.VISIBLE)
						mPullRefresh.setVisibility(View.VISIBLE);
					if (groupLogin.getVisibility() != View.GONE)
						groupLogin.setVisibility(View.GONE);
				} else {
					mAdapter.onLoadingFail(result.getException());
					// An account error swaps the list for the login panel; other errors are shown
					// as a toast.
					if (result.getException() instanceof ExceptionAccount) {
						if (mPullRefresh.getVisibility() != View.GONE)
							mPullRefresh.setVisibility(View.GONE);
						if (groupLogin.getVisibility() != View.VISIBLE)
							groupLogin.setVisibility(View.VISIBLE);
					} else {
						activity.alertToast(result);
					}
				}
			}
		}
		
		class AttentionRequestAsyncTask extends RequestAsyncTask {
			Felling felling;
			ViewHolder viewHolder;
			
			public AttentionRequestAsyncTask(ViewHolder viewHolder, Felling f) {
				felling = f;
				this.viewHolder = viewHolder;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse hr;
				RequestPerson r = new RequestPerson(activity);
				try {
					// Toggles the current state: a followed author is removed, anyone else is
					// added. The model changes only after the server reports success.
					if (felling.isAttentionPerson()) {
						hr = r.removeMyAttention(activity.getAccount().getUserId(), felling.getUserId());
						if (hr.isSuccess())
							felling.setAttentionType(0);
					} else {
						hr = r.addToMyAttention(activity.getAccount().getUserId(), felling.getUserId());
						if (hr.isSuccess())
							felling.setAttentionType(1);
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
					activity.alert(result);
				} else {
					MyToast.toast(activity, result);
					// The clicked row is updated directly from the model.
					viewHolder.textAttention.setText(felling.getAttentionTypeName());
					viewHolder.textAttention.setSelected(felling.isAttentionPerson());
					// The same author can appear in several posts, so every other post by that
					// user gets the new follow state before the list is redrawn.
					for (Felling f : listData)
						if (f.getUserId().equals(felling.getUserId()))
							if (!f.getId().equals(felling.getId()))
								f.setAttentionType(felling.getAttentionType());
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		class SupportRequestAsyncTask extends RequestAsyncTask {
			Felling felling;
			ViewHolder viewHolder;
			
			public SupportRequestAsyncTask(ViewHolder viewHolder, Felling f) {
				felling = f;
				this.viewHolder = viewHolder;
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse hr;
				RequestFelling r = new RequestFelling(activity);
				try {
					// A supportType of 1 means the post is liked, so 0 is sent to withdraw the
					// like; otherwise 1 is sent. The stored count moves by one in the matching
					// direction.
					if (felling.getSupportType().equals(1)) {
						hr = r.supportFelling(activity.getAccount().getUserId(), felling.getId(), 0);
						if (hr.isSuccess()) {
							felling.setSupportType(0);
							felling.setSupportCount(felling.getSupportCount() - 1);
						}
					} else {
						hr = r.supportFelling(activity.getAccount().getUserId(), felling.getId(), 1);
						if (hr.isSuccess()) {
							felling.setSupportType(1);
							felling.setSupportCount(felling.getSupportCount() != null ? felling.getSupportCount() + 1 : 1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				// On failure, the like state shown by the animation is rolled back and the stored
				// count is shown again.
				if (!result.isSuccess()) {
					viewHolder.vtbSupport.setEnabled(true);
					viewHolder.imageSupportStatus.setSelected(false);
					viewHolder.textSupport.setText(String.format("%1$d赞", felling.getSupportCount() == null ? 0 : felling.getSupportCount()));
					activity.alert(result.getMessage());
				} else {
					MyToast.toast(getActivity(), result);
					viewHolder.vtbSupport.setEnabled(false);
					viewHolder.imageSupportStatus.setSelected(true);
					viewHolder.textSupport.setText(String.format("%1$d赞", felling.getSupportCount() == null ? 0 : felling.getSupportCount()));
				}
				// Redraws every row so the whole list reflects the updated model.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
