/*
 * Loads the signed-in user's account, the invitation reward count and amount, and the share text,
 * downloads the share icon into a small thumbnail, and then lets the user send an invite link
 * through several share helpers. MyRequestAsyncTask fills shared fields (mPerson, userId,
 * inviteCount, inviteMoney, title, description, shareIconUrl, bitmap) on its background thread,
 * and the click handlers read them afterwards. Every share handler returns early while bitmap is
 * still null. MyAdapter pages in invited persons, draws a header row at position 0, and toggles
 * follow state per row through AttentionRequestAsyncTask. Person is the JSON-mapped user record
 * shared by the account request and the list.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilAPIQQ;
import com.evsavia.appointment.util.UtilAPISina;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityInviteFriend extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	MyViewFrameLayoutPullRefreshListView mViewListViewPullRefresh;

	UtilAPIWeiXin mUtilWeiXinAPI;

	UtilAPIQQ mUtilAPIQQ;

	UtilAPISina mUtilAPISina;

	MyAdapter mAdapter;

	@Inject
	UtilBus mUtilBus;

	@Inject
	MyUtilUseShareProperty mMyUtilUseShareProperty;

	/**
	 * Thumbnail of the share icon, set only after a successful download. The invite, code, WeiXin,
	 * PengYouQuan, WeiBo and QQ handlers each do nothing while it is null.
	 */
	Bitmap bitmap;

	String title;

	String description;

	String appName;

	/**
	 * Built from the server's imageName. The QQ helper receives this URL, while the other helpers
	 * receive the decoded bitmap.
	 */
	String shareIconUrl;

	String descriptionSMS;

	MyFontEditText editName;

	MyFontTextView textCount;

	MyFontTextView textMoney;

	/**
	 * Boxed and null until the background chain reaches that request. Both this and inviteMoney
	 * are formatted into the text views and the rules URL.
	 */
	Integer inviteCount;

	Double inviteMoney;

	Person mPerson;

	/**
	 * Written on the background thread from the account, then read by every share URL builder.
	 */
	Integer userId;

	/**
	 * getView's header shows this list's size minus one, treating index 0 as the header row.
	 */
	List<Person> listData = new ArrayList<Person>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appName = getResources().getString(R.string.app_name);
		// The share helpers are built before the view and the data load start, so they exist by
		// the time any click or task result can use them.
		mUtilWeiXinAPI = new UtilAPIWeiXin(getActivity(), null);
		mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		mUtilAPIQQ = new UtilAPIQQ(getActivity(), "YOUR_QQ_APP_ID");
		mUtilAPISina = new UtilAPISina(getActivity(), null, "YOUR_SINA_APP_KEY");
		mUtilAPISina.registerApp();
		// The views must be looked up before the load starts, because the task's onPostExecute
		// writes into textCount and textMoney.
		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		appComponent.inject(this);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_invite_friend);
		textCount = (MyFontTextView) findViewById(R.id.id_0);
		textMoney = (MyFontTextView) findViewById(R.id.id_1);
		editName = (MyFontEditText) findViewById(R.id.id_4);
		// Makes this activity hear preference changes through the injected property helper.
		mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new MyRequestAsyncTask());
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		// The "inviteRecord" tip is cleared in the background only when it is set; the record
		// screen opens either way.
		if (mMyUtilUseShareProperty.hasNewtip("inviteRecord")) {
			executeAsyncTask(new CleanNewtipAsyncTask(getActivity(), mUtilBus), "inviteRecord");
		}
		startActivity(ActivityPersonInvitation.class);
	}

	public void onClickInvite(View view) {
		String name = editName.getText().toString().trim();
		// Trimming first means a name made only of spaces is rejected with the same alert.
		if ("".equals(name)) {
			alert("请输入要对TA的称呼");
			return;
		}
		if (bitmap == null || mPerson == null) {
			return;
		}
		try {
			// Both names are URL-encoded for the link, but the share title below uses the raw
			// typed name. UTF-8 must be supported on every Java platform, so the catch only logs.
			String nameInvite = URLEncoder.encode(name, "UTF-8");
			String userName = URLEncoder.encode(mPerson.name, "UTF-8");
			final String shareUrl = Util.wrapInviteFriendLetter(nameInvite, userId, userName, mPerson.header, "A");
			// For example, name "小李" with title "T" gives the title "小李,T".
			final String shareTitle = String.format("%1$s,%2$s", name, title);
			// The same WeiXin helper is shared with onClickPengYouQuan, which sets this flag to
			// true, so each WeiXin send sets the flag itself first.
			mUtilWeiXinAPI.setTimelineSupport(false);
			mUtilWeiXinAPI.sendWebPage(shareUrl, shareTitle, description, bitmap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void onClickDescription(View view) {
		Bundle extras = new Bundle();
		String url = Util.wrapInviteFriendUrlDescription(inviteCount, inviteMoney);
		// Math.random through %f adds six decimals, for example "&v=0.374512", so each opening
		// requests a distinct URL.
		url = String.format("%1$s&v=%2$f", url, Math.random());
		extras.putString("com.dalvoro.framework.common.URL", url);
		extras.putString("com.dalvoro.framework.common.TITLE", "奖励规则");
		startActivity(ActivityWebView.class, extras);
	}

	public void onClickZxing(View view) {
		if (bitmap != null && mPerson != null) {
			// Each share channel passes its own letter to Util.wrapInviteFriendUrl; this one also
			// needs mPerson for the name, number and header extras.
			String shareUrl = Util.wrapInviteFriendUrl("H", userId);
			Bundle extras = new Bundle();
			extras.putString("com.dalvoro.framework.common.URL", shareUrl);
			extras.putString("com.dalvoro.framework.common.PARAM_0", mPerson.name);
			extras.putString("com.dalvoro.framework.common.PARAM_1", mPerson.userNo);
			extras.putString("com.dalvoro.framework.common.PARAM_2", mPerson.header);
			startActivity(ActivityInviteFriendZxing1.class, extras);
		}
	}

	public void onClickWeiXin(View view) {
		if (bitmap != null) {
			final String shareUrl = Util.wrapInviteFriendUrl("A", userId);
			mUtilWeiXinAPI.setTimelineSupport(false);
			mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);
		}
	}

	public void onClickPengYouQuan(View view) {
		if (bitmap != null) {
			String shareUrl = Util.wrapInviteFriendUrl("C", userId);
			mUtilWeiXinAPI.setTimelineSupport(true);
			mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);
		}
	}

	public void onClickWeiBo(View view) {
		if (bitmap != null) {
			String shareUrl = Util.wrapInviteFriendUrl("D", userId);
			// The WeiBo text joins title and description with no separator, and appName is passed
			// as the source label.
			mUtilAPISina.sendWebPage(title, title + description, appName, shareUrl, bitmap);
		}
	}

	public void onClickQQ(View view) {
		if (bitmap != null) {
			String shareUrl = Util.wrapInviteFriendUrl("B", userId);
			// Gated on bitmap like the others, even though this helper receives shareIconUrl
			// instead.
			mUtilAPIQQ.sendWebPageToQQ(shareUrl, title, description, shareIconUrl, appName, 0);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("inviteRecord".equals(mMyUtilUseShareProperty.getChangedNewtip(key))) {
		}
	}

	/**
	 * Decodes twice: first for bounds only, to pick a sample size, then for real, scaling to a
	 * target that keeps the aspect ratio. Without clipping the image fits inside
	 * labelWidth×labelHeight; with clipping it covers that box and is then cropped to it from the
	 * centre. Any exception is logged and null is returned, as is a failed second decode.
	 */
	public Bitmap extractThumbNail(String fileName, int labelHeight, int labelWidth, boolean clipping) {
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// With inJustDecodeBounds set, only outWidth and outHeight are filled; the null check
			// and recycle guard any bitmap that is returned anyway.
			options.inJustDecodeBounds = true;
			bm = BitmapFactory.decodeFile(fileName, options);
			if (bm != null) {
				bm.recycle();
				bm = null;
			}
			int beWidth = options.outWidth;
			int beHeight = options.outHeight;
			double beY = beHeight * 1.0 / labelHeight;
			double beX = beWidth * 1.0 / labelWidth;
			if (clipping) {
				// Clipping takes the smaller ratio so that both sides stay at least label size;
				// otherwise the larger ratio is used. Casting to int truncates, so a 1024×768 file
				// with 128 labels gives ratios 8.0 and 6.0, and a sample size of 6 or 8.
				options.inSampleSize = (int) (beY > beX ? beX : beY);
			} else {
				options.inSampleSize = (int) (beY < beX ? beX : beY);
			}
			// Ratios below 1 truncate to 0, so a file smaller than the label decodes at full size
			// and is scaled up later.
			if (options.inSampleSize <= 1) {
				options.inSampleSize = 1;
			}
			// 限制解码后的像素数
			while ((options.outHeight * options.outWidth / options.inSampleSize) > 65536)
			{
				// Tracing 1024×768 from a sample size of 8: 786432/8 = 98304 and keeps growing
				// through 9, 10 and 11, then stops at 12, where 786432/12 is exactly 65536.
				options.inSampleSize++;
			}
			// The target size comes from the first decode's bounds, before the full decode reuses
			// the same options object. Without clipping, 1024×768 into 128×128 gives 128×96.
			int newHeight = labelHeight;
			int newWidth = labelWidth;
			if (clipping) {
				if (beY > beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					// With clipping, the same file gives 170×128, since 128·1024/768 = 170.67
					// truncates to 170.
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			} else {
				if (beY < beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			}
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(fileName, options);
			if (bm == null)
				return null;
			// 缩放图片
			Bitmap mBitmapCompress = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
			// createScaledBitmap can return the source itself when the size already matches, so
			// the source is recycled only when a new bitmap came back.
			if (mBitmapCompress != null && mBitmapCompress != bm) {
				bm.recycle();
				bm = mBitmapCompress;
			}
			// 开始裁剪图片
			if (clipping) {
				// The offsets centre the crop window, for example (170−128)>>1 = 21 and 0 for the
				// 170×128 case.
				Bitmap mBitmapClipping = Bitmap.createBitmap(bm, ((bm.getWidth() - labelWidth) >> 1), ((bm.getHeight() - labelHeight) >> 1), labelWidth, labelHeight);
				if (mBitmapClipping != null) {
					bm.recycle();
					bm = mBitmapClipping;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	/**
	 * Dialog whose buttons each call one share handler on this activity and then dismiss; two
	 * buttons only dismiss.
	 */
	class MyDialogCustom extends DialogCustom {

		public MyDialogCustom(Context context, int theme) {
			super(context, theme);
			setContentView(R.layout.dialog_invite_friend);
			findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickWeiXin(v);
					dismiss();
				}
			});
			findViewById(R.id.id_2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickPengYouQuan(v);
					dismiss();
				}
			});
			findViewById(R.id.id_4).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickQQ(v);
					dismiss();
				}
			});
			findViewById(R.id.id_5).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickZxing(v);
					dismiss();
				}
			});
			findViewById(R.id.id_6).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Runs the page's requests in order, and each later request runs only if the one before it
	 * succeeded. The response kept in hr is what onPostExecute reports.
	 */
	class MyRequestAsyncTask extends RequestAsyncTask {

		boolean hasNewTip;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestCommon r = new RequestCommon(getActivity());
			RequestAccount rp = new RequestAccount(getActivity());
			HttpResponse hr = null;
			try {
				userId = getAccount().getUserId();
				hr = rp.getCurrentAccountInfo(userId);
				// If this request fails, the later requests still run, but its result is the one
				// reported at the end, because onClickInvite, onClickZxing and the list header all
				// need mPerson.
				HttpResponse hrAccount = hr;
				if (hr.isSuccess()) {
					mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
					// The scan flag sits in the outer JSON result, not the deserialized data, so
					// it is copied onto mPerson by hand. isServices() checks it first.
					if (hr.getJsonResult().has("isEmployeeForScan"))
						mPerson.isServicesScan = hr.getJsonResult().getBoolean("isEmployeeForScan");
				}
				hr = r.getBaseDefaultInvitationPremiumCount();
				if (hr.isSuccess()) {
					// Both reward values are read from the "code" key of the first list entry; a
					// missing entry or key throws, and the outer catch handles it.
					inviteCount = hr.getJsonDataList().getJSONObject(0).getInt("code");
					hr = r.getBaseDefaultInvitationPremiumAmount();
					if (hr.isSuccess()) {
						inviteMoney = hr.getJsonDataList().getJSONObject(0).getDouble("code");
						hr = r.getShareInformation();
						if (hr.isSuccess()) {
							JSONObject data = hr.getJsonData();
							// Each key is optional; a missing key keeps the field's earlier value,
							// which is null on the first load.
							if (data.has("title"))
								title = data.getString("title");
							if (data.has("shortContent"))
								description = data.getString("shortContent");
							if (data.has("messageContent"))
								descriptionSMS = data.getString("messageContent");
							if (data.has("imageName"))
								shareIconUrl = Util.wrapImageUrlByFilename(data.getString("imageName"));
							if (shareIconUrl != null) {
								// BitmapRequestAsyncTask writes to the same cache file name, so
								// each download overwrites the last.
								String fileName = getUtilExternalStore().getImagePoolPath("cache_file.tmp");
								try {
									URL htmlUrl = new URL(shareIconUrl);
									URLConnection connection = htmlUrl.openConnection();
									HttpURLConnection httpConnection = (HttpURLConnection) connection;
									int responseCode = httpConnection.getResponseCode();
									// Any other status skips the thumbnail without an error, so hr
									// stays successful but bitmap stays null.
									if (responseCode == HttpURLConnection.HTTP_OK) {
										InputStream is = httpConnection.getInputStream();
										try {
											new UtilFile().copyStream(is, new File(fileName));
										} finally {
											is.close();
											httpConnection.disconnect();
										}
										bitmap = extractThumbNail(fileName, 128, 128, false);
									}
								} catch (Exception e) {
									e.printStackTrace();
									hr = HttpResponse.createException(e);
									return hr;
								}
							}
							hasNewTip = mMyUtilUseShareProperty.hasNewtip("inviteRecord");
						}
					}
				}
				if (hr.isSuccess() && !hrAccount.isSuccess()) {
					hr = hrAccount;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception along the chain, including a JSONException from a missing key,
				// becomes an exception response instead of crashing the task.
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				alert(result);
			} else {
				// For example, 3 gives "邀请3个好友", and %.0f rounds 12.5 to "13".
				textCount.setText(String.format("邀请%1$d个好友", inviteCount));
				textMoney.setText(String.format("您将免费获得%1$.0f元奖励", inviteMoney));
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(false);
		}
	}

	class MyAdapter extends PullRefreshAdapter<Person> {

		public MyAdapter(ViewFrameLayoutPullRefresh viewFrameLayout, List<Person> listData) {
			super(viewFrameLayout, listData);
		}

		@Override
		public void loadingPageData(int page, int count) {
			// Each page request runs as its own task, and the result is handed back through
			// onLoadingSuccess.
			executeAsyncTask(new MyAsyncTask(page, count));
		}

		class MyAsyncTask extends RequestAsyncTask {

			List<Person> persons;

			public MyAsyncTask(int page, int count) {
				super(page, count);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(getActivity());
				HttpResponse hr = null;
				try {
					hr = r.getInvitatedPerson(getAccount().getUserId(), getCurrentPage(), getPageSize());
					if (hr.isSuccess()) {
						persons = getJSONSerializer().deSerialize(hr.getJsonDataList(), Person.class);
						// On page 1 a null is inserted at index 0 so that position 0 always
						// renders the header. The list is created first if the deserializer
						// returned null, so an empty page 1 still shows the header.
						if (getCurrentPage() == 1) {
							if (persons == null)
								persons = new ArrayList<ActivityInviteFriend.Person>();
							persons.add(0, null);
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
					onLoadingSuccess(persons);
				}
			}

		}

		/**
		 * Toggles following for one row's person. Followed means state 1 or 2, so unfollowing sets
		 * 0, and following, even from state 2, sets 1. The Person object is changed only on
		 * success.
		 */
		class AttentionRequestAsyncTask extends RequestAsyncTask {

			MyFontTextView textAttention;

			Person person;

			public AttentionRequestAsyncTask(MyFontTextView textAttention, Person person) {
				this.textAttention = textAttention;
				this.person = person;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(getActivity());
				HttpResponse hr = null;
				try {
					if (person.isAttentionPerson()) {
						hr = r.removeMyAttention(getAccount().getUserId(), person.userId);
						if (hr.isSuccess()) {
							person.attentionType = Person.ATTENTION_TYPE_UNATTEN;
						}
					} else {
						hr = r.addToMyAttention(getAccount().getUserId(), person.userId);
						if (hr.isSuccess()) {
							person.attentionType = Person.ATTENTION_TYPE_ATTEN;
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
					alert(result.getMessage());
				} else {
					if (result.getMessage() != null) {
						// The server message is toasted only when one is present.
						UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					}
					// The tapped view is updated at once, and notifyDataSetChanged makes rebound
					// rows read the changed Person.
					textAttention.setText(person.isAttentionPerson() ? "已关注" : "关注");
					textAttention.setSelected(person.isAttentionPerson());
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two values getItemViewType returns, so that recycled views come back
			// with the matching layout.
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Called first; its returned view is discarded, and this method inflates or reuses its
			// own.
			super.getView(position, convertView, parent);
			switch (getItemViewType(position)) {
			case 0:
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_invite_friend_title, parent, false);
				}
				ViewGroup groupZxing = (ViewGroup) convertView.findViewById(R.id.id_container);

				MyFontTextView textCount = (MyFontTextView) convertView.findViewById(R.id.id_0);
				final String number = String.valueOf(listData.size() - 1);
				// Only the number part of the text is colored red.
				textCount.setText(getUtilTextSpan().genForegroundColorSpan(String.format("已邀请%1$s人", number), number, getResources().getColor(R.color.color_text_red)));
				// Reads mPerson, which the account request sets; the code group is shown only when
				// isServices() is true.
				groupZxing.setVisibility(mPerson.isServices() ? View.VISIBLE : View.GONE);
				break;
			case 1:
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_invite_friend, parent, false);
					// Listeners are attached only when a row is first inflated. Recycled rows then
					// show other people, so each click reads the Person from the row's tag at
					// click time and not from a captured variable.
					convertView.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {
							postEnable(v);
							Person person = (Person) getInitParams(0).getTag(R.id.id_value);
							Bundle extras = new Bundle();
							extras.putInt("com.dalvoro.framework.common.ID", person.userId.intValue());
							startActivity(ActivityPersonInformation.class, extras);
						}
					});
					convertView.findViewById(R.id.id_5).setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(final View v) {
							postEnable(v);
							postDelayed(new Runnable() {
								@Override
								public void run() {
									Person person = (Person) getInitParams(0).getTag(R.id.id_value);
									executeAsyncTask(new AttentionRequestAsyncTask((MyFontTextView) v, person));
									UtilUMAnalytics.onEventAttentionPerson(ActivityInviteFriend.this.getActivity());
								}
							});
						}
					});
				}
				Person person = getItem(position);
				// The tag is reset on every bind, which keeps the click listeners pointing at the
				// current person.
				convertView.setTag(R.id.id_value, person);
				ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_1);
				ImageView imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_cover);
				MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_3);
				MyFontTextView textJob = (MyFontTextView) convertView.findViewById(R.id.id_4);
				MyFontTextView textAttention = (MyFontTextView) convertView.findViewById(R.id.id_5);

				getUtilImageLoader().displayCornerImageName(person.header, imageHeader, R.dimen.dimen_image_header_small);
				Util.setVipImage(person.vipLevel, imageHeaderVip);
				textName.setText(person.name);
				// The verified icon is shown only when the ID card state equals
				// CHECK_TYPE_VERIFY_VALID.
				textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, person.verifyedIdCard() ? R.drawable.status_verify_idcard : 0, 0);
				textJob.setText(person.industry);
				textAttention.setText(person.isAttentionPerson() ? "已关注" : "关注");
				textAttention.setSelected(person.isAttentionPerson());
				break;
			}
			return convertView;
		}
	}

	/**
	 * Does the same download and thumbnailing as the main request chain, but stores the result in
	 * its own bitmap field. It reports success when url is null or the status is not 200; only
	 * exceptions produce an error alert, which is posted to run later.
	 */
	class BitmapRequestAsyncTask extends RequestAsyncTask {

		String[] params;

		String url;

		Bitmap bitmap;

		public BitmapRequestAsyncTask(String url) {
			this.url = url;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			this.params = params;
			if (url != null) {
				String fileName = getUtilExternalStore().getImagePoolPath("cache_file.tmp");
				try {
					URL htmlUrl = new URL(url);
					URLConnection connection = htmlUrl.openConnection();
					HttpURLConnection httpConnection = (HttpURLConnection) connection;
					int responseCode = httpConnection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream is = httpConnection.getInputStream();
						try {
							new UtilFile().copyStream(is, new File(fileName));
						} finally {
							is.close();
							httpConnection.disconnect();
						}
						bitmap = extractThumbNail(fileName, 128, 128, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}
			return new HttpResponse("success", "");
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				postDelayed(new MyRunnable<HttpResponse>(result) {
					@Override
					public void run() {
						alert(getInitParams(0));
					}
				});
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}

	}

	@JSONEntity
	public static class Person {

		public static final int CHECK_TYPE_VERIFY_UNVALID = 0;

		public static final int CHECK_TYPE_VERIFY_VALID = 1;

		public static final int CHECK_TYPE_VERIFY_REJECT = 2;

		public static final int CHECK_TYPE_VERIFY_CHECKING = 3;

		public static final int ATTENTION_TYPE_SELFT = -1;

		public static final int ATTENTION_TYPE_UNATTEN = 0;

		public static final int ATTENTION_TYPE_ATTEN = 1;

		public static final int ATTENTION_TYPE_ATTEN_TOGETHER = 2;

		/**
		 * 用户id
		 */
		@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
		Integer userId;

		/**
		 * 用户晋升级别
		 */
		@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
		private Integer vipLevel;

		/**
		 * 用户头像
		 */
		@JSONField(name = "headPhotoName")
		private String header;

		/**
		 * 用户照片
		 */
		@JSONField(name = "imageName")
		private String picture;

		/**
		 * 用户姓名
		 */
		@JSONField(name = "userName", type = JSONField.TYPE_STRING)
		private String name;

		/**
		 * 用户编号
		 */
		@JSONField(name = "userCode")
		private String userNo;

		/**
		 * 用户身份证认证
		 */
		@JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
		private Integer checkIDCard;

		/**
		 * 用户职业
		 */
		@JSONField(name = "industry")
		private String industry;

		/**
		 * 是否为vip
		 */
		@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
		private Boolean isVip;

		/**
		 * 是否为服务人员
		 */
		@JSONField(name = "isEmployee", type = JSONField.TYPE_BOOLEAN)
		private Boolean isServices;

		/**
		 * 扫一扫的时候是否为服务人员
		 */
		@JSONField(name = "isEmployeeForScan", type = JSONField.TYPE_BOOLEAN)
		private Boolean isServicesScan;

		/**
		 * 关注状态
		 */
		@JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER)
		private Integer attentionType;

		public boolean verifyedIdCard() {
			// Null-safe; only state 1 counts, so rejected, checking and invalid all return false.
			return checkIDCard != null && checkIDCard == CHECK_TYPE_VERIFY_VALID;
		}

		public boolean isAttentionPerson() {
			// States 1 and 2 return true; -1, 0 and null return false.
			boolean attention = false;
			if (attentionType != null) {
				if (ATTENTION_TYPE_ATTEN == attentionType) {
					attention = true;
				} else if (ATTENTION_TYPE_ATTEN_TOGETHER == attentionType) {
					attention = true;
				}
			}
			return attention;
		}

		public boolean isVip() {
			return isVip == null ? false : isVip.booleanValue();
		}

		public boolean isServices() {
			// A true scan flag wins. Otherwise the plain employee flag decides and null means
			// false, so scan false with employee true still returns true.
			return isServicesScan != null && isServicesScan ? true : (isServices == null ? false : isServices.booleanValue());
		}
	}

}
