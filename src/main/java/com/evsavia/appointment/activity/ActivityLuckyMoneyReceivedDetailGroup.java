/*
 * Shows the detail of a group lucky-money order passed in through the launching intent: the
 * sender's avatar, name and message, the signed-in user's own share, a status text and a list of
 * every recipient. onCreate reads the serialized LuckyMoneyOrder from the extras. initializingView
 * then inflates the layout, binds the annotated view fields and installs the list adapter, and
 * initializingData fills the header from the order. The adapter and isTheBese share the order and
 * the cached personBest, which marks the largest share once the packet status is 0. Tapping a row
 * opens that recipient's profile.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.LuckyMoneyOrder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class ActivityLuckyMoneyReceivedDetailGroup extends BaseActivity {
	
	@InjectId(id=R.id.view_model_toptoolbar_title_dalvoro)
	MyFontTextView textTitle;
	
	@InjectId(id=R.id.id_0)
	ImageView imageHeader;
	
	@InjectId(id=R.id.id_1)
	MyFontTextView textName;
	
	@InjectId(id=R.id.id_2)
	MyFontTextView textNode;
	
	@InjectId(id=R.id.id_3)
	MyFontTextView textPrice;
	
	@InjectId(id=R.id.id_4)
	MyFontTextView textInfo;
	
	@InjectId(id=R.id.ListView)
	ListView mListView;
	
	@Inject
    JSONSerializer mJSONSerializer;
	
	/**
	 * Set only from the intent extras in onCreate and stays null when there are no extras, in
	 * which case the list reports no rows.
	 */
	LuckyMoneyOrder mLuckyMoneyOrder;
	
	/**
	 * Recipient with the largest share, found lazily on the first isTheBese call that passes the
	 * status check and reused for every later row.
	 */
	LuckyMoneyOrder.Person personBest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order must be read before initializingView and initializingData run, because
		// initializingData dereferences it to fill the header.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mLuckyMoneyOrder = (LuckyMoneyOrder) bundle.getSerializable("com.dalvoro.framework.common.SERIALIZABLE");
		}
		
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_luckymoney_received_detail_group);
		// Binding must follow setContentView, since the annotated ids are looked up in the
		// inflated layout.
		Injector.injecting(this);
		
		mListView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				ImageView image1, image2;
				MyFontTextView text1, text2, text3, text4;
				
				if(view == null){
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_listview_luckymoney_received_detail, parent, false);
				}
				// Views are looked up again on each call, whether the row was just inflated or
				// recycled.
				image1 = (ImageView)view.findViewById(R.id.id_1);
				image2 = (ImageView)view.findViewById(R.id.id_2);
				text1 = (MyFontTextView)view.findViewById(R.id.id_3);
				text2 = (MyFontTextView)view.findViewById(R.id.id_4);
				text3 = (MyFontTextView)view.findViewById(R.id.id_5);
				text4 = (MyFontTextView)view.findViewById(R.id.id_6);
				
				LuckyMoneyOrder.Person person = (LuckyMoneyOrder.Person)getItem(position);
				getUtilImageLoader().displayCornerImageName(person.getHeader(), image1, R.dimen.dimen_image_header_meddle);
				Util.setVipImage(person.getVipLevel(), image2);
				
				text1.setText(person.getName());
				text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, person.verifyedIdCard() ? R.drawable.status_verify_idcard : 0, 0);
				// Shows the time of the share as a 24-hour hour and minute, e.g. 14:05.
				text2.setText(getUtilDateTime().formatDate("%1$TH:%<TM", person.getGroupPacket().getDate()));
				// Two decimals followed by the currency unit, e.g. 3.5 becomes 3.50元.
				text3.setText(String.format("%1$.2f元", person.getGroupPacket().getMoney()));
				
				// INVISIBLE rather than GONE keeps the row layout the same whether or not the
				// best-share marker shows.
				text4.setVisibility(isTheBese(person) ? View.VISIBLE : View.INVISIBLE);
				
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return mLuckyMoneyOrder.getPersonsTo().get(position);
			}
			
			@Override
			public int getCount() {
				return mLuckyMoneyOrder == null ? 0 : mLuckyMoneyOrder.getPersonsTo().size();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				postEnable(mListView);
				
				LuckyMoneyOrder.Person person = mLuckyMoneyOrder.getPersonsTo().get(position);
				// Opens the tapped recipient's profile, passing the user id, the VIP flag, the
				// fixed code 17446 and null as the last argument.
				startActivityPersonInformation(person.getUserId(), person.isVip(), 17446, null);
			}
		});
	}
	
	/**初始化数据*/
	@Override
	protected void initializingData() {
		textTitle.setSingleLine(false);
		textTitle.setPadding(0, 0, 0, 0);
		textTitle.setGravity(Gravity.CENTER);
		((FrameLayout.LayoutParams)textTitle.getLayoutParams()).bottomMargin = 0;
		// Two-line title whose second line is drawn at 0.7 of the size of the first.
		textTitle.setText(getUtilTextSpan().genRelativeSizeSpan("红包\n易悦红包服务", "易悦红包服务", 0.7f));
		
		getUtilImageLoader().displayCornerImageName(mLuckyMoneyOrder.getPersonFrom().getHeader(), imageHeader, 
				R.dimen.dimen_image_header_large, R.drawable.shape_oval_solidgray_image);
		textName.setText(String.format("%1$s的红包", mLuckyMoneyOrder.getPersonFrom().getName()));
		textNode.setText(mLuckyMoneyOrder.getMessage());
		
		// formatPrice returns null when the signed-in user is not among the recipients or the
		// account lookup throws, and the price line is then hidden.
		SpannableString ss = formatPrice();
		if(ss == null){
			textPrice.setVisibility(View.GONE);
		}else{
			textPrice.setVisibility(View.VISIBLE);
			textPrice.setText(ss);
		}
		
		textInfo.setText(mLuckyMoneyOrder.getShowMessage());
	}
	
	class MyAsyncTask extends RequestAsyncTask{
		@Override protected HttpResponse doInBackground(String... params) {
			return super.doInBackground(params);
		}
		
		@Override protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		appComponent.inject(this);
	}
	
	/**是否拿了手气最佳*/
	boolean isTheBese(LuckyMoneyOrder.Person p){
		// The best share is only marked when the packet status is 0; for any other status, or a
		// null one, no row is marked.
		if(mLuckyMoneyOrder.getStatusPacket() != null && mLuckyMoneyOrder.getStatusPacket() == 0){
			if(personBest == null){
				// Starting from 0 with a strict comparison means the first of equal largest shares
				// wins and shares of 0 or less are never chosen; amounts 1.00, 2.50, 2.50 pick the
				// second recipient.
				double maxMoney = 0;
				for (int i = 0; i < mLuckyMoneyOrder.getPersonsTo().size(); i++) {
					LuckyMoneyOrder.Person person = mLuckyMoneyOrder.getPersonsTo().get(i);
					if(maxMoney < person.getGroupPacket().getMoney()){
						maxMoney = person.getGroupPacket().getMoney();
						personBest = person;
					}
				}
			}
			// Compared by reference, so p must be an element of the same recipients list.
			return personBest == p;
		}
		return false;
	}
	
	/**格式化价格*/
	SpannableString formatPrice(){
		try {
			for (LuckyMoneyOrder.Person person : mLuckyMoneyOrder.getPersonsTo()) {
				// Matches recipients to the signed-in account by user id, and the first match
				// wins.
				if(getAccount().getUserId().equals(person.getUserId())){
					String s = String.format("%1$.2f", person.getGroupPacket().getMoney());
					SpannableString ss = new SpannableString(String.format("%1$s 元", s));
					AbsoluteSizeSpan span = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.dimen_22));
					// Only the digits get the larger size: for 12.3, s is 12.30 and the span
					// covers indexes 0 to 5 of "12.30 元", leaving the space and currency unit at
					// normal size.
					ss.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					return ss;
				}
			}
		} catch (ExceptionAccount e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**点击跳转*/
	public void onClickRecord(View view){
		// Opens ActivityLuckyMoney; the clicked view is not used.
		startActivity(ActivityLuckyMoney.class);
	}
}
