/*
 * Shows one lucky-money order passed in by the received list: the sender's header image and name,
 * the message and the total amount. onCreate reads the order from the extras first. Then
 * initializingView inflates the layout and binds the @InjectId fields, and initializingData fills
 * them from the order, so this order of steps must be kept.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.LuckyMoneyOrder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class ActivityLuckyMoneyReceivedDetail extends BaseActivity {

	@InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
	MyFontTextView textTitle;

	@InjectId(id = R.id.id_0)
	ImageView imageHeader;

	@InjectId(id = R.id.id_1)
	MyFontTextView textName;

	@InjectId(id = R.id.id_2)
	MyFontTextView textNode;

	@InjectId(id = R.id.id_3)
	MyFontTextView textPrice;

	@Inject
	JSONSerializer mJSONSerializer;

	LuckyMoneyOrder mLuckyMoneyOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// The key matches the one the received list writes when it starts this screen.
			mLuckyMoneyOrder = (LuckyMoneyOrder) extras.getSerializable("com.dalvoro.framework.common.SERIALIZABLE");
		}

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_luckymoney_received_detail);

		// Binds the @InjectId fields by looking up their ids in the layout, so it has to run after
		// setContentView and before initializingData touches those views.
		Injector.injecting(this);
	}

	@Override
	protected void initializingData() {

		// The title is made multi-line and centered, with no padding or bottom margin, so the
		// two-line title fits. Its second line is drawn at 0.7 times the normal size.
		FrameLayout.LayoutParams textTitleLP = (FrameLayout.LayoutParams) textTitle.getLayoutParams();
		textTitle.setSingleLine(false);
		textTitle.setPadding(0, 0, 0, 0);
		textTitle.setGravity(Gravity.CENTER);
		textTitleLP.bottomMargin = 0;
		textTitle.setText(getUtilTextSpan().genRelativeSizeSpan("红包\n易悦红包服务", "易悦红包服务", 0.7f));

		getUtilImageLoader().displayCornerImageName(mLuckyMoneyOrder.getPersonFrom().getHeader(), imageHeader,
				R.dimen.dimen_image_header_large, R.drawable.shape_oval_solidgray_image);
		textName.setText(String.format("%1$s的红包", mLuckyMoneyOrder.getPersonFrom().getName()));
		textNode.setText(mLuckyMoneyOrder.getMessage());
		// Formats the total with a currency sign and two decimals, e.g. 12.5 becomes "¥ 12.50".
		textPrice.setText(String.format("¥ %1$.2f", mLuckyMoneyOrder.getTotalPrice() ));
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);

		// Registers this activity with the app component so the @Inject field mJSONSerializer gets
		// its value.
		appComponent.inject(this);
	}

	/*** 点击明细 */
	public void onClickRecord(View v) {
		// Opens ActivityLuckyMoney without any extras.
		startActivity(ActivityLuckyMoney.class);
	}

	/**
	 * Both overrides only pass through to the RequestAsyncTask behavior and add nothing of their
	 * own.
	 */
	class MyAsyncTask extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(String... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
		}

	}

}
