/*
 * Shows the logged-in user's own profile page. On creation it inflates a shared person-information
 * layout, hides actions that do not apply to oneself, and starts MyAsyncTask, which loads the
 * current account's profile on a background thread into mPerson, fellingImages and listGift. When
 * that task succeeds, notifyPersonDataChange copies the data into the views, attaches label and
 * gift grid adapters that read the same lists, and installs a scroll listener that fades the top
 * bar in. The header, photo, toolbar and share handlers do nothing until mPerson is set. Sharing
 * runs ShareAccountAsyncTask, which fetches share text, downloads and shrinks the icon, and hands
 * both to UtilAPIWeiXin.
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

/**
 * 登陆之后的个人空间
 */
public class ActivityPersonInformationMe extends BaseActivity {

    /**
     * Photo file names from the response's momentPhotoNameList, filled by MyAsyncTask in the
     * background and read by notifyPersonDataChange for the three photo slots; names become URLs
     * through Util.wrapImageUrlByFilename only at display time.
     */
    List<String> fellingImages = new ArrayList<>();

    /**
     * Profile of the logged-in account; null until MyAsyncTask deserializes it, and the click
     * handlers that read it check for null first, so taps before loading do nothing.
     */
    Person mPerson;
    /**
     * Set from the launching intent's extras under the same key that onClickPersonFelling passes
     * on; stays null when the intent carries no extras.
     */
    Integer userId;
    UtilShareDialog mUtilShareDialog;

    /**
     * Stretchable root container; its stretch limits are set from its width on layout, and its
     * scroll position drives the top-bar fade.
     */
    @InjectId(id = R.id.id_root)
    MyViewFrameLayoutStretch mViewFrameLayoutStretch;

    @InjectId(id = R.id.view_model_toptoolbar_root_dalvoro)
    LinearLayout topBarContainer;

    @InjectId(id = R.id.view_model_toptoolbar_button_left_dalvoro)
    PercentageImageView topBarLeft;
    @InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
    MyFontTextView topBarTitle;
    @InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
    PercentageImageView topBarRight;

    /**
     * Overlay shown by onClickHeaderImage together with a tip text, and hidden again when tapped.
     */
    @InjectId(id = R.id.id_c0)
    RelativeLayout coverFaceScore;
    @InjectId(id = R.id.id_c7)
    MyFontTextView textTipFaceScore;

    @InjectId(id = R.id.id_b)
    ImageView imageBackground;
    @InjectId(id = R.id.id_0)
    ImageView imageHeader;//头像

    @InjectId(id = R.id.id_1)
    ViewGroup groupButton;
    @InjectId(id = R.id.id_2)
    MyFontTextView textMeeting;
    @InjectId(id = R.id.id_3)
    MyFontTextView textMessage;
    @InjectId(id = R.id.id_4)
    MyFontTextView textName;

    @InjectId(id = R.id.id_5)
    MyFontTextView textInfo;//地区 年龄 行业 职业等

    @InjectId(id = R.id.id_6)
    MyFontTextView textAttention;

    @InjectId(id = R.id.id_8)
    MyFontTextView textTitleTa;
    @InjectId(id = R.id.id_7)
    ViewGroup groupFelling;
    @InjectId(id = R.id.id_9)
    ImageView imageFelling0;
    @InjectId(id = R.id.id_10)
    ImageView imageFelling1;
    @InjectId(id = R.id.id_11)
    ImageView imageFelling2;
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

    @InjectId(id = R.id.id_18)
    View dividerGroupSpecial;
    @InjectId(id = R.id.id_19)
    ViewGroup groupSpecial;//特别关心
    @InjectId(id = R.id.id_20)
    MyFontTextView textTitleSpecial;

    @InjectId(id = R.id.id_21)
    View dividerGroupGift;
    @InjectId(id = R.id.id_22)
    ViewGroup groupGift;//礼物
    @InjectId(id = R.id.id_23)
    MyFontTextView textTitleGift;
    @InjectId(id = R.id.id_24)
    GridView gridViewGift;

