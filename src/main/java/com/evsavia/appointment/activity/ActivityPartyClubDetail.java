/*
 * Shows a club party page inside a WebView and handles the actions around it: booking, following
 * and sharing. onCreate reads the party id, and initializingView sets up the WebView with a link
 * filter, a progress bar and a JavaScript bridge named "Native". initializingData then runs
 * PartyAsyncTaskSingle, which loads the current person and the party and builds the page url that
 * onPostExecute loads. The booking and comment screens are started with request codes 17447 and
 * 17428. onActivityResult either finishes with a result or flags a page reload, and onPostResume
 * carries that reload out.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestClub;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.JazzyViewPager;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPartyClubDetail extends BaseActivity {

	/**
	 * Every message, whatever its what value, shows the same "account under review" alert.
	 * onClickBooking sends one when the person is missing or not approved.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			alert("您的账号正在审核中,请稍后!");
			return false;
		}
	});
	
	
	@Inject
	MySQLPersister mMySQLPersister;
	
	@Inject
	JSONSerializer mJSONSerializer;
	
	@Inject
	UtilTextSpan mUtilTextSpan;
	
	@Inject
	UtilDateTime mUtilDateTime;
	
	@Inject
	UtilEnvironment mUtilEnvironment;
	
	/**
	 * Built in onCreate and used by the toolbar forward button to share the loaded party.
	 */
	UtilShareDialog mUtilShareDialog;
	
	
	JazzyViewPager mViewPager;
	CirclePageIndicator mCirclePageIndicator;
	ScrollView mScrollView;
	WebView mWebView;
	ProgressBar mProgressBar;
	
	TextView textTitle;
	TextView textDate;
	TextView textAddress;
	TextView textPrice;
	TextView textSignup;
	TextView textAttention;
	TextView textSignupButton;
	
	
	
	/**
	 * Left null when the intent has no id extra.
	 */
	Integer partyId;
	boolean isSignUp;
	Party mParty;
	Person mPerson;
	/**
	 * Page address built in the background task. It is also the reference host that decides which
	 * links stay inside the WebView.
	 */
	String url;
	ImagePagerAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUtilShareDialog = new UtilShareDialog(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null&&bundle.containsKey("com.dalvoro.framework.common.ID")){
			partyId = bundle.getInt("com.dalvoro.framework.common.ID");
		}
		initializingView();
		initializingData();
	}
	
	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		// Fills the @Inject fields. PartyAsyncTaskSingle reads mJSONSerializer and
		// mUtilEnvironment, so they must be set before initializingData runs.
		appComponent.inject(this);
	}
	

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_party_club_detail_web);
	
		textAttention = (TextView)findViewById(R.id.id_2);
		
		mWebView = (WebView)findViewById(R.id.id_5);
		mProgressBar  =(ProgressBar)findViewById(R.id.ProgressBar);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String target) {
				// Links on the party page's own host load in the WebView. Any other link, or any
				// link before url is known, is handed to the system as an ACTION_VIEW intent.
				if(isPartyClubPage(target))	return false;
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
				}catch(Exception e){
					e.printStackTrace();
				}
				return true;
			}
		});
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		// Exposes this activity to page scripts as "Native"; only methods marked
		// @JavascriptInterface, here showAllComment, can be called from the page.
		mWebView.addJavascriptInterface(this, "Native");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Mylog.info(newProgress);
				mProgressBar.setProgress(newProgress);
				// The bar is hidden once loading reaches 100 percent.
				if(newProgress==100){
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private boolean isPartyClubPage(String target){
		// A null page url or link means the hosts cannot be compared, so the link is treated as
		// foreign.
		if(url==null||target==null)	return false;
		String host = Uri.parse(url).getHost();
		// Only the hosts are compared, ignoring case; a link with no host never matches.
		return host!=null&&host.equalsIgnoreCase(Uri.parse(target).getHost());
	}
	
	@Override
	protected void initializingData() {
		executeAsyncTask(new PartyAsyncTaskSingle());
	}
	
	@JavascriptInterface
	public void showAllComment(){
		Bundle bundle = new Bundle();
		bundle.putInt("com.dalvoro.framework.common.ID", partyId);
		bundle.putString("com.dalvoro.framework.common.TYPE", "CLUB");
		bundle.putString("com.dalvoro.framework.common.TITLE", mParty.getTitle());
		startActivity(ActivityCommentParty.class, 17428, bundle);
	}
	
	/**
	 * The checks run in order: the party must be loaded, then the account info must be complete,
	 * then the person's check status must equal the "通过" literal. Only after all of them does the
	 * booking screen open.
	 */
	public void onClickBooking(View v){
		if(mParty==null)	return;
		if(!isPerfectAccountInfo()){
			perfectAccountInfo();
		}else if(mPerson==null||!"通过".equals(mPerson.getCheckStatus())){
			// A null mPerson, for example when the person request failed, is handled like an
			// unapproved account.
			mHandler.sendEmptyMessage(1);
		}
		else{
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", partyId);
			startActivity(ActivityPartyClubBooking.class, 17447, bundle);
		}
		
	}
	
	public void onClickSupport(View v){
		if(mParty==null)	return;
		// The support request is sent only while the party is not yet followed, so repeat taps
		// after success do nothing.
		if(!mParty.isAttention())
			executeAsyncTask(new SupportAsyncTask());
	}
	
	@Override
	public void toolbarForwardOnclick(View v) {
		if(mParty==null)	return;
		mUtilShareDialog.showSharePartyDialog(mParty);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch(requestCode){
			// The comment screen returned OK. Its data is passed on to this screen's caller, and
			// 257 is recorded so onPostResume reloads the page and shows the new comments.
			case 17428:
				setResult(RESULT_OK, data);
				setResumeUpdateTypeCode(257);
				break;
			case 17447:
				// A completed booking closes this screen and reports 17447 as the result code to
				// its own caller.
				setResult(17447);
				finish();
				break;
			}
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		switch(resumeUpdateTypeCode()){
		case 257:
			// Reloading the current page picks up changes made on the comment screen.
			mWebView.reload();
			break;
		}
	}
	
	class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			return mParty==null?0:mParty.getListImageName().size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(mParty.getListImageName().get(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// so a new image list is fully redrawn.
			return POSITION_NONE;
		}
	}
	
	class PartyAsyncTask extends RequestAsyncTask{
		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestParty requestParty = new RequestParty(ActivityPartyClubDetail.this);
			HttpResponse httpResponse = null;
			try {
				
				httpResponse = requestParty.getPartyDetail(partyId,getAccount().getUserId());
				if(httpResponse.isSuccess()){
					mParty = mJSONSerializer.deSerialize(httpResponse.getJsonData(),Party.class);
					
					JSONObject json = httpResponse.getJsonData();
					if(json.has("imgList")){
						JSONArray array = json.getJSONArray("imgList");
						if(array.length()>0){
							for(int i = 0;i<array.length();i++){
								String imgName = array.getString(i);
								mParty.getListImageName().add(imgName);
							}
						}
					}
					
					httpResponse = requestParty.getSignPartyStatus(getAccount().getUserId(), partyId);
					if(httpResponse.isSuccess()){
						JSONObject json2 = httpResponse.getJsonResult();
						if(json2.has("hadSignUp")){
							isSignUp = json2.getBoolean("hadSignUp");
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				httpResponse = HttpResponse.createException(e);
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if(!result.isSuccess()){
				alert(result);
			}else{
				
				textTitle.setText(mUtilTextSpan.genStyleSpan(mParty.getTitle(), mParty.getTitle(), Typeface.BOLD));
				textDate.setText(formatDate());
				textAddress.setText(mParty.getAddress());
				textSignup.setText(formatSignup());
				textPrice.setText(String.format("¥ %1$.0f / 人",mParty.getPrice()));
				if(mViewPager.getAdapter() == null){
					mViewPager.setAdapter(mAdapter);
					mCirclePageIndicator.setViewPager(mViewPager);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				
				if(mParty.getUrl()!=null)	mWebView.loadUrl(mParty.getUrl());
				if(!mParty.canSignup()){
					textSignupButton.setText(mParty.getStatus());
					textSignupButton.setEnabled(false);
				}else if(isSignUp){
					textSignupButton.setText("已报名");
					textSignupButton.setEnabled(false);
				}
			}
		}
		
		String formatDate(){
			StringBuffer datetime = new StringBuffer();
			datetime.append(mUtilDateTime.formatDate("%1$TY.%1$Tm.%1$Te", mParty.getDateTimeStart()));
			Calendar cs = Calendar.getInstance();
			cs.setTimeInMillis(mParty.getDateTimeStart());
			Calendar ce = Calendar.getInstance();
			ce.setTimeInMillis(mParty.getDateTimeEnd());
			if(cs.get(Calendar.DAY_OF_YEAR)==ce.get(Calendar.DAY_OF_YEAR)){
				datetime.append("(");
				datetime.append(mUtilDateTime.formatDate("%1$TM:%1$TH", mParty.getDateTimeStart()));
				datetime.append("-");
				datetime.append(mUtilDateTime.formatDate("%1$TM:%1$TH", mParty.getDateTimeEnd()));
				datetime.append(")");
			}else{
				datetime.append("-");
				datetime.append(mUtilDateTime.formatDate("%1$Tm.%1$Te", mParty.getDateTimeEnd()));
			}
			return datetime.toString();
		}
		
		String formatSignup(){
			return String.format(Locale.CHINA,"已报名: (%1$d/%2$d)人", mParty.getSignUpCount(),mParty.getSignUpMax());
		}
	}
	
	class PartyAsyncTaskSingle extends RequestAsyncTask{
		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestParty requestParty = new RequestParty(getActivity());
			RequestClub requestclub = new RequestClub(getActivity());
			HttpResponse httpResponse = null;
			try {
				// The current person is fetched first. A failure here is not fatal and leaves
				// mPerson null, which onClickBooking later treats as not approved.
				HttpResponse hr = new RequestPerson(getActivity()).getCurrentPerson(getAccount().getUserId());
				if(hr.isSuccess()){
					JSONObject json = hr.getJsonData();
					if(json.has("userInfo")){
						mPerson = getJSONSerializer().deSerialize(json.getJSONObject("userInfo"), Person.class);
						if(mPerson==null){
							// userInfo was present but could not be turned into a Person, so the
							// task stops with an error response that onPostExecute shows as an
							// alert.
							return new HttpResponse("error", "数据格式错误,请联系管理员.");
						}
					}
				}
				
				// The party detail response becomes the task result; url and mParty are only set
				// when it succeeds.
				httpResponse = requestParty.getPartyDetail(partyId,getAccount().getUserId());
				if(httpResponse.isSuccess()){
					mParty = mJSONSerializer.deSerialize(httpResponse.getJsonData(),Party.class);
					url = Util.wrapPartyClubUrl(partyId, getAccount().getUserId(), mUtilEnvironment.getCurrentVersionName());
				}
				try {
					// The examine call runs after the party loads, and any exception it throws is
					// dropped so it cannot change the result.
					requestclub.examineClub(getAccount().getUserId(), partyId);
				} catch (Exception e) {}
			} catch (Exception e) {
				e.printStackTrace();
				httpResponse = HttpResponse.createException(e);
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if(!result.isSuccess()){
				alert(result);
			}else{
				// The follow icon shows the filled or empty state from the loaded party.
				textAttention.setCompoundDrawablesWithIntrinsicBounds(mParty.isAttention()?R.drawable.status_club_attention_1:R.drawable.status_club_attention_0, 0, 0, 0);
				mWebView.loadUrl(url);
			}
		}
		
	}
	
	
	class SupportAsyncTask extends RequestAsyncTask{
		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_commiting,false);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestClub requestClub = new RequestClub(getActivity());
			HttpResponse hr = null;
			
			try {
				hr = requestClub.supportClub(getAccount().getUserId(), partyId);
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse hr) {
			dismissLoading();
			// A failed support request shows a toast and leaves the icon unchanged.
			if(!hr.isSuccess()){
				alertToast(hr);
			}else{
				// The attention state is updated locally and the icon is switched without
				// reloading the party.
				mParty.setAttentionType(1);
				textAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_club_attention_1, 0, 0, 0);
			}
		}
	}
	
	
	/**
	 * 显示图片Fragment对象
	 *
	 */
	public static class ImageDetailFragment extends Fragment {  

		final static String EXTRA_IMAGE_NAME = "name";
		
		String imageName;
		
		ImageView imageView;

		/**
		 * The image name travels in the fragment arguments, so a fragment the framework recreates
		 * still gets it in onCreate.
		 */
		public static ImageDetailFragment newInstance(String imageName) {
			final ImageDetailFragment f = new ImageDetailFragment();
			
			final Bundle args = new Bundle();  
		    args.putString(EXTRA_IMAGE_NAME, imageName);  
		    f.setArguments(args);
		    
		    return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			imageName = getArguments().getString(EXTRA_IMAGE_NAME);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.page_imageview_progress, container, false);
			imageView = (ImageView)v.findViewById(R.id.id_1);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			if(ActivityPartyDetail.class.isInstance(getActivity())){
				ImageLoader.getInstance().displayImage(Util.wrapImageUrlByFilename(imageName),
						imageView, null, null, new ImageLoadingProgressListener() {
					
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						
					}
				});
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Clearing the drawable lets the view drop its bitmap when the fragment is destroyed.
			imageView.setImageDrawable(null);
		}

	}
	
	
}
