/*
 * Shows one screen of five message categories, each with a new-item badge and a small image, and
 * opens the matching detail screen when one is tapped. MyAsyncTask does the loading: in the
 * background it reads five new-tip flags from the injected MyUtilUseShareProperty and asks the
 * server, through RequestMessage, for a header naming an image per category. It stores the results
 * in the activity's name fields and the task's flag fields. Its onPostExecute then shows or hides
 * each image and its badge and loads the named images. A preference listener is held from onCreate
 * to onDestroy, and each change re-runs the task without the loading dialog. Each click handler
 * first clears its category's tip if one is set.
 */
package com.evsavia.appointment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.UtilBus;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityMyMessage extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    ImageView imageSupport;
    ImageView imageSpecial;
    ImageView imageReply;
    ImageView imageTrends;
    ImageView imageGift;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; a category
     * whose key is missing from a response keeps the value from an earlier run, or stays null.
     */
    String nameSupport;
    String nameSpecial;
    String nameReply;
    String nameVisitor;
    String nameGift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
        // Registered after the first load has started, so that load keeps its loading dialog;
        // every later preference change goes through onSharedPreferenceChanged instead.
        mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_my_message);
        imageSupport = (ImageView) findViewById(R.id.id_0);
        imageSpecial = (ImageView) findViewById(R.id.id_1);
        imageReply = (ImageView) findViewById(R.id.id_2);
        imageTrends = (ImageView) findViewById(R.id.id_3);
        imageGift = (ImageView) findViewById(R.id.id_4);
    }

    @Override
    protected void initializingData() {
        // This first run uses MyAsyncTask's own onPreExecute, so it shows the loading dialog.
        executeAsyncTask(new MyAsyncTask());
    }

    /**
     * The tip-clearing task runs only when the flag is set, so no request is made otherwise; the
     * detail screen is opened either way. The "momentMessage" tip pairs with type "GOOD", the same
     * pairing MyAsyncTask uses for imageSupport.
     */
    public void onClickSupport(View view) {
        postEnable(view);
        if (mMyUtilUseShareProperty.hasNewtip("momentMessage")) {
            executeAsyncTask(new CleanNewtipAsyncTask(getActivity(), mUtilBus), "momentMessage");
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.dalvoro.framework.common.TYPE", "GOOD");
        startActivity(ActivityFellingSupportMe.class, bundle);
    }
    /**
     * Same steps as onClickSupport, pairing the "giftMessage" tip with type "GIFT" on the same
     * detail activity.
     */
    public void onClickSupportGift(View view) {
        postEnable(view);
        if (mMyUtilUseShareProperty.hasNewtip("giftMessage")) {
            executeAsyncTask(new CleanNewtipAsyncTask(getActivity(), mUtilBus), "giftMessage");
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.dalvoro.framework.common.TYPE", "GIFT");
        startActivity(ActivityFellingSupportMe.class, bundle);
    }

    /**
     * Same steps, pairing the "topicMessage" tip with type "TOPIC".
     */
    public void onClickSupportSpecial(View view) {
        postEnable(view);
        if (mMyUtilUseShareProperty.hasNewtip("topicMessage")) {
            executeAsyncTask(new CleanNewtipAsyncTask(getActivity(), mUtilBus), "topicMessage");
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.dalvoro.framework.common.TYPE", "TOPIC");
        startActivity(ActivityFellingSupportMe.class, bundle);
    }

    /**
     * The "visitor" tip leads to a separate visitor screen with an empty bundle and no type
     * string.
     */
    public void onClickTrends(View view) {
        postEnable(view);
        if (mMyUtilUseShareProperty.hasNewtip("visitor")) {
            executeAsyncTask(new CleanNewtipAsyncTask(getActivity(), mUtilBus), "visitor");
        }
        Bundle bundle = new Bundle();
        startActivity(ActivityFellingVisitor.class, bundle);
    }


    public void onClickReplyMe(View view) {
        postEnable(view);
        if (mMyUtilUseShareProperty.hasNewtip("commentReply")) {
            executeAsyncTask(new CleanNewtipAsyncTask(getActivity(), mUtilBus), "commentReply");
        }
        Bundle bundle = new Bundle();
        // Unlike the other entries, this one is started with a request code, so a result from
        // ActivityCommentMe can come back to this activity.
        startActivity(ActivityCommentMe.class, 17446, bundle);
    }

    /**
     * Fires for any changed key, not only the five tip keys, so each preference write refreshes
     * the whole screen.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Silent refresh: no loading dialog
        executeAsyncTask(new MyAsyncTask() {
            // The empty override skips showLoading; onPostExecute still calls dismissLoading, so
            // the silent refresh and the first load end the same way.
            @Override
            protected void onPreExecute() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so preference changes after this point start no new
        // task for this activity.
        mMyUtilUseShareProperty.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }


    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    @Inject
    UtilBus mUtilBus;


    class MyAsyncTask extends RequestAsyncTask {
        /**
         * Tip flags are held per task instance, so each run shows the flags read at its own start.
         */
        boolean tipGood;
        boolean tipTopic;
        boolean tipReply;
        boolean tipVisitor;
        boolean tipGift;

        @Override
        protected HttpResponse doInBackground(String... args) {
            // The flags are read before the network call, so the badges match the local state even
            // when the request fails and onPostExecute takes the toast branch.
            tipGood = mMyUtilUseShareProperty.hasNewtip("momentMessage");
            tipTopic = mMyUtilUseShareProperty.hasNewtip("topicMessage");
            tipReply = mMyUtilUseShareProperty.hasNewtip("commentReply");
            tipVisitor = mMyUtilUseShareProperty.hasNewtip("visitor");
            tipGift = mMyUtilUseShareProperty.hasNewtip("giftMessage");
            RequestMessage message = new RequestMessage(getActivity());
            HttpResponse result;
            try {
                // The request is made for the current account's user id; a non-success result
                // skips the parsing and goes straight back to onPostExecute.
                result = message.getMessageHeader(getAccount().getUserId());
                if (result.isSuccess()) {
                    JSONObject json = result.getJsonResult();

                    // Each category key is optional. getString can still throw, for example on a
                    // JSON null value. That exception, like any other in this block, replaces the
                    // result with an exception response, so onPostExecute shows a toast.
                    if (json.has("GOOD")) {
                        nameSupport = result.getJsonResult().getString("GOOD");
                    }
                    if (json.has("TOPIC")) {
                        nameSpecial = result.getJsonResult().getString("TOPIC");
                    }
                    if (json.has("COMMENT")) {
                        nameReply = result.getJsonResult().getString("COMMENT");
                    }
                    if (json.has("VISITOR")) {
                        nameVisitor = result.getJsonResult().getString("VISITOR");
                    }
                    if (json.has("GIFT")) {
                        nameGift = result.getJsonResult().getString("GIFT");
                    }
                }
            } catch (Exception e) {
                result = HttpResponse.createException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // Called on both branches and also for silent refreshes, whose loading dialog was
            // never shown.
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
            } else {

                ((ViewGroup) imageSupport.getParent()).findViewById(R.id.id_new_tip).setVisibility(tipGood ? View.VISIBLE : View.INVISIBLE);
                // The image and its sibling badge (the id_new_tip view in the same parent) share
                // one flag. INVISIBLE keeps their layout space, so the rows don't shift. The image
                // is still loaded while hidden, so it is ready once the flag turns true.
                imageSupport.setVisibility(tipGood ? View.VISIBLE : View.INVISIBLE);
                if (nameSupport != null) {
                    getUtilImageLoader().displayCornerImageName(nameSupport, imageSupport, R.dimen.dimen_image_header_small);
                }


                ((ViewGroup) imageSpecial.getParent()).findViewById(R.id.id_new_tip).setVisibility(tipTopic ? View.VISIBLE : View.INVISIBLE);
                imageSpecial.setVisibility(tipTopic ? View.VISIBLE : View.INVISIBLE);

                if (nameSpecial != null) {
                    getUtilImageLoader().displayCornerImageName(nameSpecial, imageSpecial, R.dimen.dimen_image_header_small);
                }


                ((ViewGroup) imageReply.getParent()).findViewById(R.id.id_new_tip).setVisibility(tipReply ? View.VISIBLE : View.INVISIBLE);
                imageReply.setVisibility(tipReply ? View.VISIBLE : View.INVISIBLE);

                if (nameReply != null) {
                    getUtilImageLoader().displayCornerImageName(nameReply, imageReply, R.dimen.dimen_image_header_small);
                }

                ((ViewGroup) imageTrends.getParent()).findViewById(R.id.id_new_tip).setVisibility(tipVisitor ? View.VISIBLE : View.INVISIBLE);
                imageTrends.setVisibility(tipVisitor ? View.VISIBLE : View.INVISIBLE);
                if (nameVisitor != null) {
                    // The visitor header name is drawn into imageTrends; the view and field names
                    // differ, but this is the pairing onClickTrends relies on.
                    getUtilImageLoader().displayCornerImageName(nameVisitor, imageTrends, R.dimen.dimen_image_header_small);
                }
                ((ViewGroup) imageGift.getParent()).findViewById(R.id.id_new_tip).setVisibility(tipGift ? View.VISIBLE : View.INVISIBLE);
                imageGift.setVisibility(tipGift ? View.VISIBLE : View.INVISIBLE);
                if (nameGift != null) {
                    getUtilImageLoader().displayCornerImageName(nameGift, imageGift, R.dimen.dimen_image_header_small);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown only by the first load; the silent refresh in onSharedPreferenceChanged
            // replaces this method with an empty one.
            showLoading(R.string.string_dialog_logining, false);
        }
    }

}
