/*
 * Shows one party order's details, loaded by id from the launching intent, and offers to share or
 * save them. A background task fetches the order. When share tips are on, the same task also
 * fetches a share coupon id, share text and an icon, which it shrinks to a thumbnail. The task
 * writes those results into activity fields, which onPostExecute and the share handlers then read
 * on the UI thread. A group-change listener is registered only while resumed and opens the group
 * chat after an auto-accepted invitation. The toolbar forward action saves a PNG snapshot of the
 * root view.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class ActivityPartyOrderDetailInvite extends BaseActivity {


    /**
     * Bottom sheet of share targets. The first four buttons call a share handler and then dismiss
     * the sheet; the fifth only dismisses it. Each handler does nothing while bitmap is null, so
     * until a thumbnail exists the sheet just closes.
     */
    class MyDialogCustom extends BottomSheetDialog {

        public MyDialogCustom(Context context, int theme) {
            super(context, theme);

            this.setContentView(R.layout.dialog_party_order_detail);

            this.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickWeiXin(view);
                    dismiss();
                }
            });
            this.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPengYouQuan(view);
                    dismiss();
                }
            });
            this.findViewById(R.id.id_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickWeiBo(view);
                    dismiss();
                }
            });
            this.findViewById(R.id.id_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickQQ(view);
                    dismiss();
                }
            });
            this.findViewById(R.id.id_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Runs up to four network steps in sequence, each gated on the one before: order detail, share
     * coupon, share text, and icon download. Every result lands in activity fields rather than in
     * the returned response.
     */
    class PartyOrderAsyncTask extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestParty rp = new RequestParty(ActivityPartyOrderDetailInvite.this);
            HttpResponse response;
            try {
                // The user id is read on the background thread, just before the coupon request
                // that needs it.
                userId = getAccount().getUserId();
                response = rp.getPartyOrderDetail(partyOrderId);

                // mPartyOrder is set only on success. A failed request leaves it null on the first
                // run, and onPostExecute then shows the data-error alert.
                if (response.isSuccess())
                    mPartyOrder = mJSONSerializer.deSerialize(response.getJsonData(), PartyOrder.class);

                // showShareTip is true when extras exist but lack the key. It is false when there
                // are no extras at all, because the field then keeps its default.
                if (showShareTip) {
                    response = rp.getShareCoupon(userId, partyOrderId);

                    if (response.isSuccess())
                        partyOrderShareId = response.getJsonResult().getInt("id");

                    if (partyOrderShareId != null) {
                        RequestCommon requestCommon = new RequestCommon(ActivityPartyOrderDetailInvite.this.getActivity());
                        response = requestCommon.getShareInformationTicket();
                        if (response.isSuccess()) {
                            title = response.getJsonData().getString("title");
                            description = response.getJsonData().getString("shortContent");
                            String imgUrl = response.getJsonData().getString("imageName");
                            // A null or empty image name leaves shareIconUrl null, so no icon is
                            // downloaded and bitmap stays null.
                            if (imgUrl != null && !"".equals(imgUrl)) {
                                shareIconUrl = Util.wrapImageUrlByFilename(imgUrl);
                            }
                            shareUrl = Util.wrapShareInviteTicket(partyOrderShareId);
                        }

                        if (shareIconUrl != null) {
                            // The same temp file name is reused, so each download overwrites the
                            // previous icon.
                            String saved = getUtilExternalStore().getImagePoolPath("cache_file.tmp");

                            try {
                                URL url = new URL(shareIconUrl);
                                URLConnection conn = url.openConnection();
                                HttpURLConnection httpConn = (HttpURLConnection) conn;
                                // Any status other than 200, or a failed download, leaves bitmap
                                // null without reporting an error, and the share targets then do
                                // nothing.
                                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    InputStream is = httpConn.getInputStream();
                                    try {
                                        // The finally block closes the stream and disconnects even
                                        // when the copy throws. The outer catch then leaves bitmap
                                        // null.
                                        new UtilFile().copyStream(is, new File(saved));
                                    } finally {
                                        is.close();
                                        httpConn.disconnect();
                                    }
                                    // Requests a 128x128 thumbnail that fits inside that box,
                                    // without cropping.
                                    bitmap = extractThumbNail(saved, 128, 128, false);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes an exception response, whichever step threw.
                response = HttpResponse.createException(e);
            }

            // This is the response of the last request made. A failed coupon or share-text request
            // therefore makes onPostExecute alert its message even though the order itself loaded.
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // The loading indicator is dismissed before branching, so it closes on error paths
            // too.
            dismissLoading();
            if (!result.isSuccess())
                alert(result.getMessage());
            else if (mPartyOrder == null)
                alert("数据错误,请重新尝试.");
            else {
                textTitle.setText(mPartyOrder.getTitle());
                textAddress.setText(mPartyOrder.getAddr());

                // The start shows month, day, hour and minute; the end shows only the time; a
                // tilde joins them. Example: 5 March 09:30 to 11:00 gives "03月5日 09:30~11:00",
                // because %Tm pads the month and %Te does not pad the day.
                String startTime = mUtilDateTime.formatDate("%1$Tm月%1$Te日 %1$TH:%1$TM", mPartyOrder.getDateTimeStart());
                String endTime = mUtilDateTime.formatDate("%1$TH:%1$TM", mPartyOrder.getDateTimeEnd());
                textDate.setText(String.format("%1$s~%2$s", startTime, endTime));

                // The share prompt appears only after the order has loaded and only when share
                // tips are on.
                if (showShareTip) {
                    int w = getResources().getDisplayMetrics().widthPixels;
                    int h = getResources().getDisplayMetrics().heightPixels;

                    // A centered dialog sized to the full display. Its id_1 button closes it, and
                    // its id_0 button opens the share sheet.
                    final DialogCustom mDialog = new DialogCustom(getActivity(), R.style.styleDialog);
                    Window window = mDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.gravity = Gravity.CENTER;
                    mDialog.getWindow().setAttributes(lp);

                    mDialog.setContentView(R.layout.dialog_partyorder_detail_share);
                    mDialog.findViewById(R.id.id_1).setOnClickListener(
                            new MyViewOnClickListener<DialogCustom>(mDialog) {
                                @Override
                                public void onClick(View v) {
                                    getInitParams(0).dismiss();
                                }
                            });

                    mDialog.setDialogId(R.id.id_dialog_alert);
                    mDialog.setWidth(w);
                    mDialog.setHeight(h);
                    mDialog.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            postEnable(view);
                            onClickShare(view);
                        }
                    });

                    showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(mDialog));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }

        /**
         * Decodes the file at reduced resolution, scales it to the target box keeping its aspect
         * ratio, and with crop cuts a centered region of exactly width by height. It returns null
         * when decoding fails or throws. Note the parameter order: height comes before width.
         */
        public Bitmap extractThumbNail(final String path, final int height, final int width,
                                       final boolean crop) {

            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
                // allocates no pixels.
                options.inJustDecodeBounds = true;
                Bitmap tmp = BitmapFactory.decodeFile(path, options);
                if (tmp != null) {
                    tmp.recycle();
                    tmp = null;
                }

                // The ratios of source to target per axis. Without crop the larger ratio is used,
                // so both sides fit inside the box; with crop the smaller is used, so both sides
                // cover it. Example: 1024x768 into 128x128 gives beY 6 and beX 8, so the sample
                // size is 8 without crop and 6 with crop.
                final double beY = options.outHeight * 1.0 / height;
                final double beX = options.outWidth * 1.0 / width;
                options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
                // A source smaller than the target gives a ratio below 1, which is raised to 1 (no
                // subsampling).
                if (options.inSampleSize <= 1) {
                    options.inSampleSize = 1;
                }

                // Caps the decode at about 64K pixels, the pixel count divided by inSampleSize
                // squared. Example: 1024x768 into 128x128 without crop starts at 8 and stays there
                // (786432/64 = 12288).
                while (options.outHeight * options.outWidth / options.inSampleSize / options.inSampleSize > (1024 * 64)) {
                    options.inSampleSize++;
                }

                // The axis with the larger ratio (the smaller one with crop) keeps the target
                // size, and the other axis follows the aspect ratio. Example with 1024x768:
                // without crop the result is 128x96; with crop it is 170x128.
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

                // The second decode allocates pixels, using the sample size chosen above.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    return null;
                }

                // The subsampled bitmap is recycled only after the scaled copy exists, so a null
                // result keeps the original.
                tmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                if (tmp != null) {
                    bitmap.recycle();
                    bitmap = tmp;
                }

                if (crop) {
                    // Halving the excess with >>1 centers the crop. For 170x128 cropped to
                    // 128x128, the x offset is 21 and the y offset is 0.
                    final Bitmap r = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) >> 1, (bitmap.getHeight() - height) >> 1,
                            width, height);
                    if (r == null)
                        return bitmap;

                    bitmap.recycle();
                    bitmap = r;
                }

            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }

            return bitmap;
        }
    }

    /**
     * Passed as the source label to the Weibo and QQ share calls.
     */
    String appName;

    /**
     * Written by the background task and read by the share handlers. They stay null when the
     * coupon or share-text step is skipped or fails.
     */
    String shareIconUrl;
    String shareUrl;
    String description;
    String title;

    /**
     * The thumbnail of the share icon. Every share handler returns without acting while it is
     * null.
     */
    Bitmap bitmap;

    @Inject
    JSONSerializer mJSONSerializer;

    @Inject
    MyUtilDateTime mUtilDateTime;

    @Inject
    UtilTextSpan mUtilTextSpan;

    Integer userId;
    /**
     * Set only from a successful coupon response. A null value skips all further share setup.
     */
    Integer partyOrderShareId;

    PartyOrder mPartyOrder;

    /**
     * Bundle.getInt returns 0 for a missing key, so this is null only when the intent has no
     * extras.
     */
    Integer partyOrderId;
    boolean showShareTip;

    ViewGroup groundContainer;

    TextView textTitle;
    TextView textAddress;
    TextView textDate;

    /**
     * When true, initializingView hides the id_5 view.
     */
    boolean hideButton;

    Integer type;
    String consumptionCode;
    View viewConsumptionCode;

    /**
     * Share helpers are created in onCreate before any view exists, and are shared across all
     * share handlers.
     */
    UtilAPIWeiXin mUtilWeiXinAPI;

    UtilAPIQQ mUtilAPIQQ;

    UtilAPISina mUtilAPISina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before initializingView, because it reads hideButton.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            type = bundle.getInt("com.dalvoro.framework.common.TYPE");
            hideButton = bundle.getBoolean("com.dalvoro.framework.common.BOOLEAN", false);
            partyOrderId = bundle.getInt("com.dalvoro.framework.common.ID");
            showShareTip = bundle.getBoolean("com.dalvoro.framework.common.PARAM_0", true);
        }

        appName = getResources().getString(R.string.app_name);

        mUtilWeiXinAPI = new UtilAPIWeiXin(getActivity(), null);
        mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");

        mUtilAPIQQ = new UtilAPIQQ(getActivity(), "YOUR_QQ_APP_ID");

        mUtilAPISina = new UtilAPISina(getActivity(), null, "YOUR_WEIBO_APP_KEY");
        mUtilAPISina.registerApp();

        // Views come before data, because the task started by initializingData writes into
        // textTitle, textAddress and textDate.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        // The base injection runs first. The activity component then fills the serializer, date
        // and span utilities that the task uses.
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_party_order_detail_invite);
        // The root view serves both as the snapshot source and as the UI-thread poster in the
        // group listener.
        groundContainer = (ViewGroup) findViewById(R.id.id_root);
        textTitle = (TextView) findViewById(R.id.id_0);
        textAddress = (TextView) findViewById(R.id.id_1);
        textDate = (TextView) findViewById(R.id.id_2);

        if (hideButton) {
            findViewById(R.id.id_5).setVisibility(View.GONE);
        }
    }

    @Override
    public void toolbarBackOnclick(View view) {
        // A result is set only when an order has loaded. Otherwise the activity finishes with the
        // default RESULT_CANCELED.
        if (mPartyOrder != null) {
            Intent data = new Intent();
            data.putExtra("com.dalvoro.framework.common.RESUMT_TYPE", 17427);
            setResult(RESULT_OK, data);
        }

        finish();
    }

    public void onClickSign(View view) {


    }

    @Override
    protected void initializingData() {
        // Reached when the activity started without extras. No request is made in that case.
        if (partyOrderId == null)
            alert("数据无效");
        else
            executeAsyncTask(new PartyOrderAsyncTask());
    }

    @Override
    public void onBackPressed() {
        // Routes the system back button through the toolbar path, so the caller receives the same
        // result.
        toolbarBackOnclick(null);
    }

    /**
     * Only onAutoAcceptInvitationFromGroup does anything; every other callback is empty.
     */
    EMGroupChangeListener emGroupChangeListener = new EMGroupChangeListener() {
        @Override
        public void onInvitationReceived(String s, String s1, String s2, String s3) {

        }

        @Override
        public void onApplicationReceived(String s, String s1, String s2, String s3) {

        }

        @Override
        public void onApplicationAccept(String s, String s1, String s2) {

        }

        @Override
        public void onApplicationDeclined(String s, String s1, String s2, String s3) {

        }

        @Override
        public void onInvitationAccepted(String s, String s1, String s2) {

        }

        @Override
        public void onInvitationDeclined(String s, String s1, String s2) {

        }

        @Override
        public void onUserRemoved(String s, String s1) {

        }

        @Override
        public void onGroupDestroyed(String s, String s1) {

        }

        @Override
        public void onAutoAcceptInvitationFromGroup(final String groupId, String s1, String s2) {
            // View.post runs the alert on the UI thread, whichever thread delivered the callback.
            groundContainer.post(new Runnable() {
                @Override
                public void run() {
                    final String title = String.format("您已成功加入%1$s活动群", mPartyOrder.getTitle());
                    alert(title, new DialogGenerator.DialogListenerAlert() {
                        @Override
                        public boolean onClickAlterPositive(View view) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The group id goes into the bundle under the common ID key
                                    // that ActivityChatGroup is started with.
                                    Bundle data = new Bundle();
                                    data.putString("com.dalvoro.framework.common.ID", groupId);
                                    startActivity(ActivityChatGroup.class, data);
                                }
                            });

                            return true;
                        }
                    });
                }
            });
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The listener is paired with its removal in onPause, so group events arrive only while
        // this activity is in the foreground.
        EMClient.getInstance().groupManager().addGroupChangeListener(emGroupChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().groupManager().removeGroupChangeListener(emGroupChangeListener);
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // The save is attempted only when the storage permission request returns true.
        if (getUtilPermission().requestStore()) {
            try {
                File file = new File(getUtilExternalStore().getExternalDirectory(), "Appointment/SavedImage");
                // The directory is created only if missing. A failed mkdirs shows a toast and
                // stops the save.
                if (!file.exists() && !file.mkdirs()) {
                    toast("创建保存目录失败,内存不足.");
                } else {
                    // The file is named after the order code, so saving the same order again
                    // overwrites the earlier image.
                    file = new File(file, String.format("%1$s.png", mPartyOrder.getOrderCode()));
                    file.createNewFile();

                    // Draws the root view at its current laid-out size into an ARGB_8888 bitmap.
                    Bitmap bt = Bitmap.createBitmap(groundContainer.getWidth(), groundContainer.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bt);
                    groundContainer.draw(canvas);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    // PNG is lossless, so the quality argument of 0 has no effect on the output.
                    bt.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(bitmapdata);
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    toast(String.format("以保存到%1$s", file.getAbsolutePath()));
                }
            } catch (Exception e) {
                // Any exception, including one from creating or writing the file, ends in the same
                // failure toast.
                toast("保存失败.");
            }
        }
    }

    public void onClickShare(View v) {
        postEnable(v);
        // Opens the share bottom sheet centered. A touch outside the sheet cancels it.
        MyDialogCustom dc = new MyDialogCustom(getActivity(), R.style.Material_App_BottomSheetDialog);
        Window window = dc.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(lp);
        dc.setCanceledOnTouchOutside(true);
        showDialogIfActive("DIALOG_SHARE_PARTY", DialogGeneratorFragment.newInstance(dc));
    }

    public void onClickWeiXin(View view) {
        if (bitmap != null) {
            // The timeline flag lives on the shared helper. Each of the two handlers therefore
            // sets it before sending, and only the value differs between them.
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
        if (bitmap != null)
            mUtilAPISina.sendWebPage(title, title + description, appName, shareUrl, bitmap);
    }

    public void onClickQQ(View view) {
        if (bitmap != null)
            mUtilAPIQQ.sendWebPageToQQ(shareUrl, title, description, shareIconUrl, appName, 0);
    }
}