    @InjectId(id = R.id.id_25)
    View dividerGroupLabel;
    @InjectId(id = R.id.id_26)
    ViewGroup groupLabel;//标签
    @InjectId(id = R.id.id_27)
    MyFontTextView textTitleLabel;
    @InjectId(id = R.id.id_28)
    GridView gridViewLabel;

    @InjectId(id = R.id.id_a)
    MyFontTextView textAge;//年龄
    @InjectId(id = R.id.id_a0)
    MyFontTextView textConstellation;//星座；
    @InjectId(id = R.id.id_a1)
    MyFontTextView textCity;//城市；
    @InjectId(id = R.id.id_a2)
    MyFontTextView textCompany;//公司；
    @InjectId(id = R.id.id_a3)
    MyFontTextView textSchool;//学校；
    @InjectId(id = R.id.id_a4)
    MyFontTextView textDescription;//描述；

    /**
     * Labels shown as #label# tags in groupSpecial; when the list is empty the whole section is
     * hidden.
     */
    private ArrayList<String> listSpecial = new ArrayList<String>();
    /**
     * Gifts appended by MyAsyncTask from giftPackageVOList; MyAdapterGift reads this list
     * directly, so changes appear after notifyDataSetChanged.
     */
    private ArrayList<MyGift> listGift = new ArrayList<MyGift>();

    /**
     * Filled by appComponent.inject in inject(); used to blur the loaded header image into the
     * page background.
     */
    @Inject
    UtilBitmap mUtilBitmap;

    /**
     * Reads the user id, then builds the views before starting the load, because the load's result
     * callback writes into the injected view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtilShareDialog = new UtilShareDialog(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when extras exist but this key is absent.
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
        setContentView(R.layout.activity_person_information);
        // Runs after setContentView so that the ids named in @InjectId exist in the view tree, and
        // before any use of those fields.
        Injector.injecting(this);
        // The shared layout's meeting, message, attention, subscribe and red buttons are hidden on
        // this page, and the photo section title is set to "My photos".
        textMeeting.setVisibility(View.GONE);
        textMessage.setVisibility(View.GONE);
        textAttention.setVisibility(View.GONE);
        findViewById(R.id.btn_hadSubcribe).setVisibility(View.GONE);
        findViewById(R.id.btn_red).setVisibility(View.GONE);
        textTitleTa.setText("我的相片");
        // Called on every layout pass; the listener's own maxScroll field remembers the last
        // width, so the limits are reset only when the width changes. The top stretch equals the
        // width and the bottom gets the rest of the height, e.g. width 1080 and height 1920 give
        // top 1080 and bottom 840.
        mViewFrameLayoutStretch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int maxScroll;

            @Override
            public void onGlobalLayout() {
                int w = mViewFrameLayoutStretch.getWidth();
                if (w != maxScroll) {
                    maxScroll = w;
                    mViewFrameLayoutStretch.setMaxStretchTop(maxScroll);
                    mViewFrameLayoutStretch.setMaxStretchBottom(mViewFrameLayoutStretch.getHeight() - maxScroll);
                }
                // The title is made visible on every pass, not only when the width changes.
                topBarTitle.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initializingData() {
        // Loading happens off the main thread; the results reach the views through
        // MyAsyncTask.onPostExecute.
        executeAsyncTask(new MyAsyncTask());
    }

    /**
     * Opens the share dialog for the loaded profile; a tap before loading finishes is ignored.
     */
    @Override
    public void toolbarForwardOnclick(View view) {
        if (mPerson != null) {
            mUtilShareDialog.showSharePersonDialog(mPerson);
        }
    }

