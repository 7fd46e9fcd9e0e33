/*
 * Shows one party order fetched by id: its title, address, start–end time and a QR code built from
 * the order id. A background task does all the network work, and its onPostExecute fills the
 * views. Intent extras set the id and two flags before the views are built: one flag hides a
 * button, and the other adds a share-coupon lookup, a share text fetch and an icon download, then
 * a full-screen prompt that leads to a bottom sheet of four share targets. The toolbar forward
 * action saves a PNG snapshot of the root view, and back returns a result only once an order was
 * loaded. A chat-group listener, registered only while the activity is resumed, offers to open the
 * group chat after an automatic join.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.PartyOrder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilAPIQQ;
import com.evsavia.appointment.util.UtilAPISina;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilZxing;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.rey.material.app.BottomSheetDialog;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.inject.Inject;

public class ActivityPartyOrderDetail extends BaseActivity {
    public static final int TYPE_ORDER_PARTY = 1;
    public static final int TYPE_ORDER_EXCHANGE = 2;
    public static final int TYPE_ORDER_MEETING = 3;

    Integer type;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilTextSpan mUtilTextSpan;
    @Inject
    MyUtilDateTime mUtilDateTime;

    ViewGroup groundContainer;
    TextView textTitle;
    TextView textAddress;
    TextView textDate;
    ImageView imageZxing;

    /**
     * Set by the background task when the detail response reports success, and null otherwise. It
     * decides both the error alert after loading and whether back returns a result.
     */
    PartyOrder mPartyOrder;
    Integer partyOrderId;
    /**
     * Coupon share id from getShareCoupon. The share text and the icon are fetched only when it is
     * non-null.
     */
    Integer partyOrderShareId;
    Integer userId;

    String appName;

    /**
     * Share thumbnail decoded from the downloaded icon. While it is null, every share handler does
     * nothing.
     */
    Bitmap bitmap;
    View viewConsumptionCode;
    String description;
    String shareIconUrl;
    String consumptionCode;
    String shareUrl;
    String title;
    UtilAPIWeiXin mUtilWeiXinAPI;
    UtilAPISina mUtilAPISina;
    UtilAPIQQ mUtilAPIQQ;

    /**
     * Both flags come from intent extras and default to false when absent.
     */
    boolean hideButton;
    boolean showShareTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initializingView because hideButton is checked there. getInt
        // returns 0 for a missing key, so partyOrderId is null only when the intent has no extras
        // at all.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("com.dalvoro.framework.common.TYPE");
            partyOrderId = bundle.getInt("com.dalvoro.framework.common.ID");
            hideButton = bundle.getBoolean("com.dalvoro.framework.common.BOOLEAN", false);
            showShareTip = bundle.getBoolean("com.dalvoro.framework.common.PARAM_0", false);
        }
        appName = getResources().getString(R.string.app_name);
        // The three share clients are created and registered here, before any share handler can
        // run.
        mUtilWeiXinAPI = new UtilAPIWeiXin(getActivity(), null);
        mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");
        mUtilAPIQQ = new UtilAPIQQ(getActivity(), "YOUR_QQ_APP_ID");
        mUtilAPISina = new UtilAPISina(getActivity(), null, "YOUR_WEIBO_APP_KEY");
        mUtilAPISina.registerApp();

        // View setup comes before data loading so that the task's onPostExecute finds the text and
        // image views assigned.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent component) {
        // The base class is injected first, then this activity's own @Inject fields through the
        // component.
        super.inject(component);
        component.inject(this);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_party_order_detail);

        groundContainer = (ViewGroup) findViewById(R.id.id_root);
        textTitle = (TextView) findViewById(R.id.id_0);
        textAddress = (TextView) findViewById(R.id.id_1);
        textDate = (TextView) findViewById(R.id.id_2);
        imageZxing = (ImageView) findViewById(R.id.id_3);
        // Runs after setContentView so that findViewById can find the id_5 view to hide.
        if (hideButton)
            findViewById(R.id.id_5).setVisibility(View.GONE);
    }

    @Override
    public void toolbarBackOnclick(View view) {
        // Result code 17427 is reported with RESULT_OK only when an order was loaded; otherwise
        // the activity finishes without setting a result here.
        if (mPartyOrder != null) {
            Intent intent = new Intent();
            intent.putExtra("com.dalvoro.framework.common.RESUMT_TYPE", 17427);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    public void onClickSign(View view) {
    }


    @Override
    protected void initializingData() {
        // Without an id, no request is sent and only an alert is shown.
        if (partyOrderId == null)
            alert("数据无效");
        else
            executeAsyncTask(new PartyOrderAsyncTask());
    }


    @Override
    public void onBackPressed() {
        // System back takes the toolbar path, so both report the same result.
        toolbarBackOnclick(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so group events are handled only while the
        // activity is in the foreground.
        EMClient.getInstance().groupManager().addGroupChangeListener(emGroupChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().groupManager().removeGroupChangeListener(emGroupChangeListener);
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // Nothing is saved unless requestStore returns true.
        if (getUtilPermission().requestStore()) {
            try {
                File basePath = new File(getUtilExternalStore().getExternalDirectory(), "Appointment/SavedImage");
                if (!basePath.exists() && !basePath.mkdirs()) {
                    toast("创建保存目录失败,内存不足.");
                } else {
                    // The file is named after the order code, so saving the same order again
                    // overwrites the earlier PNG; createNewFile just returns false when the file
                    // already exists.
                    File savePng = new File(basePath, String.format("%1$s.png", mPartyOrder.getOrderCode()));
                    savePng.createNewFile();
                    // Draws the root view into an ARGB_8888 bitmap of its current size. A zero
                    // width or height makes createBitmap throw, which ends in the failure toast.
                    Bitmap b = Bitmap.createBitmap(groundContainer.getWidth(), groundContainer.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    groundContainer.draw(c);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 0 does not lower image quality.
                    b.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(savePng);
                    // The finally block closes the stream even if the write fails, and the
                    // exception still reaches the outer catch and its toast.
                    try {
                        fos.write(bitmapdata);
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    toast(String.format("以保存到%1$s",savePng.getAbsolutePath()));
                }

            } catch (Exception e) {
                toast("保存失败.");
            }
        }
    }

    public void onClickShare(View v) {
        postEnable(v);
        // The bottom sheet is centred and closes on an outside touch. It is wrapped in a dialog
        // fragment and handed to showDialogIfActive under the tag DIALOG_SHARE_PARTY.
        MyDialogCustom dc = new MyDialogCustom(getActivity(), R.style.Material_App_BottomSheetDialog);
        Window window = dc.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(layoutParams);
        dc.setCanceledOnTouchOutside(true);

        showDialogIfActive("DIALOG_SHARE_PARTY", DialogGeneratorFragment.newInstance(dc));
    }

    public void onClickWeiXin(View view) {
        if (bitmap != null) {
            // Timeline support off sends to a single chat, and onClickPengYouQuan turns it on. The
            // flag lives on the shared client, so each handler sets it before sending.
            mUtilWeiXinAPI.setTimelineSupport(false);
            mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);

        }
    }

    public void onClickPengYouQuan(View view) {
        if (bitmap != null) {
            mUtilWeiXinAPI.setTimelineSupport(true);
            mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);
        }
    }

    public void onClickWeiBo(View view) {
        if (bitmap != null) {
            // Weibo gets the title joined to the description as its text, plus the app name and
            // the link.
            mUtilAPISina.sendWebPage(title, title + description, appName, shareUrl, bitmap);
        }
    }

    public void onClickQQ(View view) {
        if (bitmap != null) {
            // QQ is sent the icon URL rather than the bitmap, but like the other targets it waits
            // until the bitmap exists.
            mUtilAPIQQ.sendWebPageToQQ(shareUrl, title, description, shareIconUrl, appName, 0);
        }
    }

    /**
     * Inner class so that its listeners can reach the activity's share handlers. Each target
     * button shares and then dismisses, while id_4 only dismisses.
     */
    class MyDialogCustom extends BottomSheetDialog {
        public MyDialogCustom(Context context, int theme) {
            super(context, theme);
            this.setContentView(R.layout.dialog_party_order_detail);
            findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickWeiXin(view);
                    dismiss();
                }
            });
            findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPengYouQuan(view);
                    dismiss();
                }
            });
            findViewById(R.id.id_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickWeiBo(view);
                    dismiss();
                }
            });
            findViewById(R.id.id_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickQQ(view);
                    dismiss();
                }
            });
            findViewById(R.id.id_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Runs the requests off the UI thread and stores their results in the activity's fields. The
     * returned response reflects only the order detail request, never the share steps.
     */
    class PartyOrderAsyncTask extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestParty rp = new RequestParty(ActivityPartyOrderDetail.this);
            HttpResponse orderResponse = null;
            try {
                // Any exception from here on is caught below, and once the detail response exists
                // it is returned instead of the exception.
                userId = getAccount().getUserId();

                // mPartyOrder stays null when this response reports failure.
                HttpResponse httpResponse = rp.getPartyOrderDetail(partyOrderId);
                if (httpResponse.isSuccess())
                    mPartyOrder = mJSONSerializer.deSerialize(httpResponse.getJsonData(), PartyOrder.class);
                orderResponse = httpResponse;
                // The share chain runs only when the caller asked for the share tip: first the
                // coupon id, then the share text and link, then the icon.
                if (showShareTip) {
                    httpResponse = rp.getShareCoupon(userId, partyOrderId);
                    if (httpResponse.isSuccess())
                        partyOrderShareId = httpResponse.getJsonResult().getInt("id");

                    if (partyOrderShareId != null) {
                        httpResponse = new RequestCommon(getActivity()).getShareInformationTicket();
                        if (httpResponse.isSuccess()) {
                            title = httpResponse.getJsonData().getString("title");
                            description = httpResponse.getJsonData().getString("shortContent");
                            String imageName = httpResponse.getJsonData().getString("imageName");
                            // A null or empty image name leaves shareIconUrl null, which skips the
                            // download and leaves bitmap null.
                            if (imageName != null && !"".equals(imageName)) {
                                shareIconUrl = Util.wrapImageUrlByFilename(imageName);
                            }
                            // The share link is built from the coupon share id, not the order id.
                            shareUrl = Util.wrapShareInviteTicket(partyOrderShareId);
                        }

                        // Reached only when the share info supplied a non-empty image name.
                        if (shareIconUrl != null) {
                            // download the share icon to a temp file and build the thumbnail from it
                            String cacheFile = getUtilExternalStore().getImagePoolPath("cache_file.tmp");
                            // The icon always goes to the same cache file name, so each run
                            // overwrites the previous download before decoding it.
                            try {

                                URL url = new URL(shareIconUrl);
                                URLConnection conn = url.openConnection();  //创建URLConnection对象
                                HttpURLConnection httpConn = (HttpURLConnection) conn;  //获得HttpURLConnection的实例
                                try {
                                    // Only an HTTP 200 reply is saved and decoded. Any other code
                                    // leaves bitmap unchanged, and disconnect runs in either case.
                                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        InputStream is = httpConn.getInputStream();
                                        try {
                                            new UtilFile().copyStream(is, new File(cacheFile));
                                        } finally {
                                            is.close();
                                        }
                                        // 128 by 128 without crop keeps the aspect ratio and fits
                                        // the image inside that box.
                                        bitmap = extractThumbNail(cacheFile, 128, 128, false);
                                    }
                                } finally {
                                    httpConn.disconnect();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed download replaces only the share response; the order
                                // response is what gets returned.
                                httpResponse = HttpResponse.createException(e);
                            }
                        }
                    }
                }
                // Reached only on the normal path, so a failure in the share steps never changes
                // what onPostExecute sees.
                return orderResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return orderResponse != null ? orderResponse : HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // Closes the loading indicator from onPreExecute before any branch.
            dismissLoading();
            if (!result.isSuccess())
                alert(result.getMessage());
            else {
                // A successful response can still come with no order, for example when the order
                // data could not be read into an order.
                if (mPartyOrder == null)
                    alert("数据错误,请重新尝试.");
                else {

                    textTitle.setText(mPartyOrder.getTitle());
                    textAddress.setText(mPartyOrder.getAddr());
                    // The patterns use Formatter date conversions: a two-digit month, an unpadded
                    // day, and 24-hour hour and minute. A party from 5 March 09:30 to 11:00 would
                    // read 03月5日 09:30~11:00.
                    String start = mUtilDateTime.formatDate("%1$Tm月%1$Te日 %1$TH:%1$TM", mPartyOrder.getDateTimeStart());
                    String end = mUtilDateTime.formatDate("%1$TH:%1$TM", mPartyOrder.getDateTimeEnd());
                    textDate.setText(String.format("%1$s~%2$s", start, end));
                    UtilZxing utilZxing = new UtilZxing();
                    // The QR code encodes activity_ followed by the order id, for example
                    // activity_42, at 900 by 900 pixels.
                    imageZxing.setImageDrawable(new BitmapDrawable(getResources(),
                            utilZxing.createZxingCode(String.format("activity_%1$d", mPartyOrder.getOrderId()), 900, 900)));

                    if (showShareTip) {
                        // The prompt is sized to the full display. id_1 only closes it, and id_0
                        // opens the share sheet on top while the prompt stays open.
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;

                        DialogCustom mDialog = new DialogCustom(ActivityPartyOrderDetail.this.getActivity(), R.style.styleDialog);
                        Window window = mDialog.getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.gravity = Gravity.CENTER;
                        mDialog.getWindow().setAttributes(layoutParams);
                        mDialog.setContentView(R.layout.dialog_partyorder_detail_share);
                        mDialog.findViewById(R.id.id_1).setOnClickListener(new MyViewOnClickListener<DialogCustom>(mDialog) {
                            @Override
                            public void onClick(View v) {
                                getInitParams(0).dismiss();
                            }
                        });
                        mDialog.setDialogId(R.id.id_dialog_alert);
                        mDialog.setWidth(width);
                        mDialog.setHeight(height);
                        mDialog.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                postEnable(v);
                                onClickShare(v);
                            }
                        });

                        showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(mDialog));
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Paired with dismissLoading at the start of onPostExecute.
            showLoading(R.string.string_loading, false);
        }

        /**
         * Decodes an image file to fit width by height. It first reads only the bounds to pick a
         * sample size, then scales. With crop it covers the box and trims the centre instead of
         * fitting inside it. It returns null if decoding fails or anything throws.
         */
        public Bitmap extractThumbNail(final String path, final int height, final int width, final boolean crop) {
            Bitmap bm;
            BitmapFactory.Options options = new BitmapFactory.Options();

            try {
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
                // allocating pixels; the recycle covers a non-null return.
                Bitmap tmp = BitmapFactory.decodeFile(path, options);
                if (tmp != null) {
                    tmp.recycle();
                    tmp = null;
                }

                final double beY = options.outHeight * 1.0 / height;
                final double beX = options.outWidth * 1.0 / width;
                // Without crop the larger ratio is used so the image fits inside the box; with
                // crop the smaller one is used so it covers the box. The int cast floors the
                // value, and anything at or below 1 becomes 1, meaning no subsampling.
                options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
                if (options.inSampleSize <= 1) {
                    options.inSampleSize = 1;
                }

                // Raises the sample size until the decoded pixel count (the count divided by its
                // square) is at most 65536. For 1024×768 (786432 pixels) 8 and 6 stay as they are.
                while (options.outHeight * options.outWidth / options.inSampleSize / options.inSampleSize > 65536) {
                    options.inSampleSize++;
                }

                // Target size after scaling, shown for a 1024×768 source into 128×128. Fitting
                // gives beX 8 > beY 6, so the height becomes 128·768/1024 = 96 and the result is
                // 128×96. Cropping instead gives a width of 128·1024/768 = 170 and a height of
                // 128.
                int newHeight = height;
                int newWidth = width;
                if (crop) {
                    if (beY > beX) {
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

                bm = BitmapFactory.decodeFile(path, options);
                if (bm == null) {
                    return null;
                }

                Bitmap scale = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
                // createScaledBitmap can return the same object when no scaling is needed, so the
                // source is recycled only when a new bitmap was made.
                if (scale != null && scale != bm) {
                    bm.recycle();
                    bm = scale;
                }

                if (crop) {
                    // The window is centred, since shifting right by one halves the excess. The
                    // 170×128 case crops from x 21, y 0 to a 128×128 square.
                    final Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - width) >> 1, (bm.getHeight() - height) >> 1, width,
                            height);
                    // If cropping yields nothing, the scaled bitmap is returned uncropped.
                    if (cropped == null) {
                        return bm;
                    }

                    bm.recycle();
                    bm = cropped;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return bm;
        }
    }


    /**
     * Only onAutoAcceptInvitationFromGroup acts; the other callbacks are empty.
     */
    EMGroupChangeListener emGroupChangeListener = new EMGroupChangeListener() {
        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
        }

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {

        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {

        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
        }

        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
        }

        @Override
        public void onUserRemoved(final String groupId, String groupName) {
        }

        @Override
        public void onGroupDestroyed(final String groupId, String groupName) {
        }

        @Override
        public void onAutoAcceptInvitationFromGroup(final String groupId, String inviter, String inviteMessage) {
            // Posting through the root view runs the alert on the UI thread. The title falls back
            // to an empty string when no order is loaded yet.
            groundContainer.post(new Runnable() {
                public void run() {
                    alert(String.format("您已成功加入%1$s活动群", mPartyOrder == null ? "" : mPartyOrder.getTitle()), new DialogGenerator.DialogListenerAlert() {
                        @Override
                        public boolean onClickAlterPositive(View view) {
                            // Confirming opens ActivityChatGroup with the group id under the ID
                            // extra. It is posted, so it runs after the alert's click handling
                            // returns.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("com.dalvoro.framework.common.ID", groupId);
                                    startActivity(ActivityChatGroup.class, bundle);
                                }
                            });
                            return true;
                        }
                    });

                }
            });
        }
    };
}
