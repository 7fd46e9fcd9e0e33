/*
 * Shows one person's posts (Felling) in a ViewPager, one page per post, each with a paged comment
 * list, and lets the viewer comment, reply, like, follow, start a chat and share. The activity's
 * MyAsyncTask loads posts in batches around a date and adds them to listData, which MyPageAdapter
 * reads directly. The first load fetches the batch at fellingDate plus the batch before it, and
 * later batches load when the user pages within three items of either end. Each page is a
 * FragmentFellingComment whose MyAdapter pages comments from the server, with a header row for the
 * post at position 0. The reply target lives in the activity's replyComment and is shared by every
 * page, the custom EditText and CommentAsyncTask, which sends the comment for the current page's
 * post and hands the result back through MyPageAdapter.commentSuccess.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Comment;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.SupportMatch;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilShareDialog;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.FlipImageView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnItemClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFellingComment extends BaseActivity {

	/**
	 * Query type passed to getPersonFelling; a batch of this type is inserted before the first
	 * loaded post and sets hasLeft.
	 */
	static final String TYPE_LEFT = "greater";

	/**
	 * Query type whose batch is appended after the last loaded post and sets hasRight.
	 */
	static final String TYPE_RIGHT = "less";

	/**
	 * Used only by the initial load, which also fetches a TYPE_LEFT batch from the same date so
	 * the pager can open in the middle.
	 */
	static final String TYPE_NORMAL = "lessOrEqual";

	/**
	 * Signed-in person, fetched once by the first MyAsyncTask that finds it null; CommentAsyncTask
	 * needs it to build the local copy of a new comment.
	 */
	Person mPerson;

	/**
	 * Owner of the shown posts, fetched once from userId; sharing does nothing until it is loaded.
	 */
	Person mPersonTa;

	/**
	 * Owner id from the intent extras; used for queries and as the recipient of a plain
	 * (non-reply) comment.
	 */
	Integer userId;

	/**
	 * Anchor date for the initial TYPE_NORMAL query.
	 */
	Long fellingDate;

	EditText editText;

	MyPageAdapter mAdapter;

	ViewPager mViewPager;

	@Inject
	UtilEditText utilEditText;

	View viewLoading;

	View viewError;

	View viewEmpty;

	/**
	 * Comment being replied to, or null for a plain comment on the post. It is set from the intent
	 * or by tapping a comment row, and cleared on page change, on the back key and after a
	 * successful send.
	 */
	Comment replyComment;

	/**
	 * Posts in pager order. MyPageAdapter.getCount and getItem read this list directly, so each
	 * change must be followed by notifyDataSetChanged on the pager adapter.
	 */
	List<Felling> listData = new ArrayList<Felling>();

	UtilShareDialog mUtilShareDialog;

	/**
	 * Filled from the first successful response's hadAuthority flag; the null check keeps that
	 * first value.
	 */
	Boolean commentAble;// 是否能评论

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt and getLong return 0 when a key is absent, so missing extras give a zero
		// id and date rather than null.
		Bundle param = getIntent().getExtras();
		if (param != null) {
			userId = param.getInt("com.dalvoro.framework.common.ID");
			fellingDate = param.getLong("com.dalvoro.framework.common.PARAM_0");
			// An optional reply target; when present, the initial load restores the reply hint and
			// keyboard once the posts are shown.
			if (param.containsKey("com.dalvoro.framework.common.SERIALIZABLE"))
				replyComment = (Comment) param.getSerializable("com.dalvoro.framework.common.SERIALIZABLE");
		}
		mUtilShareDialog = new UtilShareDialog(getActivity());
		// The view must exist before the data load, because MyAsyncTask.onPreExecute writes to
		// mAdapter.
		initializingView();
		initializingData();

		//诸葛， 埋点
		UtilZhugeSDK.track(getActivity(), "个人图片详情页-页面");
	}

	@Override
	protected void inject(AppComponent appComponent) {
		// Lets the component fill the @Inject fields of this activity, such as utilEditText.
		super.inject(appComponent);
		appComponent.inject(this);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_felling_comment);
		// The loading, error and empty overlays are taken from the container by child index 0, 1
		// and 2, so the layout must keep that order.
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		editText = (EditText) findViewById(R.id.id_e);
		// Gives the EditText its back-reference so the back key can clear replyComment.
		editText.setActivity(this);
		viewLoading = container.getChildAt(0);
		viewError = container.getChildAt(1);
		viewEmpty = container.getChildAt(2);
		mViewPager = (ViewPager) container.findViewById(R.id.ViewPager);
		mAdapter = new MyPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// Keeps up to three pages on each side of the current one alive, so nearby pages keep
		// their loaded comments.
		mViewPager.setOffscreenPageLimit(3);

		// Retry handler for the error and empty overlays: it shows the loading overlay again and
		// reruns the initial load.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewLoading.setVisibility(View.VISIBLE);
				viewEmpty.setVisibility(View.GONE);
				viewError.setVisibility(View.GONE);
				initializingData();
			}
		};
		viewError.setOnClickListener(listener);
		viewEmpty.setOnClickListener(listener);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// isLoading stops a second batch from starting while one is still in flight.
				if (!mAdapter.isLoading) {
					// Within three pages of the start and more may exist, so load the batch before
					// the first post's date. The left check comes first, so it wins when both ends
					// are near.
					if (mAdapter.hasLeft && position < 3) {
						mAdapter.isLoading = true;
						executeAsyncTask(new MyAsyncTask(TYPE_LEFT, listData.get(0).getDate()));
					} else if (mAdapter.hasRight && listData.size() - position < 3) {
						mAdapter.isLoading = true;
						executeAsyncTask(new MyAsyncTask(TYPE_RIGHT, listData.get(listData.size() - 1).getDate()));
					}
				}
				// Any reply target and typed text belong to the previous page's post, so they are
				// dropped on every page change.
				replyComment = null;
				editText.setText("");
				editText.setHint("评论:");
				utilEditText.hideSoftKeyboard(editText);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void initializingData() {
		// The first load always uses TYPE_NORMAL at the intent's date.
		executeAsyncTask(new MyAsyncTask(TYPE_NORMAL, fellingDate));
	}

	public void onClickComment(View view) {
		UtilZhugeSDK.track(getActivity(), "个人图片详情页-评论发送点击");
		postEnable(view);
		// Commenting requires complete account info; otherwise the user is sent to fill it in and
		// nothing is sent.
		if (!isPerfectAccountInfo()) {
			perfectAccountInfo();
		} else {
			String content = editText.getText().toString().trim();
			// Input that is only whitespace is empty after trim, so it is rejected with a prompt.
			if ("".equals(content)) {
				toast("请输入要评论的内容");
			} else {
				utilEditText.hideSoftKeyboard(editText);
				// The comment goes to the post on the current page; whether it is a reply is
				// decided by replyComment when the task runs.
				executeAsyncTask(new CommentAsyncTask(content, listData.get(mViewPager.getCurrentItem())));
				UtilUMAnalytics.onEventFellingComment(getActivity());
			}
		}
	}

	public void onClickVerify(View view) {
		startActivity(ActivityAccountVerify.class, 17446);
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		// Share opens only after the owner's profile has loaded.
		if (mPersonTa != null) {
            mUtilShareDialog.showShareFellingDialog(mPersonTa);
		}
	}

	/**
	 * Pager adapter over listData. Besides paging flags, it keeps soft references to page
	 * fragments by position so a new comment can be pushed into the visible page.
	 */
	class MyPageAdapter extends FragmentStatePagerAdapter {

		/**
		 * True when the last batch before the first post returned exactly three posts, so another
		 * batch may exist.
		 */
		boolean hasLeft;

		/**
		 * True when the last batch after the last post returned exactly three posts.
		 */
		boolean hasRight;

		/**
		 * Set while a MyAsyncTask runs and cleared in its onPostExecute, on success and failure
		 * alike.
		 */
		boolean isLoading;

		SparseArray<SoftReference<FragmentFellingComment>> fragments = new SparseArray<SoftReference<FragmentFellingComment>>();

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Creates the page for the post at this position and records it so commentSuccess can
			// reach it.
			FragmentFellingComment frag = FragmentFellingComment.instance(listData.get(position));
			fragments.append(position, new SoftReference<FragmentFellingComment>(frag));
			return frag;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages restored from saved state skip getItem, so they are recorded here as well.
			Object item = super.instantiateItem(container, position);
			fragments.put(position, new SoftReference<FragmentFellingComment>((FragmentFellingComment) item));
			return item;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		public void commentSuccess(Comment comment) {
			// Looks up the fragment recorded for the current pager item; if none is recorded, the
			// comment is not shown locally.
			SoftReference<FragmentFellingComment> ffc = fragments.get(mViewPager.getCurrentItem());
			if (ffc != null)
				ffc.get().commentSuccess(comment);
		}
	}

	/**
	 * One pager page: a pull-refresh list whose first row shows the post and whose other rows show
	 * its comments.
	 */
	public static class FragmentFellingComment extends Fragment {

		static public FragmentFellingComment instance(Felling felling) {
			// The post is stored in a field, not in fragment arguments.
			FragmentFellingComment frag = new FragmentFellingComment();
			frag.felling = felling;
			return frag;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			mJSONSerializer = new JSONSerializer();
			// The cast requires the host to be ActivityFellingComment; the reference is used by
			// every click handler and task below.
			activity = (ActivityFellingComment) getActivity();
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			// The root view is built and loaded once and reused when the pager recreates the
			// fragment's view, so comments are not fetched again.
			if (rootView == null) {
				rootView = initializingView(inflater, container);
				initializingData();
			}
			// A reused root may still be attached to its old container, and a view with a parent
			// cannot be added again, so it is detached first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
			return rootView;
		}

		View rootView;

		Felling felling;

		MyViewFrameLayoutPullRefreshListView pullRefreshListView;

		MyAdapter mAdapter;

		/**
		 * Comments of this post; index 0 holds a blank placeholder Comment that stands for the
		 * header row.
		 */
		List<Comment> listData = new ArrayList<Comment>();

		JSONSerializer mJSONSerializer;

		ActivityFellingComment activity;

		private View initializingView(LayoutInflater inflater, ViewGroup container) {
			View root = inflater.inflate(R.layout.fragment_felling_comment, container, false);
			pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) root.findViewById(R.id.ViewListViewPullRefresh);
			mAdapter = new MyAdapter(pullRefreshListView, listData);
			pullRefreshListView.setPullRefreshAdapter(mAdapter);
			// Position 0 is the header row, so only comment rows can start a reply.
			pullRefreshListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!activity.isPerfectAccountInfo()) {
						activity.perfectAccountInfo();
					} else if (position > 0) {
						// Tapping a comment toggles reply mode. The first tap targets that
						// comment's author; any tap while a target exists clears the target and
						// the typed text, whichever row is tapped.
						if (activity.replyComment == null) {
							activity.replyComment = listData.get(position);
							activity.editText.setHint(String.format("回复%1$s:", activity.replyComment.getUserNameFrom()));
							new UtilEditText().showSoftKeyboard(activity.editText);
						} else {
							activity.replyComment = null;
							activity.editText.setText("");
							activity.editText.setHint("评论:");
							new UtilEditText().hideSoftKeyboard(activity.editText);
						}
					}
				}
			});
			return root;
		}

		void initializingData() {
			// Hands the first load to the adapter, whose loadingPageData override runs the comment
			// request.
			mAdapter.initializingData();
		}

		public void commentSuccess(Comment comment) {
			// While more comment pages remain unloaded, appending the new comment would put it
			// before older unseen ones, so only a toast is shown.
			if (mAdapter.hasMoreData()) {
				activity.toast("评论成功");
			} else {
				// A null comment means the server returned no id or the signed-in person was not
				// loaded; nothing is added in that case.
				if (comment != null) {
					listData.add(comment);
					mAdapter.notifyDataSetChanged();
					// Scrolls to the new last row so the sent comment is visible.
					pullRefreshListView.getRefreshableView().setSelection(listData.size() - 1);
				}
			}
		}

		ActivityFellingComment getMyActivity() {
			return activity;
		}

		/* ++++++++++++++++ MyAdapter ++++++++++++++++ */

		class MyAdapter extends PullRefreshAdapter<Comment> {

			/**
			 * Paged comment adapter that renders the header row for the post and a row for each
			 * comment.
			 */
			public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Comment> listData) {
				super(listView, listData);
			}

			@Override
			public void loadingPageData(int currentPage, int pageSize) {
				// Runs each comment page request through the activity's task executor.
				activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
			}

			@Override
			public int getViewTypeCount() {
				// Two row kinds: the header at position 0 and comment rows after it.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Position 0 is always the header, which matches the placeholder Comment inserted
				// with page 1.
				return position == 0 ? 0 : 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				super.getView(position, convertView, parent);
				switch (getItemViewType(position)) {
					case 0: {
						ViewHolderHeader viewHolder;
						// A header row is inflated once, its views are injected, and its holder is
						// stored as the default tag. Recycled rows reuse that holder.
						if (convertView == null) {
							viewHolder = new ViewHolderHeader();
							convertView = LayoutInflater.from(getMyActivity()).inflate(R.layout.item_felling_comment_header, parent, false);
							Injector.injecting(viewHolder, convertView);
							viewHolder.setUpAction(convertView);
							convertView.setTag(viewHolder);
						} else {
							viewHolder = (ViewHolderHeader) convertView.getTag();
						}
						// The post is stored under id_value so the click listeners read the
						// current post at click time rather than at bind time.
						convertView.setTag(R.id.id_value, felling);
						viewHolder.setUpView();
					}
					break;
					case 1: {
						ViewHolder viewHolder;
						// Comment rows use the same inflate-once, tag-holder pattern.
						if (convertView == null) {
							viewHolder = new ViewHolder();
							convertView = LayoutInflater.from(getMyActivity()).inflate(R.layout.item_felling_comment, parent, false);
							Injector.injecting(viewHolder, convertView);
							viewHolder.setUpAction(convertView);
							convertView.setTag(viewHolder);
						} else {
							viewHolder = (ViewHolder) convertView.getTag();
						}
						Comment comment = getItem(position);
						// Tags the row with its comment so the avatar and name listeners open the
						// right profile after recycling.
						convertView.setTag(R.id.id_value, comment);
						viewHolder.setUpView(comment);
					}
					break;
				}
				return convertView;
			}

			class ViewHolderHeader {

				@InjectId(id = R.id.id_6)
				ViewGroup groupSquareContainer;

				@InjectId(id = R.id.id_0)
				ImageView imageHeader;

				@InjectId(id = R.id.id_00)
				ImageView imageHeaderVip;

				@InjectId(id = R.id.id_2)
				MyFontTextView textName;

				@InjectId(id = R.id.id_13)
				ImageView imageSupportAdd;

				@InjectId(id = R.id.id_3)
				MyFontTextView textInfo;

				@InjectId(id = R.id.id_4)
				MyFontTextView textAttention;

				@InjectId(id = R.id.id_7)
				ImageView imageFelling;

				@InjectId(id = R.id.id_10)
				ImageView imageSupportStatus;

				@InjectId(id = R.id.id_9)
				MyFontTextView textDate;

				@InjectId(id = R.id.id_11)
				MyFontTextView textSupport;

				@InjectId(id = R.id.id_12)
				FlipImageView vtbSupport;

				@InjectId(id = R.id.id_14)
				MyFontTextView textContent;

				@InjectId(id = R.id.id_15)
				ViewGroup groupSupport;

				@InjectId(id = R.id.id_17)
				GridView groupSupportImage;

				@InjectId(id = R.id.id_16)
				MyFontTextView textGroupSupport;

				@InjectId(id = R.id.id_18)
				LinearLayout groupEmptyHin;

				@InjectId(id = R.id.id_40)
				MyFontTextView textChat;

				@InjectId(id = R.id.id_8)
				ViewGroup groupBottom;

				int imageWidth;

				GridAdapter mGridAdapter;

				{
					// The instance initializer runs before the constructor; the value is the liker
					// grid cell size in pixels.
					imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);
				}

				public ViewHolderHeader() {
				}

				/**
				 * Each listener gets the row view as its init param; getInitParams(0) returns that
				 * row, whose tags give the current post and this holder.
				 */
				public void setUpAction(View convertView) {
					convertView.findViewById(R.id.id_header).setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {

							UtilZhugeSDK.track(getActivity(), "个人图片详情页-头像点击");

							// Opening the profile needs only a login, while follow, chat and like
							// also need complete account info.
							if (!activity.isLoginAccount()) {
								activity.loginAccount();
							} else {
								activity.postEnable(v);

								Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
								activity.startActivityPersonInformation(felling.getUserId(), felling.isVip(), 17446, null);
							}
						}
					});
					textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {

							UtilZhugeSDK.track(getActivity(), "个人图片详情页-关注点击");

							if (!activity.isLoginAccount()) {
								activity.loginAccount();
							} else if (!activity.isPerfectAccountInfo()) {
								activity.perfectAccountInfo();
							} else {
								activity.postEnable(v);

								// The holder is read back from the row's default tag so the task
								// can update this row's follow button.
								activity.executeAsyncTask(new AttentionRequestAsyncTask((ViewHolderHeader) getInitParams(0).getTag()));

								UtilUMAnalytics.onEventAttentionPerson(getActivity());
							}
						}
					});
					textChat.setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {

							UtilZhugeSDK.track(getActivity(), "个人图片详情页-私聊点击");

							if (!activity.isLoginAccount()) {
								activity.loginAccount();
							} else if (!activity.isPerfectAccountInfo()) {
								activity.perfectAccountInfo();
							} else {
								activity.postEnable(v);
								Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
								activity.executeAsyncTask(new ChatAsyncTask(felling.getUserId()));
							}
						}
					});
					imageSupportStatus.setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {

							UtilZhugeSDK.track(getActivity(), "个人图片详情页-点赞点击");

							if (!activity.isLoginAccount()) {
								activity.loginAccount();
							} else if (!activity.isPerfectAccountInfo()) {
								activity.perfectAccountInfo();
							} else {
								Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
								// A post already liked shows a toast and sends no request.
								if (felling.isSupported()) {
									MyToast.toast(activity, "您已经点过赞了");
								} else {
									activity.postEnable(v);
									ViewHolderHeader viewHolder = (ViewHolderHeader) getInitParams(0).getTag();
									// The flip animation starts at once, before the like request
									// returns.
									viewHolder.vtbSupport.setFlipped(true, true);
									activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling));

									UtilUMAnalytics.onEventSupport(getActivity());
								}
							}
						}
					});
					imageFelling.setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {

							UtilZhugeSDK.track(getActivity(), "个人图片详情页-大图点击");

							Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
							ArrayList<String> array = new ArrayList<String>();
							// Opens the full-screen viewer with a URL for every image of the post,
							// starting at index 0.
							for (FellingImage fi : felling.getListImage()) {
								array.add(Util.wrapImageUrlByFilename(fi.getName()));
							}
							Bundle extras = new Bundle();
							extras.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", array);
							extras.putInt("com.dalvoro.framework.common.CURRENT_POSITION", 0);
							activity.startActivity(ActivityFullScreenImageViewer.class, extras);
						}
					});
					groupSupportImage.setOnItemClickListener(new MyOnItemClickListener<View>(convertView) {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							UtilZhugeSDK.track(getActivity(), "个人图片详情页-点赞列表点击");

							if (!activity.isLoginAccount()) {
								activity.loginAccount();
							} else if (!activity.isPerfectAccountInfo()) {
								activity.perfectAccountInfo();
							} else {
								Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
								// The liker list opens only for a positive count; a null count
								// counts as none.
								if (felling.getSupportCount() != null && felling.getSupportCount() > 0) {
									Bundle extras = new Bundle();
									extras.putInt("com.dalvoro.framework.common.ID", felling.getId());
									activity.startActivity(ActivityFellingSupport.class, extras);
								}
							}
						}
					});
				}

				public void setUpView() {
					// Binds from the fragment's felling field, the single post this page shows.
					activity.getUtilImageLoader().displayCornerImageName(felling.getUserHeader(), imageHeader, R.dimen.dimen_image_header_meddle, R.drawable.shape_oval_solidgray_image);
					activity.getUtilImageLoader().displayImageName(getFellingImageName(felling), imageFelling, R.drawable.bg_image_loading);
					Util.setVipImage(felling.getVipLevel(), imageHeaderVip);

					textName.setText(activity.getUtilTextSpan().genStyleSpan(felling.getUserName(), Typeface.BOLD));
					setupUserVerifyInformation(this, felling);
					textInfo.setText(getFellingInfo(felling));

					textAttention.setSelected(felling.isAttentionPerson());
					textAttention.setText(felling.isAttentionPerson() ? "已关注" : "关注");
					// Chat and follow are hidden when the post belongs to the signed-in account.
					textChat.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);
					textAttention.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);

					textDate.setText(getDateAddress(felling));
					imageSupportStatus.setSelected(felling.isSupported());
					// Content text is shown only when it is neither null nor empty.
					if (felling.getContent() != null && !"".equals(felling.getContent())) {
						textContent.setText(felling.getContent());
						textContent.setVisibility(View.VISIBLE);
					} else {
						textContent.setVisibility(View.GONE);
					}
					// getCount here is the comment adapter's row count; a count of 1 or less means
					// only the header row exists, so the "no comments" hint shows.
					groupEmptyHin.setVisibility(getCount() <= 1 ? View.VISIBLE : View.GONE);
					setUpSupportImage(felling);
				}

				void setupUserVerifyInformation(ViewHolderHeader viewHolder, Felling person) {
					// Relies on textName's parent holding badge views at child indexes 1 and 2.
					// Child 1 ends up visible when either the ID card or the work check passed,
					// and child 2 is always hidden.
					ViewGroup container = (ViewGroup) viewHolder.textName.getParent();
					container.getChildAt(1).setVisibility(person.isCheckIDCard() ? View.VISIBLE : View.GONE);
					container.getChildAt(1).setVisibility(person.isCheckIDCard() || person.isCheckWorking() ? View.VISIBLE : View.GONE);
					container.getChildAt(2).setVisibility(View.GONE);
				}

				String getDateAddress(Felling felling) {
					StringBuffer sb = new StringBuffer();
					// Date and address are each skipped when null, so the result can be an empty
					// string.
					if (felling.getDate() != null)
						sb.append(activity.getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM ", felling.getDate()));
					if (felling.getAddresses() != null)
						sb.append(felling.getAddresses());
					return sb.toString();
				}

				String getFellingInfo(Felling felling) {
					// Joins age, city and industry, skipping each null part. Example: age 28, city
					// null and industry "IT" give "28岁 IT".
					StringBuffer sb = new StringBuffer();
					if (felling.getUserAge() != null) {
						sb.append(felling.getUserAge());
						sb.append("岁 ");
					}
					if (felling.getUserCity() != null) {
						sb.append(felling.getUserCity());
						sb.append(" ");
					}
					if (felling.getUserIndustry() != null)
						sb.append(felling.getUserIndustry());
					return sb.toString();
				}

				String getFellingImageName(Felling felling) {
					String name = null;
					// Returns the first image's name, or null when the post has no images.
					if (!felling.getListImage().isEmpty()) {
						FellingImage image = felling.getListImage().get(0);
						name = image.getName();
					}
					return name;
				}

				void setAttention(boolean atten) {
					textAttention.setSelected(atten);
					textAttention.setText(atten ? "已关注" : "关注");
				}

				void setUpSupportImage(Felling felling) {
					// With no likers the whole liker section is hidden.
					if (felling.getListSupportPerson().isEmpty()) {
						groupSupport.setVisibility(View.GONE);
					} else {
						textGroupSupport.setText("赞过的人");
						groupSupport.setVisibility(View.VISIBLE);
						// The grid adapter is created once per holder; a recycled header only
						// swaps in the post and refreshes.
						if (groupSupportImage.getAdapter() == null) {
							mGridAdapter = new GridAdapter(felling);
							groupSupportImage.setAdapter(mGridAdapter);
						} else {
							mGridAdapter.notifyDataSetChanged(felling);
						}
					}
				}

				/* ++++++++++++++++ GridAdapter ++++++++++++++++ */

				class GridAdapter extends BaseAdapter {

					Felling felling;

					public GridAdapter(Felling felling) {
						this.felling = felling;
					}

					@Override
					public int getCount() {
						// Caps the grid at nine cells. Example: 4 likers give 4 cells, and 12
						// likers give 9.
						return felling.getListSupportPerson().size() < 10 ? felling.getListSupportPerson().size() : 9;
					}

					@Override
					public Object getItem(int position) {
						return felling.getListSupportPerson().get(position);
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public int getItemViewType(int position) {
						// Positions 0 to 7 are avatars and position 8 is the count cell. With nine
						// or more likers, the ninth cell shows the count instead of a ninth
						// avatar.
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
								if (convertView == null) {
									// An avatar cell is a FrameLayout with the avatar and a VIP
									// badge stacked at imageWidth square; later binds find them
									// again by id_0 and id_1.
									android.widget.AbsListView.LayoutParams params_parent = new android.widget.AbsListView.LayoutParams(imageWidth, imageWidth);
									android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(imageWidth, imageWidth);
									ImageView imageView = new ImageView(getActivity());
									imageView.setImageResource(R.drawable.shape_oval_solidgray_image);
									imageView.setLayoutParams(params_parent);
									imageView.setId(R.id.id_0);

									ImageView imageViewVip = new ImageView(getActivity());
									imageViewVip.setImageResource(R.drawable.bg_header_vip1);
									imageViewVip.setVisibility(View.GONE);
									imageViewVip.setId(R.id.id_1);

									FrameLayout frameLayout = new FrameLayout(getActivity());
									frameLayout.addView(imageView, params);
									frameLayout.addView(imageViewVip, params);

									convertView = frameLayout;
								}
								// Every bind, new or recycled, sets the VIP badge and loads the
								// avatar for the person at this position.
								Person person = (Person) getItem(position);
								ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
								ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);
								Util.setVipImage(person.getVipLevel(), imageViewVip);
								activity.getUtilImageLoader().displayCornerImageName(person.getPicture(), imageView, R.dimen.dimen_30, R.drawable.shape_oval_solidgray_image);
							}
							break;
							case 1: {
								if (convertView == null) {
									// The count cell is a centred label on an oval background at
									// the same size as the avatars.
									android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(imageWidth, imageWidth);
									MyFontTextView text = new MyFontTextView(getActivity(), null, R.style.styleText_label);
									text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_label));
									text.setBackgroundResource(R.drawable.shape_oval_storegray);
									text.setTextColor(getResources().getColor(R.color.color_text_gray));
									text.setGravity(Gravity.CENTER);
									text.setLayoutParams(params);
									convertView = text;
								}
								((MyFontTextView) convertView).setText(String.format(" %1$d ", felling.getSupportCount()));
							}
							break;
						}
						return convertView;
					}

					public void notifyDataSetChanged(Felling felling) {
						// The holder can be rebound to a new Felling object, so the post is
						// replaced before the grid refreshes.
						this.felling = felling;
						super.notifyDataSetChanged();
					}
				}

				class CommentItem {

					MyFontTextView textFrom;

					MyFontTextView textTo;

					MyFontTextView textDivider;

					MyFontTextView textComment;
				}

				/* ++++++++++++++++ SupportRequestAsyncTask ++++++++++++++++ */

				class SupportRequestAsyncTask extends RequestAsyncTask {

					Felling felling;

					ViewHolderHeader viewHolder;

					SupportMatch supportMatch;

					public SupportRequestAsyncTask(ViewHolderHeader viewHolder, Felling felling) {
						this.felling = felling;
						this.viewHolder = viewHolder;
					}

					/**
					 * Sends the like with value 1. On success it updates the post locally and,
					 * when the response has data, collects a match result.
					 */
					@Override
					protected HttpResponse doInBackground(String... params) {
						RequestFelling r = new RequestFelling(activity);
						HttpResponse response;
						try {
							response = r.supportFelling(activity.getAccount().getUserId(), felling.getId(), 1);
							if (response.isSuccess()) {
								if (response.getJsonResult().has("data")) {
									// A data object becomes a SupportMatch, and any
									// commonInterests strings are appended to its interests.
									supportMatch = activity.getJSONSerializer().deSerialize(response.getJsonData(), SupportMatch.class);
									if (response.getJsonData().has("commonInterests")) {
										JSONArray array = response.getJsonData().getJSONArray("commonInterests");
										for (int i = 0; array != null && i < array.length(); i++)
											supportMatch.getInterests().add(array.getString(i));
									}
								}
								// Marks the post liked locally and adds one to the count, treating
								// a null count as 0, so the header updates without a reload.
								felling.setSupportType(1);
								felling.setSupportCount(felling.getSupportCount() == null ? 1 : felling.getSupportCount() + 1);
								// The server's entry for the new liker is put first in the liker
								// list.
								if (response.getJsonResult().has("sayGoodUserVO")) {
									Person person = mJSONSerializer.deSerialize(response.getJsonResult().getJSONObject("sayGoodUserVO"), Person.class);
									if (person != null)
										felling.getListSupportPerson().add(0, person);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// An exception becomes a failed response, so onPostExecute shows an
							// alert rather than crashing.
							response = HttpResponse.createException(e);
						}
						return response;
					}

					@Override
					protected void onPostExecute(HttpResponse result) {
						// On success the like icon is selected and the liker grid is redrawn. When
						// a match was returned, the matching dialog activity opens with a zoom-in
						// transition.
						if (!result.isSuccess()) {
							activity.alertToast(result);
						} else {
							viewHolder.imageSupportStatus.setSelected(true);
							viewHolder.setUpSupportImage(felling);
							if (supportMatch != null) {
								Bundle extras = new Bundle();
								extras.putParcelable("com.dalvoro.framework.common.PARCELABLE", supportMatch);
								activity.startActivity(ActivityDialogMatching.class, 15, extras);
								activity.overridePendingTransition(R.anim.set_zoom_in_match, 0);
							}
						}
					}
				}

				/* ++++++++++++++++ ChatAsyncTask ++++++++++++++++ */

				class ChatAsyncTask extends RequestAsyncTask {

					Double amount;

					Double userAmount;

					Integer chatUserId;

					/**
					 * Whether the server allows a direct chat; false when the response has no
					 * flag.
					 */
					boolean isChatAble;

					public ChatAsyncTask(Integer chatUserId) {
						this.chatUserId = chatUserId;
					}

					@Override
					protected HttpResponse doInBackground(String... params) {
						RequestMessage rm = new RequestMessage(activity);
						HttpResponse response;
						try {
							// Asks the server whether the signed-in account may start a chat with
							// chatUserId.
							response = rm.isLaunchChatToPerson(activity.getAccount().getUserId(), chatUserId);
							if (response.isSuccess()) {
								if (response.getJsonResult().has("amount"))
									amount = response.getJsonResult().getDouble("amount");
								if (response.getJsonResult().has("myAmount"))
									userAmount = response.getJsonResult().getDouble("myAmount");
								if (response.getJsonResult().has("flag"))
									isChatAble = response.getJsonResult().getBoolean("flag");
							}
						} catch (Exception e) {
							e.printStackTrace();
							response = HttpResponse.createException(e);
						}
						return response;
					}

					@Override
					protected void onPostExecute(HttpResponse result) {
						// Closes the loading dialog that onPreExecute opened, before either branch
						// runs.
						activity.dismissLoading();
						if (!result.isSuccess()) {
							activity.alertToast(result);
							return;
						}
						// The chat screen or the confirm dialog is opened later through
						// activity.postDelayed, not during this callback.
						activity.postDelayed(new Runnable() {
							@Override
							public void run() {
								// An allowed chat opens the chat screen at once. Otherwise a
								// centred confirm dialog offers to send a gift first.
								if (isChatAble) {
									Bundle extras = new Bundle();
									extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
									activity.startActivity(ActivityChat.class, extras);
								} else {
									DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
									Window window = dc.getWindow();
									WindowManager.LayoutParams layoutParams = window.getAttributes();
									layoutParams.gravity = Gravity.CENTER;
									dc.getWindow().setAttributes(layoutParams);
									View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
									((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
									((TextView) view.findViewById(R.id.id_1)).setText("送TA一支百合");
									// Each button listener receives the dialog as its init param
									// so it can dismiss it.
									view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
										@Override
										public void onClick(View v) {
											DialogCustom dc = (DialogCustom) getInitParams(0);
											dc.dismiss();
										}
									});
									view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
										@Override
										public void onClick(View v) {
											DialogCustom dc = (DialogCustom) getInitParams(0);
											dc.dismiss();
											// The payment task is posted so it starts after the
											// dialog has been dismissed.
											activity.post(new Runnable() {
												@Override
												public void run() {
													activity.executeAsyncTask(new PayAsyncTask());
												}
											});
										}
									});
									Button negativeButton = (Button) view.findViewById(R.id.id_nagetive);
									negativeButton.setText("取消");
									negativeButton.setTextColor(getResources().getColor(R.color.color_text_gray));
									Button positiveButton = (Button) view.findViewById(R.id.id_positive);
									positiveButton.setText("打招呼");
									positiveButton.setTextColor(getResources().getColor(R.color.color_text_red));
									dc.setContentView(view);
									// The dialog is 80% of the screen width, so a 1080 px wide
									// screen gives 864 px.
									dc.setWidth((int) ((getResources().getDisplayMetrics().widthPixels) * .8));
									activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));
								}
							}
						});
					}

					@Override
					protected void onPreExecute() {
						activity.showLoading(R.string.string_dialog_requesting, false);
					}

					/**
					 * Pays for a gift to chatUserId and, on success, sends the gift as a chat
					 * message and opens the chat screen.
					 */
					class PayAsyncTask extends RequestAsyncTask {

						/**
						 * Server error code kept from a failed payment; onPostExecute compares it
						 * with "1501" to choose the recharge prompt.
						 */
						String payChatCode;

						@Override
						protected HttpResponse doInBackground(String... params) {
							HttpResponse response;

							try {
								RequestFelling rc = new RequestFelling(activity);

								// A failed payment keeps only its error code; a successful one is
								// parsed as the gift sent.
								response = rc.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);

								if (!response.isSuccess()) {
									if (response.getJsonResult().has("code")) {
										payChatCode = response.getJsonResult().getString("code");
									}
								} else {
									VirtualGift gift = mJSONSerializer.deSerialize(response.getJsonData(), VirtualGift.class);
									if (gift != null) {

										// The response is replaced by the chat account lookup, so
										// onPostExecute judges success by this second call. When
										// the gift is null, the payment response is returned as it
										// is.
										response = new RequestMessage(activity).getHuanXinIMAccount(chatUserId);
										if (response.isSuccess()){
											String toChatUsername = response.getJsonData().getString("userName");
											if (toChatUsername != null) {
												// Builds a text message tagged with gift attributes
												// and sends it through EMClient's chat manager.
												EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
												message.setAttribute("count", "1");
												message.setAttribute("ext_type", "gift");
												message.setAttribute("imgName", gift.getImage());
												// Example: a gift named "Lily" with support count 5
												// gives the info text "Lily\n总易元+5".
												message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
												message.setAttribute("name", gift.getName());
												message.setAttribute("price", String.valueOf(gift.getPrice()));
												message.setChatType(EMMessage.ChatType.Chat);
												EMClient.getInstance().chatManager().sendMessage(message);
											}

											// Set once the chat account lookup succeeds, even when
											// the lookup returned no user name and no message was
											// sent.
											isChatAble = true;
										}

									}
								}
							} catch (Exception e) {
								Mylog.printStackTrace(e);
								response = HttpResponse.createException(e);
							}
							return response;
						}

						@Override
						protected void onPostExecute(HttpResponse result) {
							activity.dismissLoading();
							// Any successful result opens the chat screen with the recipient.
							if (result.isSuccess()) {
								Bundle extras = new Bundle();
								extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
								activity.startActivity(ActivityChat.class, extras);
							} else {
								if ("1501".equals(payChatCode)) {
									//钻石不足
									activity.confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
										@Override
										public boolean onClickConfirmNagetive(View view) {
											return true;
										}

										@Override
										public boolean onClickConfirmPositive(View view) {
											// The recharge screen is posted so it opens after the
											// dialog callback returns.
											activity.post(new Runnable() {
												@Override
												public void run() {
													activity.startActivity(ActivityRechargeDiamond.class);
												}
											});
											return true;
										}
									});
								} else {
									// Any other failure, including exceptions, is shown as an
									// alert.
									activity.alertToast(result);
								}
							}
						}

						@Override
						protected void onPreExecute() {
							activity.showLoading(R.string.string_dialog_requesting, false);
						}
					}
				}

				/* ++++++++++++++++ AttentionRequestAsyncTask ++++++++++++++++ */

				class AttentionRequestAsyncTask extends RequestAsyncTask {

					ViewHolderHeader viewHolder;

					public AttentionRequestAsyncTask(ViewHolderHeader viewHolder) {
						this.viewHolder = viewHolder;
					}

					@Override
					protected HttpResponse doInBackground(String... params) {
						RequestPerson r = new RequestPerson(activity);
						HttpResponse hr;
						try {
							// Toggles the follow state: a followed owner is removed and any other
							// owner is added. The local attention type changes only after the
							// server call succeeds.
							if (felling.isAttentionPerson()) {
								hr = r.removeMyAttention(activity.getAccount().getUserId(), felling.getUserId());
								if (hr.isSuccess()) {
									felling.setAttentionType(0);
								}
							} else {
								hr = r.addToMyAttention(activity.getAccount().getUserId(), felling.getUserId());
								if (hr.isSuccess()) {
									felling.setAttentionType(1);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							// An exception becomes a failed response, so the follow state on
							// screen stays as it was.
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
							// A failure is shown as a toast, and the button keeps its old state.
							activity.toast(result);
						} else {
							this.viewHolder.textAttention.setSelected(felling.isAttentionPerson());
							this.viewHolder.textAttention.setText(felling.isAttentionPerson() ? "已关注" : "关注");
							// Copies the new follow state to every other loaded post by the same
							// owner so other pages agree. The post just updated is skipped by id.
							for (Felling f : activity.listData) {
								if (f.getUserId().equals(felling.getUserId()) && !f.getId().equals(felling.getId())) {
									f.setAttentionType(felling.getAttentionType());
								}
							}
							// This is the page fragment's comment adapter, so only this page's
							// rows redraw now; other pages pick up the state when their header is
							// rebound.
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			/**
			 * Holder for a comment row's avatar, VIP badge, name, content and date views.
			 */
			class ViewHolder {

				@InjectId(id = R.id.id_1)
				ImageView imageView;

				@InjectId(id = R.id.id_2)
				ImageView imageViewVip;

				@InjectId(id = R.id.id_3)
				MyFontTextView textName;

				@InjectId(id = R.id.id_4)
				MyFontTextView textContent;

				@InjectId(id = R.id.id_5)
				MyFontTextView textDate;

				void setUpAction(View convertView) {
					// One listener opens the commenter's profile from the avatar, name, content
					// and date. It reads the comment from the row tag at click time, so recycled
					// rows open the right person.
					MyOnClickListener<View> listener = new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {

							UtilZhugeSDK.track(getActivity(), "个人图片详情页-评论用户头像点击");

							Comment comment = (Comment) convertView.getTag(R.id.id_value);
							activity.startActivityPersonInformation(comment.getUserIdFrom(), comment.isVip(), 17446, null);
						}
					};
					imageView.setOnClickListener(listener);
					textName.setOnClickListener(listener);
					textContent.setOnClickListener(listener);
					textDate.setOnClickListener(listener);
				}

				void setUpView(Comment comment) {
					Util.setVipImage(comment.getVipLevel(), imageViewVip);

					activity.getUtilImageLoader().displayCornerImageName(comment.getUserHeaderFrom(), imageView, R.dimen.dimen_image_header_small, R.drawable.shape_oval_solidgray_image);
					textName.setText(comment.getUserNameFrom());
					// Deleted comments show a placeholder on gray. The other branch resets the
					// colours, because a recycled row could still carry the gray style.
					if (comment.isDelete()) {
						textContent.setText("此评论已被管理员删除");
						textContent.setTextColor(getResources().getColor(R.color.color_text_gray));
						textContent.setBackgroundColor(getResources().getColor(R.color.color_backgroup_gray));
					} else {
						textContent.setTextColor(getResources().getColor(R.color.color_text_black));
						textContent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						// Replies show the replied-to user's name before the content.
						if (comment.isReplyComment()) {
							textContent.setText(String.format("回复:%1$s %2$s", comment.getUserNameTo(), comment.getContent()));
						} else {
							textContent.setText(comment.getContent());
						}
					}
					// A null date shows an empty string instead of calling the formatter.
					textDate.setText(comment.getDate() == null ? "" : activity.getUtilDate().formatDateFunny(comment.getDate()));
				}
			}

		/* ++++++++++++++++ MyAsyncTask ++++++++++++++++ */

			class MyAsyncTask extends RequestAsyncTask {

				/**
				 * Comments parsed from the response; null when the request failed or returned
				 * nothing.
				 */
				List<Comment> comments;

				public MyAsyncTask(int currentPage, int pageSize) {
					// The page number and page size are kept by RequestAsyncTask and read back
					// through getCurrentPage and getPageSize.
					super(currentPage, pageSize);
				}

				@Override
				protected HttpResponse doInBackground(String... params) {
					RequestComment r = new RequestComment(activity);
					HttpResponse hr;
					try {
						// Fetches one page of comments of type "MOMENT" for this post, passing the
						// activity's userId.
						hr = r.getAllComment(activity.userId, getCurrentPage(), getPageSize(), "MOMENT", felling.getId());
						if (hr.isSuccess()) {
							comments = mJSONSerializer.deSerialize(hr.getJsonDataList(), Comment.class);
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
						// Page 1 gets a blank Comment at index 0 to stand for the header row,
						// creating the list if needed. The header then shows even when there are
						// no comments.
						if (getCurrentPage() == 1) {
							if (comments == null)
								comments = new ArrayList<Comment>();
							comments.add(0, new Comment());
						}
						onLoadingSuccess(comments);
					} else {
						// A failure is shown as an alert and also reported to the adapter with its
						// exception.
						activity.alertToast(result);
						onLoadingFail(result.getException());
					}
				}
			}
		}
	}

	/**
	 * Edit field that drops the typed text and the reply target when the back key is released
	 * while the keyboard is open.
	 */
	public static class EditText extends MyFontEditText {

		ActivityFellingComment activity;

		public EditText(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			// Acts only on ACTION_UP, so one back press clears once. setActivity must have been
			// called before this point.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				setText("");
				activity.replyComment = null;
				InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Still passes the key on, so normal back handling continues after clearing.
			return super.onKeyPreIme(keyCode, event);
		}

		public void setActivity(ActivityFellingComment activity) {
			this.activity = activity;
		}
	}

	/* ++++++++++++++++ MyAsyncTask ++++++++++++++++ */

	class MyAsyncTask extends RequestAsyncTask {

		/**
		 * Posts parsed from the main request; it starts empty, so onPostExecute never sees null.
		 */
		List<Felling> fellings = new ArrayList<Felling>();

		List<Felling> preFellings; //上一页

		/**
		 * One of TYPE_LEFT, TYPE_RIGHT or TYPE_NORMAL; it chooses where the batch goes in
		 * listData.
		 */
		String type;

		/**
		 * Anchor date for the query: the first or last post's date when paging, or fellingDate on
		 * the first load.
		 */
		Long date;

		public MyAsyncTask(String type, Long date) {
			this.type = type;
			this.date = date;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestComment r = new RequestComment(getActivity());
			RequestPerson rp = new RequestPerson(getActivity());
			HttpResponse hr;
			try {
				// The signed-in person is fetched only while null, along with its job and ID card
				// check states from userFire when present.
				if (mPerson == null) {
					hr = rp.getCurrentPerson(getAccount().getUserId());
					if (hr.isSuccess() && hr.getJsonData().has("userInfo")) {
						mPerson = getJSONSerializer().deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
						if (hr.getJsonData().has("userFire")) {
							JSONObject dataCheck = hr.getJsonData().getJSONObject("userFire");
							if (dataCheck.has("jobStatus"))
								mPerson.setCheckJob(dataCheck.getInt("jobStatus"));
							if (dataCheck.has("idcardStatus"))
								mPerson.setCheckIDCard(dataCheck.getInt("idcardStatus"));
						}
					}
				}
				// The owner's profile is fetched only while null, so later batches skip this
				// request.
				if (mPersonTa == null) {
					hr = rp.queryPersonByUserId(userId);
					if (hr.isSuccess() && hr.getJsonData().has("userInfo")) {
						mPersonTa = getJSONSerializer().deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
					}
				}

				// The main batch. Each item is parsed with its images, likers and embedded
				// comments, then added to fellings in server order.
				hr = r.getPersonFelling(getAccount().getUserId(), userId, type, date);
				if (hr.isSuccess()) {

					if (commentAble == null) commentAble = hr.getJsonResult().getBoolean("hadAuthority");

					JSONArray array = hr.getJsonDataList();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Felling felling = getJSONSerializer().deSerialize(object, Felling.class);

						if (object.has("momentPhotoList")) {
							List<FellingImage> images = getJSONSerializer().deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);
							// Image parsing can return null, so only a non-null list is added.
							if (images != null)
								felling.getListImage().addAll(images);
						}

						if (object.has("sayGoodUserVOList")) {
							JSONArray sayGoodArray = object.getJSONArray("sayGoodUserVOList");
							for (int j = 0; j < sayGoodArray.length(); j++) {
								Person person = getJSONSerializer().deSerialize(sayGoodArray.getJSONObject(j), Person.class);
								if (person != null)
									felling.getListSupportPerson().add(person);
							}
						}

						if (object.has("commentList")) {
							JSONArray commentArray = object.getJSONArray("commentList");
							for (int j = 0; j < commentArray.length(); j++) {
								Comment comment = getJSONSerializer().deSerialize(commentArray.getJSONObject(j), Comment.class);
								felling.getListComment().add(comment);
							}
						}

						fellings.add(felling);
					}
				}

				// The first load also fetches the batch before the anchor date. If that call
				// fails, preFellings stays empty and the main result still decides success.
				if (TYPE_NORMAL.equals(type)) {
					preFellings = new ArrayList<Felling>();
					HttpResponse preHr = r.getPersonFelling(getAccount().getUserId(), userId, TYPE_LEFT, date);
					if (preHr.isSuccess()) {
						JSONArray array = preHr.getJsonDataList();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Felling felling = getJSONSerializer().deSerialize(object, Felling.class);

							if (object.has("momentPhotoList")) {
								List<FellingImage> images = getJSONSerializer().deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);
								if (images != null)
									felling.getListImage().addAll(images);
							}

							if (object.has("sayGoodUserVOList")) {
								JSONArray sayGoodArray = object.getJSONArray("sayGoodUserVOList");
								for (int j = 0; j < sayGoodArray.length(); j++) {
									Person person = getJSONSerializer().deSerialize(sayGoodArray.getJSONObject(j), Person.class);
									if (person != null)
										felling.getListSupportPerson().add(person);
								}
							}

							if (object.has("commentList")) {
								JSONArray commentArray = object.getJSONArray("commentList");
								for (int j = 0; j < commentArray.length(); j++) {
									Comment comment = getJSONSerializer().deSerialize(commentArray.getJSONObject(j), Comment.class);
									felling.getListComment().add(comment);
								}
							}
							preFellings.add(felling);
						}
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
			if (result.isSuccess()) {
				// An empty batch adds nothing, but the overlays below are still updated.
				if (fellings != null && !fellings.isEmpty()) {
					if (type.equals(TYPE_LEFT)) {
						// A full batch of three means another may exist; a shorter batch stops
						// paging in this direction.
						mAdapter.hasLeft = fellings.size() == 3;
						int current = mViewPager.getCurrentItem();
						listData.addAll(0, fellings);
						mAdapter.notifyDataSetChanged();
						// The new items are inserted before index 0, so every page moves right by
						// fellings.size(). Jumping to the current page's new index without
						// animation keeps that page on screen. For example, after three items are
						// inserted, the old index 0 is index 3.
						mViewPager.setCurrentItem(current + fellings.size(), false);
					} else if (type.equals(TYPE_RIGHT)) {
						// Appending does not shift existing indexes, so the current page stays as
						// it is.
						mAdapter.hasRight = fellings.size() == 3;
						listData.addAll(fellings);
						mAdapter.notifyDataSetChanged();
					} else {
						// First load: the preceding batch goes first and the main batch after it,
						// so the anchor batch starts at index preFellings.size().
						mAdapter.hasRight = fellings.size() == 3;
						if (preFellings != null) {
							mAdapter.hasLeft = preFellings.size() == 3;
							listData.addAll(preFellings);
						}
						listData.addAll(fellings);
						mAdapter.notifyDataSetChanged();
						// A reply target from the intent is reapplied later through postDelayed,
						// with MyRunnable carrying the comment, so the hint and keyboard appear
						// once the pager is showing.
						if (replyComment != null) {
							postDelayed(new MyRunnable<Comment>(replyComment) {
								@Override
								public void run() {
									replyComment = getInitParams(0);
									editText.setHint(String.format("回复%1$s:", replyComment.getUserNameFrom()));
									utilEditText.showSoftKeyboard(editText);
								}
							});
						}
						// Example: two preceding posts and three main posts give five pages, and
						// the pager opens at index 2, the first post of the main batch.
						if (preFellings != null)
							mViewPager.setCurrentItem(preFellings.size(), false);
					}
				}

				// After success, the loading overlay is replaced by the empty overlay only when no
				// posts exist at all.
				if (listData.isEmpty()) {
					viewLoading.setVisibility(View.GONE);
					viewError.setVisibility(View.GONE);
					viewEmpty.setVisibility(View.VISIBLE);
				} else {
					viewLoading.setVisibility(View.GONE);
					viewError.setVisibility(View.GONE);
					viewEmpty.setVisibility(View.GONE);
				}
			} else {
				alertToast(result);
				// On failure the error overlay replaces loading only when nothing is shown yet;
				// pages already loaded stay visible.
				if (listData.isEmpty()) {
					viewLoading.setVisibility(View.GONE);
					viewError.setVisibility(View.VISIBLE);
				}
			}
			// Cleared after success and failure alike, so paging can trigger the next batch.
			mAdapter.isLoading = false;
		}

		@Override
		protected void onPreExecute() {
			// Set before the request starts, so onPageSelected cannot start an overlapping load.
			mAdapter.isLoading = true;
		}
	}

	/* ++++++++++++++++ CommentAsyncTask ++++++++++++++++ */

	class CommentAsyncTask extends RequestAsyncTask {

		String text;

		Felling felling;

		Comment comment;

		public CommentAsyncTask(String text, Felling felling) {
			this.text = text;
			this.felling = felling;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestComment r = new RequestComment(getActivity());
			HttpResponse response;
			try {
				// The recipient is the post owner for a plain comment or the replied comment's
				// author for a reply; the reply id is null unless replying.
				response = r.comment(getAccount().getUserId(), replyComment == null ? userId : replyComment.getUserIdFrom(), text, felling.getId(), "MOMENT", replyComment == null ? null : replyComment.getId());
				// The local Comment is built only when the response carries an id and mPerson is
				// loaded. Otherwise commentSuccess gets null and adds nothing.
				if (response.isSuccess() && response.getJsonResult().has("id") && mPerson != null) {
					// A local copy built from what was sent, dated now, so the list can show the
					// comment without reloading.
					comment = new Comment();
					comment.setId(response.getJsonResult().getInt("id"));
					comment.setContent(text);
					comment.setDate(System.currentTimeMillis());
					comment.setStatus(1);
					comment.setTargetId(felling.getId());
					comment.setUserHeaderFrom(mPerson.getHeader());
					comment.setUserIdFrom(mPerson.getUserId());
					comment.setUserNameFrom(mPerson.getName());
					comment.setUserIdTo(replyComment == null ? null : replyComment.getUserIdFrom());
					comment.setUserNameTo(replyComment == null ? null : replyComment.getUserNameFrom());
					comment.setReplyCommentId(replyComment == null ? null : replyComment.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// Closes the loading dialog opened in onPreExecute.
			dismissLoading();
			if (result.isSuccess()) {
				// The comment may be null; the page then shows nothing new, but the input is still
				// reset.
				mAdapter.commentSuccess(comment);
				editText.setText("");
				editText.setHint("评论:");
				// Clearing the target makes the next send a plain comment again.
				replyComment = null;
			} else {
				alertToast(result);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_commiting, false);
		}
	}
}