    /*对颜值打分*/
    public void onClickHeaderImage(View v) {
        // Rating one's own face is not offered: the tap only shows the overlay with the tip "You
        // can't rate yourself", and a tap on the overlay hides it again.
        if (mPerson != null) {
            textTipFaceScore.setText("不能给自己评分哦");
            coverFaceScore.setVisibility(View.VISIBLE);
            textTipFaceScore.setVisibility(View.VISIBLE);
            coverFaceScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    coverFaceScore.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Opens ActivityFellingPersonMe for this user's photos, passing the user id under the same
     * extras key that onCreate reads.
     */
    public void onClickPersonFelling(View v) {
        if (mPerson != null) {
            Bundle b = new Bundle();
            b.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            startActivity(ActivityFellingPersonMe.class, 17446, b);
        }
    }

    /**
     * Gathers share content for the current profile in the background and, on success, sends it as
     * a web page through UtilAPIWeiXin. The constructor reads mPerson, so it must be non-null when
     * the task is built; onClickShareAccount checks this.
     */
    class ShareAccountAsyncTask extends RequestAsyncTask {
        Bitmap shareIconBitmap;
        /**
         * Only description starts as an empty string; title and icon URL start from the profile
         * and may be replaced by server values.
         */
        String shareUrl, shareIconUrl, title, description = "";
        Integer shareUserId;
        UtilAPIWeiXin mUtilWeiXinAPI;

        public ShareAccountAsyncTask() {
            super();
            title = mPerson.getSexCall();
            shareUserId = mPerson.getUserId();
            shareIconUrl = Util.wrapImageUrlByFilename(mPerson.getHeader());
            mUtilWeiXinAPI = new UtilAPIWeiXin(getActivity(), null);
            // Registers the app id with the share helper before any send.
            mUtilWeiXinAPI.registerApp("WEIXIN_APP_ID_PLACEHOLDER");
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson rp = new RequestPerson(getActivity());
            try {
                // Share details come from the server; each of title, shortContent and imageName
                // that is present overrides the default set in the constructor.
                HttpResponse hr = rp.getSharePerson(shareUserId);
                if (hr.isSuccess()) {
                    JSONObject data = hr.getJsonData();
                    if (data.has("title")) {
                        title = data.getString("title");
                    }
                    if (data.has("shortContent")) {
                        description = data.getString("shortContent");
                    }
                    if (data.has("imageName")) {
                        shareIconUrl = Util.wrapImageUrlByFilename(data.getString("imageName"));
                    }
                    // The share link is built from the sharing account's id and the shared user's
                    // id.
                    shareUrl = Util.wrapShareAccount(getAccount().getUserId(), shareUserId);
                    Util.wrapShareFelling(shareUserId);
                    Util.wrapShareFelling(shareUserId);
                    Util.wrapShareFelling(shareUserId);

                    // The icon is downloaded to a fixed temp file name in the external image pool,
                    // then decoded from that file.
                    String path = new UtilExternalStore(getActivity()).getImagePoolPath("cache_file.tmp");
                    try {
                        URL htmlUrl = new URL(shareIconUrl);
                        URLConnection connection = htmlUrl.openConnection();
                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
                        int responseCode = httpConnection.getResponseCode();
                        // Any status other than 200 skips the download, leaving shareIconBitmap
                        // null while the response still counts as success, so the share is still
                        // sent, with a null bitmap.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream is = httpConnection.getInputStream();
                            try {
                                // The stream is closed and the connection dropped in finally, even
                                // when copying fails.
                                new UtilFile().copyStream(is, new File(path));
                            } finally {
                                is.close();
                                httpConnection.disconnect();
                            }
                            // Because crop is false, the thumbnail fits within 128 by 128 and
                            // keeps its aspect ratio.
                            shareIconBitmap = extractThumbNail(path, 128, 128, false);
                        }
                    } catch (Exception e) {
                        // A failed download turns the whole result into an exception response, so
                        // onPostExecute shows a toast and nothing is shared.
                        e.printStackTrace();
                        return HttpResponse.createException(e);
                    }
                }
                return hr;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        /**
         * Runs on the main thread: on success it posts the send instead of calling it inline and
         * turns timeline support off before sending; on failure it shows a toast.
         */
        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mUtilWeiXinAPI.setTimelineSupport(false);
                        mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, shareIconBitmap);
                    }
                });
            } else {
                alertToast(result);
            }
        }

        /**
         * Decodes an image file to a bitmap that fits the height by width box with its aspect
         * ratio kept, or, with crop, one that covers the box and is then centre-cropped to exactly
         * that size. Returns null when the file cannot be decoded or any exception occurs.
         */
        public Bitmap extractThumbNail(
                final String path, final int height, final int width,
                final boolean crop) {
            Bitmap bm = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
                // recycle handles the case where a bitmap is returned anyway.
                options.inJustDecodeBounds = true;
                Bitmap tmp = BitmapFactory.decodeFile(path, options);
                if (tmp != null) {
                    tmp.recycle();
                }

                // beY and beX say how many times the image exceeds the box on each axis. Fitting
                // (crop false) samples by the larger ratio, covering by the smaller. Example: 1024
                // wide and 768 high into 128 by 128 gives beX 8 and beY 6, so without crop
                // inSampleSize becomes 8.
                final double beY = options.outHeight * 1.0 / height;
                final double beX = options.outWidth * 1.0 / width;
                options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
                // Ratios below 2 truncate to 0 or 1 and are clamped to 1, meaning no subsampling.
                if (options.inSampleSize <= 1) {
                    options.inSampleSize = 1;
                }

                // NOTE: out of memory error
                while (options.outHeight * options.outWidth / options.inSampleSize / options.inSampleSize > 65536) {
                    // Raises the sample size until the decoded pixel count, width times height
                    // divided by the square of the sample size, is at most 65536 (for example 256
                    // by 256). For the 1024 by 768 example at size 8 the count is 12288, so no
                    // extra step is taken.
                    options.inSampleSize++;
                }

                // The target size keeps the source aspect ratio: the axis that limits the fit
                // stays at box size and the other is scaled. For 1024 by 768 without crop, beY <
                // beX, so the width stays 128 and the height becomes 128*768/1024 = 96.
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

                // The second decode reads pixels using the chosen sample size.
                options.inJustDecodeBounds = false;

                bm = BitmapFactory.decodeFile(path, options);
                if (bm == null) {
                    return null;
                }

                // The filtered scale replaces the sampled decode, and the sampled bitmap is
                // recycled once a new result exists.
                Bitmap scale = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
                if (scale != null && scale != bm) {
                    bm.recycle();
                    bm = scale;
                }

                if (crop) {
                    // Centre crop: each offset is half the excess on its axis, halved by the right
                    // shift.
                    final Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - width) >> 1,
                            (bm.getHeight() - height) >> 1, width, height);
                    // If no cropped bitmap is produced, the uncropped scaled bitmap is returned.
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

    /*分享至微信*/
    public void onClickShareAccount(View v) {
        // Sharing needs the loaded profile, because the task's constructor reads it.
        if (mPerson != null) {
            executeAsyncTask(new ShareAccountAsyncTask());
        }
    }

    /**
     * Copies the loaded profile into the views; called from MyAsyncTask.onPostExecute on the main
     * thread, and does nothing while mPerson is null. Each section is hidden when its data is
     * empty.
     */
    public void notifyPersonDataChange() {
        if (mPerson != null) {
            if (listSpecial.isEmpty()) {
                groupSpecial.setVisibility(View.GONE);
            } else {
                groupSpecial.setVisibility(View.VISIBLE);
                // The second child of groupSpecial must be a LinearLayout; it is cleared first so
                // that repeated calls do not stack tags.
                LinearLayout layout = (LinearLayout) ((ViewGroup) groupSpecial.getChildAt(1));
                layout.removeAllViews();
                // Remaining row width; if the layout has not been measured yet it is 0, and no tag
                // is added.
                int scWidth = layout.getMeasuredWidth();
                int padding = getResources().getDimensionPixelSize(R.dimen.dimen_10);//padding
                for (int i = 0; i < listSpecial.size(); i++) {
                    String s = listSpecial.get(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(padding, padding, 0, padding);
                    MyFontTextView textView = new MyFontTextView(getActivity(), null, R.style.styleText_label);
                    textView.setSingleLine();
                    textView.setText(String.format("#%1$s#", s));
                    textView.setPadding(padding, padding, padding, padding);

                    // measure(0, 0) measures with unspecified size, which gives the tag's natural
                    // single-line width.
                    textView.measure(0, 0);
                    int width = textView.getMeasuredWidth();

                    // Tags are placed left to right while the remaining width exceeds the next
                    // tag's width; the first tag that does not fit ends the row and later tags are
                    // dropped. The first tag gets an extra dimen_5 of left margin, which is also
                    // taken from the remaining width.
                    if (scWidth <= width)
                        break;
                    else {
                        if (i == 0) {
                            scWidth = scWidth - width - padding - getResources().getDimensionPixelSize(R.dimen.dimen_5);
                            params.setMargins(padding + getResources().getDimensionPixelSize(R.dimen.dimen_5), padding, 0, padding);
                            layout.addView(textView, params);
                        } else {
                            scWidth = scWidth - width - padding;
                            layout.addView(textView, params);
                        }
                    }
                }
            }

            if (listGift.isEmpty()) {
                groupGift.setVisibility(View.GONE);
            } else {
                // The title shows the sum of the non-null counts, e.g. counts 2, null and 3 give
                // (5).
                int count = 0;
                for (MyGift g : listGift)
                    if (g.count != null)
                        count += g.count;
                textTitleGift.setText(String.format("收到的礼物(%1$d)", count));
                groupGift.setVisibility(View.VISIBLE);

                // The adapter is created once; later calls only notify it, since it reads listGift
                // directly.
                if (gridViewGift.getAdapter() == null) {
                    mAdapterGift = new MyAdapterGift();
                    gridViewGift.setAdapter(mAdapterGift);
                } else {
                    mAdapterGift.notifyDataSetChanged();
                }
            }

            if (mPerson.getListInterestNode().isEmpty()) {
                groupLabel.setVisibility(View.GONE);
            } else {
                groupLabel.setVisibility(View.VISIBLE);
                // Same create-once pattern; MyAdapter reads mPerson's interest node list directly.
                if (gridViewLabel.getAdapter() == null) {
                    mAdapterLabel = new MyAdapter();
                    gridViewLabel.setAdapter(mAdapterLabel);
                } else {
                    mAdapterLabel.notifyDataSetChanged();
                }
            }

            if (mPerson.getHeader() != null) {
                // Once the header image has loaded, the header view is rendered as a blurred
                // bitmap and set as the page background.
                ImageLoader.getInstance().displayImage(Util.wrapImageUrlByFilename(mPerson.getHeader()), imageHeader, null, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap bitmap = mUtilBitmap.genViewBlurBitmap(imageHeader, 600, 600, 0, 0, 4f, 10);
                        imageBackground.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                });
            }
            textName.setText(mPerson.getSexCall());
            ViewGroup group = (ViewGroup) textName.getParent();

            // Each verification label shows "Verified" or "Not verified", and its selected state
            // follows the same flag.
            if (mPerson.verifyedIdCard()) {
                textVerifyIdCard.setText("已认证");
                textVerifyIdCard.setSelected(true);
            } else {
                textVerifyIdCard.setText("未认证");
                textVerifyIdCard.setSelected(false);
            }
            if (mPerson.verifyedJob()) {
                textVerifyJob.setText("已认证");
                textVerifyJob.setSelected(true);
            } else {
                textVerifyJob.setText("未认证");
                textVerifyJob.setSelected(false);
            }

            /*地区 年龄 行业 职业等*/
            textInfo.setText(getPersonInfoText(mPerson));
            textAttention.setText(mPerson.getAttentionTypeName());
            textAttention.setSelected(mPerson.isAttentionPerson());

            // Up to three photos are shown; slots beyond the list size are set INVISIBLE, which
            // keeps their space in the row.
            if (fellingImages.isEmpty()) {
                groupFelling.setVisibility(View.GONE);
            } else {
                if (fellingImages.size() > 0)
                    getUtilImageLoader().displayCornerImage(Util.wrapImageUrlByFilename(fellingImages.get(0)), imageFelling0, R.dimen.dimen_5);
                else
                    imageFelling0.setVisibility(View.INVISIBLE);
                if (fellingImages.size() > 1)
                    getUtilImageLoader().displayCornerImage(Util.wrapImageUrlByFilename(fellingImages.get(1)), imageFelling1, R.dimen.dimen_5);
                else
                    imageFelling1.setVisibility(View.INVISIBLE);
                if (fellingImages.size() > 2)
                    getUtilImageLoader().displayCornerImage(Util.wrapImageUrlByFilename(fellingImages.get(2)), imageFelling2, R.dimen.dimen_5);
                else
                    imageFelling2.setVisibility(View.INVISIBLE);
            }

            // Height, education and asset are set only when present; otherwise those views keep
            // the text they already have.
            textId.setText(mPerson.getUserNo());
            if (mPerson.getHeight() != null)
                textHeight.setText(getUtilString().formatHeight(mPerson.getHeight()));
            if (mPerson.getEducation() != null)
                textEducation.setText(mPerson.getEducation());
            if (mPerson.getAsset() != null)
                textAsset.setText(mPerson.getAsset());

            // Posted so it runs after pending layout: the page scrolls to the top, and the scroll
            // listener is attached only 200 ms later.
            mViewFrameLayoutStretch.post(new Runnable() {
                @Override
                public void run() {
                    mViewFrameLayoutStretch.smoothScrollToTop();
                    mViewFrameLayoutStretch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mViewFrameLayoutStretch.setOnScrollChange(new MyViewFrameLayoutStretch.OnScrollChange() {
                                Integer topBarHeight;//toolbar的高度
                                Integer maxScroll;//可以滚动的高度
                                int from = getResources().getColor(android.R.color.transparent);
                                int to = getResources().getColor(R.color.color_text_white);
                                int tobg = UtilColor.parse("#EE1d1d1d");

                                @Override
                                public void onScrollChanged(int l, int t, int old_l, int old_t) {
                                    // Bar height and scroll limit are read on the first scroll
                                    // event and then kept.
                                    if (topBarHeight == null) {
                                        topBarHeight = topBarContainer.getMeasuredHeight();
                                    }
                                    if (maxScroll == null) {
                                        maxScroll = mViewFrameLayoutStretch.getWidth();
                                    }
                                    // distance is how far the scroll has gone past a point equal
                                    // to the view's width. Below 0 the bar is transparent; beyond
                                    // one bar height it is the dark background with a white title.
                                    int distance = mViewFrameLayoutStretch.getScrollY() - maxScroll;
                                    if (distance < 0) {
                                        //初始状态，没有开始滚动
                                        topBarTitle.setTextColor(from);
                                        topBarContainer.setBackgroundColor(from);
                                    } else if (distance > topBarHeight) {//只要上移里超过topBarHeight
                                        topBarTitle.setTextColor(to);
                                        topBarContainer.setBackgroundColor(tobg);
                                    } else {//统一用topBarHeight来换算滑动进度
                                        // f reduces to distance / topBarHeight: e.g. a bar height
                                        // of 100 and a distance of 25 give f 0.25, passed as the
                                        // fraction from the start colours to the end colours.
                                        float f = 1.0F - (float) (topBarHeight - distance) / (float) topBarHeight;
                                        topBarTitle.setTextColor(UtilColor.convertColor(from, to, f));
                                        topBarContainer.setBackgroundColor(UtilColor.convertColor(from, tobg, f));
                                    }
                                }
                            });
                        }
                    }, 200);
                }
            });

            // Each row is hidden when its value is null or blank; %1d formats the age as a plain
            // number, e.g. 28 becomes "28".
            setUpPersonItemInfoView(textAge, mPerson.getAge() == null ? null : String.format("%1d", mPerson.getAge()));
            setUpPersonItemInfoView(textConstellation, mPerson.getConstellation());
            setUpPersonItemInfoView(textCity, mPerson.getLiveCity());
            setUpPersonItemInfoView(textCompany, mPerson.getCompany());
            setUpPersonItemInfoView(textSchool, mPerson.getSchool());
            setUpPersonItemInfoView(textDescription, mPerson.getPersonSign());
        }
    }

    /**
     * Builds the summary line by appending only the parts that are present: age with "岁" (years
     * old) and a space, city and a space, parent profession and "/", profession and a space, then
     * job. E.g. age 28, city A, parent B, profession C and job D give "28岁 A B/C D"; with only the
     * age it is "28岁 ".
     */
    public String getPersonInfoText(Person person) {
        StringBuffer sb = new StringBuffer();
        if (person.getAge() != null) {
            sb.append(String.format("%1$d岁 ", person.getAge()));
        }
        if (person.getLiveCity() != null) {
            sb.append(person.getLiveCity());
            sb.append(" ");
        }
        if (person.getProfessionParentName() != null) {
            sb.append(person.getProfessionParentName());
            sb.append("/");
        }
        if (person.getProfessionName() != null) {
            sb.append(person.getProfessionName());
            sb.append(" ");
        }

        if (person.getJob() != null)
            sb.append(person.getJob());

        return sb.toString();
    }

    /**
     * Hides or shows the row that is the text view's parent, so that parent must be a ViewGroup; a
     * value counts as blank when it is empty after trimming.
     */
    void setUpPersonItemInfoView(MyFontTextView textView, final String value) {
        if (value == null || "".equals(value.trim())) {
            ((ViewGroup) textView.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }

    /*重点关注人*/
    public void onClickSpecial(View v) {
        // Opens the special-attention list without waiting for the profile to load.
        startActivity(ActivityAttentionSpecial.class, 17446);
    }

    /**
     * Loads the current account's profile. doInBackground runs off the main thread and fills
     * mPerson, fellingImages and listGift; onPostExecute, on the main thread, either shows an
     * alert or refreshes the views.
     */
    class MyAsyncTask extends RequestAsyncTask {

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }


        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson rp = new RequestPerson(getActivity());
            try {
                // Uses the logged-in account's id from getAccount().
                HttpResponse hr = rp.getCurrentPerson(getAccount().getUserId());
                if (hr.isSuccess()) {
                    JSONObject data = hr.getJsonData();
                    if (data.has("userInfo")) {
                        mPerson = getJSONSerializer().deSerialize(
                                data.getJSONObject("userInfo"), Person.class);
                        // A userInfo that cannot be deserialized becomes an error response with a
                        // "data format error, please contact customer service" message, shown by
                        // alert in onPostExecute. If data has no userInfo at all, hr stays
                        // successful and mPerson stays null, so notifyPersonDataChange does
                        // nothing.
                        if (mPerson == null) {
                            hr = new HttpResponse("error", "数据格式错误,请联系客服.");
                        } else {
                            // Verification statuses are in userFire; each is copied only when its
                            // key is present.
                            if (data.has("userFire")) {
                                JSONObject dataCheck = data.getJSONObject("userFire");
                                if (dataCheck.has("assetStatus")) {
                                    mPerson.setCheckAsset(dataCheck.getInt("assetStatus"));
                                }
                                if (dataCheck.has("idcardStatus")) {
                                    mPerson.setCheckIDCard(dataCheck.getInt("idcardStatus"));
                                }
                                if (dataCheck.has("jobStatus")) {
                                    mPerson.setCheckJob(dataCheck.getInt("jobStatus"));
                                }
                                if (dataCheck.has("maritalStatus")) {
                                    mPerson.setCheckMarriage(dataCheck.getInt("maritalStatus"));
                                }
                                if (dataCheck.has("degreeStatus")) {
                                    mPerson.setCheckEducation(dataCheck.getInt("degreeStatus"));
                                }
                                if (dataCheck.has("videoStatus")) {
                                    mPerson.setCheckVideo(dataCheck.getInt("videoStatus"));
                                }
                            }

                            if (data.has("hadSubcribe")) {
                                mPerson.setAttentionType(data.getInt("hadSubcribe"));
                            }

                            if (data.has("hadBlackList")) {
                                mPerson.setBlacklistType(data.getString("hadBlackList"));
                            }

                            if (data.has("canSend")) {
                                mPerson.setMeetableType(data.getString("canSend"));
                            }

                            if (data.has("level")) {
                                mPerson.setLevel(data.getInt("level"));
                            }

                            // This flag is read from the top-level result, not from data.
                            if (hr.getJsonResult().has("isEmployeeForScan")) {
                                mPerson.setServices(hr.getJsonResult().getBoolean("isEmployeeForScan"));
                            }/*是否是服务人员*/

                            if (data.has("interestTabs")) {
                                List<InterestNode> nodes = getJSONSerializer().deSerialize(
                                        data.getJSONArray("interestTabs"), InterestNode.class);
                                if (nodes != null) {
                                    mPerson.getListInterestNode().addAll(nodes);
                                }
                            }

                            if (data.has("momentPhotoNameList")) {
                                JSONArray array = data.getJSONArray("momentPhotoNameList");
                                // Each element is stored in its string form.
                                for (int i = 0; array != null && i < array.length(); i++) {
                                    fellingImages.add(array.get(i).toString());
                                }
                            }

                            if (data.has("giftPackageVOList")) {
                                List<MyGift> gifts = getJSONSerializer().deSerialize(
                                        data.getJSONArray("giftPackageVOList"), MyGift.class);
                                if (gifts != null) {
                                    listGift.addAll(gifts);
                                }
                            }
                        }
                    }
                }
                // An unsuccessful server response is returned unchanged for onPostExecute to show.
                return hr;
            } catch (Exception e) {
                // Any exception, including a missing or mistyped JSON value, becomes an exception
                // response.
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alert(result);
            } else {
                notifyPersonDataChange();
            }
        }
    }

    MyAdapter mAdapterLabel;

    /**
     * Grid adapter over mPerson's interest nodes; it reads the live list, so it must only be
     * attached once mPerson is set, which notifyPersonDataChange ensures.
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
            // A given convertView is reused and only its text is rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gridview_interest_node, parent, false);
            }
            InterestNode node = (InterestNode) getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.id_0);
            textView.setText(node.getName());
            return convertView;
        }
    }

    MyAdapterGift mAdapterGift;

    /**
     * Grid adapter over listGift that shows each gift's image and "name x count".
     */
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
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gridview_gift_personinfo, parent, false);
            }
            MyGift gift = (MyGift) getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
            MyFontTextView textView = (MyFontTextView) convertView.findViewById(R.id.id_1);

            if (gift.image != null)
                getUtilImageLoader().displayImage(Util.wrapImageUrlByFilename(gift.image), imageView);

            // A null name or count shows as "" or 0, e.g. name null and count 3 give "x3".
            textView.setText(String.format("%1$sx%2$d", gift.name == null ? "" : gift.name,
                    gift.count == null ? 0 : gift.count));
            return convertView;
        }
    }

    /**
     * JSON entity for one gift package entry; the serializer maps giftPackageId, name, imgName and
     * giftSum onto these fields, reading the id and sum as integers.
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
     * Person subtype that also maps userId from JSON as an integer.
     */
    @JSONEntity
    public static class MyPerson extends Person {
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
    }
}
