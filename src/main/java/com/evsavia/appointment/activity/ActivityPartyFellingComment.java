/*
 * Shows a pull-to-refresh list of posts (Felling) attached to the Subject passed in the launch
 * extras. When that subject is a party, a header row shows the party's title, city, start date and
 * image. The inner MyAdapter loads pages through MyAsyncTask, which also fills the shared fields
 * mPerson (the signed-in profile) and mParty. For a party's first page it puts a null placeholder
 * at index 0, which getItemViewType renders as the header. Post rows keep their current Felling in
 * a view tag that click handlers read at click time, and the follow, like, comment and chat tasks
 * change that Felling in memory before redrawing. Results returned under request code 15 open a
 * chat with the returned user id.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Comment;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Subject;
import com.evsavia.appointment.model.SupportMatch;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilImageLoader;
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
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.FlipImageView;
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

public class ActivityPartyFellingComment extends BaseActivity {

	View rootView;
	/**
	 * Share button in the top bar. It is hidden after each page load when the subject is not a
	 * party, because sharing needs mParty.
	 */
	MyFontTextView textTopBarRight;
	MyViewFrameLayoutPullRefreshListView mPullRefresh;
	/**
	 * The adapter is given this list itself. For a party subject, index 0 holds a null placeholder
	 * for the header row, so code that walks it must skip nulls.
	 */
	List<Felling> listData = new ArrayList<Felling>();
	MyAdapter mAdapter;
	String sexFilter;

	/**
	 * Read from the launch extras in onCreate. initializingView, getItemViewType and every page
	 * load dereference it, so the extra has to be present.
	 */
	Subject subject;
	/**
	 * Signed-in user's profile, fetched by the first page load that has a user id. While it is
	 * null, the own-post red packet check is skipped, no avatar is prepended after a like, and
	 * local comments carry only the author id.
	 */
	Person mPerson;

	@Inject
	JSONSerializer mJSONSerializer;

	@Inject
	MyUtilUseShareProperty mMyUtilUseShareProperty;

	/**
	 * Assigned by MyAsyncTask on its worker thread for party subjects only. Sharing, the detail
	 * link and the header row's content all wait for it.
	 */
	Party mParty;

	@Inject
	UtilImageLoader mUtilImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subject is read before injection and view setup, because initializingView already
		// uses it for the title.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			subject = (Subject) data
					.getSerializable("com.dalvoro.framework.common.SERIALIZABLE");
		}
		// Injection must run before initializingData, since the first load deserializes with
		// mJSONSerializer and row binding uses mUtilImageLoader.
		Constants.getMyApplication(this).getAppComponent().inject(this);

		initializingView();
		initializingData();
		UtilZhugeSDK.track(getActivity(), "活动-精彩回顾");
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.fragment_party_felling_comment);
		textTopBarRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
		mPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		// The adapter works on listData directly. initializingData and the follow-state loop in
		// AttentionRequestAsyncTask read the same list.
		mAdapter = new MyAdapter(mPullRefresh, listData);
		mPullRefresh.setPullRefreshAdapter(mAdapter);
		// A null subject name keeps the layout's default title.
		if (subject.getName() != null) {
			MyFontTextView textView = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
			textView.setText(subject.getName());
		}
	}

	@Override
	public void initializingData() {
		// Loads only when nothing is shown yet, so a repeated call does not restart paging.
		if (listData.isEmpty()) {
			mAdapter.initializingData();
		}
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		// The share dialog needs both. mParty only exists after a party subject's first page has
		// loaded.
		if (subject != null && mParty != null) {
			getUtilShareDialog().showSharePartyReview(subject, mParty);
		}
	}

	public void onClickPartyDetail(View view) {
		UtilZhugeSDK.track(getActivity(), "活动-精彩回顾-点击活动主题");
		// The detail screen is keyed by the subject's party id. The mParty check only holds the
		// link back until the party has loaded.
		if (mParty != null) {
			Bundle data = new Bundle();
			data.putInt("com.dalvoro.framework.common.ID", subject.getPartyId());
			data.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
			startActivity(ActivityPartyDetail.class, data);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 15 is used by both the red packet screen and the matching dialog opened
		// after a like. Either one returns a user id extra, and the chat opens with it, or with -1
		// when the extra is absent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 15:
				Bundle extras = new Bundle();
				extras.putInt("com.dalvoro.framework.common.ID",
						data.getIntExtra("com.dalvoro.framework.common.ID", -1));
				startActivity(ActivityChat.class, extras);
				break;
			}
		}
	}

	/**
	 * Binds the party header and the post rows onto the pull-refresh list and owns the tasks
	 * behind each row action. The overridden paging hook starts one MyAsyncTask per requested
	 * page.
	 */
	class MyAdapter extends PullRefreshAdapter<Felling> {

		DisplayMetrics dm = getResources().getDisplayMetrics();

		public MyAdapter(ViewFrameLayoutPullRefresh listView,
				List<Felling> listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		/**
		 * Two layouts share recycling: type 0 is the party header and type 1 is a post row.
		 * ListView only hands getView a convertView of the same type as the position.
		 */
		public int getViewTypeCount() {
			return 2;
		};

		@Override
		public int getItemViewType(int position) {
			// Only party subjects have a header. Their first page carries a null at index 0, so
			// position 0 is never bound as a post.
			if (subject.isParty() && position == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base implementation runs first and its returned view is discarded. This method
			// builds and returns its own row.
			super.getView(position, convertView, parent);
			switch (getItemViewType(position)) {
			case 0:
				if (convertView == null) {
					convertView = LayoutInflater
							.from(getActivity())
							.inflate(
									R.layout.item_activity_party_felling_comment_title,
									parent, false);
				}
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.id_0);
				MyFontTextView textTitle = (MyFontTextView) convertView
						.findViewById(R.id.id_1);
				MyFontTextView textDate = (MyFontTextView) convertView
						.findViewById(R.id.id_2);

				// Before the party loads, the header keeps its layout defaults. The date renders
				// as four-digit year, month and day joined by dots, after the city inside
				// brackets, for example "[Paris YYYY.MM.DD]".
				if (mParty != null) {
					textTitle.setText(mParty.getTitle());
					textDate.setText(String.format("[%1$s %2$s]",
							mParty.getCity(), getUtilDate().formatDate(
									"%1$tY.%<tm.%<td",
									mParty.getDateTimeStart())));

					getUtilImageLoader().displayImageName(
							mParty.getHeadImageName(), imageView,
							R.drawable.shape_color_image_loading);
				}
				break;
			default:
				ViewHolder viewHolder;
				// Listeners are attached only when a row is first inflated. Each keeps this
				// convertView as init parameter 0 and reads the Felling from its R.id.id_value tag
				// at click time. The bind below rewrites that tag on every reuse, so a recycled
				// row acts on the post it currently shows.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater
							.from(getActivity())
							.inflate(
									R.layout.item_activity_party_felling_comment,
									parent, false);
					// Fills the holder's @InjectId fields from this row's view tree. The listener
					// setup that follows dereferences those fields, so this must come first.
					Injector.injecting(viewHolder, convertView);
					convertView.findViewById(R.id.id_header).setOnClickListener(
							new MyOnClickListener<View>(convertView) {
								@Override
								public void onClick(View v) {
									UtilZhugeSDK.track(getActivity(), "活动-精彩回顾-头像点击");
									postEnable(v);
									Felling felling = (Felling) getInitParams(
											0).getTag(R.id.id_value);
									// Opens the poster's profile under request code 17446.
									// onActivityResult acts only on code 15.
									startActivityPersonInformation(
											felling.getUserId(),
											felling.isVip(),
											17446,
											null);
								}
							});
					viewHolder.textAttention
							.setOnClickListener(new MyOnClickListener<View>(
									convertView) {
								@Override
								public void onClick(View v) {
									UtilZhugeSDK.track(getActivity(), "活动-精彩回顾-关注点击");
									// Following needs a signed-in account and then a completed
									// profile. If either is missing, the user is sent to that flow
									// and the click is dropped.
									if (!isLoginAccount()) {
										loginAccount();
										return;
									}
									if (!isPerfectAccountInfo()) {
										perfectAccountInfo();
										return;
									}

									postEnable(v);
									// The row's plain tag supplies the holder, so the task can
									// relabel this row's follow button when the request returns.
									executeAsyncTask(new AttentionRequestAsyncTask(
											(ViewHolder) getInitParams(0)
													.getTag(),
											(Felling) getInitParams(0).getTag(
													R.id.id_value)));
									UtilUMAnalytics
											.onEventAttentionPerson(getActivity());
								}
							});

					viewHolder.textChat
							.setOnClickListener(new MyOnClickListener<View>(
									convertView) {
								@Override
								public void onClick(View v) {
									UtilZhugeSDK.track(getActivity(), "活动-精彩回顾-私聊点击");
									// Same sign-in and profile gate as following. The chat
									// permission itself is checked by ChatAsyncTask on the server.
									if (!isLoginAccount()) {
										loginAccount();
										return;
									}
									if (!isPerfectAccountInfo()) {
										perfectAccountInfo();
										return;
									}
									postEnable(v);
									Felling felling = (Felling) getInitParams(
											0).getTag(R.id.id_value);
									executeAsyncTask(new ChatAsyncTask(
											felling.getUserId()));
								}
							});
					viewHolder.imageLuckyMoney
							.setOnClickListener(new MyOnClickListener<View>(
									convertView) {

								@Override
								public void onClick(View v) {
									UtilZhugeSDK.track(getActivity(), "活动-精彩回顾-红包点击");
									if (!isLoginAccount()) {
										loginAccount();
									} else if (!isPerfectAccountInfo()) {
										perfectAccountInfo();
									} else {
										Felling felling = (Felling) getInitParams(
												0).getTag(R.id.id_value);
										// The own-post block compares against mPerson, so it
										// applies only once the profile has loaded. The red packet
										// screen is started under request code 15, and its
										// returned user id opens a chat in onActivityResult.
										if (mPerson != null
												&& mPerson.getUserId().equals(
														felling.getUserId())) {
											alert("不能给自己发红包.");
										} else {
											postEnable(v);
											Bundle extras = new Bundle();
											extras.putInt(
													"com.dalvoro.framework.common.ID",
													felling.getUserId());
											startActivity(
													ActivityChatLuckyMoneySended.class,
													15,
													extras);
										}
									}
								}
							});

					viewHolder.groupSupportImage
							.setOnItemClickListener(new MyOnItemClickListener<View>(
									convertView) {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									UtilZhugeSDK.track(getActivity(),
											"活动-精彩回顾-点赞列表点击");
									if (!isLoginAccount()) {
										loginAccount();
										return;
									}
									if (!isPerfectAccountInfo()) {
										perfectAccountInfo();
										return;
									}
									Felling felling = (Felling) getInitParams(
											0).getTag(R.id.id_value);
									// The supporter list opens only for a positive count; a null
									// count counts as none.
									if (felling.getSupportCount() != null
											&& felling.getSupportCount() > 0) {
										Bundle param = new Bundle();
										param.putInt("com.dalvoro.framework.common.ID",
												felling.getId());
										startActivity(
												ActivityFellingSupport.class,
												param);
									}
								}
							});

					viewHolder.groupSendComment
							.setOnClickListener(new MyOnClickListener<View>(
									convertView) {
								@Override
								public void onClick(View v) {
									UtilZhugeSDK.track(getActivity(),
											"活动-精彩回顾-评论点击");
									if (!isLoginAccount()) {
										loginAccount();
										return;
									}
									if (!isPerfectAccountInfo()) {
										perfectAccountInfo();
										return;
									}

									postEnable(v);
									Felling felling = (Felling) getInitParams(
											0).getTag(R.id.id_value);
									// Opens the input sheet. The comment itself is sent from that
									// sheet's editor action.
									inputCommentText(felling);
								}
							});

					viewHolder.groupSendSupport
							.setOnClickListener(new MyOnClickListener<View>(
									convertView) {

								@Override
								public void onClick(View view) {
									UtilZhugeSDK.track(getActivity(),
											"活动-精彩回顾-点赞点击");
									if (!isLoginAccount()) {
										loginAccount();
										return;
									}
									if (!isPerfectAccountInfo()) {
										perfectAccountInfo();
										return;
									}
									Felling felling = (Felling) getInitParams(
											0).getTag(R.id.id_value);

									// A post already liked is refused locally, so no second
									// support request goes out.
									if (felling.isSupported()) {
										MyToast.toast(getActivity(), "您已经点过赞了");
										return;
									}

									postEnable(view);
									// The holder comes from the row's plain tag, so the task can
									// update this row's like icon.
									ViewHolder holder = (ViewHolder) getInitParams(
											0).getTag();
									executeAsyncTask(new SupportRequestAsyncTask(
											holder, felling));
								}
							});

					// One listener serves the image, the comment block and the support text.
					// Unlike the other actions it only needs sign-in. It opens the post screen
					// keyed by the poster's user id and the post's date.
					View.OnClickListener listener = new MyOnClickListener<View>(
							convertView) {
						@Override
						public void onClick(View v) {
							UtilZhugeSDK.track(getActivity(), "活动-精彩回顾-大图点击");
							if (!isLoginAccount()) {
								loginAccount();
								return;
							}

							postEnable(v);
							Felling felling = (Felling) getInitParams(0).getTag(
									R.id.id_value);
							Bundle param = new Bundle();
							param.putInt("com.dalvoro.framework.common.ID",
									felling.getUserId());
							param.putLong("com.dalvoro.framework.common.PARAM_0",
									felling.getDate());
							startActivity(ActivityFellingComment.class,
									17446, param);
						}
					};
					viewHolder.imageFelling.setOnClickListener(listener);
					viewHolder.groupComment.setOnClickListener(listener);
					viewHolder.textSupport.setOnClickListener(listener);

					// The plain tag holds the holder, while R.id.id_value holds the bound post, so
					// each lookup gets its own object.
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				Felling felling = getItem(position);
				// Set on every bind before any click can land, so handlers created for an earlier
				// post find this one.
				convertView.setTag(R.id.id_value, felling);

				mUtilImageLoader.displayCornerImageName(
						felling.getUserHeader(), viewHolder.imageHeader,
						R.dimen.dimen_image_header_meddle,
						R.drawable.shape_color_image_loading);
				// A post without images passes a null name to the loader.
				mUtilImageLoader.displayImageName(getFellingImageName(felling),
						viewHolder.imageFelling, R.drawable.bg_image_loading);
				viewHolder.textName.setText(getUtilTextSpan().genStyleSpan(
						felling.getUserName(), Typeface.BOLD));
				setupUserVerifyInformation(viewHolder, felling);
				viewHolder.textInfo.setText(getFellingInfo(felling));

				setAttention(viewHolder, felling);

				// The like state is restored on every bind so a reused row does not keep the
				// previous post's state.
				viewHolder.vtbSupport.setFlipped(felling.isSupported(), false);
				// Chat and follow are hidden on the viewer's own posts. setAttention above also
				// sets the follow button's visibility, and these lines set it last.
				viewHolder.textChat
						.setVisibility(isCurrentAccountUserId(felling
								.getUserId()) ? View.GONE : View.VISIBLE);
				viewHolder.textAttention
						.setVisibility(isCurrentAccountUserId(felling
								.getUserId()) ? View.GONE : View.VISIBLE);
				viewHolder.textDate.setText(getDateAddress(felling));
				viewHolder.textSendSupport.setCompoundDrawablesWithIntrinsicBounds(
						felling.isSupported() ? R.drawable.status_support_home_1
								: R.drawable.status_support_home_0, 0, 0, 0);
				// A null result hides the text view rather than leaving a previous post's text on
				// a reused row.
				CharSequence contentText = formatContent(felling);
				if (contentText != null) {
					viewHolder.textContent.setText(contentText);
					viewHolder.textContent.setVisibility(View.VISIBLE);
				} else {
					viewHolder.textContent.setVisibility(View.GONE);
				}
				viewHolder.setUpSupportImage(felling);
				viewHolder.setUpComment(felling);
				Util.setVipImage(felling.getVipLevel(), viewHolder.imageHeaderVip);
				break;
			}
			return convertView;
		}

		/**
		 * Prefixes the topic name and colours only those characters red. For topic "Run" and
		 * content "fun day" the text is "Run fun day", with the span over indexes 0 to 3. Without
		 * a topic, null or empty content returns null so the caller hides the view.
		 */
		CharSequence formatContent(Felling felling) {
			CharSequence contentText = null;
			if (felling.getSubject() != null) {
				String text = String.format("%1$s %2$s", felling.getSubject()
						.getName(), felling.getContent());
				SpannableString spannableString = new SpannableString(text);
				contentText = spannableString;
				ForegroundColorSpan pressSpan = new ForegroundColorSpan(
						getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(pressSpan, 0, felling.getSubject()
						.getName().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (felling.getContent() != null
					&& !"".equals(felling.getContent())) {
				contentText = felling.getContent();
			}
			return contentText;
		}

		/**
		 * Only the first image is shown. listImage must be non-null; an empty list yields null.
		 */
		String getFellingImageName(Felling felling) {
			String name = null;
			if (!felling.getListImage().isEmpty()) {
				FellingImage image = felling.getListImage().get(0);
				name = image.getName();
			}
			return name;
		}

		/**
		 * The badges sit beside the name in the same parent, at child positions fixed by the row
		 * layout. Child 1 ends up visible when either the ID card check or the work check is set.
		 * Child 2 is always hidden.
		 */
		void setupUserVerifyInformation(ViewHolder viewHolder, Felling felling) {
			ViewGroup group = (ViewGroup) viewHolder.textName.getParent();
			group.getChildAt(1).setVisibility(
					felling.isCheckIDCard() ? View.VISIBLE : View.GONE);
			group.getChildAt(1).setVisibility(
					felling.isCheckIDCard() || felling.isCheckWorking() ? View.VISIBLE : View.GONE);
			group.getChildAt(2).setVisibility(View.GONE);
		}

		/**
		 * Hides the follow button on the viewer's own post. Any exception from the account lookup
		 * leaves the button visible with the post's follow state, so a viewer without an account
		 * still sees it.
		 */
		void setAttention(ViewHolder viewHolder, Felling felling) {
			try {
				if (felling.getUserId().equals(
						getAccount().getUserId())) {
					viewHolder.textAttention.setVisibility(View.GONE);
				} else {
					viewHolder.textAttention.setVisibility(View.VISIBLE);
					viewHolder.setAttention(felling.isAttentionPerson());
				}
			} catch (Exception e) {
				viewHolder.textAttention.setVisibility(View.VISIBLE);
				viewHolder.setAttention(felling.isAttentionPerson());
			}
		}

		/**
		 * The pattern gives a zero-padded month and day, each followed by its unit character, then
		 * the 24-hour hour and minute and a trailing space. The address joins directly after that
		 * space. Either part is skipped when null.
		 */
		String getDateAddress(Felling felling) {
			StringBuffer sb = new StringBuffer();
			if (felling.getDate() != null) {
				sb.append(getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM ",
						felling.getDate()));
			}
			if (felling.getAddresses() != null) {
				sb.append(felling.getAddresses());
			}
			return sb.toString();
		}

		/**
		 * Joins the present parts in order. Age 28 with no city and industry Design gives "28岁
		 * Design"; nothing present gives an empty string.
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
		 * One holder per post row, stored as the row's plain tag. It also owns that row's
		 * supporter grid adapter, so grids on different rows never share an adapter.
		 */
		class ViewHolder {
			@InjectId(id = R.id.id_0)
			ImageView imageHeader;
			@InjectId(id = R.id.id_01)
			ImageView imageHeaderVip;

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
			FlipImageView vtbSupport;

			@InjectId(id = R.id.id_13)
			ImageView imageSupportAdd;

			@InjectId(id = R.id.id_14)
			MyFontTextView textContent;

			@InjectId(id = R.id.id_15)
			ViewGroup groupSupport;

			@InjectId(id = R.id.id_16)
			MyFontTextView textGroupSupport;

			@InjectId(id = R.id.id_17)
			GridView groupSupportImage;
			@InjectId(id = R.id.id_18)
			LinearLayout groupComment;

			@InjectId(id = R.id.id_19)
			LinearLayout commentItem0;
			@InjectId(id = R.id.id_20)
			LinearLayout commentItem1;
			@InjectId(id = R.id.id_21)
			MyFontTextView textCommentMore;
			@InjectId(id = R.id.id_22)
			ViewGroup groupSendComment;
			@InjectId(id = R.id.id_23)
			MyFontTextView textSendComment;
			@InjectId(id = R.id.id_24)
			ViewGroup groupSendSupport;
			@InjectId(id = R.id.id_25)
			MyFontTextView textSendSupport;
			@InjectId(id = R.id.id_40)
			MyFontTextView textChat;
			@InjectId(id = R.id.id_26)
			ImageView imageLuckyMoney;

			/**
			 * Pixel size of each supporter cell, used for both the avatar cells and the counter
			 * cell.
			 */
			int imageWidth = getResources().getDimensionPixelSize(
					R.dimen.dimen_30);

			/**
			 * Selected state and label both follow the flag, so the button's style and text always
			 * agree.
			 */
			void setAttention(boolean atten) {
				textAttention.setSelected(atten);
				textAttention.setText(atten ? "已关注" : "关注");
			}

			/**
			 * Cached views of one comment line, stored as that line's tag so the findViewById
			 * lookups run once per row.
			 */
			class CommentItem {
				MyFontTextView textFrom;
				MyFontTextView textTo;
				MyFontTextView textDivider;
				MyFontTextView textComment;
			}

			/**
			 * An empty supporter list hides the section. The grid keeps its first adapter for the
			 * life of the row, and later binds hand the new post to it instead of creating
			 * another.
			 */
			void setUpSupportImage(Felling felling) {
				if (felling.getListSupportPerson().isEmpty()) {
					groupSupport.setVisibility(View.GONE);
				} else {
					textGroupSupport.setText("赞过的人");
					groupSupport.setVisibility(View.VISIBLE);
					if (groupSupportImage.getAdapter() == null) {
						mGridAdapter = new GridAdapter(felling);
						groupSupportImage.setAdapter(mGridAdapter);
					} else {
						mGridAdapter.notifyDataSetChanged(felling);
					}
				}
			}

			/**
			 * Shows at most the first two comments in the list, plus a "view all" line built from
			 * the server's comment count. A comment that is not a reply hides the divider and the
			 * target name. The second line is hidden when there is only one comment.
			 */
			void setUpComment(Felling felling) {
				if (felling.getListComment().isEmpty()) {
					groupComment.setVisibility(View.GONE);
				} else {
					textCommentMore.setText(String.format(
							"查看全部%1$d条评论", felling.getCommentCount()));
					groupComment.setVisibility(View.VISIBLE);
					Comment comment = felling.getListComment().get(0);
					// The views are looked up once and cached in the line's tag, then reused on
					// later binds of this row.
					CommentItem item0 = (CommentItem) commentItem0.getTag();
					if (item0 == null) {
						item0 = new CommentItem();
						item0.textFrom = (MyFontTextView) commentItem0
								.findViewById(R.id.id_1);
						item0.textDivider = (MyFontTextView) commentItem0
								.findViewById(R.id.id_2);
						item0.textTo = (MyFontTextView) commentItem0
								.findViewById(R.id.id_3);
						item0.textComment = (MyFontTextView) commentItem0
								.findViewById(R.id.id_5);
						commentItem0.setTag(item0);
					}
					item0.textFrom.setText(comment.getUserNameFrom());
					if (!comment.isReplyComment()) {
						item0.textDivider.setVisibility(View.GONE);
						item0.textTo.setVisibility(View.GONE);
					} else {
						item0.textDivider.setVisibility(View.VISIBLE);
						item0.textTo.setVisibility(View.VISIBLE);
						item0.textTo.setText(comment.getUserNameTo());
					}
					item0.textComment.setText(comment.getContent());

					if (felling.getListComment().size() > 1) {
						commentItem1.setVisibility(View.VISIBLE);
						CommentItem item1 = (CommentItem) commentItem1
								.getTag();
						if (item1 == null) {
							item1 = new CommentItem();
							item1.textFrom = (MyFontTextView) commentItem1
									.findViewById(R.id.id_1);
							item1.textDivider = (MyFontTextView) commentItem1
									.findViewById(R.id.id_2);
							item1.textTo = (MyFontTextView) commentItem1
									.findViewById(R.id.id_3);
							item1.textComment = (MyFontTextView) commentItem1
									.findViewById(R.id.id_5);
							commentItem1.setTag(item1);
						}
						// The same cached-view pattern is repeated for the second comment line.
						comment = felling.getListComment().get(1);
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
			 * Belongs to this holder and is always the adapter set on its groupSupportImage, so
			 * notifying it refreshes only this row.
			 */
			GridAdapter mGridAdapter;

			/**
			 * Lays out the supporter strip. Cell 0 is a like icon, cells 1 to 7 are avatars, and
			 * cell 8, when present, is a counter showing the total support count.
			 */
			class GridAdapter extends BaseAdapter {
				Felling felling;

				public GridAdapter(Felling felling) {
					this.felling = felling;
				}

				@Override
				public int getCount() {
					// Adds one cell for the icon, capped at nine. With 3 supporters the count is
					// 4: the icon and three avatars. With 8 or more it is 9, and cell 8 becomes
					// the counter, so at most seven avatars appear.
					return felling.getListSupportPerson().size() < 9 ? felling
							.getListSupportPerson().size() + 1 : 9;
				}

				@Override
				public Object getItem(int position) {
					// Takes a raw list index. getView passes position - 1 because cell 0 is the
					// icon.
					return felling.getListSupportPerson().get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public int getViewTypeCount() {
					return 2;
				}

				@Override
				public int getItemViewType(int position) {
					// Cell 8 is always the counter, whether or not an eighth supporter exists.
					return position < 8 ? 0 : 1;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					switch (getItemViewType(position)) {
					case 0:
						// Type-0 cells are a FrameLayout that stacks the avatar (id_0) under a
						// hidden VIP badge (id_1), both at imageWidth square.
						if (convertView == null) {
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(
									imageWidth, imageWidth);
							FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
									imageWidth, imageWidth);
							ImageView imageView = new ImageView(getActivity());
							imageView
									.setImageResource(R.drawable.shape_oval_solidgray_image);
							imageView.setLayoutParams(params);
							imageView.setId(R.id.id_0);

							ImageView imageViewVip = new ImageView(getActivity());
							imageViewVip
									.setImageResource(R.drawable.bg_header_vip);
							imageViewVip.setVisibility(View.GONE);
							imageViewVip.setId(R.id.id_1);

							FrameLayout container = new FrameLayout(getActivity());
							container.addView(imageView, params1);
							container.addView(imageViewVip, params1);
							convertView = container;
						}
						// A recycled cell can move between the icon position and an avatar
						// position. Each branch therefore resets the image's layout params and the
						// badge visibility instead of trusting the previous binding.
						if (position == 0) {
							ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
							ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);
							imageViewVip.setVisibility(View.INVISIBLE);

							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER_VERTICAL;

							imageView.setLayoutParams(params);
							imageView.setImageResource(R.drawable.status_support);
						} else {
							Person person = (Person) getItem(position - 1);
							ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
							ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);
							imageViewVip.setVisibility(person.isVip() ? View.VISIBLE : View.INVISIBLE);

							// These lines restore the fixed square size and crop that the icon
							// branch replaced with wrap_content.
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageWidth));
							mUtilImageLoader.displayCornerImageName(
									person.getPicture(), imageView,
									R.dimen.dimen_30,
									R.drawable.shape_oval_solidgray_image);
						}
						break;
					case 1:
						// The counter is a grey oval text cell with the label text size, sized
						// like the avatars.
						if (convertView == null) {
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(
									imageWidth, imageWidth);
							MyFontTextView text = new MyFontTextView(
									getActivity(), null, R.style.styleText_label);
							text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimensionPixelSize(
											R.dimen.textsize_label));
							text.setBackgroundResource(R.drawable.shape_oval_storegray);
							text.setTextColor(getResources().getColor(
									R.color.color_text_gray));
							text.setGravity(Gravity.CENTER);
							text.setLayoutParams(params);
							convertView = text;
						}
						((MyFontTextView) convertView).setText(String.format(
								" %1$d ", felling.getSupportCount()));
						break;
					}
					return convertView;
				}

				/**
				 * Swaps in the post now bound to the reused row before refreshing the grid.
				 */
				public void notifyDataSetChanged(Felling felling) {
					this.felling = felling;
					super.notifyDataSetChanged();
				};
			}

		}

		class MyAsyncTask extends RequestAsyncTask {

			/**
			 * Created fresh for each task. A failed page leaves it empty apart from a possible
			 * header placeholder.
			 */
			List<Felling> fellings = new ArrayList<Felling>();

			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestFelling r = new RequestFelling(getActivity());
				RequestParty rp = new RequestParty(getActivity());
				HttpResponse hr = null;
				try {
					Integer userId = null;
					String userToken = null;
					// Without an account, getAccount throws ExceptionAccount, and the page then
					// loads anonymously with a null id and token.
					try {
						userId = getAccount().getUserId();
						userToken = getAccount().getToken();
						// The profile is fetched only while mPerson is null. A failed fetch is
						// ignored, so the next page load tries again.
						if (mPerson == null && userId != null) {
							RequestAccount requestAccount = new RequestAccount(
									getActivity());
							hr = requestAccount.getCurrentAccountInfo(userId);
							if (hr.isSuccess()) {
								mPerson = mJSONSerializer.deSerialize(
										hr.getJsonData(), Person.class);
							}
						}
					} catch (ExceptionAccount e) {
						userId = null;
						userToken = null;
					}
					// A failed party detail ends the task with that response, so no posts are
					// shown without the header data.
					if (subject.isParty()) {
						hr = rp.getPartyDetail(subject.getPartyId(),
								userId);
						if (!hr.isSuccess()) {
							return hr;
						}
						mParty = mJSONSerializer.deSerialize(hr.getJsonData(),
								Party.class);
					}
					// The page number and size come from the task's constructor. Three filter
					// arguments are passed as null.
					hr = r.getAllFelling(userId, subject.getId(),
							getCurrentPage(), getPageSize(), null, null, null,
							userToken);
					if (hr.isSuccess()) {
						JSONArray array = hr.getJsonDataList();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// The serializer fills the post's flat fields. The nested lists below
							// are added by hand into the Felling's own lists.
							Felling felling = mJSONSerializer.deSerialize(
									object, Felling.class);

							if (object.has("momentPhotoList")) {
								List<FellingImage> images = mJSONSerializer
										.deSerialize(object
												.getJSONArray("momentPhotoList"),
												FellingImage.class);
								if (images != null) {
									felling.getListImage().addAll(images);
								}
							}

							if (object.has("sayGoodUserVOList")) {
								JSONArray a = object
										.getJSONArray("sayGoodUserVOList");
								for (int j = 0; j < a.length(); j++) {
									Person person = mJSONSerializer
											.deSerialize(a.getJSONObject(j),
													Person.class);
									// Supporters that fail to deserialize are skipped. Comments
									// are added as returned.
									if (person != null) {
										felling.getListSupportPerson().add(
												person);
									}
								}
							}
							if (object.has("commentList")) {
								JSONArray a = object.getJSONArray("commentList");
								for (int j = 0; j < a.length(); j++) {
									felling.getListComment()
											.add(mJSONSerializer.deSerialize(
													a.getJSONObject(j),
													Comment.class));
								}
							}
							// A topic object becomes the Felling's subject, which formatContent
							// prints in red before the content.
							if (object.has("activityLabelNew")) {
								Subject s = mJSONSerializer.deSerialize(
										object.getJSONObject("activityLabelNew"),
										Subject.class);
								felling.setSubject(s);
							}
							fellings.add(felling);
						}
					}
					// The header placeholder goes into page 1 only, so it stays at position 0
					// after later pages are appended. It is added even when the post request
					// failed, but onPostExecute does not pass the list on in that case.
					if (subject.isParty() && getCurrentPage() == 1) {
						if (fellings == null) {
							fellings = new ArrayList<Felling>();
						}
						fellings.add(0, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				// Success hands the page to the adapter; failure reports the exception to the
				// adapter and toasts the response.
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(fellings);
				} else {
					mAdapter.onLoadingFail(result.getException());
					MyToast.toast(getActivity(), result);
				}

				// Sharing needs a party, so the button is hidden for any other subject after every
				// load.
				if (!subject.isParty()) {
					textTopBarRight.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * 点赞
		 * 
		 */
		class SupportRequestAsyncTask extends RequestAsyncTask {
			/**
			 * The post and the row holder captured at click time. supportMatch stays null unless
			 * the response carries a data block.
			 */
			Felling felling;
			ViewHolder viewHolder;
			SupportMatch supportMatch;

			public SupportRequestAsyncTask(ViewHolder viewHolder,
					Felling felling) {
				this.felling = felling;
				this.viewHolder = viewHolder;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestFelling r = new RequestFelling(getActivity());
				HttpResponse hr = null;
				try {
					hr = r.supportFelling(getAccount().getUserId(),
							felling.getId(), 1);
					if (hr.isSuccess()) {
						// A data block is deserialized into a SupportMatch. Each commonInterests
						// string is then appended to its interest list.
						if (hr.getJsonResult().has("data")) {
							supportMatch = getJSONSerializer().deSerialize(
									hr.getJsonData(), SupportMatch.class);
							if (hr.getJsonData().has("commonInterests")) {
								JSONArray array = hr.getJsonData().getJSONArray("commonInterests");
								for (int i = 0; array != null && i < array
										.length(); i++) {
									supportMatch	.getInterests()
											.add(array.getString(i));
								}
							}
						}
						// The post is changed on the worker thread. It is marked supported, its
						// count is raised (null becomes 1), and the viewer's profile is put first
						// among supporters when known, so the redraw shows the new avatar.
						felling.setSupportType(1);
						felling.setSupportCount(felling.getSupportCount() == null ? 1
								: felling.getSupportCount() + 1);
						if (mPerson != null) {
							felling.getListSupportPerson().add(0, mPerson);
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
				if (!result.isSuccess()) {
					alertToast(result);
				} else {
					// The icon is set on the holder at once, and the full redraw then rebinds
					// every visible row.
					viewHolder.textSendSupport
							.setCompoundDrawablesWithIntrinsicBounds(
									felling.isSupported() ? R.drawable.status_support_home_1
											: R.drawable.status_support_home_0,
									0, 0, 0);
					mAdapter.notifyDataSetChanged();
					// A match result opens ActivityDialogMatching under request code 15. The user
					// id it returns leads to a chat through onActivityResult.
					if (supportMatch != null) {
						Bundle param = new Bundle();
						param.putParcelable(
								"com.dalvoro.framework.common.PARCELABLE",
								supportMatch);
						startActivity(ActivityDialogMatching.class,
								15, param);
						overridePendingTransition(R.anim.set_zoom_in_match, 0);
					}
				}
			}

		}

		/**
		 * 关注用户
		 * 
		 */
		class AttentionRequestAsyncTask extends RequestAsyncTask {
			/**
			 * The post and the row holder captured at click time.
			 */
			Felling felling;
			ViewHolder viewHolder;

			public AttentionRequestAsyncTask(ViewHolder viewHolder,
					Felling felling) {
				this.felling = felling;
				this.viewHolder = viewHolder;
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(getActivity());
				HttpResponse hr = null;
				try {
					// The action toggles from the post's current state. attentionType becomes 0 or
					// 1 only after a successful call, so a failed call leaves the post unchanged.
					if (felling.isAttentionPerson()) {
						hr = r.removeMyAttention(getAccount().getUserId(),
								felling.getUserId());
						if (hr.isSuccess()) {
							felling.setAttentionType(0);
						}
					} else {
						hr = r.addToMyAttention(getAccount().getUserId(),
								felling.getUserId());
						if (hr.isSuccess()) {
							felling.setAttentionType(1);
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
				dismissLoading();
				if (!result.isSuccess()) {
					toast(result);
				} else {
					// The clicked row is relabelled from the post's updated flag, matching
					// ViewHolder.setAttention.
					viewHolder.textAttention.setSelected(felling
							.isAttentionPerson());
					viewHolder.textAttention.setText(felling
							.isAttentionPerson() ? "已关注" : "关注");
					// The follow state belongs to the user, not the post. Other posts by the same
					// user are updated, on the UI thread, so their rows agree on the next redraw.
					// The post that was clicked already has its new state, and the null header
					// placeholder is skipped.
					for (Felling f : listData) {
						// Only this row's holder is refreshed here. Other rows pick up the copied
						// state when they are next bound.
						if (f != null && f.getUserId().equals(felling.getUserId()) && !f.getId().equals(felling.getId())) {
							f.setAttentionType(felling.getAttentionType());
						}
					}
				}
			}

		}

		class CommentAsyncTask extends RequestAsyncTask {
			/**
			 * Comment text, the target post, and the locally built comment when the server returns
			 * an id.
			 */
			String text;
			Felling felling;
			Comment comment;

			public CommentAsyncTask(Felling felling, String text) {
				this.text = text;
				this.felling = felling;
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_commiting, false);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestComment r = new RequestComment(getActivity());
				HttpResponse hr = null;
				try {
					// The MOMENT target type ties the comment to this post's id.
					hr = r.comment(getAccount().getUserId(), null, text,
							felling.getId(), "MOMENT", null);
					if (hr.isSuccess()) {
						// Builds a local Comment from the returned id so the row can show it
						// without reloading. The author name and header come from mPerson when it
						// is loaded; otherwise only the author id is set.
						if (hr.getJsonResult().has("id")) {
							comment = new Comment();
							comment.setId(hr.getJsonResult().getInt("id"));
							comment.setContent(text);
							comment.setDate(System.currentTimeMillis());
							comment.setStatus(1);
							comment.setTargetId(felling.getId());
							if (mPerson != null) {
								comment.setUserHeaderFrom(mPerson.getHeader());
								comment.setUserIdFrom(mPerson.getUserId());
								comment.setUserNameFrom(mPerson.getName());
							} else {
								comment.setUserIdFrom(getAccount().getUserId());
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
				dismissLoading();
				if (result.isSuccess()) {
					// The comment is appended at the end, so setUpComment shows it only while the
					// post has fewer than two comments. The redraw runs even when no id came back.
					if (comment != null) {
						felling.getListComment().add(comment);
						felling.setCommentCount(felling.getCommentCount() == null ? 1
								: felling.getCommentCount() + 1);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					alertToast(result);
				}
			}

		}

		/** 私聊 */
		class ChatAsyncTask extends RequestAsyncTask {
			/**
			 * isChatAble stays false unless the server's flag is true or PayAsyncTask succeeds.
			 * amount and userAmount are stored from the same response.
			 */
			Integer chatUserId;
			boolean isChatAble;
			Double amount;
			Double userAmount;

			public ChatAsyncTask(Integer chatUserId) {
				this.chatUserId = chatUserId;
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestMessage rm = new RequestMessage(getActivity());

				HttpResponse hr = null;
				try {
					// One request answers whether this viewer may open a chat with the poster.
					// Absent keys leave the defaults.
					hr = rm.isLaunchChatToPerson(getAccount().getUserId(),
							chatUserId);
					if (hr.isSuccess()) {
						if (hr.getJsonResult().has("amount")) {
							amount = hr.getJsonResult().getDouble("amount");
						}
						if (hr.getJsonResult().has("myAmount")) {
							userAmount = hr.getJsonResult().getDouble(
									"myAmount");
						}
						if (hr.getJsonResult().has("flag")) {
							isChatAble = hr.getJsonResult().getBoolean("flag");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			/**
			 * Sends a paid gift to the chat partner, then sends a gift message through the chat
			 * library's EMClient, and on success unlocks chat for the enclosing task.
			 */
			class PayAsyncTask extends  RequestAsyncTask {
				String payChatCode;
				@Override
				protected void onPreExecute() {
					showLoading(R.string.string_dialog_requesting, false);
				}
				@Override
				protected HttpResponse doInBackground(String... params) {
					HttpResponse response;
					try {
						RequestFelling rc = new RequestFelling(getActivity());
						response = rc.supportBaseFellingGiftByAmount(getAccount()
								.getUserId(), chatUserId);
						// On failure the server's code is kept, so onPostExecute can tell code
						// 1501 apart from other errors.
						if (!response.isSuccess()) {
							if (response.getJsonResult().has("code")) {
								payChatCode = response.getJsonResult()
										.getString("code");
							}
						} else {
							VirtualGift gift = mJSONSerializer.deSerialize(
									response.getJsonData(), VirtualGift.class);
							if (gift != null) {
								// 发送环信消息
								RequestMessage rm = new RequestMessage(getActivity());

								// response is replaced by the IM account lookup, so onPostExecute
								// reports that lookup's outcome. When the gift deserializes to
								// null, the gift call's success stands.
								response = rm.getHuanXinIMAccount(chatUserId);
								if (response.isSuccess()) {
									// 发送赠送消息
									String toChatUsername = response.getJsonData()
											.getString("userName");
									if (toChatUsername != null) {

										// The text body is fixed; the receiving client reads the
										// gift through the ext_type, name, image, price and count
										// attributes.
										EMMessage message = EMMessage
												.createTxtSendMessage(
														"gift message",
														toChatUsername);
										message.setAttribute("count", "1");
										message.setAttribute("ext_type", "gift");
										message.setAttribute("imgName",
												gift.getImage());
										// info holds the gift name, a newline, then a label with a
										// plus sign and the gift's support count.
										message.setAttribute("info",
												String.format("%1$s\n总易元+%2$d",
														gift.getName(),
														gift.getSupportCount()));
										message.setAttribute("name",
												gift.getName());
										message.setAttribute("price",
												String.valueOf(gift.getPrice()));
										message.setChatType(EMMessage.ChatType.Chat);
										EMClient.getInstance().chatManager()
												.sendMessage(message);

									}
									// Set once the IM account lookup succeeds, even when no user
									// name came back and no message was sent.
									ChatAsyncTask.this.isChatAble = true;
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
					dismissLoading();
					// A successful gift goes straight to the chat screen. Code 1501 offers
					// ActivityRechargeDiamond in a confirm dialog; any other failure is shown as
					// an alert.
					if (result.isSuccess()) {
						Bundle param = new Bundle();
						param.putInt("com.dalvoro.framework.common.ID", chatUserId);
						startActivity(ActivityChat.class, param);
					} else if ("1501".equals(payChatCode)) {
						confirmDialog(R.string.string_uyeo, result.getMessage(),
								R.string.string_negative,
								R.string.string_positive,
								new DialogGenerator.DialogListenerConfirm() {
	
									@Override
									public boolean onClickConfirmPositive(
											View view) {
										post(new Runnable() {
											
											@Override
											public void run() {
												startActivity(ActivityRechargeDiamond.class);											
											}
										});
										return true;
									}
	
									@Override
									public boolean onClickConfirmNagetive(View view) {
										return true;
									}
								});
					} else {
						alertToast(result);
					}
				}
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				// A failed permission check is alerted and nothing else happens.
				if (!result.isSuccess()) {
					alertToast(result);
					return;
				}
				// The next step runs from a posted Runnable after the loading dialog has been
				// dismissed.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isChatAble) {
							Bundle param = new Bundle();
							param.putInt("com.dalvoro.framework.common.ID", chatUserId);
							startActivity(ActivityChat.class, param);
						} else {
							// Chat is not yet allowed. A centred dialog at 80% of the screen width
							// offers cancel and greet; on a 1080-pixel-wide screen it is 864
							// pixels. Greet dismisses the dialog and posts PayAsyncTask.
							DialogCustom dc = new DialogCustom(getActivity(),
									R.style.styleDialog);
							Window window = dc.getWindow();
							WindowManager.LayoutParams lp = window
									.getAttributes();
							lp.gravity = Gravity.CENTER;
							dc.getWindow().setAttributes(lp);

							View view = LayoutInflater.from(getActivity())
									.inflate(R.layout.dialog_confirm, null);
							((TextView) view.findViewById(R.id.id_0))
									.setText(R.string.string_uyeo);
							((TextView) view.findViewById(R.id.id_1))
									.setText("送TA一支百合");
							view.findViewById(R.id.id_nagetive)
									.setOnClickListener(
											new MyViewOnClickListener<Object>(
													dc) {
												@Override
												public void onClick(View v) {
													DialogCustom dc = (DialogCustom) getInitParams(0);
													dc.dismiss();
												}
											});

							view.findViewById(R.id.id_positive)
									.setOnClickListener(
											new MyViewOnClickListener<Object>(
													dc) {
												@Override
												public void onClick(View v) {
													DialogCustom dc = (DialogCustom) getInitParams(0);
													dc.dismiss();
													post(new Runnable() {
														@Override
														public void run() {
															executeAsyncTask(new PayAsyncTask());
														}
													});
												}
											});
							Button bt = (Button) view
									.findViewById(R.id.id_nagetive);
							bt.setText("取消");
							bt.setTextColor(getResources().getColor(
									R.color.color_text_gray));
							Button bt1 = (Button) view
									.findViewById(R.id.id_positive);
							bt1.setText("打招呼");
							bt1.setTextColor(getResources().getColor(
									R.color.color_text_red));

							dc.setContentView(view);
							dc.setWidth((int) (getResources()
									.getDisplayMetrics().widthPixels * 0.8));
							// Shown under the same CONFIRM tag that the comment sheet uses.
							showDialogIfActive(
									"com.dalvoro.framework.common.CONFIRM",
									DialogGeneratorFragment.newInstance(dc));
						}
					}
				});

			}
		}

		/**
		 * Shows a full-width bottom sheet with one edit field for this post. Its keyboard opens
		 * when the dialog shows and closes when the dialog is dismissed. SOFT_INPUT_ADJUST_PAN
		 * keeps the field above the keyboard.
		 */
		void inputCommentText(final Felling felling) {
			DialogCustom mDialog = new DialogCustom(getActivity(),
					R.style.styleDialogSheet);
			mDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM;

			mDialog.getWindow().setAttributes(lp);
			View dialogView = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_input_comment, null);
			mDialog.setContentView(dialogView);
			final MyFontEditText editText = (MyFontEditText) dialogView
					.findViewById(R.id.id_0);
			// The keyboard's action key becomes Send, which the listener below accepts.
			editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					UtilZhugeSDK.track(getActivity(), "活动-精彩回顾-评论发送点击");
					// The listener accepts an Enter key-down, IME_ACTION_DONE or IME_ACTION_SEND. It
					// returns true to consume the action even when the text is empty.
					if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
							.getAction() == KeyEvent.ACTION_DOWN)
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_SEND) {
						final String text = editText.getText().toString()
								.trim();
						// Text is trimmed first, so input made only of spaces counts as empty and
						// sends nothing.
						if ("".equals(text)) {
							UtilToastBroadcast.sendPublicToast(getActivity(), "请输入评论内容.");
						} else {
							// The request runs from a posted Runnable, and the sheet is closed
							// through the CONFIRM tag it was shown under.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									executeAsyncTask(new CommentAsyncTask(felling,
											text));
									UtilUMAnalytics
											.onEventFellingComment(getActivity());
								}
							});
							dismissDialog("com.dalvoro.framework.common.CONFIRM");
						}
						return true;
					}
					return false;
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
					inputManager.hideSoftInputFromWindow(
							editText.getWindowToken(), 0);
				}
			});

			// The width is the full screen width; the height wraps the input row.
			mDialog.setSize(getResources().getDisplayMetrics().widthPixels, 0, 0);
			mDialog.setDialogId(R.id.id_dialog_input_edit);
			mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			showDialogIfActive("com.dalvoro.framework.common.CONFIRM",
					DialogGeneratorFragment.newInstance(mDialog));
		}
	}
}
