/*
 * The main screen shows its layout and opens other screens from its click handlers. In onCreate it
 * reads an optional resume type code from the launching intent's extras and stores it with
 * setResumeUpdateTypeCode. onPostResume then reads that code back and forwards to one of two
 * screens, passing along the same extras. Back press quits all activities only when
 * confirmExitApplication agrees.
 */
package com.evsavia.appointment.activity1;

import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityManager;
import com.evsavia.appointment.activity.ActivityPerson;
import com.evsavia.appointment.activity.ActivitySetting;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;

/**
 * 主界面活动
 * */
public class ActivityMain extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 读取恢复时需要跳转的类型
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// The code is stored only when the key is present, so without it the stored code keeps
			// whatever value it already had.
			if(bundle.containsKey("com.gmdate.appointment.common.RESUMT_TYPE")){
				setResumeUpdateTypeCode(bundle.getInt("com.gmdate.appointment.common.RESUMT_TYPE",-1));
			}
		}
		
		initializingView();		
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_main_1);
		
	}
	
	@Override
	protected void initializingData() {
		
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// 513 opens ActivityYouXuan and 514 opens ActivityManager, each with the original extras;
		// any other value, such as the -1 default, does nothing.
		switch (resumeUpdateTypeCode()) {
		case 513:
			//启动优选界面
			startActivity(ActivityYouXuan.class,getIntent().getExtras());
			break;
			
		case 514:
			//启动管家界面
			startActivity(com.evsavia.appointment.activity.ActivityManager.class,getIntent().getExtras());
			break;
		default:
		}
	}
	
	/**
	 *点击控件事件 
	 * */
	public void onClickGuanjia(View view){
		startActivity(com.evsavia.appointment.activity.ActivityManager.class);
	}
	
	public void onClickMe(View view){
		startActivity(ActivityPerson.class);
	}
	
	
	public void onClickYouxuan(View view){
		startActivity(ActivityYouXuan.class);
	}
	
	
	public void onClickSetting(View view){
		startActivity(ActivitySetting.class);
	}
	
	
	@Override
	public void onBackPressed() {
		// When confirmation is refused, the press is consumed and super.onBackPressed is not
		// called, so the screen stays open.
		if(confirmExitApplication()){
			//退出应用程序运行
			((Application)getApplication()).existAllActivity();
			finish();
		}
	}
	
}
