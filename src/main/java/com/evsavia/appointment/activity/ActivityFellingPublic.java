/*
 * Lets the user post a short text of up to 100 characters with one image, an optional type chosen
 * from a server-provided grid, and an optional location. On creation it reads the image path from
 * the intent extras and shows it, then loads the type list in the background; tapping a grid cell
 * toggles the single selected type. Camera, gallery and crop results arrive in onActivityResult,
 * which records a code; onResume reads that code to either redisplay the image or compress it and
 * start cropping. The forward toolbar action uploads the image with retries, submits the post and
 * closes the screen on success.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.CompressRectangleAsyncTask;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontTextView;
import com.rey.material.app.BottomSheetDialog;
import com.soundcloud.android.crop.Crop;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilFile;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivityFellingPublic extends BaseActivity {

    @Inject
    UtilBus mUtilBus;
    @Inject
    UtilFile mUtilFile;
    ImageView imageView;
    TextView textCount;
    TextView textLocation;
    EditText editText;
    GridView mGridView;

    MyAdapter mAdapter;
    /**
     * Shared by reference with MyAdapter; the loader task appends to it, and the grid shows new
     * items after notifyDataSetChanged.
     */
    List<EntityModel> listType = new ArrayList<EntityModel>();
    /**
     * The chosen type, or null when none; it is compared by identity against list items, both on
     * click and when a cell is drawn.
     */
    EntityModel selectedEntityModel;
    /**
     * Local path of the image to post; replaced after a camera capture, a gallery pick and
     * rectangle compression.
     */
    String selectedImage;
    /**
     * Both stay null until a location result carries coordinates; getLocation sends an empty
     * string while either one is null.
     */
    Double latitude;
    Double lontitude;
    /**
     * Address text from the location picker; set to empty before submission when it is null or
     * equals the fixed opt-out text.
     */
    String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Assumes the launching intent carries extras; the image path inside them is optional.
        if (extras.containsKey("com.dalvoro.framework.common.STRING"))
            selectedImage = extras.getString("com.dalvoro.framework.common.STRING");
        // View setup runs first because it displays selectedImage and creates mGridView, which the
        // loader task's result needs.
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
        setContentView(R.layout.activity_felling_public);
        imageView = (ImageView) findViewById(R.id.id_0);
        editText = (EditText) findViewById(R.id.id_1);
        textCount = (TextView) findViewById(R.id.id_2);
        textLocation = (TextView) findViewById(R.id.id_3);
        mGridView = (GridView) findViewById(R.id.id_4);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected cell clears the selection and tapping any other cell
                // replaces it, so at most one type is chosen.
                EntityModel em = listType.get(position);
                if (em == selectedEntityModel)
                    selectedEntityModel = null;
                else
                    selectedEntityModel = em;
                // Redraws so getView recomputes each cell's selected state.
                mAdapter.notifyDataSetChanged();
            }
        });

        getUtilImageLoader().displayImage(wrapUri(selectedImage), imageView);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Counts down from 100, e.g. 37 typed characters show 63.
            @Override
            public void afterTextChanged(Editable s) {
                // remaining characters out of 100
                textCount.setText(String.valueOf(100 - editText.getText().toString().length()));
            }
        });
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask());
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // The trimmed text is read on the UI thread before the task starts, so the background work
        // never touches the view.
        final String text = editText.getText().toString().trim();
        executeAsyncTask(new PublicFellingAsyncTask(text));
    }

    public void onClickLocation(View view) {
        // Opens the location picker only when requestLocation returns true; request code 4 routes
        // the picker's result back to onActivityResult.
        if (getUtilPermission().requestLocation())
            startActivity(ActivitySelectorBaidu.class, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the previous image and location stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE://拍照
                    if (resultCode == RESULT_OK) {
                        // A null capture path shows a toast and returns, leaving selectedImage
                        // unchanged.
                        String tempSelectedImage = getImageNameCapture();
                        if (tempSelectedImage == null) {
                            MyToast.toast(getActivity(), "获取图片失败 请重新选择!");
                            return;
                        }
                        selectedImage = tempSelectedImage;
                        // Image work is deferred to onResume through this code, which there
                        // triggers compression and then cropping.
                        setResumeUpdateTypeCode(17443);
                    }
                    break;
                case Crop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        // Cropping writes back over selectedImage, because onResume passes the
                        // same path as crop source and destination; the file is compressed here
                        // and redisplayed on resume.
                        compressImageFile(selectedImage);
                        setResumeUpdateTypeCode(17427);
                    }
                    break;
                case 17417://选择相册图片
                    if (resultCode == RESULT_OK) {
                        String tempSelectedImage = getConfirmSelectedImageFilePath(data.getData());//获取图片文件路径
                        if (tempSelectedImage == null) {
                            MyToast.toast(getActivity(), "获取图片失败 请重新选择!");
                            return;
                        }
                        // Same handling as a camera capture: the picked file goes through
                        // compression and cropping on resume.
                        selectedImage = tempSelectedImage;
                        setResumeUpdateTypeCode(17443);
                    }
                    break;
                case 4:
                    if (resultCode == RESULT_OK) {
                        city = data.getStringExtra("com.gmdate.appointment.common.ADDRESS");
                        // Missing extras give null rather than 0, so getLocation can tell absent
                        // coordinates from a real position of 0.
                        latitude = data.hasExtra("com.gmdate.appointment.common.LATITUDE") ? data.getDoubleExtra("com.gmdate.appointment.common.LATITUDE", 0) : null;
                        lontitude = data.hasExtra("com.gmdate.appointment.common.LONGITUDE") ? data.getDoubleExtra("com.gmdate.appointment.common.LONGITUDE", 0) : null;
                        textLocation.setText(city);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the code recorded in onActivityResult to choose between redisplaying the image and
        // compressing it.
        switch (resumeUpdateTypeCode()) {
            case 17427:
            case 17428:
                getUtilImageLoader().displayImage(wrapUri(selectedImage), imageView);
                break;
            case 17443:
                // Compression runs in the background; its output path becomes both crop input and
                // output, and the crop result returns through Crop.REQUEST_CROP.
                executeAsyncTask(new CompressRectangleAsyncTask(getActivity(), selectedImage) {
                    @Override
                    protected void onPostExecute(String rectangleImagePath) {
                        super.onPostExecute(rectangleImagePath);
                        ActivityFellingPublic.this.selectedImage = rectangleImagePath;
                        ActivityFellingPublic.this.cropImage(ActivityFellingPublic.this.selectedImage,
                                ActivityFellingPublic.this.selectedImage);
                    }
                });
                break;
        }
    }

    public void onClickCaptureImage(View view) {
        //选择图片来源
        BottomSheetDialog mDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        // The sheet's four buttons are full-screen view, camera, gallery and cancel; each one
        // dismisses the dialog before acting.
        View root = LayoutInflater.from(this).inflate(R.layout.my_dialog_select_image_2, new LinearLayout(this), true);
        mDialog.setContentView(root);
        mDialog.setCancelable(true);
        // Wrapping the sheet in a DialogFragment lets each listener receive it and dismiss it
        // through getInitParams(0).
        DialogFragment dialog = DialogGeneratorFragment.newInstance(mDialog);
        root.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                ArrayList<String> names = new ArrayList<String>();
                // The full-screen viewer gets a one-item list with the current image at position
                // 0.
                names.add(wrapUri(selectedImage));

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", names);
                bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", 0);
                startActivity(ActivityFullScreenImageViewer.class, bundle);
            }
        });
        root.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                // The capture path is generated before the camera starts; onActivityResult reads
                // it back through getImageNameCapture.
                startActivityForImageCapture(genImageNameCapturePathImagePool());
            }
        });
        root.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                String title = getString(R.string.string_select_image);
                // The chooser result returns with request code 17417 and is resolved to a file
                // path in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, title), 17417);
            }
        });
        root.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        // Shown through showDialogIfActive under a fixed tag.
        showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
    }

    /**
     * Loads the type list; types is filled on the background thread and read in onPostExecute.
     */
    class MyAsyncTask extends RequestAsyncTask {
        List<EntityModel> types;

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCommon r = new RequestCommon(getActivity());
            HttpResponse baseDefaultPartySubject;
            try {
                baseDefaultPartySubject = r.getBaseDefaultPartySubject();
                if (baseDefaultPartySubject.isSuccess()) {
                    // Deserialized only on success; otherwise types stays null and nothing is
                    // added to the grid.
                    types = getJSONSerializer().deSerialize(baseDefaultPartySubject.getJsonDataList(), EntityModel.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions become a failed response, so onPostExecute shows an alert instead of
                // the task crashing.
                baseDefaultPartySubject = HttpResponse.createException(e);
            }
            return baseDefaultPartySubject;
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess())
                alert(result);
            else {
                if (types != null)
                    listType.addAll(types);
                // The adapter is created on the first load; any later load only refreshes it.
                if (mGridView.getAdapter() == null) {
                    mAdapter = new MyAdapter(getActivity(), listType);
                    mGridView.setAdapter(mAdapter);
                } else mAdapter.notifyDataSetChanged();
                // With no types the grid's whole parent container is hidden, and the post is sent
                // with no type.
                if (listType.isEmpty())
                    ((ViewGroup) mGridView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    class PublicFellingAsyncTask extends RequestAsyncTask {
        String text;
        /**
         * Server ids for the uploaded image, passed to the submission call; stays empty if the
         * upload response had no id field.
         */
        List<Integer> uploadedImageIds = new ArrayList<Integer>();

        public PublicFellingAsyncTask(String text) {
            this.text = text;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCommon rc = new RequestCommon(ActivityFellingPublic.this);
            RequestFelling rf = new RequestFelling(ActivityFellingPublic.this);
            HttpResponse hr = null;
            try {
                // up to 5 upload attempts
                for (int i = 0; i < 5; i++) {
                    // A failed attempt moves on to the next one, and a success stops the loop; hr
                    // always ends up set because the loop body runs at least once.
                    hr = rc.uploadSingleImage(getAccount().getUserId(), selectedImage);
                    if (!hr.isSuccess())
                        continue;
                    if (hr.getJsonResult().has("id"))
                        uploadedImageIds.add(hr.getJsonResult().getInt("id"));
                    break;
                }
                // Reached after a success or after five failures; in the second case the last
                // failed response is returned and nothing is submitted.
                if (!hr.isSuccess())
                    return hr;
                // Writes the activity's city field itself, so the blank value also stays for later
                // reads.
                if (city == null || "不显示位置".equals(city))
                    city = "";
                // The type id is null when nothing is selected, and the location is
                // "latitude,longitude" or empty.
                hr = rf.publicFelling(getAccount().getUserId(), selectedEntityModel != null ? selectedEntityModel.getId() : null, uploadedImageIds, text, getLocation(), city, null);
                return hr;
            } catch (Exception e) {
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_commiting, false);
        }

        String getLocation() {
            //纬度，经度
            if (latitude == null || lontitude == null)
                return "";
            // %f gives six decimals, e.g. latitude 31.2 and longitude 121.5 become
            // 31.200000,121.500000.
            return String.format("%1$f,%2$f", latitude, lontitude);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (result.isSuccess()) {
                UtilUMAnalytics.onEventFellingPublic(getActivity());
                if (result.getMessage() != null) {
                    UtilToastBroadcast.sendPublicToast(ActivityFellingPublic.this, result.getMessage());
                }
                // On success the cached pool images are cleared, the caller gets RESULT_OK and the
                // screen finishes; the bus event is posted through postDelayed rather than at
                // once.
                clearCacheImagePoolFile();
                setResult(RESULT_OK);
                finish();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mUtilBus.post(new UtilBus.EventPublicFelling());
                    }
                });
            } else {
                // A failed upload or submission shows the response as an alert and keeps the
                // screen open for another try.
                alert(result);
            }
        }
    }

    /**
     * Draws each type name in a grid cell and marks the cell whose item is the selected type.
     */
    class MyAdapter extends BaseAdapter {
        Context mContext;
        List<EntityModel> listData;
        AbsListView.LayoutParams mViewLayoutParams;

        public MyAdapter(Context mContext, List<EntityModel> listData) {
            this.mContext = mContext;
            this.listData = listData;
            mViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //获取数据
            if (convertView == null) {
                // Recycled cells are reused; the text, tags and selected state are set again for
                // every position.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_felling_type, parent, false);
            }
            EntityModel type = (EntityModel) getItem(position);
            // Stores the item and its position on the cell view.
            convertView.setTag(R.id.id_value, type);
            convertView.setTag(R.id.id_position, position);
            MyFontTextView textView = (MyFontTextView) convertView.findViewById(R.id.id_0);
            textView.setText(type.getName());
            // Identity comparison, matching the toggle in the grid's click handler.
            textView.setSelected(selectedEntityModel == type);

            return convertView;
        }
    }
}
