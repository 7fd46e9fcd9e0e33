/*
 * Shows the signed-in user's own posts (or, when a type extra is given, their posts in one special
 * topic) in a paged pull-to-refresh list. Each row shows the post's first image, date and place,
 * text, supporter avatars and up to two comments, and has actions to delete, comment, or play a
 * support animation. onCreate reads the extras, builds MyAdapter over the shared listData and asks
 * it to load; its loadingPageData runs MyAsyncTask, which also fills mPerson for the share button
 * while that is still null. Each row stores its current post under the R.id.id_value tag, and all
 * row listeners and MyAnimation read it from there when they fire.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Comment;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Subject;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.UtilShareDialog;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnItemClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFellingPersonMe extends BaseActivity {

	@Inject
	MyUtilUseShareProperty mMyUtilUseShareProperty;	
	
	@Inject
	UtilTextSpan mUtilTextSpan;
	
	/**
	 * Turns response JSON into Felling, Person, Comment, FellingImage and Subject objects for the
	 * background tasks.
	 */
	@Inject
	JSONSerializer mJSONSerializer;
	
	/**
	 * The same list object is handed to MyAdapter, and DeleteRequestAsyncTask removes entries from
	 * it directly before notifying the adapter.
	 */
	List<Felling> listData = new ArrayList<Felling>();
	MyViewFrameLayoutPullRefreshListView mPullRefresh;	
	MyAdapter mAdapter;
	/**
	 * Stays null until MyAsyncTask's profile request succeeds and carries a "userInfo" object; it
	 * is written on the task's background thread and read by the share button.
	 */
	Person mPerson;
	
    UtilShareDialog mUtilShareDialog;	
	
    /**
     * A null value selects own-posts mode; a non-null value loads special-topic posts for
     * specialId, hides the delete action and opens ActivitySpecialSupport instead of
     * ActivityFellingSupport.
     */
    String type;
    /**
     * Bundle.getInt yields 0 when the key is absent, so this is null only when there were no
     * extras at all, in which case type is null too.
     */
    Integer specialId;    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUtilShareDialog = new UtilShareDialog(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Both values are read only when extras exist; otherwise both stay null and the screen
			// runs in own-posts mode.
			type = extras.getString("com.dalvoro.framework.common.TYPE");
			specialId = extras.getInt("com.dalvoro.framework.common.PARAM_0");
		}		
		// The view must be built first because initializingData goes through mAdapter, which
		// initializingView creates.
		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent component) {
		super.inject(component);
		// Fills this class's @Inject fields after the base class has injected its own.
		component.inject(this);
	}	
		
	@Override
	public void initializingView() {
		setContentView(R.layout.activity_felling_person_me);

		mPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(mPullRefresh, listData);
		// From here on, the adapter's loadingPageData is what starts MyAsyncTask for each page.
		mPullRefresh.setPullRefreshAdapter(mAdapter);
	}

	@Override
	public void initializingData() {
		mAdapter.initializingData();
	}
	
	@Override
	public void toolbarForwardOnclick(View view) {
		// Taps before the first successful profile load do nothing, because mPerson is still null.
		if (mPerson != null) {
			mUtilShareDialog.showShareFellingDialog(mPerson);
		}		
	}
	
	/**
	 * Row views are bound by Injector.injecting from the ids in the row layout; the holder is kept
	 * as the row's default tag and also owns the avatar grid's adapter.
	 */
	class ViewHolder {
		@InjectId(id = R.id.id_1)
		ViewGroup groupSquareContainer;

		@InjectId(id = R.id.id_2)
		ImageView imageFelling;

		@InjectId(id = R.id.id_4)
		MyFontTextView textDate;

		@InjectId(id = R.id.id_3)
		ViewGroup groupBottom;
		
		@InjectId(id = R.id.id_5)
		ImageView imageSupportStatus;

		@InjectId(id = R.id.id_6)
		MyFontTextView textSupport;
		
		/**
		 * Trigger for MyAnimation; getView enables it only when the bound post is not yet
		 * supported.
		 */
		@InjectId(id = R.id.id_7)
		ImageView vtbSupport;

		/**
		 * The sprite that MyAnimation scales and moves from its own spot onto imageSupportStatus.
		 */
		@InjectId(id = R.id.id_8)
		ImageView imageSupportAdd;

		@InjectId(id = R.id.id_9)
		MyFontTextView textContent;

		@InjectId(id = R.id.id_10)
		MyFontTextView textDelete;		
		
		@InjectId(id = R.id.id_11)
		ViewGroup groupSupport;
		
		@InjectId(id = R.id.id_12)
		MyFontTextView textGroupSupport;
		
		@InjectId(id = R.id.id_13)
		GridView groupSupportImage;

		@InjectId(id = R.id.id_14)
		LinearLayout groupComment;
		
		@InjectId(id = R.id.id_15)
		LinearLayout commentItem0;

		@InjectId(id = R.id.id_16)
		LinearLayout commentItem1;
		
		@InjectId(id = R.id.id_17)
		MyFontTextView textCommentMore;

		@InjectId(id = R.id.id_18)
		ViewGroup groupSendComment;

		@InjectId(id = R.id.id_19)
		MyFontTextView textSendComment;

		@InjectId(id = R.id.id_20)
		ViewGroup groupSendSupport;

		@InjectId(id = R.id.id_21)
		MyFontTextView textSendSupport;
		
		/**
		 * Created on the first setUpSupportImage call with supporters, then rebound to each new
		 * post instead of being rebuilt.
		 */
		GridAdapter mGridAdapter;
		
		/**
		 * Pixel size of each square avatar cell, read once when the holder is created.
		 */
		int imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);

		/**
		 * Cached lookups for one comment line, stored as the tag of commentItem0 or commentItem1
		 * so findViewById runs once per recycled row.
		 */
		class CommentItem {
			MyFontTextView textFrom;
			MyFontTextView textDivider;
			MyFontTextView textTo;
			MyFontTextView textComment;
		}
		
		/**
		 * An empty supporter list hides the whole block. Otherwise the grid keeps its adapter
		 * across recycling and only the post behind it is swapped.
		 */
		void setUpSupportImage(Felling mFelling) {
			if (mFelling.getListSupportPerson().isEmpty()) {
				groupSupport.setVisibility(View.GONE);
			} else {
				textGroupSupport.setText("赞过的人");
				groupSupport.setVisibility(View.VISIBLE);
				if (groupSupportImage.getAdapter() == null) {
					mGridAdapter = new GridAdapter(mFelling);
					groupSupportImage.setAdapter(mGridAdapter);
				} else {
					mGridAdapter.notifyDataSetChanged(mFelling);
				}
			}
		}
		
		/**
		 * At most the first two comments of the list are shown; the "see all" label uses
		 * getCommentCount, which the server supplies and can exceed the list size.
		 */
		void setUpComment(Felling mFelling) {
			if (mFelling.getListComment().isEmpty()) {
				groupComment.setVisibility(View.GONE);
			} else {
				textCommentMore.setText(String.format("查看全部%1$d条评论", mFelling.getCommentCount()));
				groupComment.setVisibility(View.VISIBLE);
								
				// Safe to take index 0 because the list was just checked to be non-empty.
				Comment comment = mFelling.getListComment().get(0);
				CommentItem item0 = (CommentItem) commentItem0.getTag();
				if (item0 == null) {
					item0 = new CommentItem();
					item0.textFrom = (MyFontTextView) commentItem0.findViewById(R.id.id_1);
					item0.textDivider = (MyFontTextView) commentItem0.findViewById(R.id.id_2);
					item0.textTo = (MyFontTextView) commentItem0.findViewById(R.id.id_3);
					item0.textComment = (MyFontTextView) commentItem0.findViewById(R.id.id_5);
					commentItem0.setTag(item0);
				}
				
				item0.textFrom.setText(comment.getUserNameFrom());
				// Both branches set visibility because the row may have shown a reply comment from
				// another post before.
				if (!comment.isReplyComment()) {
					item0.textDivider.setVisibility(View.GONE);
					item0.textTo.setVisibility(View.GONE);					
				} else {
					item0.textDivider.setVisibility(View.VISIBLE);
					item0.textTo.setVisibility(View.VISIBLE);
					item0.textTo.setText(comment.getUserNameTo());
				}
				item0.textComment.setText(comment.getContent());
				
				// With a single comment the second line is hidden, so a recycled row cannot keep
				// showing another post's second comment.
				if (mFelling.getListComment().size() > 1) {
					commentItem1.setVisibility(View.VISIBLE);
					CommentItem item1 = (CommentItem) commentItem1.getTag();
					if (item1 == null) {
						item1 = new CommentItem();
						item1.textFrom = (MyFontTextView) commentItem1.findViewById(R.id.id_1);
						item1.textDivider = (MyFontTextView) commentItem1.findViewById(R.id.id_2);
						item1.textTo = (MyFontTextView) commentItem1.findViewById(R.id.id_3);
						item1.textComment = (MyFontTextView) commentItem1.findViewById(R.id.id_5);
						commentItem1.setTag(item1);
					}

					comment = mFelling.getListComment().get(1);					
					item1.textFrom.setText(comment.getUserNameFrom());
					if (!comment.isReplyComment()) {
						item1.textDivider.setVisibility(View.GONE);
						item1.textTo.setVisibility(View.GONE);					
					} else {
						item1.textDivider.setVisibility(View.VISIBLE);
						item1.textTo.setVisibility(View.VISIBLE);
						item1.textTo.setText(comment.getUserNameTo());
					}
					item1.textComment.setText(comment.getContent());
				} else {
					commentItem1.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Avatar grid for one post: cell 0 is the support icon, the next cells are supporters, and
		 * the grid is capped at nine cells, the last being a count bubble.
		 */
		class GridAdapter extends BaseAdapter {

			Felling felling;
			
			public GridAdapter(Felling felling) {
				this.felling = felling;
			}
			
			@Override
			public int getCount() {
				// One cell is added for the icon, capped at nine. With 3 supporters it returns 4:
				// the icon plus three avatars. With 8 or more it returns 9: the icon, seven
				// avatars at positions 1 to 7, and the count bubble at position 8.
				return felling.getListSupportPerson().size() < 9 ? (felling.getListSupportPerson().size() + 1) : 9;
			}

			@Override
			public Object getItem(int position) {
				// Indexes supporters directly, so getView passes position - 1 to skip past the
				// icon cell.
				return felling.getListSupportPerson().get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public int getItemViewType(int position) {
				// Positions 0 to 7 use the image cell and position 8 the text cell; two view types
				// keep recycled cells from crossing kinds.
				return position < 8 ? 0 : 1;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				switch (getItemViewType(position)) {
					case 0: {
						// Builds a FrameLayout with an avatar image and a VIP badge on top, found
						// again later through ids id_0 and id_1.
						if (convertView == null) {
							LayoutParams layoutParamsRoot = new AbsListView.LayoutParams(
									imageWidth, imageWidth);

							LayoutParams layoutParams = new FrameLayout.LayoutParams(
									imageWidth, imageWidth);
							
							ImageView imageView = new ImageView(getActivity());
							imageView.setImageResource(R.drawable.shape_oval_solidgray_image);
							imageView.setLayoutParams(layoutParamsRoot);
							imageView.setId(R.id.id_0);

							ImageView imageViewVip = new ImageView(getActivity());
							imageViewVip.setImageResource(R.drawable.bg_header_vip);
							imageViewVip.setVisibility(View.GONE);
							imageViewVip.setId(R.id.id_1);

							FrameLayout frameLayout = new FrameLayout(getActivity());
							frameLayout.addView(imageView, layoutParams);
							frameLayout.addView(imageViewVip, layoutParams);						
							
							convertView = frameLayout;
						}
						
						// the first cell shows the support icon instead of a person
						if (position == 0) {
							ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
							ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);
							imageViewVip.setVisibility(View.INVISIBLE);
							
							// The icon cell switches the image to wrap_content. That is why the
							// supporter branch resets the layout params every time it binds.
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							layoutParams.gravity = Gravity.CENTER_VERTICAL;
							imageView.setLayoutParams(layoutParams);
							imageView.setImageResource(R.drawable.status_support);
							
							// Leaves the switch, so the supporter binding below is skipped for the
							// icon cell.
							break;
						}
						
						Person person = (Person) getItem(position - 1);
						ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
						ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);
						// Set on every bind because a recycled cell may have shown a VIP supporter
						// before.
						imageViewVip.setVisibility(person.isVip() ? View.VISIBLE : View.INVISIBLE);					

						// Scale type and square size are restored because this cell may earlier
						// have been the wrap_content icon cell.
						imageView.setScaleType(ScaleType.CENTER_CROP);
						imageView.setLayoutParams(new FrameLayout.LayoutParams(
								imageWidth, imageWidth));
						
						// Loads the supporter's picture into the cell, with the grey oval as
						// placeholder.
						mUtilImageLoader.displayCornerImageName(
								person.getPicture(), imageView,
								R.dimen.dimen_30,
								R.drawable.shape_oval_solidgray_image);
					}
						break;
					case 1: {
						// The count bubble is built only once per cell; only its text changes
						// between binds.
						if (convertView == null) {
							LayoutParams layoutParams = new AbsListView.LayoutParams(
									imageWidth, imageWidth);
		
							MyFontTextView textView = new MyFontTextView(
									getActivity(), null, R.style.styleText_label);
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimensionPixelSize(
											R.dimen.textsize_label));
							textView.setBackgroundResource(R.drawable.shape_oval_storegray);
							textView.setTextColor(getResources().getColor(
									R.color.color_text_gray));
							textView.setGravity(Gravity.CENTER);
							textView.setLayoutParams(layoutParams);
		
							convertView = textView;
						}
		
						MyFontTextView textView = (MyFontTextView) convertView;
						// Shows the post's total support count, not the number of supporters held
						// in the list.
						textView.setText(String.format(" %1$d ", felling.getSupportCount()));
					}
						break;
				}

				return convertView;
			}
			
			/**
			 * Swaps the post before notifying, so a grid in a recycled row redraws with the new
			 * post's supporters.
			 */
			public void notifyDataSetChanged(Felling felling) {
				this.felling = felling;
				super.notifyDataSetChanged();
			}
		}
	}	
	
	/**
	 * Paged adapter over listData. loadingPageData starts MyAsyncTask, and getView inflates rows,
	 * wires their listeners once and rebinds them to the current post.
	 */
	class MyAdapter extends PullRefreshAdapter<Felling> {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Felling> listData) {
			super(listView, listData);
		}
		
		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Page number and size come from PullRefreshAdapter; the task reports back through
			// onLoadingSuccess or onLoadingFail.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);

			ViewHolder viewHolder;
			// Listeners are attached only when a row is first inflated. Each gets convertView and
			// reads the post from its R.id.id_value tag at click time, so they stay correct after
			// the row is recycled.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_felling_person_me, parent, false);
				Injector.injecting(viewHolder, convertView);				
				
				viewHolder.vtbSupport.setOnClickListener(new MyOnClickListener<View>(convertView) {
					MyAnimation animation;

					@Override
					public void onClick(View v) {
						if (animation == null) {
							// One MyAnimation per row, created on first tap and reused; it ignores
							// new starts while a run is in progress.
							animation = new MyAnimation(getInitParams(0));
						}
						
						animation.start();
					}
				});
				
				View.OnClickListener onClickSupport = new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

						// The supporter list opens only when the count is above zero. Both targets
						// receive the post id under the same key.
						if ((felling.getSupportCount() != null) && (felling.getSupportCount() > 0)) {
							if (type == null) {
								Bundle extras = new Bundle();
								extras.putInt("com.dalvoro.framework.common.ID", felling.getId());
								startActivity(ActivityFellingSupport.class, extras);
							} else {
								Bundle extras = new Bundle();
								extras.putInt("com.dalvoro.framework.common.ID", felling.getId());
								startActivity(ActivitySpecialSupport.class, extras);							
							}
						}
					}
				};
				viewHolder.groupSupport.setOnClickListener(onClickSupport);				
				// Tapping any avatar cell does the same as tapping the support block.
				viewHolder.groupSupportImage.setOnItemClickListener(new MyOnItemClickListener<View>(convertView) {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

						if ((felling.getSupportCount() != null) && (felling.getSupportCount() > 0)) {
							if (type == null) {
								Bundle extras = new Bundle();
								extras.putInt("com.dalvoro.framework.common.ID", felling.getId());
								startActivity(ActivityFellingSupport.class, extras);
							} else {
								Bundle extras = new Bundle();
								extras.putInt("com.dalvoro.framework.common.ID", felling.getId());
								startActivity(ActivitySpecialSupport.class, extras);							
							}
						}
					}
				});
				
				viewHolder.textDelete.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View view) {
						// Deletion is offered only in own-posts mode; in special mode the button
						// is also hidden below.
						if (type == null) {
							confirmDialog(R.string.string_uyeo, R.string.string_confirm_delete, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
								@Override
								public boolean onClickConfirmNagetive(View view) {
									return true;
								}
								
								@Override
								public boolean onClickConfirmPositive(View view) {
									// The request is queued with postDelayed after the confirm
									// handler returns, and the post is read from the row tag when
									// the runnable runs.
									postDelayed(new Runnable() {
										@Override
										public void run() {
											Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
											executeAsyncTask(new DeleteRequestAsyncTask(felling));
										}
									});							
									return true;
								}
							});
						}
					}
				});

				viewHolder.groupSendSupport.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						// Supporting from this screen only shows this message; no request is sent.
						alert("不能给自己点赞.");
					}
				});
				
				viewHolder.groupSendComment.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						//检测登录
						if (!isLoginAccount()) {
							loginAccount();
							return;
						}				
						
						//检测信息完整
						if (!isPerfectAccountInfo()) {
							perfectAccountInfo();
							return;
						}
						
						postEnable(v);
						Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
						inputCommentText(felling);
					}
				});
				
				// The image and the comment block both open ActivityFellingComment, keyed by the
				// post owner's user id and the post date rather than the post id.
				MyOnClickListener<View> onClickFelling = new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

						Bundle extras = new Bundle();
						extras.putInt("com.dalvoro.framework.common.ID", felling.getUserId());
						extras.putLong("com.dalvoro.framework.common.PARAM_0", felling.getDate());
						startActivity(ActivityFellingComment.class, extras);	
					}
				};
				viewHolder.imageFelling.setOnClickListener(onClickFelling);
				viewHolder.groupComment.setOnClickListener(onClickFelling);
				
				// Hidden once when the row is created; the per-bind code below does not show them
				// again.
				viewHolder.textSupport.setVisibility(android.view.View.GONE);
				viewHolder.imageSupportStatus.setVisibility(View.GONE);
				
				if (type != null) {
					viewHolder.textDelete.setVisibility(View.GONE);
					viewHolder.textSupport.setEnabled(false);
				}
				
				// The holder goes in the default tag, where MyAnimation.start reads it back.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Felling felling = getItem(position);
			
			// Written on every bind. All listeners and MyAnimation rely on this tag to find the
			// post the row currently shows.
			convertView.setTag(R.id.id_value, felling);
			
			// Stays null when the post has no images or the first image has no name; the loader
			// then gets null along with the loading placeholder.
			String imageName = null;
			if (!felling.getListImage().isEmpty()) {
				FellingImage mFellingImage = felling.getListImage().get(0);
				if (mFellingImage.getName() != null) {
					imageName = mFellingImage.getName();
				}				
			}
			getUtilImageLoader().displayImageName(imageName, viewHolder.imageFelling, R.drawable.bg_image_loading);
			
			// Reset on each bind: the sprite is invisible, the trigger is hidden, and the trigger
			// is enabled only if the post is not yet supported.
			viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
			viewHolder.vtbSupport.setVisibility(android.view.View.GONE);
			viewHolder.vtbSupport.setEnabled(!felling.isSupported());
			viewHolder.textDate.setText(getDateAddress(felling));

			// Null and empty text both hide the content view.
			if ((felling.getContent() == null) || "".equals(felling.getContent())) {
				viewHolder.textContent.setVisibility(View.GONE);
			} else {
				viewHolder.textContent.setText(felling.getContent());
				viewHolder.textContent.setVisibility(View.VISIBLE);
			}
			
			viewHolder.setUpSupportImage(felling);
			viewHolder.setUpComment(felling);
			
			return convertView;
		}		
		
		/**
		 * Joins the formatted date and the address, skipping whichever is null. In
		 * java.util.Formatter syntax the pattern gives month, day, 24-hour time and a trailing
		 * space; a date of March 7 at 14:05 with address "X" becomes "03月07日 14:05 X".
		 */
		String getDateAddress(Felling felling) {
			StringBuffer sb = new StringBuffer();
			
			if (felling.getDate() != null) {
				sb.append(getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM ", felling.getDate()));
			}
			
			if (felling.getAddresses() != null) {
				sb.append(felling.getAddresses());
			}
			
			return sb.toString();
		}		
		
		/**
		 * Joins age with the 岁 suffix, city and industry, each followed by a space except the
		 * last, and skips null parts; age 25, no city and industry "X" give "25岁 X".
		 */
		String getFellingInfo(Felling felling) {
			StringBuffer sb = new StringBuffer();

			if (felling.getUserAge() != null) {
				sb.append(felling.getUserAge());
				sb.append("岁 ");
			}

			if (felling.getUserCity() != null) {
				sb.append(felling.getUserCity());
				sb.append(" ");
			}
			
			if (felling.getUserIndustry() != null) {
				sb.append(felling.getUserIndustry());
			}
			
			return sb.toString();
		}
		
		/**
		 * Opens a bottom sheet with one text field. The keyboard is shown when the sheet appears
		 * and hidden when it is dismissed, and a non-blank send starts CommentAsyncTask for the
		 * given post.
		 */
		void inputCommentText(Felling felling) {
			final DialogCustom mDialog = new DialogCustom(getActivity(), R.style.styleDialogSheet);

			// Pan mode keeps the sheet's layout when the keyboard opens; bottom gravity anchors it
			// to the screen edge.
			mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.gravity = Gravity.BOTTOM;
			mDialog.getWindow().setAttributes(layoutParams);
			
			mDialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_comment, null));

			final MyFontEditText editText = (MyFontEditText) mDialog.findViewById(R.id.id_0);
			editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Accepts a hardware Enter key-down or the DONE or SEND action. Other actions
					// return false and are left to the editor.
					if (((event != null) && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEND)) {
						// Input is trimmed, so whitespace-only text gets the toast and the sheet
						// stays open.
						String text = editText.getText().toString().trim();
						if ("".equals(text)) {
							UtilToastBroadcast.sendPublicToast(getActivity(), "请输入评论内容.");
						} else {
							// The task is queued with postDelayed and the sheet is dismissed right
							// away, under the same tag that was used to show it.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									executeAsyncTask(new CommentAsyncTask(felling, text));
									UtilUMAnalytics.onEventFellingComment(getActivity());
								}
							});
							
							dismissDialog("com.dalvoro.framework.common.CONFIRM");
						}
						
						// Handled keys return true even when the text is blank, so the editor
						// takes no default action of its own.
						return true;
					} else {
						return false;
					}
				}
			});
			
			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, 0);
				}
			});
			
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);					
				}
			});
			
			// Full screen width; the height then follows the content.
			mDialog.setSize(getResources().getDisplayMetrics().widthPixels, 0, 0);
			mDialog.setDialogId(R.id.id_dialog_input_edit);
			mDialog.setHeight(LayoutParams.WRAP_CONTENT);
			showDialogIfActive("com.dalvoro.framework.common.CONFIRM",  DialogGeneratorFragment.newInstance(mDialog));
		}
		
		/**
		 * Support animation: the sprite scales up for 50 ms, then flies to the status icon for 800
		 * ms while shrinking, snaps back in 10 ms, and only then is the support request sent.
		 * isAnimating blocks new starts until that last step ends.
		 */
		class MyAnimation {
			boolean isAnimating;
			View convertView;
			Felling felling;
			ViewHolder viewHolder;
			int duration = 800;
			int scaleUpDuration = 50;
			AnimatorSet set, reverseSet;
			
			
			public MyAnimation(View convertView) {
				this.convertView = convertView;
			}	
			
			public void start() {
				if (!isAnimating) {
					// Holder and post are read at start time, so a recycled row animates and
					// submits for the post it now shows.
					viewHolder = (ViewHolder) convertView.getTag();
					felling = (Felling) convertView.getTag(R.id.id_value);
					isAnimating = true;
					int heightS = viewHolder.vtbSupport.getMeasuredHeight();
					int heightTG = viewHolder.imageSupportAdd.getMeasuredHeight();
					int heightST = viewHolder.imageSupportStatus.getMeasuredHeight();
					
					// scaleUp is half the ratio of trigger height to sprite height, and scaleDown
					// is the ratio of status-icon height to sprite height. With trigger 60, sprite
					// 40 and status 30 pixels, both come to 0.75.
					float scaleUp = ((float)heightS) / heightTG / 2;
					float scaleDown = ((float)heightST) / heightTG;
					
					// X compares the two views' own X values. Y adds the offsets of groupBottom
					// and groupSquareContainer to the status icon's Y; with 10, 200, 50 and a
					// sprite Y of 40 it gives 220.
					float translateX = viewHolder.imageSupportStatus.getX() - viewHolder.imageSupportAdd.getX();
					float translateY = viewHolder.groupBottom.getY() + viewHolder.groupSquareContainer.getY() + viewHolder.imageSupportStatus.getY() - viewHolder.imageSupportAdd.getY();
					
					// Starts from the origin whatever translation an earlier run left behind.
					viewHolder.imageSupportAdd.setTranslationX(0);
					viewHolder.imageSupportAdd.setTranslationY(0);
					
					ValueAnimator tX = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0, translateX));
					// Linear X with back-ease Y bends the flight path.
					ValueAnimator tY = Glider.glide(Skill.BackEaseIn, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0, translateY));
					
					ValueAnimator sX = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", 0, scaleUp));
					ValueAnimator sY = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", 0, scaleUp));
					ValueAnimator sXD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", scaleUp, scaleDown));
					ValueAnimator sYD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", scaleUp, scaleDown));
					
					// A single end value makes these animate from the current translation back to
					// 0.
					ValueAnimator tXR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0));
					ValueAnimator tYR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0));
					
					set = new AnimatorSet();
					set.playTogether(sXD, sYD, tX, tY);
					// The set's 800 ms duration overrides the durations of its children.
					set.setDuration(duration);
					set.addListener(new MyAnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							viewHolder.vtbSupport.setEnabled(false);
							viewHolder.imageSupportStatus.setSelected(true);
							viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
							// Shows the count plus one before the server answers;
							// SupportRequestAsyncTask later rewrites it from the model.
							viewHolder.textSupport.setText(String.format("%1$d赞", felling.getSupportCount() != null ? (felling.getSupportCount() + 1) : 1));
							reverseSet.start();
						}
					});
					
					reverseSet = new AnimatorSet();
					reverseSet.playTogether(tXR, tYR);
					// A 10 ms return makes the snap back nearly instant.
					reverseSet.setDuration(10);
					reverseSet.addListener(new MyAnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// The request is sent only after the sprite is back. Clearing
							// isAnimating here allows the next run only after the whole chain has
							// finished.
							executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling));
							UtilUMAnalytics.onEventSupport(getActivity());
							isAnimating = false;
						}
					});					
					
					AnimatorSet scaleUpSet = new AnimatorSet();
					scaleUpSet.playTogether(sX, sY);
					scaleUpSet.setDuration(scaleUpDuration);
					scaleUpSet.addListener(new MyAnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							set.start();
						}
						@Override
						public void onAnimationStart(Animator animator) {
							// The trigger is disabled as soon as the animation begins, so repeated
							// taps cannot start a second run.
							viewHolder.vtbSupport.setEnabled(false);
							viewHolder.imageSupportAdd.setVisibility(View.VISIBLE);
						}
					});
					
					scaleUpSet.start();
				}
			}
			
			/**
			 * Empty defaults, so each listener above overrides only the callbacks it uses.
			 */
			abstract class MyAnimatorListener implements Animator.AnimatorListener {
				@Override
				public void onAnimationStart(Animator animator) {
				}
				@Override
				public void onAnimationCancel(Animator animator) {
				}
				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			}
		}
		
		/**
		 * Posts a comment of type "MOMENT" on the post's id. On success the returned Comment is
		 * appended to the post and the list is refreshed. A loading dialog covers the request.
		 */
		class CommentAsyncTask extends RequestAsyncTask {

			String text;
			Comment comment;
			Felling felling;
			
			public CommentAsyncTask(Felling felling, String text) {
				this.text = text;
				this.felling = felling;
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestComment r = new RequestComment(getActivity());
				HttpResponse response;
				try {
					// Any exception is turned into a response with createException and returned
					// like a server reply.
					response = r.comment(getAccount().getUserId(), null, text, felling.getId(), "MOMENT", null);
					if (response.isSuccess()) {
						comment = mJSONSerializer.deSerialize(response.getJsonData(), Comment.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				
				if (result.isSuccess()) {
					if (comment != null) {
						// The new comment is appended at the end, while rows show only the first
						// two. With one existing comment it becomes the visible second line; with
						// two or more, only the count changes.
						felling.getListComment().add(comment);
						// A null count is treated as zero, so it becomes 1.
						felling.setCommentCount(felling.getCommentCount() == null ? 1 : (felling.getCommentCount() + 1));
					}
					
					mAdapter.notifyDataSetChanged();
				} else {
					alertToast(result);
				}
			}
			
			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_commiting, false);
			}			
		}
		
		/**
		 * Toggles support based on supportType: 1 sends 0 and lowers the count, anything else
		 * sends 1 and raises it. The shared post is updated on the background thread only after
		 * the server reports success.
		 */
		class SupportRequestAsyncTask extends RequestAsyncTask {
			ViewHolder viewHolder;
			Felling felling;
			
			public SupportRequestAsyncTask(ViewHolder viewHolder, Felling felling) {
				this.felling = felling;
				this.viewHolder = viewHolder;
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestFelling r = new RequestFelling(getActivity());
				HttpResponse hr;
				try {
					// A null supportType throws inside the try and ends up as an exception
					// response.
					if (felling.getSupportType().equals(1)) {
						hr = r.supportFelling(getAccount().getUserId(), felling.getId(), 0);
						if (hr.isSuccess()) {
							felling.setSupportType(0);
							felling.setSupportCount(felling.getSupportCount() - 1);
						}
					} else {
						hr = r.supportFelling(getAccount().getUserId(), felling.getId(), 1);
						if (hr.isSuccess()) {
							felling.setSupportType(1);
							felling.setSupportCount(felling.getSupportCount() != null ? (felling.getSupportCount() + 1) : 1);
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
				// Failure restores the trigger and status icon and shows the unchanged model
				// count, replacing the optimistic plus one set by the animation.
				if (!result.isSuccess()) {
					viewHolder.vtbSupport.setEnabled(true);
					viewHolder.imageSupportStatus.setSelected(false);
					viewHolder.textSupport.setText(String.format("%1$d赞", felling.getSupportCount() == null ? 0 : felling.getSupportCount()));
					alert(result.getMessage());
				} else { 
					if (result.getMessage() != null) {
						com.dalvoro.framework.util.UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					}
					// Success shows the count as updated in doInBackground.
					viewHolder.vtbSupport.setEnabled(false);
					viewHolder.imageSupportStatus.setSelected(true);
					viewHolder.textSupport.setText(String.format("%1$d赞", felling.getSupportCount() == null ? 0 : felling.getSupportCount()));
				}
			}
		}
		
		/**
		 * Deletes the post by id. On success it removes that object from listData, refreshes the
		 * list and sets RESULT_OK for the caller.
		 */
		class DeleteRequestAsyncTask extends RequestAsyncTask {
			Felling felling;
			
			public DeleteRequestAsyncTask(Felling felling) {
				this.felling = felling;
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestFelling r = new RequestFelling(getActivity());
				HttpResponse hr;
				try {
					hr = r.deleteFelling(felling.getId());
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				
				if (!result.isSuccess()) {
					alert(result.getMessage());
				} else { 
					if (result.getMessage() != null) {
						com.dalvoro.framework.util.UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					}
					
					// The adapter is notified only when remove actually found the post in the
					// list.
					if (listData.remove(felling)) {
						mAdapter.notifyDataSetChanged();
					}
					// RESULT_OK is set after any successful delete, even if the post was no longer
					// in the list.
					setResult(Activity.RESULT_OK);
				}
			}
			
			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}
		}
		
		class MyAsyncTask extends RequestAsyncTask {
			String title;
			/**
			 * Filled on the background thread and handed to the adapter only on success; on
			 * failure anything parsed so far is dropped.
			 */
			List<Felling> fellings = new ArrayList<Felling>();
			
			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestFelling r = new RequestFelling(getActivity());
				RequestPerson rp = new RequestPerson(getActivity());
				RequestSpecial rs = new RequestSpecial(getActivity());
				HttpResponse hr;
				try {
					// The profile is fetched while mPerson is null. Its response is then
					// overwritten by the page request, so a failed profile fetch does not fail the
					// page.
					if (mPerson == null) {
						hr = rp.getCurrentPerson(getAccount().getUserId());
						if (hr.isSuccess()) {
							if (hr.getJsonData().has("userInfo")) {
								mPerson = getJSONSerializer().deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
							}
						}
					}
					
					// The account's user id fills both id arguments; special mode adds specialId.
					if (type == null) {
						hr = r.getPersonFelling(getAccount().getUserId(), getAccount().getUserId(), getCurrentPage(),
								getPageSize());						
					} else {
						hr = rs.getPersonSpecial(getAccount().getUserId(), getAccount().getUserId(), specialId, getCurrentPage(),
								getPageSize());							
					}
					
					if (hr.isSuccess()) {
						JSONObject jsonObject;
						JSONArray jsonArray = hr.getJsonDataList();
						// Each entry becomes a new Felling, and its nested images, supporters,
						// comments and subject are attached when their keys are present.
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							Felling felling = mJSONSerializer.deSerialize(jsonObject,
									Felling.class);
							
							if (jsonObject.has("momentPhotoList")) {
								List<FellingImage> images = mJSONSerializer.deSerialize(jsonObject.getJSONArray("momentPhotoList"), FellingImage.class);
								// Null image lists and null supporters are skipped.
								if (images != null) {
									felling.getListImage().addAll(images);
								}									
							}
							
							if (jsonObject.has("sayGoodUserVOList")) {
								JSONArray supportArray = jsonObject.getJSONArray("sayGoodUserVOList");
								for (int j = 0; j < supportArray.length(); j++) {
									Person person = mJSONSerializer.deSerialize(supportArray.getJSONObject(j), Person.class);
									if (person != null) {
										felling.getListSupportPerson().add(person);
									}
								}
							}
							
							if (jsonObject.has("commentList")) {
								JSONArray commentArray = jsonObject.getJSONArray("commentList");
								for (int j = 0; j < commentArray.length(); j++) {
									felling.getListComment().add(mJSONSerializer.deSerialize(commentArray.getJSONObject(j), Comment.class));
								}
							}
							
							if (jsonObject.has("activityLabelNew")) {
								Subject s = mJSONSerializer.deSerialize(jsonObject.getJSONObject("activityLabelNew"), Subject.class);
								felling.setSubject(s);
							}
							
							fellings.add(felling);
						}
					}
				} catch (Exception e) {
					// Any JSON or network error turns the whole page into an exception response.
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				
				return hr;
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				if (result.isSuccess()) {
					// Success passes the parsed page to the adapter; failure passes the exception
					// and toasts the server message when there is one.
					mAdapter.onLoadingSuccess(fellings);
				} else {
					mAdapter.onLoadingFail(result.getException());
					if (result.getMessage() != null) {
						com.dalvoro.framework.util.UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					}
				}
			}
		}
	}
}
