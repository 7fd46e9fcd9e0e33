/*
 * Shows the signed-in account's own profile page: photo, verification badges, personal details,
 * moment photos, special tags, received gifts and interest labels. onCreate sets up the layout and
 * stretch bounds, then starts MyAsyncTask. That task fills mPerson, fellingImages and listGift off
 * the UI thread. When it succeeds, onPostExecute calls notifyPersonDataChange, which binds every
 * section from that shared state. Click handlers return early while mPerson is still null. The
 * share action runs ShareAccountAsyncTask, which fetches share text and a thumbnail icon and then
 * sends a web page through the WeiXin helper.
 */
package com.evsavia.appointment.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.InterestNode;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilBitmap;
import com.evsavia.appointment.util.UtilShareDialog;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutStretch;
import com.evsavia.appointment.view.PercentageImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvoro.framework.util.UtilExternalStore;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.android.util.UtilColor;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPersonInformationMeVIP extends BaseActivity {
	@InjectId(id = R.id.id_root)
	MyViewFrameLayoutStretch mViewFrameLayoutStretch;
	@InjectId(id = R.id.view_model_toptoolbar_root_dalvoro)
	LinearLayout topBarContainer;
	@InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
	MyFontTextView topBarTitle;
	@InjectId(id = R.id.view_model_toptoolbar_button_left_dalvoro)
	PercentageImageView topBarLeft;
	@InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
	PercentageImageView topBarRight;

	/**
	 * Read from the launching intent's extras, but the profile request below uses the account's
	 * user id, not this value.
	 */
	Integer userId;
	Person mPerson;

	@InjectId(id = R.id.id_0)
	ImageView imageHeader;
	@InjectId(id = R.id.id_b)
	ImageView imageBackground;
	@InjectId(id = R.id.id_4)
	MyFontTextView textName;
	@InjectId(id = R.id.id_a)
	MyFontTextView textAge;
	@InjectId(id = R.id.id_a0)
	MyFontTextView textConstellation;
	@InjectId(id = R.id.id_a1)
	MyFontTextView textCity;
	@InjectId(id = R.id.id_a2)
	MyFontTextView textCompany;
	@InjectId(id = R.id.id_a3)
	MyFontTextView textSchool;
	@InjectId(id = R.id.id_5)
	MyFontTextView textInfo;
	@InjectId(id = R.id.id_a4)
	MyFontTextView textDescription;
	@InjectId(id = R.id.id_1)
	ViewGroup groupButton;
	@InjectId(id = R.id.id_2)
	MyFontTextView textMeeting;
	@InjectId(id = R.id.id_3)
	MyFontTextView textMessage;
	@InjectId(id = R.id.id_6)
	MyFontTextView textAttention;

	@InjectId(id = R.id.id_7)
	ViewGroup groupFelling;
	@InjectId(id = R.id.id_9)
	ImageView imageFelling0;
	@InjectId(id = R.id.id_10)
	ImageView imageFelling1;
	@InjectId(id = R.id.id_11)
	ImageView imageFelling2;
	/**
	 * File names of moment photos, appended by MyAsyncTask; only the first three are shown, one
	 * per image slot.
	 */
	List<String> fellingImages = new ArrayList<String>();

	@InjectId(id = R.id.id_12)
	MyFontTextView textVerifyIdCard;
	@InjectId(id = R.id.id_13)
	MyFontTextView textVerifyJob;
	@InjectId(id = R.id.id_14)
	MyFontTextView textId;
	@InjectId(id = R.id.id_15)
	MyFontTextView textHeight;
	@InjectId(id = R.id.id_16)
	MyFontTextView textEducation;
	@InjectId(id = R.id.id_17)
	MyFontTextView textAsset;
	@InjectId(id = R.id.id_8)
	MyFontTextView textTitleTa;

	@InjectId(id = R.id.id_18)
	View dividerGroupSpecial;
	@InjectId(id = R.id.id_19)
	ViewGroup groupSpecial;
	@InjectId(id = R.id.id_20)
	MyFontTextView textTitleSpecial;

	/**
	 * Tag strings laid out as a single row by notifyPersonDataChange; the section is hidden when
	 * this is empty.
	 */
	private ArrayList<String> listSpecial = new ArrayList<String>();

	@InjectId(id = R.id.id_21)
	View dividerGroupGift;
	@InjectId(id = R.id.id_22)
	ViewGroup groupGift;
	@InjectId(id = R.id.id_23)
	MyFontTextView textTitleGift;
	@InjectId(id = R.id.id_24)
	GridView gridViewGift;

	@InjectId(id = R.id.id_25)
	View dividerGroupLabel;
	@InjectId(id = R.id.id_26)
	ViewGroup groupLabel;
	@InjectId(id = R.id.id_27)
	MyFontTextView textTitleLabel;
	@InjectId(id = R.id.id_28)
	GridView gridViewLabel;
	
	@InjectId(id = R.id.id_c0)
	RelativeLayout coverFaceScore;
	@InjectId(id = R.id.id_c7)
	MyFontTextView textTipFaceScore;

	@Inject
	UtilBitmap mUtilBitmap;

	/**
	 * JSON shape of one gift entry in the profile response's gift list; the field annotations map
	 * the server keys onto these fields.
	 */
	@JSONEntity
	public static class MyGift {
		@JSONField(name = "giftPackageId", type = JSONField.TYPE_INTEGER)
		private Integer id;
		@JSONField(name = "name")
		private String name;
		@JSONField(name = "imgName")
		private String image;
		@JSONField(name = "giftSum", type = JSONField.TYPE_INTEGER)
		private Integer count;
	}

	/**
	 * Filled by MyAsyncTask and read by MyAdapterGift and by the gift-count total in
	 * notifyPersonDataChange.
	 */
	private ArrayList<MyGift> listGift = new ArrayList<MyGift>();

	MyAdapterGift mAdapterGift;
	MyAdapter mAdapterLabel;
	UtilShareDialog mUtilShareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUtilShareDialog = new UtilShareDialog(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt yields 0 when the extra is absent.
			userId = bundle.getInt("com.dalvoro.framework.common.ID");
		}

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
		// The layout must be set before injection, because the annotated view fields are resolved
		// against the inflated layout.
		setContentView(R.layout.activity_person_information_vip);

		Injector.injecting(this);

		// This page shows the user's own profile, so the meet, message and follow buttons are
		// hidden.
		textMeeting.setVisibility(View.GONE);
		textMessage.setVisibility(View.GONE);
		textAttention.setVisibility(View.GONE);

		// Sets the section title to "My photos".
		textTitleTa.setText("我的相片");

		mViewFrameLayoutStretch.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							// Last width seen; bounds are recomputed only when the width changes,
							// not on every layout pass.
							int maxScroll;

							@Override
							public void onGlobalLayout() {
								int w = mViewFrameLayoutStretch.getWidth();
								if (w != maxScroll) {
									maxScroll = w;
									// The top stretch limit equals the width and the bottom limit
									// is the remaining height. Example: a 1080×1920 frame gets a
									// top limit of 1080 and a bottom limit of 840.
									mViewFrameLayoutStretch
											.setMaxStretchTop(maxScroll);
									mViewFrameLayoutStretch
											.setMaxStretchBottom(mViewFrameLayoutStretch
													.getHeight() - maxScroll);
								}

								topBarTitle.setVisibility(View.VISIBLE);
							}
						});
	}

	@Override
	protected void initializingData() {
		// mPerson stays null until this task's onPostExecute, so every handler below checks for
		// null first.
		executeAsyncTask(new MyAsyncTask());
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		if (mPerson == null) {
			return;
		}

		mUtilShareDialog.showSharePersonDialog(mPerson);
	}

	public void onClickPersonFelling(View view) {
		if (mPerson == null) {
			return;
		}

		Bundle b = new Bundle();
		b.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
		// Opens the moments page for this user with the user id in the bundle.
		startActivity(ActivityFellingPersonMe.class, 17446, b);
	}
	
	public void onClickHeaderImage(View view) {
		if (mPerson == null) {
			return;
		}
		
		// Tapping one's own photo shows the tip "you can't rate yourself" on an overlay; tapping
		// the overlay hides it again.
		textTipFaceScore.setText("不能给自己评分哦");
		coverFaceScore.setVisibility(View.VISIBLE);
		textTipFaceScore.setVisibility(View.VISIBLE);
		coverFaceScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				coverFaceScore.setVisibility(View.GONE);
			}
		});
	}

	public void onClickShareAccount(View view) {
		if (mPerson == null) {
			return;
		}

		// The task's constructor reads mPerson, so the null check above must come first.
		executeAsyncTask(new ShareAccountAsyncTask());
	}

	/**
	 * Rebinds every profile section from mPerson, fellingImages, listSpecial and listGift. It does
	 * nothing while mPerson is null, for example after a response with no "userInfo".
	 */
	public void notifyPersonDataChange() {
		if (mPerson == null) {
			return;
		}

		if (listSpecial.isEmpty()) {
			groupSpecial.setVisibility(View.GONE);
		} else {
			groupSpecial.setVisibility(View.VISIBLE);
			LinearLayout container = (LinearLayout) groupSpecial.getChildAt(1);
			container.removeAllViews();
			// The width available for tags. If the container has not been measured yet, this is 0
			// and no tag fits.
			int scWidth = container.getMeasuredWidth();

			int padding = getResources().getDimensionPixelSize(
					R.dimen.dimen_10);
			// Greedy single-row fill: tags are added while the remaining width exceeds the next
			// tag's width, and the first tag that does not fit stops the loop. Example: with 600
			// px available, padding 20 and dimen_5 of 10, a 200 px first tag leaves 370, a 150 px
			// tag leaves 200, and a 250 px tag ends the row.
			for (int i = 0; i < listSpecial.size(); i++) {
				String special = listSpecial.get(i);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(padding, padding, 0, padding);

				MyFontTextView textView = new MyFontTextView(getActivity(),
						null, R.style.styleText_label);
				textView.setSingleLine();
				textView.setText(String.format("#%1$s#", special));
				textView.setPadding(padding, padding, padding, padding);

				// Measuring with a zero spec (unspecified) gives the tag's natural single-line
				// width.
				textView.measure(0, 0);
				int width = textView.getMeasuredWidth();
				if (scWidth > width) {
					// The first tag gets an extra left margin, and that margin is also taken off
					// the remaining width.
					if (i == 0) {
						scWidth -= width
								+ padding
								+ getResources().getDimensionPixelSize(
										R.dimen.dimen_5);
						lp.setMargins(padding
								+ getResources().getDimensionPixelSize(
										R.dimen.dimen_5), padding, 0, padding);
						container.addView(textView, lp);
					} else {
						scWidth -= width + padding;
						container.addView(textView, lp);
					}
				} else {
					break;
				}
			}
		}

		if (listGift.isEmpty()) {
			groupGift.setVisibility(View.GONE);
		} else {
			int count = 0;
			// Null counts are skipped. Counts 2, null and 3 give the title "Gifts received (5)".
			for (MyGift g : listGift) {
				if (g.count != null) {
					count += g.count;
				}
			}
			textTitleGift.setText(String.format("收到的礼物(%1$d)", count));

			groupGift.setVisibility(View.VISIBLE);
			// The adapter is created on the first bind; later binds only notify it, because it
			// reads listGift directly.
			if (gridViewGift.getAdapter() == null) {
				mAdapterGift = new MyAdapterGift();
				gridViewGift.setAdapter(mAdapterGift);
			} else {
				mAdapterGift.notifyDataSetChanged();
			}
		}

		// Assumes getListInterestNode never returns null; MyAdapter reads the same list live.
		if (mPerson.getListInterestNode().isEmpty()) {
			groupLabel.setVisibility(View.GONE);
		} else {
			groupLabel.setVisibility(View.VISIBLE);

			if (gridViewLabel.getAdapter() == null) {
				mAdapterLabel = new MyAdapter();
				gridViewLabel.setAdapter(mAdapterLabel);
			} else {
				mAdapterLabel.notifyDataSetChanged();
			}
		}

		if (mPerson.getHeader() != null) {
			ImageLoader.getInstance().displayImage(
					Util.wrapImageUrlByFilename(mPerson.getHeader()),
					imageHeader, null, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Once the header image loads, a blurred bitmap is generated from the
							// header view and used as the page background.
							Bitmap bgBitmap = mUtilBitmap.genViewBlurBitmap(
									imageHeader, 600, 600, 0, 0, 4, 10);
							imageBackground
									.setImageDrawable(new BitmapDrawable(
											getResources(), bgBitmap));
						}
					});
		}

		textName.setText(mPerson.getSexCall());

		ViewGroup vp = (ViewGroup) textName.getParent();
		// Labels read "verified" or "unverified"; the selected state is set to match each flag.
		textVerifyIdCard.setText(mPerson.verifyedIdCard() ? "已认证" : "未认证");
		textVerifyIdCard.setSelected(mPerson.verifyedIdCard());
		textVerifyJob.setText(mPerson.verifyedJob() ? "已认证" : "未认证");
		textVerifyJob.setSelected(mPerson.verifyedJob());

		textInfo.setText(getPersonInfoText(mPerson));
		textAttention.setText(mPerson.getAttentionTypeName());
		textAttention.setSelected(mPerson.isAttentionPerson());

		// Each of the three slots shows the photo at its index, and slots past the list size are
		// made invisible. Two photos leave slot 2 invisible.
		if (fellingImages.isEmpty()) {
			groupFelling.setVisibility(View.GONE);
		} else {
			if (fellingImages.size() > 0) {
				getUtilImageLoader()
						.displayCornerImage(
								Util.wrapImageUrlByFilename(fellingImages
										.get(0)), imageFelling0,
								R.dimen.dimen_5);
			} else {
				imageFelling0.setVisibility(View.INVISIBLE);
			}
			if (fellingImages.size() > 1) {
				getUtilImageLoader()
						.displayCornerImage(
								Util.wrapImageUrlByFilename(fellingImages
										.get(1)), imageFelling1,
								R.dimen.dimen_5);
			} else {
				imageFelling1.setVisibility(View.INVISIBLE);
			}
			if (fellingImages.size() > 2) {
				getUtilImageLoader()
						.displayCornerImage(
								Util.wrapImageUrlByFilename(fellingImages
										.get(2)), imageFelling2,
								R.dimen.dimen_5);
			} else {
				imageFelling2.setVisibility(View.INVISIBLE);
			}
		}

		textId.setText(mPerson.getUserNo());
		// Height, education and asset texts are set only when present; otherwise the layout's
		// existing text stays.
		if (mPerson.getHeight() != null) {
			textHeight.setText(getUtilString().formatHeight(
					mPerson.getHeight()));
		}
		if (mPerson.getEducation() != null) {
			textEducation.setText(mPerson.getEducation());
		}
		if (mPerson.getAsset() != null) {
			textAsset.setText(mPerson.getAsset());
		}

		// Posted so the scroll to top runs after this layout pass. The color listener is attached
		// 200 ms later, so scroll changes within that window do not recolor the bar.
		mViewFrameLayoutStretch.post(new Runnable() {
			@Override
			public void run() {
				mViewFrameLayoutStretch.smoothScrollToTop();

				mViewFrameLayoutStretch.postDelayed(new Runnable() {
					@Override
					public void run() {
						mViewFrameLayoutStretch
								.setOnScrollChange(new MyViewFrameLayoutStretch.OnScrollChange() {
									int from = getResources()
											.getColor(
													android.R.color.transparent);
									int to = getResources().getColor(
											R.color.color_text_white);
									int tobg = UtilColor
											.parse("#EE1d1d1d");

									// Both are cached on the first scroll event, which runs after
									// layout, so the measured sizes are non-zero there.
									Integer topBarHeight;
									Integer maxScroll;

									@Override
									public void onScrollChanged(int l, int t,
											int oldl, int oldt) {
										if (topBarHeight == null) {
											topBarHeight = topBarContainer
													.getMeasuredHeight();
										}
										if (maxScroll == null) {
											maxScroll = mViewFrameLayoutStretch
													.getWidth();
										}

										// Scroll distance past the stretched header, which is as
										// tall as the frame is wide.
										int distance = mViewFrameLayoutStretch
												.getScrollY() - maxScroll;
										if (distance < 0) {
											topBarTitle.setTextColor(from);
											topBarContainer
													.setBackgroundColor(from);
										} else if (distance > topBarHeight) {
											topBarTitle.setTextColor(to);
											topBarContainer
													.setBackgroundColor(tobg);
										} else {
											// f grows linearly from 0 to 1 over one bar height.
											// Example: width 1080, bar height 150 and scrollY 1155
											// give distance 75, so f = 1 − 75/150 = 0.5, a
											// half-blend of title and background colors.
											float f = 1f
													- (float) (topBarHeight - distance)
													/ topBarHeight;
											topBarTitle
													.setTextColor(UtilColor
															.convertColor(
																	from, to,
																	f));
											topBarContainer
													.setBackgroundColor(UtilColor
															.convertColor(from,
																	tobg, f));
										}
									}
								});
					}
				}, 200);
			}
		});

		setUpPersonItemInfoView(
				textAge,
				mPerson.getAge() == null ? null : String.format("%1d",
						mPerson.getAge()));
		setUpPersonItemInfoView(textConstellation, mPerson.getConstellation());
		setUpPersonItemInfoView(textCity, mPerson.getLiveCity());
		setUpPersonItemInfoView(textCompany, mPerson.getCompany());
		setUpPersonItemInfoView(textSchool, mPerson.getSchool());
		setUpPersonItemInfoView(textDescription, mPerson.getPersonSign());
	}

	/**
	 * Joins age, city, parent profession/profession and job, skipping nulls. Example: age 28, city
	 * "Hangzhou", profession "IT"/"Engineer" and job "Lead" give "28岁 Hangzhou IT/Engineer Lead".
	 * A trailing space can remain when later fields are missing.
	 */
	public String getPersonInfoText(Person person) {
		StringBuffer sb = new StringBuffer();
		if (person.getAge() != null) {
			sb.append(String.format("%1$d岁 ", person.getAge()));
		}
		if (person.getLiveCity() != null) {
			sb.append(person.getLiveCity()).append(" ");
		}
		if (person.getProfessionParentName() != null) {
			sb.append(person.getProfessionParentName()).append("/");
		}
		if (person.getProfessionName() != null) {
			sb.append(person.getProfessionName()).append(" ");
		}
		if (person.getJob() != null) {
			sb.append(person.getJob());
		}

		return sb.toString();
	}

	/**
	 * Hides the whole parent row when the text is null or only whitespace, so an empty field
	 * leaves no label behind.
	 */
	void setUpPersonItemInfoView(MyFontTextView textView, String text) {
		if (text == null || "".equals(text.trim())) {
			((ViewGroup) textView.getParent()).setVisibility(View.GONE);
		} else {
			((ViewGroup) textView.getParent()).setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	public void onClickSpecial(View view) {
		startActivity(ActivityAttentionSpecial.class, 17446);
	}

	class MyAdapterGift extends BaseAdapter {
		@Override
		public int getCount() {
			return listGift.size();
		}

		@Override
		public Object getItem(int position) {
			return listGift.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when there is no view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityPersonInformationMeVIP.this
						.getActivity()).inflate(
						R.layout.item_gridview_gift_personinfo, parent, false);
			}

			MyGift gift = (MyGift) getItem(position);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.id_0);
			MyFontTextView textView = (MyFontTextView) convertView
					.findViewById(R.id.id_1);

			// When the image name is null, no load is started and a recycled row keeps whatever
			// image it had.
			if (gift.image != null) {
				getUtilImageLoader().displayImage(
						Util.wrapImageUrlByFilename(gift.image), imageView);
			}
			// Shows "namexcount"; a null name becomes empty and a null count becomes 0.
			textView.setText(String
					.format("%1$sx%2$d", gift.name == null ? "" : gift.name,
							gift.count == null ? 0 : gift.count));

			return convertView;
		}

	}

	/**
	 * Interest-label adapter. It reads mPerson's interest list directly on every call, so it needs
	 * mPerson non-null and notifyDataSetChanged after list changes.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPerson.getListInterestNode().size();
		}

		@Override
		public Object getItem(int position) {
			return mPerson.getListInterestNode().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ActivityPersonInformationMeVIP.this.getActivity())
						.inflate(R.layout.item_gridview_interest_node, parent,
								false);
			}

			InterestNode node = (InterestNode) getItem(position);
			TextView textView = (TextView) convertView
					.findViewById(R.id.id_0);
			textView.setText(node.getName());
			// Color and background are applied on every bind, which gives each label the
			// gold-on-VIP-shape look whether or not the row is recycled.
			textView.setTextColor(getResources().getColor(R.color.color_text_gold));
			textView.setBackgroundResource(R.drawable.shape_background_label_vip);
			return convertView;
		}
	}

	class MyAsyncTask extends RequestAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestPerson rp = new RequestPerson(ActivityPersonInformationMeVIP.this.getActivity());
			HttpResponse hr;

			try {
				// Loads the profile of the signed-in account, not the id passed in the intent.
				hr = rp.getCurrentPerson(getAccount().getUserId());
				if (!hr.isSuccess()) {
					return hr;
				}

				JSONObject data = hr.getJsonData();
				
				// Without "userInfo", the original successful response is returned with mPerson
				// still null, and notifyPersonDataChange then does nothing.
				if(data.has("userInfo")) {

					mPerson = getJSONSerializer().deSerialize(
							data.getJSONObject("userInfo"), Person.class);
					if(mPerson == null){
						// The message reads "data format error, please contact support".
						hr = new HttpResponse("error", "数据格式错误,请联系客服.");
						return hr;
					}
					
					// Review statuses for assets, ID card, job, marriage, degree and video; each
					// is copied only when its key is present.
					if(data.has("userFire")) {
						JSONObject dataCheck = data.getJSONObject("userFire");
						if(dataCheck.has("assetStatus")) {
							mPerson.setCheckAsset(dataCheck.getInt("assetStatus"));
						}
						if(dataCheck.has("idcardStatus")) {
							mPerson.setCheckIDCard(dataCheck.getInt("idcardStatus"));
						}
						if(dataCheck.has("jobStatus")) {
							mPerson.setCheckJob(dataCheck.getInt("jobStatus"));
						}
						if(dataCheck.has("maritalStatus")) {
							mPerson.setCheckMarriage(dataCheck.getInt("maritalStatus"));
						}
						if(dataCheck.has("degreeStatus")) {
							mPerson.setCheckEducation(dataCheck.getInt("degreeStatus"));
						}
						if(dataCheck.has("videoStatus")) {
							mPerson.setCheckVideo(dataCheck.getInt("videoStatus"));
						}
					}
					
					if(data.has("hadSubcribe")) {
						mPerson.setAttentionType(data.getInt("hadSubcribe"));
					}
					
					if(data.has("hadBlackList")) {
						mPerson.setBlacklistType(data.getString("hadBlackList"));
					}
					
					if(data.has("canSend")) {
						mPerson.setMeetableType(data.getString("canSend"));
					}
					
					if(data.has("level")) {
						mPerson.setLevel(data.getInt("level"));
					}

					if (data.has("interestTabs")) {
						List<InterestNode> nodes = getJSONSerializer()
								.deSerialize(data.getJSONArray("interestTabs"),
										InterestNode.class);
						if (nodes != null) {
							// Appended, not replaced, so the adapters keep pointing at the same
							// list.
							mPerson.getListInterestNode().addAll(nodes);
						}
					}

					// Read from the top-level result object, not from the data object like the
					// other keys.
					if (hr.getJsonResult().has("isEmployeeForScan")) {
						mPerson.setServices(hr.getJsonResult().getBoolean(
								"isEmployeeForScan"));
					}

					if (data.has("momentPhotoNameList")) {
						JSONArray array = data.getJSONArray("momentPhotoNameList");
						// Each array element is stored as its string form.
						for (int i = 0; array != null && i < array.length(); i++) {
							fellingImages.add(array.get(i).toString());
						}
					}

					if (data.has("giftPackageVOList")) {
						List<MyGift> gifs = getJSONSerializer().deSerialize(
								data.getJSONArray("giftPackageVOList"),
								MyGift.class);
						if (gifs != null) {
							listGift.addAll(gifs);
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

			if (!result.isSuccess()) {
				alert(result);
				return;
			}

			notifyPersonDataChange();
		}

		@Override
		protected void onPreExecute() {
			// The loading indicator stays up until onPostExecute dismisses it.
			showLoading(R.string.string_loading, false);
		}
	}

	class ShareAccountAsyncTask extends RequestAsyncTask {
		String description = "";
		String title;
		String shareUrl;
		Integer shareUserId;
		String shareIconUrl;
		Bitmap shareIconBitmap;
		UtilAPIWeiXin mUtilWeiXinAPI;

		/**
		 * Runs on the UI thread when the task is created. It snapshots the title, user id and
		 * header URL from mPerson as defaults that the server response may override.
		 */
		public ShareAccountAsyncTask() {
			super();

			title = mPerson.getSexCall();
			shareUserId = mPerson.getUserId();
			shareIconUrl = Util.wrapImageUrlByFilename(mPerson.getHeader());

			mUtilWeiXinAPI = new UtilAPIWeiXin(getActivity(), null);
			mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestPerson r = new RequestPerson(getActivity());

			HttpResponse hr;

			try {
				// The share text request is for the viewed user, which is also the signed-in user
				// on this page.
				hr = r.getSharePerson(shareUserId);
				if (!hr.isSuccess()) {
					return hr;
				}
				JSONObject data = hr.getJsonData();
				if (data.has("title")) {
					title = data.getString("title");
				}
				if (data.has("shortContent")) {
					description = data.getString("shortContent");
				}
				if (data.has("imageName")) {
					shareIconUrl = Util.wrapImageUrlByFilename(data
							.getString("imageName"));
				}

				// The share URL combines the current account id and the shared user id.
				shareUrl = Util.wrapShareAccount(getAccount().getUserId(),
						shareUserId);
				Util.wrapShareFelling(shareUserId);
				Util.wrapShareFelling(shareUserId);
				Util.wrapShareFelling(shareUserId);

				// Every share reuses the same cache file path, so each download overwrites the
				// previous icon.
				String filePath = new UtilExternalStore(getActivity())
						.getImagePoolPath("cache_file.tmp");

				String path = null;
				try {
					URL htmlUrl = new URL(shareIconUrl);
					URLConnection conn = htmlUrl.openConnection();

					HttpURLConnection httpConn = (HttpURLConnection) conn;
					int httpStatusCode = httpConn.getResponseCode();
					// On a non-200 status nothing is downloaded and shareIconBitmap stays null;
					// the task still reports success.
					if (httpStatusCode == HttpURLConnection.HTTP_OK) {
						InputStream is = httpConn.getInputStream();
						try {
							// The stream is closed and the connection released in finally, even
							// when copying fails.
							new UtilFile().copyStream(is, new File(filePath));
						} finally {
							is.close();
							httpConn.disconnect();
						}

						path = filePath;

						shareIconBitmap = extractThumbNail(path, 128, 128,
								false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed icon download fails the whole share: the exception response makes
					// onPostExecute show a toast instead of sending.
					return HttpResponse.createException(e);
				}
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
				return hr;
			}

			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);

			if (!result.isSuccess()) {
				alertToast(result);
			} else {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// Sends to a chat, not the timeline.
						mUtilWeiXinAPI.setTimelineSupport(false);

						mUtilWeiXinAPI.sendWebPage(shareUrl, title,
								description, shareIconBitmap);
					}
				});
			}
		}

		/**
		 * Decodes a file into a thumbnail of about height×width. With crop, the image covers the
		 * box and the overflow is cut off centrally; without crop, it fits inside the box. Returns
		 * null on decode failure or any exception.
		 */
		public Bitmap extractThumbNail(final String path, final int height,
				final int width, final boolean crop) {
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();

			try {
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}

				double beY = options.outHeight * 1.0 / height;
				double beX = options.outWidth * 1.0 / width;
				// Crop uses the smaller shrink ratio and fit uses the larger. Example: an 800 px
				// high, 1000 px wide image with a 128×128 target gives ratios 6.25 and 7.8125, so
				// the sample size is 6 for crop and 7 for fit.
				options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY)
						: (beY < beX ? beX : beY));
				if (options.inSampleSize <= 1) {
					options.inSampleSize = 1;
				}

				// grow the sample size until the size estimate is at most 65536
				while (options.outHeight * options.outWidth
						/ options.inSampleSize / options.inSampleSize > 65536) {
					options.inSampleSize++;
				}

				int newHeight = height;
				int newWidth = width;
				if (crop) {
					if (beY > beX) {
						// The target box is matched on one axis and the other keeps the source
						// aspect ratio. For the 800×1000 example, fit gives 128 wide × 102 high,
						// and crop gives 160 wide × 128 high.
						newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
					} else {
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
				bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap == null) {
					return null;
				}
				// The intermediate bitmap is recycled only after the scaled copy exists.
				Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, newWidth,
						newHeight, true);
				if (bitmap2 != null) {
					bitmap.recycle();
					bitmap = bitmap2;
				}
				if (crop) {
					// A centered crop: with a 160×128 scaled bitmap and a 128×128 target, the x
					// offset is (160−128)>>1 = 16 and the y offset is 0.
					bitmap2 = Bitmap.createBitmap(bitmap,
							(bitmap.getWidth() - width) >> 1,
							(bitmap.getHeight() - height) >> 1, width, height);
					if (bitmap2 != null) {
						bitmap.recycle();
						bitmap = bitmap2;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return bitmap;
		}
	}
}
