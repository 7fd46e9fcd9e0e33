/*
 * Shows the screen that confirms an order payment. After layout, it sizes the root frame to the
 * combined height of the message and button groups and raises the image by half the button group's
 * height. The toolbar back arrow and the system back key both return RESULT_OK and close with a
 * right-push slide. The order-detail handler instead opens ActivityMeetingOrderDetail with this
 * screen's intent extras before closing.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;

public class ActivityMeetingOrderPaySuccess extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_meeting_order_pay_success);
		final View group=findViewById(R.id.id_0);
		final View imageView=findViewById(R.id.id_4);
		final View groupMessage=findViewById(R.id.id_1);
		final View groupButton=findViewById(R.id.id_5);
		// The listener is never removed, so it runs on every layout pass; the h!=hs check stops
		// further resizing once the frame already matches. Example: a 300px message group and a
		// 120px button group set the frame to 420px and the image's bottom margin to 60px.
		group.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(group,imageView,groupMessage,groupButton) {
			@Override
			public void onGlobalLayout(){
				int h=getInitParams(0).getHeight();
				int hs=getInitParams(2).getHeight()+getInitParams(3).getHeight();
				if(h!=hs){
					// The casts require id_0 to be a FrameLayout and id_4 to be an ImageView, or a
					// ClassCastException is thrown on the first layout.
					ViewGroup.LayoutParams params=((FrameLayout)getInitParams(0)).getLayoutParams();
					params.height=hs;
					((FrameLayout)getInitParams(0)).setLayoutParams(params);
					FrameLayout.LayoutParams imageParams=(FrameLayout.LayoutParams)((ImageView)getInitParams(1)).getLayoutParams();
					imageParams.setMargins(0,0,0,(int)(getInitParams(3).getHeight()/2.0));
					((ImageView)getInitParams(1)).setLayoutParams(imageParams);
				}
			}
		});
	}

	@Override
	protected void initializingData() {
		super.initializingData();
	}

	@Override
	public void toolbarBackOnclick(View v){
		onClickMain(v);
	}

	@Override
	public void onBackPressed() {
		// The back key skips the default behaviour and exits the same way as the main button, so
		// the caller always receives RESULT_OK.
		onClickMain(null);
	}

	public void onClickOrderDetail(View v){
		// finish() runs right after startActivity, so this screen is dropped from the back stack
		// and back from the detail screen does not return here.
		startActivity(ActivityMeetingOrderDetail.class, getIntent().getExtras());
		finish();
		overridePendingTransition(R.anim.set_push_right_in, R.anim.set_push_right_out);
	}

	public void onClickMain(View v){
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.set_push_right_in, R.anim.set_push_right_out);
	}
}
