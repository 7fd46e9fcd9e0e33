/*
 * Shows one sent lucky money order received as a serializable extra: the sender's avatar, name and
 * message, a status line, and, when the order has been claimed, a row with the receiver's avatar,
 * badges, time and amount. onCreate reads the order before initializingView inflates the layout
 * and Injector fills the @InjectId fields; initializingData then binds the order to those views,
 * so both steps must come first.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.LuckyMoneyOrder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutStretch;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class ActivityLuckyMoneySendedDetail extends BaseActivity {

    @InjectId(id = R.id.id_container)
    MyViewFrameLayoutStretch stretch;

    @InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
    MyFontTextView textTitle;

    @InjectId(id = R.id.id_0)
    ImageView imageHeader;
    @InjectId(id = R.id.id_1)
    MyFontTextView textName;
    @InjectId(id = R.id.id_2)
    MyFontTextView textNode;
    @InjectId(id = R.id.id_3)
    MyFontTextView textInfo;

    @InjectId(id = R.id.id_a)
    ViewGroup group1;
    @InjectId(id = R.id.id_b)
    View groupDivider1;
    @InjectId(id = R.id.id_4)
    ImageView imageHeader1;
    @InjectId(id = R.id.id_5)
    MyFontTextView textName1;
    @InjectId(id = R.id.id_6)
    MyFontTextView textPrice1;
    @InjectId(id = R.id.id_7)
    MyFontTextView textDate1;

    /**
     * Set through inject(AppComponent) by the members injector.
     */
    @Inject JSONSerializer mJSONSerializer;

    LuckyMoneyOrder mLuckyMoneyOrder;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Same key the list screen uses when it starts a detail screen; without extras the
            // order stays null.
            mLuckyMoneyOrder = (LuckyMoneyOrder)extras.getSerializable("com.dalvoro.framework.common.SERIALIZABLE");
        }
        initializingView();
        initializingData();
    }

    @Override protected void initializingView() {

        setContentView(R.layout.activity_luckymoney_sended_detail);
        Injector.injecting(this);
    }

    @Override protected void initializingData() {

        textTitle.setSingleLine(false);
        textTitle.setPadding(0, 0, 0, 0);
        textTitle.setGravity(Gravity.CENTER);
        ((FrameLayout.LayoutParams)textTitle.getLayoutParams()).bottomMargin = 0;
        // The title becomes two centered lines, the second drawn at 0.7 of the normal size by
        // genRelativeSizeSpan.
        textTitle.setText(getUtilTextSpan().genRelativeSizeSpan("红包\n示例红包服务", "示例红包服务", 0.7f));


        getUtilImageLoader().displayCornerImageName(mLuckyMoneyOrder.getPersonFrom().getHeader(),imageHeader, R.dimen.dimen_image_header_large,R.drawable.shape_oval_solidgray_image);
        textName.setText(String.format("%1$s的红包", mLuckyMoneyOrder.getPersonFrom().getName()));
        textNode.setText(mLuckyMoneyOrder.getMessage());


        // Status 0 means waiting to be claimed, 1 claimed and 2 expired; any other value leaves
        // textInfo as the layout sets it, and only status 1 makes group1 and its divider visible.
        switch (mLuckyMoneyOrder.getStatus()){
            case 0:
                textInfo.setText(String.format("1个红包，共%1.2f元，等待对方领取。",mLuckyMoneyOrder.getTotalPrice()));
                break;
            case 1:
                textInfo.setText(String.format("1个红包，共%1.2f元，已被对方领取。",mLuckyMoneyOrder.getTotalPrice()));

                group1.setVisibility(View.VISIBLE);
                groupDivider1.setVisibility(View.VISIBLE);
                getUtilImageLoader().displayCornerImageName(mLuckyMoneyOrder.getPersonTo().getHeader(),imageHeader1, R.dimen.dimen_image_header_meddle,R.drawable.shape_oval_solidgray_image);
                textName1.setText(mLuckyMoneyOrder.getPersonTo().getName());
                // Shows the ID-verified icon on the right of the receiver's name only when the
                // receiver is verified; 0 removes any icon.
                textName1.setCompoundDrawablesWithIntrinsicBounds(0, 0, mLuckyMoneyOrder.getPersonTo().verifyedIdCard()? R.drawable.status_verify_idcard : 0, 0);
                // The VIP badge is the second child of the receiver avatar's parent and is shown
                // only for a VIP receiver.
                final View vip = ((ViewGroup)imageHeader1.getParent()).getChildAt(1);
                vip.setVisibility(mLuckyMoneyOrder.getPersonTo().isVip()? View.VISIBLE : View.GONE);
                // 24-hour hours and minutes, for example 14:05.
                textDate1.setText(getUtilDateTime().formatDate("%1$TH:%<TM", mLuckyMoneyOrder.getDate()));
                textPrice1.setText(String.format("%1$.2f元",mLuckyMoneyOrder.getTotalPrice()));
                break;
            case 2:
                textInfo.setText(String.format("该红包已过期。已领取0/1个，共0.00/%1$.2f元，",mLuckyMoneyOrder.getTotalPrice()));
                break;
            default:
                break;
        }
        // Limits how far the stretch container can be pulled at the top and at the bottom.
        stretch.setMaxStretchTop(getResources().getDimensionPixelOffset(R.dimen.dimen_200));
        stretch.setMaxStretchBottom(getResources().getDimensionPixelOffset(R.dimen.dimen_200));
    }

    @Override protected void inject(AppComponent component) {
        super.inject(component);
        // The base activity is injected first, then the component sets this class's own fields
        // such as mJSONSerializer.
        component.inject(this);
    }

    /**
     * Both callbacks only pass through to RequestAsyncTask.
     */
    class MyAsyncTask extends RequestAsyncTask {

        @Override protected HttpResponse doInBackground(String... params) {
            return super.doInBackground(params);
        }

        @Override protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
        }
    }
}
