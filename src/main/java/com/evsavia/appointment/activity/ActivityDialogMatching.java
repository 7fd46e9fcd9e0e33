/*
 * Dialog-styled screen for a mutual match, built from a SupportMatch passed as a Parcelable extra.
 * It sizes its window to 80% by 70% of the display, shows both users' round avatars and a hint
 * with the other user's name, and lays out the shared interests in up to three columns. Close or a
 * tap outside the window cancels it. The positive action runs ChatAsyncTask, which asks the server
 * whether chat is already open. If it is, ActivityChat starts; if not, a confirm dialog offers a
 * greeting that runs PayAsyncTask, which buys a gift on the server, sends it as a chat message
 * through the Hyphenate client, and then opens the chat. mSupportMatch must be read in onCreate
 * before initializingView, which uses it throughout.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.SupportMatch;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontTextView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;

public class ActivityDialogMatching extends BaseActivity {

    ImageView imageFrom, imageTo;
    MyFontTextView textHint, textGridHint;
    GridView gridView;
    /**
     * Read once in onCreate; the grid adapter, images, hint text and both tasks all take their
     * data from it.
     */
    SupportMatch mSupportMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            mSupportMatch = (SupportMatch) bundle.getParcelable("com.dalvoro.framework.common.PARCELABLE");

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {

        setContentView(R.layout.activity_dialog_matching);
        // A touch outside the window finishes the activity the same way as the default back
        // action.
        setFinishOnTouchOutside(true);

        final WindowManager.LayoutParams mParams = getWindow().getAttributes();
        // Integer arithmetic, e.g. a 1080 x 1920 display gives a window of 864 x 1344 pixels.
        mParams.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
        mParams.height = getResources().getDisplayMetrics().heightPixels * 7 / 10;
        getWindow().setAttributes(mParams);

        // Three equal columns after subtracting two dimen_20 margins; if dimen_20 were 40 px and
        // the width 864, (864 - 80) / 3 = 261.33, cast to 261.
        final double columnWidth = (mParams.width - (2.0d * getResources().getDimensionPixelOffset(R.dimen.dimen_20))) / 3.0d;

        imageFrom = (ImageView) findViewById(R.id.id_0);
        imageTo = (ImageView) findViewById(R.id.id_1);
        textHint = (MyFontTextView) findViewById(R.id.id_2);
        textGridHint = (MyFontTextView) findViewById(R.id.id_3);
        gridView = (GridView) findViewById(R.id.id_4);
        gridView.setColumnWidth((int) columnWidth);

        gridView.setAdapter(new BaseAdapter() {

            // Same value as the outer columnWidth, recomputed from the display width with the same
            // integer-then-double arithmetic.
            double columnWidth = (getResources().getDisplayMetrics().widthPixels * 8 / 10 - (2.0d * getResources().getDimensionPixelOffset(R.dimen.dimen_20))) / 3.0d;

            public int getCount() {
                return mSupportMatch.getInterests().size();
            }

            public Object getItem(int position) {
                return mSupportMatch.getInterests().get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Width and gravity are set only when a view is first inflated; a recycled
                // convertView keeps what it was given then. Each item is its column width minus
                // dimen_10.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gridview_interest_node, parent, false);
                    MyFontTextView container = (MyFontTextView) convertView.findViewById(R.id.id_0);
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = (int) columnWidth - getResources().getDimensionPixelOffset(R.dimen.dimen_10);
                        container.setLayoutParams(layoutParams);
                    }
                    // With exactly two interests in two columns, the first item is pushed right
                    // and the second left, so the pair sits toward the middle of the grid.
                    if (mSupportMatch.getInterests().size() == 2) {
                        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.id_root);
                        ll.setGravity(position == 0 ? Gravity.RIGHT : Gravity.LEFT);
                    }
                }
                final MyFontTextView textView = (MyFontTextView) convertView.findViewById(R.id.id_0);
                textView.setText((String) getItem(position));
                return convertView;
            }
        });

        // A null image name shows the placeholder shape. Otherwise loading is posted so it runs
        // after layout, when getHeight() returns a real size for the round display options.
        if (mSupportMatch.getUserFromImage() == null) {
            imageFrom.setImageResource(R.drawable.shape_color_image_loading);
        } else {
            imageFrom.post(new Runnable() {
                @Override
                public void run() {
                    getUtilImageLoader().getImageLoader().displayImage(
                            Util.wrapImageUrlByFilename(mSupportMatch.getUserFromImage()),
                            imageFrom,
                            getUtilImageLoader().getUtilUniversalImageLoader().getDisplayImageOptionsRound(imageFrom.getHeight())
                    );
                }
            });
        }
        if (mSupportMatch.getUserToImage() == null) {
            imageTo.setImageResource(R.drawable.shape_color_image_loading);
        } else {
            imageFrom.post(new Runnable() {
                @Override
                public void run() {
                    getUtilImageLoader().getImageLoader().displayImage(
                            Util.wrapImageUrlByFilename(mSupportMatch.getUserToImage()),
                            imageTo,
                            getUtilImageLoader().getUtilUniversalImageLoader().getDisplayImageOptionsRound(imageFrom.getHeight())
                    );
                }
            });
        }


        textHint.setText(String.format("您和%1$s相互欣赏", mSupportMatch.getUserToName()));

        // Column count follows the number of interests: none hides the hint and grid but keeps
        // their space (INVISIBLE), one gives 1 column, two give 2, and three or more give 3.
        if (mSupportMatch.getInterests().isEmpty()) {
            textGridHint.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        } else if (mSupportMatch.getInterests().size() < 2) {
            gridView.setNumColumns(1);
        } else if (mSupportMatch.getInterests().size() < 3) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
        }
    }

    @Override
    protected void initializingData() {

    }

    /**
     * Close reports RESULT_CANCELED, just like a tap outside the window.
     */
    public void onClickClose(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Starts the chat check for the match's other user through BaseActivity's postDelayed.
     */
    public void onClickPositive(View view) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                executeAsyncTask(new ChatAsyncTask(mSupportMatch.getUserToId()));
            }
        });
    }

    /**
     * Any non-OK result from a started screen cancels and closes this one too. An OK result closes
     * it only for request code 15, passing that screen's data through; other OK results leave it
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            switch (requestCode) {
                case 15:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    /**
     * Asks the server whether chatting with chatUserId is allowed. isChatAble starts false and is
     * set only from a "flag" key. A failed request shows its error; a missing flag leads to the
     * greeting dialog.
     */
    class ChatAsyncTask extends RequestAsyncTask {

        /**
         * Set here from "flag" and also set by PayAsyncTask, which shares this field as an inner
         * class; read only in the runnable posted from onPostExecute.
         */
        boolean isChatAble;
        Integer chatUserId;
        Double amount, userAmount;

        public ChatAsyncTask(Integer chatUserId) {
            this.chatUserId = chatUserId;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestMessage rm = new RequestMessage(getActivity());
            HttpResponse hr;
            try {
                // The call and the success test happen in one step; each key is read only when
                // present, so absent keys leave the fields at their defaults.
                if ((hr = rm.isLaunchChatToPerson(getAccount().getUserId(), chatUserId)).isSuccess()) {
                    if (hr.getJsonResult().has("amount")) amount = hr.getJsonResult().getDouble("amount");
                    if (hr.getJsonResult().has("myAmount")) userAmount = hr.getJsonResult().getDouble("myAmount");
                    if (hr.getJsonResult().has("flag")) isChatAble = hr.getJsonResult().getBoolean("flag");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions become a failed HttpResponse, so onPostExecute takes the error branch
                // instead of crashing.
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(final HttpResponse result) {
            dismissLoading();
            // On failure only a toast is shown; neither the chat nor the greeting dialog opens.
            if (!result.isSuccess()) {
                alertToast(result);
                return;
            }
            // Runs after the loading indicator is dismissed and either opens the chat directly or
            // builds the greeting dialog.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isChatAble) {
                        final Bundle bundle = new Bundle();
                        bundle.putInt("com.dalvoro.framework.common.ID", chatUserId);
                        startActivity(ActivityChat.class, bundle);
                    } else {
                        // The greeting dialog is centered and set to 80% of the display width just
                        // before it is shown.
                        final DialogCustom dc = new DialogCustom(getActivity(), R.style.styleDialog);
                        final Window window = dc.getWindow();
                        final WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.gravity = Gravity.CENTER;
                        dc.getWindow().setAttributes(layoutParams);

                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);
                        ((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                        ((TextView) view.findViewById(R.id.id_1)).setText("送TA一支百合");

                        // MyViewOnClickListener keeps dc as init parameter 0, which each button
                        // retrieves to dismiss the dialog; cancel only dismisses.
                        view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                            @Override
                            public void onClick(View v) {
                                DialogCustom dc = (DialogCustom) getInitParams(0);
                                dc.dismiss();
                            }
                        });
                        view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                            @Override
                            public void onClick(View v) {
                                DialogCustom dc = (DialogCustom) getInitParams(0);
                                dc.dismiss();

                                // The payment task is posted so it starts after the dialog has
                                // been dismissed.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        executeAsyncTask(new PayAsyncTask());
                                    }
                                });
                            }
                        });

                        final Button bt = (Button) view.findViewById(R.id.id_nagetive);
                        bt.setText("取消");
                        bt.setTextColor(getResources().getColor(R.color.color_text_gray));

                        final Button bt1 = (Button) view.findViewById(R.id.id_positive);
                        bt1.setText("打招呼");
                        bt1.setTextColor(getResources().getColor(R.color.color_text_red));
                        dc.setContentView(view);
                        dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
                        // Shown through showDialogIfActive under the CONFIRM tag, wrapped in a
                        // DialogGeneratorFragment.
                        showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_requesting, false);
        }

        /**
         * Nested in ChatAsyncTask so it can use the same chatUserId and, on success, mark
         * isChatAble.
         */
        class PayAsyncTask extends RequestAsyncTask {

            String payChatCode;

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse response;
                try {
                    RequestFelling rc = new RequestFelling(getActivity());
                    // If the gift request fails, its "code" is kept for onPostExecute. If it
                    // succeeds, the gift is deserialized, the other user's chat account name is
                    // fetched, and a gift message is sent to that name.
                    if (!(response = rc.supportBaseFellingGiftByAmount(getAccount().getUserId(), chatUserId)).isSuccess()) {
                        if (response.getJsonResult().has("code")) payChatCode = response.getJsonResult().getString("code");
                    } else {
                        VirtualGift gift = getJSONSerializer().deSerialize(response.getJsonData(), VirtualGift.class);
                        if (gift != null) {
                            response = new RequestMessage(getActivity()).getHuanXinIMAccount(chatUserId);
                            if (response.isSuccess()) {
                                final String toChatUsername = response.getJsonData().getString("userName");
                                if (toChatUsername != null) {
                                    EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                    message.setAttribute("count", "1");
                                    message.setAttribute("ext_type", "gift");
                                    message.setAttribute("imgName", gift.getImage());
                                    // Gift name, a newline, then the support count, e.g. a name
                                    // "Lily" with a count of 5 gives "Lily\n总易元+5".
                                    message.setAttribute("info",
                                            String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
                                    message.setAttribute("name", gift.getName());
                                    message.setAttribute("price", String.valueOf(gift.getPrice()));
                                    message.setChatType(EMMessage.ChatType.Chat);
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                }
                                // Set once the chat account lookup succeeds, whether or not a
                                // userName was found and a message sent.
                                isChatAble = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Mylog.printStackTrace(e);
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPreExecute() {
                showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                // result is the last response produced: the failed gift call, the account lookup
                // when a gift was parsed, or the gift call when no gift was parsed.
                if (result.isSuccess()) {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("com.dalvoro.framework.common.ID", chatUserId);
                    startActivity(ActivityChat.class, bundle);
                } else if ("1501".equals(payChatCode)) {
                    confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                        @Override
                        public boolean onClickConfirmNagetive(View view) {
                            return true;
                        }

                        @Override
                        public boolean onClickConfirmPositive(View view) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(ActivityRechargeDiamond.class);
                                }
                            });
                            return true;
                        }
                    });
                } else alertToast(result);
            }
        }
    }
}
