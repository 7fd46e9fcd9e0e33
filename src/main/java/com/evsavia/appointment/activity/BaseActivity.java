/*
 * Base screen for the app's activities: it wires in shared helpers, standardises navigation and
 * transitions, builds every stock dialog, and forwards lifecycle events to analytics. onCreate
 * injects the fields before the framework's own onCreate runs, then gives subclasses an inject
 * hook and creates the proxy behavior that onResume and onPause rely on. Most dialog builders
 * inflate a layout into a DialogCustom, wrap it in a DialogGeneratorFragment and show it under a
 * fixed tag, so a later call with the same tag, or dismissLoading, can find it again. Download
 * progress travels from publishProgressMessage, through the nested Handler's throttle, into views
 * bound by showProgressDialog.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.control.MyBlurDialogGeneratorFragment;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.MyUtilExternalStore;
import com.evsavia.appointment.util.MyUtilImageWorker;
import com.evsavia.appointment.util.MyUtilTextSpan;
import com.evsavia.appointment.util.UtilCacheRequest;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.util.UtilProxyBehavior;
import com.evsavia.appointment.util.UtilShareDialog;
import com.evsavia.appointment.util.UtilString;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.ViewNumberPicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.BottomSheetDialog;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;
import com.dalvoro.framework.activity.BaseFragmentActivity;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.framework.view.ViewTopToolBar;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilDateTime;
import com.dalvoro.frameworkxt.util.UtilFile;
import com.zhuge.analysis.stat.ZhugeSDK;

import dagger.Lazy;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseActivity extends BaseFragmentActivity implements ViewTopToolBar.ViewTopToolBarOnclickEvent {
    /**
     * Filled by the app component in onCreate; several getters below also build a fallback
     * instance when a field is still null, so use the getters rather than the raw fields.
     */
    @Inject
    Application application;
    @Inject
    UtilImageLoader mUtilImageLoader;
    /**
     * Held as Lazy, so the serializer and the SQL persister are only created on the first get()
     * call made by their getters.
     */
    @Inject
    Lazy<JSONSerializer> mJSONSerializer;
    @Inject
    MyUtilDateTime mMyUtilDateTime;
    @Inject
    MyUtilExternalStore mUtilExternalStore;
    @Inject
    DisplayImageOptions mDisplayImageOptions;
    @Inject
    Lazy<MySQLPersister> mSQLPersister;
    @Inject
    UtilImage mUtilImage;
    @Inject
    UtilCacheRequest mUtilCacheRequest;
    @Inject
    UtilString mUtilString;
    @Inject
    MyUtilTextSpan mMyUtilTextSpan;
    @Inject
    UtilUniversalImageLoader mUtilUniversalImageLoader;
    @Inject
    MyUtilImageWorker mMyUtilImageWorker;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    /**
     * Created at the end of onCreate and used without a null check in onResume and onPause, so
     * neither may run before onCreate completes.
     */
    private UtilProxyBehavior mUtilProxyBehavior;
    /**
     * Built on first use by getUtilShareDialog and reused for every later share.
     */
    private UtilShareDialog mUtilShareDialog;
    private PopupWindow rightMenuWindow;
    private String temp;
    /**
     * Injection happens before super.onCreate so anything the framework's onCreate calls back into
     * already sees the injected helpers; the subclass hook runs after super, once the base setup
     * is done.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mylog.info("Create Activity:" + getClass().getName());
        Constants.getMyApplication(this).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        // Extension point: subclasses override inject to pull their own dependencies from the same
        // component; the base version does nothing.
        inject(Constants.getMyApplication(this).getAppComponent());
        ((Application) getApplication()).createActivity(this);
        // Needs the activity to exist, so it is built here, after registration with the
        // Application, rather than at field initialisation.
        mUtilProxyBehavior = new UtilProxyBehavior(this);
    }

    @Override
    public void toolbarBackOnclick(View v) {
        finish();
    }

    @Override
    public void toolbarTitleOnclick(View v) {

    }

    /**
     * Only the first bundle in extras is used; any further bundles are ignored. With no bundle the
     * target starts with no extras.
     */
    @Override
    public void startActivity(Class<?> tagActivity, Bundle... extras) {
        Intent intent = new Intent(getBaseContext(), tagActivity);
        if (extras.length > 0) {
            intent.putExtras(extras[0]);
        }
        startActivity(intent);
        // Slides the new screen in from the right; finish plays the matching reverse animation.
        overridePendingTransition(R.anim.set_push_left_in, R.anim.set_push_left_out);
    }

    /**
     * Same as the plain variant but the result comes back to onActivityResult under requestCode.
     */
    @Override
    public void startActivity(Class<?> tagActivity, int requestCode, Bundle... extras) {
        Intent intent = new Intent(getBaseContext(), tagActivity);
        if (extras.length > 0) {
            intent.putExtras(extras[0]);
        }
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.set_push_left_in, R.anim.set_push_left_out);
    }

    /**
     * A null extras is replaced by a new bundle so the user id can always be attached; a passed
     * bundle is changed in place.
     */
    public void startActivityPersonInformation(Integer userId, boolean isVip, int requestCode, Bundle extras) {
        UtilUMAnalytics.onEventPersonInformation(getActivity());

        if (extras == null) {
            extras = new Bundle();
        }
        // userId is auto-unboxed here, so it must not be null.
        extras.putInt("com.dalvoro.framework.common.ID", userId);
        startActivity(ActivityPersonInformation.class, requestCode, extras);
    }

    /**
     * Chooses the "me" screen when userId belongs to the signed-in account and the general screen
     * otherwise; both receive the id under the same key.
     */
    public void startActivityPersonFelling(Integer userId, int requestCode, Bundle extras) {

        if (extras == null) {
            extras = new Bundle();
        }

        // isCurrentAccountUserId returns false for a null id or any account lookup failure, so
        // those cases open the general screen.
        if (isCurrentAccountUserId(userId)) {
            if (extras != null) {
                extras.putInt("com.dalvoro.framework.common.ID", userId);
            }
            startActivity(ActivityFellingPersonMe.class, requestCode, extras);
        } else {
            if (extras != null) {
                extras.putInt("com.dalvoro.framework.common.ID", userId);
            }
            startActivity(ActivityFellingPerson.class, requestCode, extras);
        }
    }

    /**
     * Unregisters from the Application before the framework teardown, pairing the createActivity
     * call in onCreate.
     */
    @Override
    protected void onDestroy() {
        ((Application) getApplication()).destroyActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called straight after super.finish, where a transition override takes effect, so every
        // close slides out to the right.
        overridePendingTransition(R.anim.set_push_right_in, R.anim.set_push_right_out);
    }

    /**
     * Hook called from onCreate after super.onCreate; the default body leaves nothing to inject.
     */
    protected void inject(AppComponent appComponent) {
    }

    @Override
    public void toolbarForwardOnclick(View v) {

    }

    /**
     * Returns the injected loader, or creates and caches one bound to this activity the first time
     * the field is null.
     */
    public UtilImageLoader getUtilImageLoader() {
        if (mUtilImageLoader != null) {
            return mUtilImageLoader;
        }
        UtilImageLoader mUtilImageLoader = new UtilImageLoader(this);
        this.mUtilImageLoader = mUtilImageLoader;
        return mUtilImageLoader;
    }

    /**
     * Falls back to a locally built option set when none was injected; the result is cached so
     * later calls share it.
     */
    public DisplayImageOptions getImageOptions() {
        if (mDisplayImageOptions != null) {
            return mDisplayImageOptions;
        }
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageOnLoading(android.R.color.transparent);
        b.imageScaleType(ImageScaleType.EXACTLY);
        b.showImageOnLoading(R.drawable.bg_image_loading);
        b.showImageOnFail(R.drawable.bg_image_loading);
        b.showImageForEmptyUri(R.drawable.bg_image_loading);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
        // cost of transparency.
        b.bitmapConfig(Bitmap.Config.RGB_565);
        b.cacheInMemory(true);
        b.cacheOnDisk(true);
        DisplayImageOptions mDisplayImageOptions = b.build();
        this.mDisplayImageOptions = mDisplayImageOptions;
        return mDisplayImageOptions;
    }

    @Override
    public UtilImage getUtilImage() {
        if (mUtilImage != null) {
            return mUtilImage;
        }
        UtilImage mUtilImage = new UtilImage();
        this.mUtilImage = mUtilImage;
        return mUtilImage;
    }

    /**
     * Shared by the dialog builders that assign it (choser, inputs, alerts); each new dialog
     * overwrites it, so it refers to the most recent one only.
     */
    protected DialogGeneratorFragment dialog;

    /**
     * Resolves the message resource to a string and delegates, keeping both overloads on one code
     * path.
     */
    public void confirmDialog(int title, int messag, int leftButton, int rightButton, final DialogGenerator.DialogListenerConfirm listener) {
        confirmDialog(title, getResources().getString(messag), leftButton, rightButton, listener);
    }

    /**
     * The listener decides whether a button closes the dialog: returning true dismisses it,
     * returning false leaves it open, for example to show a validation error.
     */
    public void confirmDialog(int title, String messag, int leftButton, int rightButton, final DialogGenerator.DialogListenerConfirm listener) {
        final DialogCustom dc = new DialogCustom(this, R.style.styleDialog);
        Window window = dc.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        TextView tv = (TextView) view.findViewById(R.id.id_0);
        tv.setText(title);
        tv = (TextView) view.findViewById(R.id.id_1);
        tv.setText(messag);
        // The dialog and listener are handed to the click listener's constructor and read back by
        // index, 0 for the dialog and 1 for the listener.
        view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc, listener) {
            @Override
            public void onClick(View v) {
                DialogCustom dc = (DialogCustom) getInitParams(0);
                DialogGenerator.DialogListenerConfirm listener = (DialogGenerator.DialogListenerConfirm) getInitParams(1);
                if (listener.onClickConfirmNagetive(v)) {
                    dc.dismiss();
                }
            }
        });
        view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc, listener) {
            @Override
            public void onClick(View v) {
                DialogCustom dc = (DialogCustom) getInitParams(0);
                DialogGenerator.DialogListenerConfirm listener = (DialogGenerator.DialogListenerConfirm) getInitParams(1);
                if (listener.onClickConfirmPositive(v)) {
                    dc.dismiss();
                }
            }
        });
        // A value of 0 keeps the label defined in the dialog_confirm layout; any other value is
        // taken as a string resource id.
        if (leftButton != 0) {
            Button bt = (Button) view.findViewById(R.id.id_nagetive);
            bt.setText(leftButton);
        }
        if (rightButton != 0) {
            Button bt = (Button) view.findViewById(R.id.id_positive);
            bt.setText(rightButton);
        }
        dc.setContentView(view);
        // 80% of the screen width, for example 864 px on a 1080 px wide screen.
        dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
        DialogGeneratorFragment dialog = DialogGeneratorFragment.newInstance(dc);
        // Uses a local DialogGeneratorFragment and leaves the shared dialog field untouched; the
        // confirm tag lets a later lookup find it.
        showDialogIfActive("com.dalvoro.framework.common.CONFIRM", dialog);
    }

    /**
     * String overload: both button labels are always written, so callers must pass the text they
     * want shown on each button.
     */
    public void confirmDialog(String title, String messag, String leftButton, String rightButton, final DialogGenerator.DialogListenerConfirm listener) {
        final DialogCustom dc = new DialogCustom(this, R.style.styleDialog);
        Window window = dc.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        TextView tv = (TextView) view.findViewById(R.id.id_0);
        tv.setText(title);
        tv = (TextView) view.findViewById(R.id.id_1);
        tv.setText(messag);
        view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc, listener) {
            @Override
            public void onClick(View v) {
                DialogCustom dc = (DialogCustom) getInitParams(0);
                DialogGenerator.DialogListenerConfirm listener = (DialogGenerator.DialogListenerConfirm) getInitParams(1);
                if (listener.onClickConfirmNagetive(v)) {
                    dc.dismiss();
                }
            }
        });
        view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc, listener) {
            @Override
            public void onClick(View v) {
                DialogCustom dc = (DialogCustom) getInitParams(0);
                DialogGenerator.DialogListenerConfirm listener = (DialogGenerator.DialogListenerConfirm) getInitParams(1);
                if (listener.onClickConfirmPositive(v)) {
                    dc.dismiss();
                }
            }
        });
        Button bt = (Button) view.findViewById(R.id.id_nagetive);
        bt.setText(leftButton);
        bt = (Button) view.findViewById(R.id.id_positive);
        bt.setText(rightButton);
        dc.setContentView(view);
        dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
        DialogGeneratorFragment dialog = DialogGeneratorFragment.newInstance(dc);
        showDialogIfActive("com.dalvoro.framework.common.CONFIRM", dialog);
    }

    /**
     * Three-option sheet: id_0 opens the camera, id_1 opens a system content chooser for images,
     * id_2 only closes the sheet.
     */
    public void confirmSelectImage(int maxPickCount) {
        final DialogCustom mDialog = new DialogCustom(this, R.style.styleDialog);

        View root = LayoutInflater.from(this).inflate(R.layout.my_dialog_select_image, new LinearLayout(this), true);
        mDialog.setContentView(root);
        mDialog.setCancelable(true);
        mDialog.setWidth(getResources().getDisplayMetrics().widthPixels * 9 / 10);

        final DialogFragment dialog = DialogGeneratorFragment.newInstance(mDialog);
        TextView bt = (TextView) root.findViewById(R.id.id_0);
        bt.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                // The capture target path comes from genImageNameCapturePathImagePool and is
                // handed to the capture starter.
                startActivityForImageCapture(genImageNameCapturePathImagePool());
            }
        });
        TextView bt1 = (TextView) root.findViewById(R.id.id_1);
        bt1.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                String title = getString(R.string.string_select_image);
                // The chosen image comes back to onActivityResult under request code 17417.
                startActivityForResult(Intent.createChooser(intent, title), 17417);
            }
        });
        TextView bt2 = (TextView) root.findViewById(R.id.id_2);
        bt2.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", dialog);
    }

    protected void confirmPickImage() {
        confirmPickImage(null);
    }

    /**
     * Like confirmSelectImage, but the second option opens the in-app gallery picker instead of
     * the system chooser.
     */
    protected void confirmPickImage(ArrayList<String> pickedImageUri) {
        final DialogCustom mDialog = new DialogCustom(this, R.style.styleDialog);

        View root = LayoutInflater.from(this).inflate(R.layout.my_dialog_select_image, new LinearLayout(this), true);
        mDialog.setContentView(root);
        mDialog.setCancelable(true);
        mDialog.setWidth(getResources().getDisplayMetrics().widthPixels * 9 / 10);

        final DialogFragment dialog = DialogGeneratorFragment.newInstance(mDialog);
        TextView bt = (TextView) root.findViewById(R.id.id_0);
        bt.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                startActivityForImageCapture(genImageNameCapturePathImagePool());
            }
        });
        TextView bt1 = (TextView) root.findViewById(R.id.id_1);
        // The dialog sits at index 0 and the possibly null list of already picked URIs at index 1.
        bt1.setOnClickListener(new MyOnClickListener<Object>(dialog, pickedImageUri) {
            @Override
            public void onClick(View v) {
                ((DialogFragment) getInitParams(0)).dismiss();
                Bundle extras = new Bundle();
                if (getInitParams(1) != null) {
                    extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", (ArrayList<String>) getInitParams(1));
                }
                // The picker is always given a count of 9, whatever the caller passed.
                extras.putInt("com.dalvoro.framework.common.COUNT", 9);
                // The picker's result returns to onActivityResult under request code 2.
                startActivity(ActivityGalleryPickerImage.class, 2, extras);
            }
        });
        TextView bt2 = (TextView) root.findViewById(R.id.id_2);
        bt2.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", dialog);
    }

    /**
     * Bottom-sheet version of the image choice with the same three actions and request code 17417
     * as the dialog version.
     */
    @Override
    public void confirmSelectImage() {
        final BottomSheetDialog mDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_select_image_0, new LinearLayout(this), true);
        mDialog.setContentView(root);
        mDialog.setCancelable(true);

        final DialogFragment dialog = DialogGeneratorFragment.newInstance(mDialog);
        TextView bt = (TextView) root.findViewById(R.id.id_0);
        // Only a positive resource id restyles the camera button; 0 or less keeps the layout's
        // background.
        if (resBtBgSelectImagePositive > 0) {
            bt.setBackgroundResource(resBtBgSelectImagePositive);
        }
        bt.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                startActivityForImageCapture(genImageNameCapturePathImagePool());
            }
        });
        TextView bt1 = (TextView) root.findViewById(R.id.id_1);
        bt1.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                String title = getString(R.string.string_select_image);
                startActivityForResult(Intent.createChooser(intent, title), 17417);
            }
        });
        TextView bt2 = (TextView) root.findViewById(R.id.id_2);
        bt2.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", dialog);
    }

    /**
     * Bottom sheet shown through the blur dialog fragment; here id_2 is the backdrop, not a cancel
     * button.
     */
    public void confirmSelectImageButtonBlur() {
        final BottomSheetDialog mDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog_selectImage);
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_select_image_app, new LinearLayout(this), true);
        mDialog.setContentView(root);
        mDialog.setCancelable(true);

        // Uses MyBlurDialogGeneratorFragment, so the click listeners are typed on it and dismiss
        // that fragment.
        final MyBlurDialogGeneratorFragment dialog = MyBlurDialogGeneratorFragment.newInstance(mDialog);
        TextView bt = (TextView) root.findViewById(R.id.id_0);
        bt.setOnClickListener(new MyOnClickListener<MyBlurDialogGeneratorFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                startActivityForImageCapture(genImageNameCapturePathImagePool());
            }
        });
        TextView bt1 = (TextView) root.findViewById(R.id.id_1);
        bt1.setOnClickListener(new MyOnClickListener<MyBlurDialogGeneratorFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                String title = getString(R.string.string_select_image);
                startActivityForResult(Intent.createChooser(intent, title), 17417);
            }
        });
        // Sized to the full screen in pixels so that any tap outside the two options lands on it
        // and closes the sheet.
        View rootView = root.findViewById(R.id.id_2);
        rootView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        rootView.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
        rootView.setOnClickListener(new MyOnClickListener<MyBlurDialogGeneratorFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", dialog);
    }

    /**
     * Video counterpart of confirmSelectImage: record with the camera, pick from a chooser, or
     * close.
     */
    @Override
    public void confirmSelectVideo() {
        final DialogCustom mDialog = new DialogCustom(this, R.style.styleDialog);

        View root = LayoutInflater.from(this).inflate(R.layout.my_dialog_select_video, new LinearLayout(this), true);
        mDialog.setContentView(root);
        mDialog.setCancelable(true);
        mDialog.setWidth(getResources().getDisplayMetrics().widthPixels * 9 / 10);

        final DialogFragment dialog = DialogGeneratorFragment.newInstance(mDialog);
        TextView bt = (TextView) root.findViewById(R.id.id_0);
        bt.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                // The recording target path comes from genVideoNameCapturePathVideoPool.
                startActivityForVideoCapture(genVideoNameCapturePathVideoPool());
            }
        });
        TextView bt1 = (TextView) root.findViewById(R.id.id_1);
        bt1.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                String title = getString(R.string.string_select_video);
                // The picked video returns to onActivityResult under request code 17424.
                startActivityForResult(Intent.createChooser(intent, title), 17424);
            }
        });
        TextView bt2 = (TextView) root.findViewById(R.id.id_2);
        bt2.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        showDialogIfActive("com.dalvoro.framework.common.CONFIRM_VIDEO", dialog);
    }

    /**
     * Callback for choseDialog: receives the whole list and the tapped entry.
     */
    public interface ChoseDialogDismiss {
        void onChoseItem(List<String> items, String item);
    }

    /**
     * Single-choice list dialog; tapping a row closes it and reports the row's string to the
     * listener, which may be null.
     */
    protected void choseDialog(String title, final List<String> items, final ChoseDialogDismiss listener) {
        final DialogCustom dc = new DialogCustom(this, R.style.styleDialog);
        Window window = dc.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(layoutParams);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_chose, new LinearLayout(this), false);
        TextView tv = (TextView) view.findViewById(R.id.id_0);
        tv.setText(title);
        ListView listView = (ListView) view.findViewById(R.id.ListView);
        // Anonymous adapter over the caller's list, read live, so the list must not change while
        // the dialog is open.
        listView.setAdapter(new BaseAdapter() {

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            // Reuses convertView when the list recycles a row and inflates a new row only when
            // none is given.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView;
                if (convertView == null) {
                    View rootView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.item_listview_dialog_chose, parent, false);
                    convertView = rootView;
                    textView = (TextView) rootView.findViewById(R.id.id_0);
                } else {
                    textView = (TextView) convertView.findViewById(R.id.id_0);
                }
                textView.setText((String) getItem(position));
                return convertView;
            }
        });
        // Index and string come from the same list, so listener.onChoseItem gets
        // items.get(position) for the tapped row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Reads the shared dialog field at click time; it is assigned to this dialog's
                // fragment further down.
                dialog.dismiss();
                if (listener != null) {
                    listener.onChoseItem(items, items.get(position));
                }
            }
        });
        dc.setContentView(view);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dc.setWidth((int) (dm.widthPixels * 0.8));
        // Taller when there are more than 6 items: on a 1920 px tall screen, 7 items give 1152 px
        // and 6 items give 768 px.
        dc.setHeight((int) (items.size() > 6 ? dm.heightPixels * 0.6 : dm.heightPixels * 0.4));
        dialog = DialogGeneratorFragment.newInstance(dc);
        showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
    }

    /**
     * Both paths are required; if either is null nothing happens. The crop is forced square and
     * the result arrives through onActivityResult.
     */
    public void cropImage(String imagePathFrom, String imagePathSave) {
        if (imagePathFrom != null && imagePathSave != null) {
            Uri fromFile = Uri.fromFile(new File(imagePathFrom));
            Crop.of(fromFile, Uri.fromFile(new File(imagePathSave))).asSquare().start(this);
        }
    }

    /**
     * Date picker dialog; confirming passes the chosen day, at midnight, to the listener as epoch
     * milliseconds.
     */
    @Override
    public void inputDate(String title, Date date, final DialogGenerator.DialogListenerInput listener) {
        int width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        final DialogCustom mDialog = new DialogCustom(this, R.style.styleDialog);
        final Window window = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.setContentView(R.layout.dialog_input_date);
        // The listener decides whether the dialog closes; with a null listener the positive button
        // does nothing.
        mDialog.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(mDialog) {

            @Override
            public void onClick(View v) {
                DialogCustom dialog = getInitParams(0);
                DatePicker dp = (DatePicker) dialog.findViewById(R.id.id_1);
                // Year, month and day come from the picker; the time fields are zeroed so the
                // value is the start of that day in the calendar's time zone.
                Calendar c = new UtilDateTime().getCalendar();
                c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                c.set(Calendar.MILLISECOND, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                if (listener != null) {
                    if (listener.onClickInputPositive(dialog, c.getTimeInMillis())) {
                        dialog.dismiss();
                    }
                }
            }
        });
        mDialog.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(mDialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        TextView textView = (TextView) mDialog.findViewById(R.id.id_0);
        textView.setText(title);
        DatePicker dp = (DatePicker) mDialog.findViewById(R.id.id_1);
        // date must not be null: setTime needs it to seed the picker.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(date);
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Dates after now cannot be picked.
        dp.setMaxDate(System.currentTimeMillis());
        // The same calendar is reused for the lower bound, so only year, month and day are
        // replaced and the time of day from date remains.
        c.set(Calendar.YEAR, 1900);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        dp.setMinDate(c.getTimeInMillis());
        // inputText and inputDateTime give their dialogs this same id.
        mDialog.setDialogId(R.id.id_dialog_input_date);
        mDialog.setWidth(width);
        mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog = DialogGeneratorFragment.newInstance(mDialog);
        showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
    }

    /**
     * Single-line text input dialog; confirming passes the current text, possibly empty, to the
     * listener.
     */
    public void inputText(String title, String hint, final DialogGenerator.DialogListenerInput listener) {
        int width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        final DialogCustom mDialog = new DialogCustom(this, R.style.styleDialog);
        final Window window = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.setContentView(R.layout.dialog_input_edit);
        mDialog.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(mDialog) {

            @Override
            public void onClick(View v) {
                DialogCustom dialog = getInitParams(0);
                // The text is read when the button is pressed, not when the dialog is built.
                MyFontEditText text = (MyFontEditText) dialog.findViewById(R.id.id_1);
                if (listener != null) {
                    if (listener.onClickInputPositive(dialog, text.getText().toString())) {
                        dialog.dismiss();
                    }
                }
            }
        });
        mDialog.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(mDialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        TextView textView = (TextView) mDialog.findViewById(R.id.id_0);
        textView.setText(title);
        MyFontEditText editText = (MyFontEditText) mDialog.findViewById(R.id.id_1);
        editText.setHint(hint);
        mDialog.setDialogId(R.id.id_dialog_input_date);
        mDialog.setWidth(width);
        mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog = DialogGeneratorFragment.newInstance(mDialog);
        showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
    }

    /**
     * Number picker dialog; confirming passes picker.getValue() to the listener.
     */
    public void inputNumber(String title, Integer min, Integer max, Integer current, final DialogGenerator.DialogListenerInput listener) {
        // Float maths gives 80% of the width, for example 1080 px wide yields 864.
        int width = (int) ((float) getResources().getDisplayMetrics().widthPixels * 8.0f / 10.0f);
        final DialogCustom mDialog = new DialogCustom(this, R.style.styleDialog);
        final Window window = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.setContentView(R.layout.dialog_input_number);
        mDialog.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(mDialog) {

            @Override
            public void onClick(View v) {
                DialogCustom dialog = getInitParams(0);
                ViewNumberPicker picker = (ViewNumberPicker) dialog.findViewById(R.id.id_1);
                if (listener != null) {
                    if (listener.onClickInputPositive(dialog, picker.getValue())) {
                        dialog.dismiss();
                    }
                }
            }
        });
        mDialog.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(mDialog) {

            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        TextView textView = (TextView) mDialog.findViewById(R.id.id_0);
        textView.setText(title);
        ViewNumberPicker picker = (ViewNumberPicker) mDialog.findViewById(R.id.id_1);
        // Each bound is optional; a null min, max or current leaves the picker's own setting
        // unchanged.
        if (min != null) {
            picker.setMinValue(min);
        }
        if (max != null) {
            picker.setMaxValue(max);
        }
        if (current != null) {
            // The current value is set after both bounds.
            picker.setValue(current);
        }
        mDialog.setDialogId(R.id.id_dialog_input_custom);
        mDialog.setWidth(width);
        mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog = DialogGeneratorFragment.newInstance(mDialog);
        showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
    }

    /**
     * Two-option picker: tapping either option passes that option's visible text to the listener.
     */
    public void selectedSex(final DialogGenerator.DialogListenerInput listener) {
        // Builds its own transaction: any fragment already tagged DIALOG is removed in the same
        // transaction before the new one is added.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("com.dalvoro.framework.common.DIALOG");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        final DialogCustom dc = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
        Window window = dc.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(layoutParams);
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_chose_sex, new LinearLayout(this), false);
        // One listener serves both options; the value sent is the clicked TextView's text, so
        // changing the layout labels changes what callers receive.
        View.OnClickListener listeners = new MyOnClickListener<DialogCustom>(dc) {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (listener.onClickInputPositive(getInitParams(0), ((TextView) v).getText().toString())) {
                        DialogCustom dialog = getInitParams(0);
                        dialog.dismiss();
                    }
                }
            }
        };
        root.findViewById(R.id.id_1).setOnClickListener(listeners);
        root.findViewById(R.id.id_2).setOnClickListener(listeners);
        dc.setContentView(root);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dc.setWidth((int) (dm.widthPixels * 0.8));
        dialog = DialogGeneratorFragment.newInstance(dc);
        // Shown through show(ft, tag) on the prepared transaction instead of showDialogIfActive.
        dialog.show(ft, "com.dalvoro.framework.common.DIALOG");
    }

    /**
     * Date and 24-hour time picker; confirming passes the chosen minute, with seconds and
     * milliseconds zeroed, as epoch milliseconds.
     */
    @Override
    public void inputDateTime(String title, Date date, final DialogGenerator.DialogListenerInput listener) {
        int width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        final DialogCustom mDialog = new DialogCustom(this, R.style.styleDialog);
        final Window window = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.setContentView(R.layout.dialog_input_datetime);
        // The pickers are looked up again on each click, so the fields only keep the last lookup.
        mDialog.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(mDialog) {
            DatePicker dp;
            TimePicker tp;
            @Override
            public void onClick(View v) {
                DialogCustom dialog = getInitParams(0);
                dp = (DatePicker) dialog.findViewById(R.id.id_1);
                tp = (TimePicker) dialog.findViewById(R.id.id_2);
                Calendar c = new UtilDateTime().getCalendar();
                c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                // getCurrentHour and getCurrentMinute return Integer values that are unboxed into
                // the calendar.
                c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                c.set(Calendar.MINUTE, tp.getCurrentMinute());
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (listener != null) {
                    if (listener.onClickInputPositive(dialog, c.getTimeInMillis())) {
                        dialog.dismiss();
                    }
                }
            }
        });
        mDialog.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(mDialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        TextView textView = (TextView) mDialog.findViewById(R.id.id_0);
        textView.setText(title);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(date);
        TimePicker tp = (TimePicker) mDialog.findViewById(R.id.id_2);
        // 24-hour mode is set before the hour is written, so hours 0 to 23 show without AM or PM.
        tp.setIs24HourView(true);
        DatePicker dp = (DatePicker) mDialog.findViewById(R.id.id_1);
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(c.get(Calendar.MINUTE));
        mDialog.setDialogId(R.id.id_dialog_input_date);
        mDialog.setWidth(width);
        mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog = DialogGeneratorFragment.newInstance(mDialog);
        showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
    }

    /**
     * Resolves the resource and falls through to the one-argument String alert.
     */
    public void alert(int message) {
        alert(getResources().getString(message));
    }

    /**
     * Default listener returns true, so the OK button simply closes the dialog.
     */
    public void alert(String message) {
        alert(message, new DialogGenerator.DialogListenerAlert() {
            @Override
            public boolean onClickAlterPositive(View view) {
                return true;
            }
        });
    }

    /**
     * Only the first listener in the varargs array is used; with none the default closing listener
     * applies.
     */
    @Override
    public void alert(int resmsgid, DialogGenerator.DialogListenerAlert... listener) {
        if (listener.length > 0) {
            alert(getResources().getString(resmsgid), listener[0]);
        } else {
            alert(getResources().getString(resmsgid));
        }
    }

    /**
     * Same as the two-argument form with no listener.
     */
    public void alert(HttpResponse hr) {
        alert(hr, null);
    }

    /**
     * Does nothing for a null or successful response; only failures produce a dialog.
     */
    public void alert(HttpResponse hr, DialogGenerator.DialogListenerAlert listener) {
        if (hr != null ) {
            if (!hr.isSuccess()) {
                // For error code "105" the caller's listener is not used: confirming clears the
                // stored login state and opens the login screen.
                if ("105".equals(hr.getErrorCode())) {
                    alert(hr.getMessage(), new DialogGenerator.DialogListenerAlert() {
                        @Override
                        public boolean onClickAlterPositive(View view) {
                            // Posted to the handler so the work runs after the click has returned
                            // and the dialog has been dismissed.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    MyUtilUseShareProperty mShareProperty = new MyUtilUseShareProperty(getApplication());
                                    // If no account is available the exception is swallowed and
                                    // the login screen still opens.
                                    try {
                                        mShareProperty.setLoginStatus(getAccount().getPhone(), false);
                                    } catch (ExceptionAccount e) {
                                    }
                                    BaseActivity.this.startActivity(ActivityLogin.class);
                                }
                            });
                            return true;
                        }
                    });
                } else {
                    // Other failures show the server message with the caller's listener, which may
                    // be null; alert then just dismisses on OK.
                    alert(hr.getMessage(), listener);
                }
            }
        }
    }

    /**
     * The central alert builder: touches outside are ignored, and a null listener means OK always
     * closes the dialog.
     */
    public void alert(String message, final DialogGenerator.DialogListenerAlert listener) {
        final DialogCustom dc = new DialogCustom(this, R.style.styleDialog);
        // With outside touches disabled, only the positive button or the back key can close the
        // alert.
        dc.setCanceledOnTouchOutside(false);
        Window window = dc.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert, null);
        TextView tv = (TextView) view.findViewById(R.id.id_1);
        tv.setText(message);
        view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
            @Override
            public void onClick(View v) {
                DialogCustom dc = (DialogCustom) getInitParams(0);
                // A non-null listener can keep the alert open by returning false.
                if (listener != null) {
                    if (listener.onClickAlterPositive(v)) {
                        dc.dismiss();
                    }
                } else {
                    dc.dismiss();
                }
            }
        });
        dc.setContentView(view);
        dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
        dialog = DialogGeneratorFragment.newInstance(dc);
        showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
    }

    /**
     * Unlike alert(HttpResponse), this does not check isSuccess: code "105" gives the login dialog
     * and any other response is shown as a toast.
     */
    public void alertToast(HttpResponse result) {
        if ("105".equals(result.getErrorCode())) {
            alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                @Override
                public boolean onClickAlterPositive(View view) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            MyUtilUseShareProperty mShareProperty = new MyUtilUseShareProperty(getApplication());
                            try {
                                mShareProperty.setLoginStatus(getAccount().getPhone(), false);
                            } catch (ExceptionAccount e) {
                            }
                            startActivity(ActivityLogin.class);
                        }
                    });
                    return true;
                }
            });
        } else {
            MyToast.toast(getActivity(), result);
        }
    }

    /**
     * Reacts only to code "105"; every other response is ignored without feedback.
     */
    public void alertTokenError(HttpResponse result) {
        if ("105".equals(result.getErrorCode())) {
            alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                @Override
                public boolean onClickAlterPositive(View view) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            MyUtilUseShareProperty mShareProperty = new MyUtilUseShareProperty(getApplication());
                            try {
                                mShareProperty.setLoginStatus(getAccount().getPhone(), false);
                            } catch (ExceptionAccount e) {
                            }
                            startActivity(ActivityLogin.class);
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Full-width image overlay; a tap anywhere on the root closes it, subject to the listener's
     * return value.
     */
    public void alertCover(int coverImageRes, final DialogGenerator.DialogListenerAlert listener) {
        final DialogCustom dc = new DialogCustom(this, R.style.styleDialog);
        dc.setCanceledOnTouchOutside(false);
        Window window = dc.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cover, null);
        ImageView image = (ImageView) view.findViewById(R.id.ImageView);
        image.setImageResource(coverImageRes);
        view.findViewById(R.id.id_root).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
            @Override
            public void onClick(View v) {
                DialogCustom dc = (DialogCustom) getInitParams(0);
                if (listener != null) {
                    if (listener.onClickAlterPositive(v)) {
                        dc.dismiss();
                    }
                } else {
                    dc.dismiss();
                }
            }
        });
        dc.setContentView(view);
        // Uses the whole screen width, unlike the 80% of the text alerts.
        dc.setWidth(getResources().getDisplayMetrics().widthPixels);
        dialog = DialogGeneratorFragment.newInstance(dc);
        showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
    }

    /**
     * Public wrapper that exposes the framework's protected path lookup for a picked content URI.
     */
    public String myGetConfirmSelectedImageFilePath(Uri selectedImageFileUri) {
        return getConfirmSelectedImageFilePath(selectedImageFileUri);
    }

    /**
     * Dialog whose back-key behaviour is set per instance through setCancelAble.
     */
    class MyDialogCustom extends DialogCustom {
        Boolean cancelAble;

        public MyDialogCustom(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // When cancelAble is false the back key is swallowed: super is skipped, so the dialog
            // stays open.
            if (keyCode == KeyEvent.KEYCODE_BACK) {// 只拦截返回键
                if (cancelAble) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return false;
                }
            }
            return super.onKeyDown(keyCode, event);
        }

        public void setCancelAble(Boolean cancelAble) {
            this.cancelAble = cancelAble;
        }
    }

    /**
     * Resolves the string resource and forwards the optional duration values unchanged.
     */
    public void mySendBroadcastToast(int content, long... time) {
        sendBroadcastToast(getResources().getString(content), time);
    }

    public void myToast(int message) {
        toast(message);
    }

    public void myToast(String message) {
        toast(message);
    }

    /**
     * Message-less loading dialog; skipped when the activity is not active, so callers cannot
     * assume one is showing.
     */
    public void showLoading(boolean cancelAble) {
        if (isActivityActive()) {
            final MyDialogCustom dc = new MyDialogCustom(this, R.style.styleDialog);
            dc.setCanceledOnTouchOutside(false);
            Window window = dc.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            dc.getWindow().setAttributes(layoutParams);
            dc.setCancelAble(cancelAble);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading_simple, null);
            dc.setContentView(view);
            // All loading variants share the LOADING tag so dismissLoading and
            // dismissProgressDialog can find whichever is up.
            showDialogIfActive("com.dalvoro.framework.common.LOADING", DialogGeneratorFragment.newInstance(dc));
        }
    }

    /**
     * Delegates to showLoadingDialog, which applies the same active check.
     */
    public void showLoading(int message, boolean cancelAble) {
        showLoadingDialog(message, cancelAble);
    }

    /**
     * Same as the resource version but takes the message as text.
     */
    public void showLoading(String msgres, boolean cancelAble) {
        if (isActivityActive()) {
            final MyDialogCustom dc = new MyDialogCustom(this, R.style.styleDialog);
            dc.setCanceledOnTouchOutside(false);
            Window window = dc.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            dc.getWindow().setAttributes(layoutParams);
            dc.setCancelAble(cancelAble);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
            TextView tv = (TextView) view.findViewById(R.id.id_0);
            tv.setText(msgres);
            dc.setContentView(view);
            showDialogIfActive("com.dalvoro.framework.common.LOADING", DialogGeneratorFragment.newInstance(dc));
        }
    }

    /**
     * Overrides the framework's loading dialog so every loading path uses this layout and the
     * back-key rule of MyDialogCustom.
     */
    @Override
    protected void showLoadingDialog(int msgres, boolean cancelAble) {
        if (isActivityActive()) {
            final MyDialogCustom dc = new MyDialogCustom(this, R.style.styleDialog);
            dc.setCanceledOnTouchOutside(false);
            Window window = dc.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            dc.getWindow().setAttributes(layoutParams);
            dc.setCancelAble(cancelAble);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
            TextView tv = (TextView) view.findViewById(R.id.id_0);
            tv.setText(msgres);
            dc.setContentView(view);
            showDialogIfActive("com.dalvoro.framework.common.LOADING", DialogGeneratorFragment.newInstance(dc));
        }
    }

    /**
     * Removes the fragment tagged LOADING if present; any exception is swallowed so this can be
     * called safely from callbacks.
     */
    public void dismissLoading() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("com.dalvoro.framework.common.LOADING");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Carries download progress to the bound views on the thread whose Looper the handler was
     * created on, and throttles how often updates are sent.
     */
    public static class DownloadProgressBarHandler extends Handler {
        /**
         * intervalTime holds the time of the last time-based update; intervalSize holds the byte
         * count at the last size-based update, or the first count seen.
         */
        long intervalTime;
        Long intervalSize;
        CharSequence text;
        TextView textView;
        ProgressBar progressBar;
        /**
         * Guards the reset of the bound views.
         */
        final Object LOCK = new Object();
        boolean hasBindedViews;
        final int UPDATE = 1;
        UtilFile mUtilFile = new UtilFile();
        /**
         * Messages arriving after resetBindedViews are dropped because hasBindedViews is then
         * false.
         */
        @Override
        public void handleMessage(Message msg) {
            // views are released when the dialog is dismissed
            if (msg.what == UPDATE && hasBindedViews) {
                Long[] values = (Long[]) msg.obj;
                long total = values[0];
                long current = values[1];
                textView.setText(String.format("%1$s %2$s/%3$s", text, mUtilFile.formatMemorySize(current), mUtilFile.formatMemorySize(total)));
                // Percentage from current over total: 512 KiB of 2048 KiB gives 25. Equal values
                // give 100 directly, which also covers a total of 0.
                progressBar.setProgress(total == current ? 100 : (int) ((float) current / (float) total * 100f));
            }
        }

        /**
         * Call before publishing progress; until then every update is dropped.
         */
        public void bindUpdateViews(TextView textView, ProgressBar progressBar) {
            this.textView = textView;
            this.progressBar = progressBar;
            hasBindedViews = true;
        }

        /**
         * Called when the progress dialog is dismissed so the handler stops updating views that
         * are no longer shown.
         */
        public void resetBindedViews() {
            synchronized (LOCK) {
                textView = null;
                progressBar = null;
                hasBindedViews = false;
            }
        }

        public void setPreTextView(CharSequence text) {
            this.text = text;
        }

        /**
         * values[0] is the total and values[1] the bytes so far; the same array becomes the
         * message payload.
         */
        public void publicProgressMessage(Long... values) {
            // The first call takes the starting byte count as the base, so growth is measured from
            // there.
            if (intervalSize == null) {
                intervalSize = values[1];
            }
            // Sends when more than 1 MiB (1048576 bytes) has arrived since the last size-based
            // send; for example a base of 0 and a count of 1100000 sends and moves the base.
            if (values[1] - intervalSize > 1024 * 1024) {
                Message msg = obtainMessage(UPDATE);
                msg.obj = values;
                sendMessage(msg);
                intervalSize = values[1];
            } else if (System.currentTimeMillis() - intervalTime > 200) {
                Message msg = obtainMessage(UPDATE);
                msg.obj = values;
                sendMessage(msg);
                intervalTime = System.currentTimeMillis();
            } else if (values[1].longValue() == values[0].longValue()) {
                Message msg = obtainMessage(UPDATE);
                msg.obj = values;
                sendMessage(msg);
            }
        }
    }

    /**
     * One handler per activity, shared by every progress dialog it shows.
     */
    protected DownloadProgressBarHandler mDownloadProgressHandler = new DownloadProgressBarHandler();

    /**
     * Progress dialog; the message text is shown once, then reused as the prefix for each progress
     * line.
     */
    public void showProgressDialog(int msgres, boolean cancelAble) {
        if (isActivityActive()) {
            final MyDialogCustom dc = new MyDialogCustom(this, R.style.styleDialog);
            dc.setCanceledOnTouchOutside(false);
            Window window = dc.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            int width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
            layoutParams.gravity = Gravity.CENTER;
            dc.getWindow().setAttributes(layoutParams);
            dc.setCancelAble(cancelAble);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_downloading, null);
            TextView tv = (TextView) view.findViewById(R.id.id_0);
            tv.setText(msgres);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.id_1);
            progressBar.setMax(100);
            // getText keeps any styling of the resource; the handler puts it before the formatted
            // sizes.
            mDownloadProgressHandler.setPreTextView(getResources().getText(msgres));
            mDownloadProgressHandler.bindUpdateViews(tv, progressBar);
            dc.setContentView(view);
            dc.setWidth(width);
            // Unbinding on dismiss stops later progress messages from writing to views of a closed
            // dialog.
            dc.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDownloadProgressHandler.resetBindedViews();
                }
            });
            showDialogIfActive("com.dalvoro.framework.common.LOADING", DialogGeneratorFragment.newInstance(dc));
        }
    }

    /**
     * A null bundle shows the share dialog's default content; otherwise the bundle is passed
     * through.
     */
    public void shareToMyFriend(Bundle extras) {
        if (extras == null) {
            getUtilShareDialog().showDefaultDialog();
        } else {
            getUtilShareDialog().showDialog(extras);
        }
    }

    /**
     * Shows the server message only when it is not null; result itself must not be null.
     */
    public void toast(HttpResponse result) {
        if (result.getMessage() != null) {
            toast(result.getMessage());
        }
    }

    /**
     * Compares against the signed-in account's user id; a null id or a missing account gives
     * false.
     */
    public boolean isCurrentPersonId(Integer userId) {
        if (userId != null) {
            try {
                return userId.equals(getAccount().getUserId());
            } catch (ExceptionAccount exceptionAccount) {
            }
        }
        return false;
    }

    /**
     * Default delay of 200 ms.
     */
    public void postDelayed(Runnable runnable) {
        getHandler().postDelayed(runnable, 200);
    }

    public void postDelayed(Runnable runnable, long time) {
        getHandler().postDelayed(runnable, time);
    }

    public void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    /**
     * Disables the view at once and re-enables it 500 ms later, so taps within that window are
     * ignored.
     */
    public void postEnable(final View view) {
        view.setEnabled(false);
        view.postDelayed(new MyRunnable<View>(view) {
            @Override
            public void run() {
                View view = getInitParams(0);
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Synchronized on the activity; a null view or runnable is ignored.
     */
    public synchronized void post(View view, Runnable runnable) {
        if (view != null && runnable != null) {
            view.post(runnable);
        }
    }

    /**
     * Same removal as dismissLoading but without the catch, so failures reach the caller.
     */
    public void dismissProgressDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("com.dalvoro.framework.common.LOADING");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Marks this screen's page start for analytics under the class's simple name; onPause marks
     * the matching end.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Relies on mUtilProxyBehavior having been created in onCreate.
        mUtilProxyBehavior.onResumeActivity();
        //诸葛
        ZhugeSDK.getInstance().init(getApplicationContext());

    }

    /**
     * Mirrors onResume, closing the analytics page and proxy session it opened.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        mUtilProxyBehavior.onPauseActivity();
    }

    /**
     * Calls finish instead of the default back handling, so leaving by the back key also plays the
     * slide-out transition.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * True only when the Application returns a non-null account without throwing.
     */
    public boolean isLoginAccount() {
        try {
            return getAccount() != null;
        } catch (ExceptionAccount e) {
        }
        return false;
    }

    /**
     * Any exception, not just ExceptionAccount, gives false, so a missing user id also counts as
     * "not me".
     */
    public boolean isCurrentAccountUserId(Integer userId) {
        if (userId != null) {
            try {
                return getAccount().getUserId().equals(userId);
            } catch (Exception exception) {
            }
        }
        return false;
    }

    public void loginAccount() {
        startActivity(ActivityLogin.class);
    }

    /**
     * Delegates to the Application.
     */
    public boolean isPerfectAccountInfo() {
        return ((Application) getApplication()).isPerfectAccountInfo();
    }

    /**
     * Opens the profile-completion screen with a fixed set of extras; the flags are read by that
     * screen.
     */
    public void perfectAccountInfo() {
        Bundle extras = new Bundle();
        extras.putString("com.gmdate.appointment.common.CODE", "0000");
        extras.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
        extras.putBoolean("com.dalvoro.framework.common.PARAM_0", false);
        extras.putBoolean("com.dalvoro.framework.common.PARAM_1", true);
        startActivity(ActivityPerfectAccountInfo.class, extras);
    }

    /**
     * Returns the injected instance, or builds and caches one on first use.
     */
    public MyUtilUseShareProperty getUtilUserShareProperty() {
        if (mMyUtilUseShareProperty != null) {
            return mMyUtilUseShareProperty;
        }
        MyUtilUseShareProperty mMyUtilUseShareProperty = new MyUtilUseShareProperty(this);
        this.mMyUtilUseShareProperty = mMyUtilUseShareProperty;
        return this.mMyUtilUseShareProperty;
    }

    /**
     * Public wrappers over the framework's resume-update code accessors.
     */
    public int myQueryResumeUpdateTypeCode() {
        return queryResumeUpdateTypeCode();
    }

    public int myResumeUpdateTypeCode() {
        return resumeUpdateTypeCode();
    }

    public void mySetResumeUpdateTypeCode(int code) {
        setResumeUpdateTypeCode(code);
    }

    /**
     * Throws ExceptionAccount from the Application when no account is available, so callers must
     * catch it.
     */
    public Account getAccount() throws ExceptionAccount {
        Application app = (Application) getApplication();
        return app.getAccount();
    }

    /**
     * Compresses the file in place to at most 1080 by 1080 as JPEG at quality 90; a null path is
     * ignored.
     */
    protected void compressImageFile(String imagePath) {
        if (imagePath != null) {
            this.getUtilImage().compressImageFile(imagePath, 1080, 1080, 90, Bitmap.CompressFormat.JPEG);
        }
    }

    /**
     * Returns paths to compressed copies; the originals are not changed. A null input gives an
     * empty list.
     */
    protected List<String> compressImageFile(List<String> imagePaths) {
        List<String> array = new ArrayList<String>();
        // The null check is part of the loop condition, so a null list skips the loop.
        for (int i = 0; imagePaths != null && i < imagePaths.size(); i++) {
            String cachePath = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
            // Entries whose copy fails are left out, so the result can be shorter than the input
            // and indexes may not line up.
            if (getUtilImage().copyCompressFileToFile(imagePaths.get(i), cachePath)) {
                // Copies are compressed at quality 100 to at most 1080 by 1080.
                this.getUtilImage().compressImageFile(cachePath, 1080, 1080, 100, Bitmap.CompressFormat.JPEG);
                array.add(cachePath);
            }
        }
        return array;
    }

    /**
     * Re-decodes the image when it is rotated; a null path is ignored.
     */
    protected void rotateImageFile(String imagePath) {
        if (imagePath != null) {
            this.getUtilImage().reDecodeBitmapIfRotateBitmap(imagePath);
        }
    }

    /**
     * Caller-chosen bounds at quality 100, compressed in place.
     */
    protected void compressImageFile(String imagePath, int width, int height) {
        if (imagePath != null) {
            this.getUtilImage().compressImageFile(imagePath, width, height, 100, Bitmap.CompressFormat.JPEG);
        }
    }

    /**
     * Returns the injected store, or creates and caches one bound to this activity.
     */
    @Override
    public MyUtilExternalStore getUtilExternalStore() {
        if (mUtilExternalStore != null) {
            return mUtilExternalStore;
        }
        MyUtilExternalStore mUtilExternalStore = new MyUtilExternalStore(this);
        this.mUtilExternalStore = mUtilExternalStore;
        return mUtilExternalStore;
    }

    /**
     * The first call creates the persister through Lazy; later calls return the same instance.
     */
    public MySQLPersister getSQLPersister() {
        return mSQLPersister.get();
    }

    public UtilShareDialog getUtilShareDialog() {
        if (mUtilShareDialog != null) {
            return mUtilShareDialog;
        }
        UtilShareDialog mUtilShareDialog = new UtilShareDialog(this);
        this.mUtilShareDialog = mUtilShareDialog;
        return this.mUtilShareDialog;
    }

    /**
     * Returns this with the narrower BaseActivity type so callers need no cast.
     */
    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public UtilString getUtilString() {
        if (mUtilString != null) {
            return mUtilString;
        }
        UtilString mUtilString = new UtilString(this);
        this.mUtilString = mUtilString;
        return this.mUtilString;
    }

    @Override
    public MyUtilDateTime getUtilDate() {
        if (mMyUtilDateTime != null) {
            return mMyUtilDateTime;
        }
        MyUtilDateTime mMyUtilDateTime = new MyUtilDateTime();
        this.mMyUtilDateTime = mMyUtilDateTime;
        return mMyUtilDateTime;
    }

    /**
     * Created on first get() and reused afterwards.
     */
    public JSONSerializer getJSONSerializer() {
        return mJSONSerializer.get();
    }

    @Override
    public UtilTextSpan getUtilTextSpan() {
        if (mMyUtilTextSpan != null) {
            return mMyUtilTextSpan;
        }
        MyUtilTextSpan mMyUtilTextSpan = new MyUtilTextSpan();
        this.mMyUtilTextSpan = mMyUtilTextSpan;
        return this.mMyUtilTextSpan;
    }

    public UtilCacheRequest getUtilCacheRequest() {
        if (mUtilCacheRequest != null) {
            return mUtilCacheRequest;
        }
        UtilCacheRequest mUtilCacheRequest = new UtilCacheRequest(getActivity());
        this.mUtilCacheRequest = mUtilCacheRequest;
        return this.mUtilCacheRequest;
    }

    /**
     * A URI with no recognised scheme is wrapped as a file URI; any other URI is returned
     * unchanged.
     */
    public String wrapUri(String uri) {
        switch (UtilUriMatcher.ResourcesScheme.ofUri(uri)) {
            case UNKNOWN:
                // No break: after wrapping, control falls through to default, which returns the
                // updated value.
                uri = UtilUriMatcher.ResourcesScheme.FILE.wrap(uri);
            default:
                return uri;
        }
    }

    public void setUpHeaderImageView(ImageView imageView, String imageName, String sex) {
    }

    /**
     * Appends to targetArr and does not clear it first; a non-string element can make getString
     * throw JSONException.
     */
    public void stringArray2List(JSONArray array, ArrayList<String> targetArr) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            String string = array.getString(i);
            // JSON null entries and empty strings are skipped, so only non-empty values are added.
            if (!array.isNull(i) && !TextUtils.isEmpty(string)) {
                targetArr.add(string);
            }
        }
    }
}
