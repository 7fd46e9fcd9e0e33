/*
 * Shows one club booking order once it has been placed. onCreate reads the order id from the
 * intent extras, inflates the layout and injects the views, then starts MyAsyncTask. The task
 * fetches the order in the background and fills the text fields on the UI thread. If the request
 * fails, a confirm dialog lets the user retry with a fresh task or leave. Every way out of the
 * screen, including both back actions, finishes with RESULT_OK.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.PartyOrderClub;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestClub;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

public class ActivityPartyClubBookingResult extends BaseActivity {

	
	@InjectId(id=R.id.id_0)
	MyFontTextView textTitle;
	
	@InjectId(id=R.id.id_1)
	MyFontTextView textAddress;
	
	@InjectId(id=R.id.id_2)
	MyFontTextView textName;
	
	@InjectId(id=R.id.id_3)
	MyFontTextView textPhone;
	
	@InjectId(id=R.id.id_4)
	MyFontTextView textDate;
	
	@InjectId(id=R.id.id_5)
	MyFontTextView textPerson;
	
	@InjectId(id=R.id.id_6)
	MyFontTextView textNode;

	
	Integer orderId;
	PartyOrderClub order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// getInt returns 0 when the bundle exists but lacks the key, so orderId stays null
			// only when the intent carries no extras at all.
			orderId = bundle.getInt("com.dalvoro.framework.common.ID");
		}
		
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_party_club_booking_result);
		Injector.injecting(this);
	}
	
	@Override
	protected void initializingData() {
		executeAsyncTask(new MyAsyncTask());
	}
	
	@Override
	public void toolbarBackOnclick(View v) {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// System back goes through the toolbar handler, so the caller gets RESULT_OK either way.
		toolbarBackOnclick(null);
	}

	class MyAsyncTask extends RequestAsyncTask{

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_logining,false);
		}
		
		@Override
		protected HttpResponse doInBackground(String... args) {
			RequestClub request = new RequestClub(getActivity());
			HttpResponse hr = null;
			
			try{
				hr = request.getClubOrder(orderId);
				
				if(hr.isSuccess()){
					// order is written here on the worker thread and read later in onPostExecute,
					// and it is set only when the response reports success.
					order = getJSONSerializer().deSerialize(hr.getJsonData(), PartyOrderClub.class);
				}
			}catch(Exception e){
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			
			return hr;
		}
		
		@Override
		protected void onPostExecute(HttpResponse hr) {
			dismissLoading();
			if(hr.isSuccess()){
				// A successful response that yields no order closes the screen instead of showing
				// empty fields.
				if(order==null){
					setResult(RESULT_OK);
					finish();
				}else{
					// The title reads as the city in square brackets followed by the order title.
					textTitle.setText(String.format("[%1$s]%2$s", order.getCity(),order.getTitle()));
					textAddress.setText(order.getAddress());
					textName.setText(order.getUserName());
					textPhone.setText(order.getUserPhone());
					// %< reuses the previous argument, so one timestamp becomes year-month-day
					// hour:minute with two-digit fields.
					textDate.setText(getUtilDate().formatDate("%1$tY-%<tm-%<td %<tH:%<tM", order.getUserDate()));
					textPerson.setText(String.valueOf(order.getUserPerson()));
					// A missing note leaves the field blank; otherwise the text gets the "备注: "
					// label prefix.
					textNode.setText(order.getUserNode()==null ?"":String.format("备注: %1$s", order.getUserNode()));
				}
			}else{
				confirmDialog(R.string.string_uyeo, hr.getMessage(), R.string.string_positive, R.string.string_negative, new DialogGenerator.DialogListenerConfirm() {
					
					@Override
					public boolean onClickConfirmPositive(View v) {
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// A retry goes back through initializingData, which builds a new
								// MyAsyncTask instance for each attempt.
								initializingData();
							}
						});
						return true;
					}
					
					@Override
					public boolean onClickConfirmNagetive(View v) {
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								setResult(RESULT_OK);
								finish();
							}
						});
						return true;
					}
				});
			}
		}
	}
	
	
}
