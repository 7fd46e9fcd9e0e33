/*
 * Shows a paged, pull-to-refresh list of the users recorded against the post whose id arrives in
 * the launching intent, fetched fifty rows per page. The adapter's page requests run MyAsyncTask,
 * which deserializes each page into Person rows kept in the shared listData. Each row has three
 * actions, each run by its own task: open the person's profile, toggle following through
 * AttentionRequestAsyncTask, and start a chat through ChatAsyncTask. ChatAsyncTask asks the server
 * whether chatting is allowed; if not, it offers a dialog that runs PayAsyncTask to send a gift
 * and then opens the chat. The id and type extras read in onCreate decide which request the list
 * uses.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * Nested tasks read and write the fields below directly, so these fields are the state shared
 * between the activity, its adapter and every background request.
 */
public class ActivityFellingSupport extends BaseActivity {


     MyViewFrameLayoutPullRefreshListView mPullRefresh;
     /**
      * The same list instance is handed to the adapter, so the adapter's rows and the follow
      * task's loop over listData see the same Person objects.
      */
     List<Person> listData = new ArrayList<Person>();
     MyAdapter mAdapter;
     /**
      * Stays null when the intent has no id extra; it is still passed to the list requests as the
      * post id.
      */
     Integer fellingId;
     /**
      * Only its nullness is used: null selects getPersonFellingSupport, any other value selects
      * getPersonSpecialSupport.
      */
     String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The type extra is read only when the id extra is present, so an intent carrying only
            // a type still leaves type null.
            if(bundle.containsKey("com.dalvoro.framework.common.ID")){
                fellingId = bundle.getInt("com.dalvoro.framework.common.ID");
                type = bundle.getString("com.dalvoro.framework.common.TYPE");
            }
        }
        // The view must be built first, because initializingData calls into mAdapter, which
        // initializingView creates.
        initializingView();
        initializingData();

        UtilZhugeSDK.track(getActivity(), "赞过的人-页面");

    }

    protected void initializingView() {
        setContentView(R.layout.activity_felling_support);
        mPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);

        mAdapter = new MyAdapter(mPullRefresh, listData);
        // This size reaches loadingPageData as pageSize, so every list request asks for 50 rows.
        mAdapter.setPageSize(50);
        mPullRefresh.setPullRefreshAdapter(mAdapter);
    }
    @Override
    protected void initializingData() {
        // Only starts the adapter's loading; page requests then come back through
        // MyAdapter.loadingPageData.
        mAdapter.initializingData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with request code 15 acts here. It forwards the returned id
        // extra to ActivityChat, or -1 when the result has no such extra.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 15:

                    Bundle bundle = new Bundle();
                    bundle.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));
                    startActivity(ActivityChat.class, bundle);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * One row of the list, filled by the JSON serializer. The fields use wrapper types, so a key
     * missing from the response leaves the field null, and the helper methods below treat null as
     * a default.
     */
    @JSONEntity
    public static class Person {
        @JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER)
        Integer attentionType; //关注标识 1 已关注 2 相互关注 -1不显示标识
        @JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)//是否已认证
        Integer checkIDCard;
        @JSONField(name = "momentId", type = JSONField.TYPE_INTEGER)
        Integer fellingId;
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        @JSONField(value = "momentImgName")
        String imageName;
        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        private Boolean isVip;
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
        Long supportDate;
        @JSONField(name = "imgName")
        String userHeader;
        @JSONField(name = "sayGoodUserId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(value = "userName")
        String userName;
        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;

        /**
         * The Integer is compared after a null check, so null, 0 or any value other than 1 gives
         * false.
         */
        boolean verifyedIdCard(){
            return checkIDCard!=null && checkIDCard == 1;
        }

        /**
         * Returns true for 1 and 2 and false for null, 0, -1 or any other value. The follow task
         * uses this to decide whether to unfollow or follow.
         */
        boolean isAttentionPerson(){
            boolean isAttentionPerson =  false;
            if(attentionType != null){
                switch (attentionType) {
                    case 1:
                        isAttentionPerson = true;
                        break;
                    case 2:
                        isAttentionPerson = true;
                        break;
                    case 0:
                        break;
                    default:

                        break;

                }

            }
            return isAttentionPerson;
        }

        String getAttentionTypeName(){
            // Traced by value: 1 or 2 gives "已关注", while null, 0, -1 or anything else gives "关注",
            // so the label always matches isAttentionPerson.
            return attentionType == null ? "关注" :  attentionType == 1 ? "已关注" : (attentionType == 2 ? "已关注" : "关注");
        }
        public boolean isVip() {
            // Null from the response is reported as not VIP.
            return isVip == null ? false : isVip;
        }
    }
    /**
     * Binds Person rows into item views and starts the three row actions. Its page loading is
     * driven by the PullRefreshAdapter base class.
     */
    class MyAdapter extends PullRefreshAdapter<Person> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Person> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // Each page request gets a fresh task carrying its page number and size, which
            // MyAsyncTask passes on to the server.
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            // Listeners are attached only when a row view is first inflated. A recycled view is
            // rebound to another Person further down, so each listener reads the Person from the
            // view's tag at click time rather than capturing it here.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_felling_support, parent, false);
                final MyFontTextView textAttention = (MyFontTextView) convertView.findViewById(R.id.id_3);
                final MyFontTextView textChat = (MyFontTextView) convertView.findViewById(R.id.id_4);
                convertView.findViewById(R.id.id_root).setOnClickListener(new MyOnClickListener<View>(convertView){
                    @Override
                    public void onClick(View v) {
                        UtilZhugeSDK.track(getActivity(), "赞过的人-头像点击");
                        // getInitParams(0) is the row view passed to the listener's constructor;
                        // its tag holds the Person currently bound to that row.
                        Person person = (Person) getInitParams(0).getTag(R.id.id_value);
                        Bundle bundle = new Bundle();
                        bundle.putInt("com.dalvoro.framework.common.ID", person.userId);
                        startActivity(ActivityPersonInformation.class, bundle);
                    }
                });

                textAttention.setOnClickListener(new MyOnClickListener<View>(convertView){
                    @Override
                    public void onClick(View v) {

                        UtilZhugeSDK.track(getActivity(), "赞过的人-关注点击");
                                // The task takes the row view and reads the Person from its tag
                                // when the task is built, at the moment of the click.
                                executeAsyncTask(new AttentionRequestAsyncTask(getInitParams(0)));

                                UtilUMAnalytics.onEventAttentionPerson(getActivity());


                    }
                });


                textChat.setOnClickListener(new MyOnClickListener<View>(convertView){
                    @Override
                    public void onClick(View v) {
                        Person person = (Person) getInitParams(0).getTag(R.id.id_value);
                        executeAsyncTask(new ChatAsyncTask(person.userId));
                    }
                });

                convertView.findViewById(R.id.id_4).setOnClickListener(new MyOnClickListener<View>(convertView){
                    @Override
                    public void onClick(View v) {
                        Person person = (Person) getInitParams(0).getTag(R.id.id_value);
                        executeAsyncTask(new ChatAsyncTask(person.userId));
                    }
                });

            }
            // Child views are looked up again on every bind because both new and recycled views
            // pass through here.
            ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_0);
            ImageView imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_01);
            MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_1);
            MyFontTextView textDate = (MyFontTextView) convertView.findViewById(R.id.id_2);
            MyFontTextView textAttention = (MyFontTextView) convertView.findViewById(R.id.id_3);//关注
            MyFontTextView textChat = (MyFontTextView) convertView.findViewById(R.id.id_4);


            Person person = getItem(position);
            // Tagging the view here is what lets the click listeners above find the current row's
            // Person.
            convertView.setTag(R.id.id_value, person);

            // The VIP badge depends only on vipLevel; Util.setVipImage decides what a null or zero
            // level shows.
            Util.setVipImage(person.vipLevel, imageHeaderVip);


            getUtilImageLoader().displayCornerImageName(person.userHeader, imageHeader,
                    R.dimen.dimen_image_header_small, R.drawable.head_default_male);

            textName.setText(person.userName == null ? "" : person.userName);
            textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, person.verifyedIdCard() ? R.drawable.status_verify_idcard : 0, 0);

            // The pattern uses java.util.Formatter date syntax: month-day hour:minute, for example
            // 03-07 14:05.
            textDate.setText(getUtilDateTime().formatDate("%1$Tm-%<Td %<TH:%<TM", person.supportDate));
            // On the viewer's own row the chat and follow buttons are hidden.
            textChat.setVisibility(isCurrentAccountUserId(person.userId) ? View.GONE : View.VISIBLE);
            textAttention.setVisibility(isCurrentAccountUserId(person.userId) ? View.GONE : View.VISIBLE);
            // Default label and selected state, used as they are when attentionType is null or
            // holds a value the switch does not list.
            textAttention.setText(person.getAttentionTypeName());
            textAttention.setSelected(person.isAttentionPerson());
            // Values 1, 2 and 0 show the button with its label and state, and -1 hides it. The 0
            // case can make the button visible again on the viewer's own row, which is why the
            // own-row check is repeated after the switch.
            if(person.attentionType != null){
                switch (person.attentionType) {
                    case 1:
                        textAttention.setText(person.getAttentionTypeName());
                        textAttention.setSelected(person.isAttentionPerson());
                        textAttention.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        textAttention.setText(person.getAttentionTypeName());
                        textAttention.setSelected(person.isAttentionPerson());
                        textAttention.setVisibility(View.VISIBLE);

                        break;
                    case 0:
                        textAttention.setText(person.getAttentionTypeName());
                        textAttention.setSelected(person.isAttentionPerson());
                        textAttention.setVisibility(View.VISIBLE);

                        break;
                    case -1:
                        textAttention.setVisibility(View.GONE);

                        break;
                    default:
                        break;
                }
            }
            if (isCurrentAccountUserId(person.userId)) {
                textAttention.setVisibility(View.GONE);
            }

            return convertView;
        }




         /**
          * Toggles whether the viewer follows the row's person, updates attentionType in place on
          * success, and copies the new state to that user's other rows.
          */
         class AttentionRequestAsyncTask extends RequestAsyncTask {
            Person person;
            View convertView;
            public AttentionRequestAsyncTask(View convertView) {
                this.convertView = convertView;
                // The Person is taken when the task is built, so the request targets whoever was
                // shown when the button was pressed, even if the row is rebound before it
                // finishes.
                person = (Person) convertView.getTag(R.id.id_value);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestPerson r = new RequestPerson(getActivity());
                HttpResponse hr;
                try {
                    // Traced: a person at 1 or 2 is unfollowed and drops to 0; a person at 0, -1
                    // or null is followed and becomes 1, never 2. attentionType changes only when
                    // the server reports success.
                    if (person.isAttentionPerson()) {

                        hr = r.removeMyAttention(getAccount().getUserId(), person.userId);
                        if (hr.isSuccess()) {
                            person.attentionType = 0;
                        }
                    } else {

                        hr = r.addToMyAttention(getAccount().getUserId(), person.userId);
                        if (hr.isSuccess()) {
                            person.attentionType = 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures are wrapped as an HttpResponse, so onPostExecute handles errors and
                    // server rejections through one path.
                    hr = HttpResponse.createException(e);
                }
                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // Pairs with showLoading in onPreExecute; it runs before both the success and the
                // failure branch.
                dismissLoading();
                if (!result.isSuccess()) {
                    alert(result.getMessage());
                } else {
                    // A successful response may carry a message; it is broadcast as a toast only
                    // when it is not null.
                    if (result.getMessage() != null) {
                        UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
                    }
                    // One user can appear on several rows, since each row is a separate like
                    // record with its own id. Rows with the same userId get the new state so their
                    // buttons stay in step.
                    for (Person p : listData) {
                        // The clicked record was already updated in the background, so only the
                        // other records of the same user are copied here.
                        if (p.userId.equals(person.userId) && !p.id.equals(person.id)) {
                            p.attentionType = person.attentionType;
                        }
                    }
                    // Without this, rows showing the changed records would keep their old label
                    // and selected state until rebound.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading(R.string.string_dialog_requesting, false);
            }
        }
        /**
         * Loads one page of rows for the adapter. It does not override onPreExecute, so no loading
         * dialog opens or closes here.
         */
        class MyAsyncTask extends RequestAsyncTask {
            /**
             * Starts as an empty list and is replaced only when the server reports success.
             */
            List<Person> persons = new ArrayList<Person>();

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {

                RequestFelling r = new RequestFelling(getActivity());
                HttpResponse personFellingSupport;
                try {

                    if (type == null) {
                        personFellingSupport = r.getPersonFellingSupport(getAccount().getUserId(), fellingId, getCurrentPage(), getPageSize());
                    } else {
                        personFellingSupport = r.getPersonSpecialSupport(getAccount().getUserId(), fellingId, getCurrentPage(), getPageSize());
                    }

                    if (personFellingSupport.isSuccess()) {
                        // Deserialization runs on the background thread, and the list is handed to
                        // the adapter in onPostExecute on the UI thread.
                        persons = getJSONSerializer().deSerialize(personFellingSupport.getJsonDataList(), Person.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    personFellingSupport = HttpResponse.createException(e);
                }
                return personFellingSupport;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (result.isSuccess()) {

                    // The adapter receives the page and appends or refreshes according to its own
                    // paging state.
                    mAdapter.onLoadingSuccess(persons);
                } else {
                    // The failure goes both to the adapter, so it can end its loading state, and
                    // to an alert for the user.
                    mAdapter.onLoadingFail(result.getException());

                    alert(result);
                }
            }
        }

        /**
         * Asks the server whether the viewer may chat with chatUserId. It then opens the chat
         * directly or shows a dialog offering to send a gift first.
         */
        class ChatAsyncTask extends RequestAsyncTask {
            /**
             * Defaults to false, so a response without a "flag" key leads to the dialog rather
             * than the chat.
             */
            boolean isChatAble;
            Double amount;
            Double userAmount;
            Integer chatUserId;

            public ChatAsyncTask(Integer chatUserId) {
                this.chatUserId = chatUserId;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage rm = new RequestMessage(getActivity());
                HttpResponse launchChatToPerson;
                try {
                    launchChatToPerson = rm.isLaunchChatToPerson(getAccount().getUserId(), chatUserId);
                    if (launchChatToPerson.isSuccess()) {
                        // Each of "amount", "myAmount" and "flag" is optional; a missing key
                        // leaves its field at its default of null or false.
                        if (launchChatToPerson.getJsonResult().has("amount")) {
                            amount = launchChatToPerson.getJsonResult().getDouble("amount");
                        }
                        if (launchChatToPerson.getJsonResult().has("myAmount")) {
                            userAmount = launchChatToPerson.getJsonResult().getDouble("myAmount");
                        }
                        if (launchChatToPerson.getJsonResult().has("flag")) {
                            isChatAble = launchChatToPerson.getJsonResult().getBoolean("flag");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    launchChatToPerson = HttpResponse.createException(e);
                }
                return launchChatToPerson;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                // A failed check only shows a toast and returns; no chat or dialog follows.
                if (!result.isSuccess()) {
                    alertToast(result);
                    return;
                }
                // Both outcomes run in a posted Runnable rather than directly in onPostExecute.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isChatAble) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("com.dalvoro.framework.common.ID", chatUserId);
                            startActivity(ActivityChat.class, bundle);
                        } else {
                            // The dialog is centered and sized to 80 percent of the screen width;
                            // on a 1080-pixel-wide screen that is (int) 864.0, so 864 pixels.
                            final DialogCustom dc = new DialogCustom(getActivity(), R.style.styleDialog);
                            Window window = dc.getWindow();
                            WindowManager.LayoutParams wl = window.getAttributes();
                            wl.gravity = Gravity.CENTER;
                            dc.getWindow().setAttributes(wl);
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);
                            ((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                            ((TextView) view.findViewById(R.id.id_1)).setText("送TA一支百合");
                            // The negative button only closes the dialog. The dialog reaches the
                            // handler through the listener's init parameter.
                            view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = (DialogCustom) getInitParams(0);
                                    dc.dismiss();
                                }
                            });
                            // The positive button closes the dialog first and then posts the gift
                            // request, so PayAsyncTask's loading dialog opens after this one has
                            // gone.
                            view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = (DialogCustom) getInitParams(0);
                                    dc.dismiss();
                                     post(new Runnable() {
                                         @Override
                                         public void run() {
                                             executeAsyncTask(new PayAsyncTask());
                                         }
                                     });
                                }
                            });
                            // The same two buttons get their text and colors here, after their
                            // listeners are set.
                            Button bt = ((Button) view.findViewById(R.id.id_nagetive));
                            bt.setText("取消");
                            bt.setTextColor(getResources().getColor(R.color.color_text_gray));
                            Button bt1 = ((Button) view.findViewById(R.id.id_positive));
                            bt1.setText("打招呼");
                            bt1.setTextColor(getResources().getColor(R.color.color_text_red));

                            dc.setContentView(view);
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));

                            // The dialog is wrapped in a fragment and shown under a fixed tag.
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
             * Sends a gift to chatUserId. On success it also sends a gift-type chat message to
             * that user's chat account. Its onPostExecute opens the chat or explains the failure.
             */
            class PayAsyncTask extends RequestAsyncTask{
                String payChatCode;
                @Override
                protected HttpResponse doInBackground(String... params) {
                    HttpResponse hr;
                    try {

                        RequestFelling rc = new RequestFelling(getActivity());
                        hr = rc.supportBaseFellingGiftByAmount(getAccount().getUserId(), chatUserId);
                        // On failure, the optional "code" field is kept for onPostExecute, which
                        // treats code "1501" separately.
                        if (!hr.isSuccess()) {
                            if (hr.getJsonResult().has("code")) {
                                payChatCode = hr.getJsonResult().getString("code");
                            }
                        } else {
                            VirtualGift gift = getJSONSerializer().deSerialize(hr.getJsonData(), VirtualGift.class);

                            // If the gift does not deserialize, hr is still the successful gift
                            // response, so onPostExecute opens the chat without sending a message.
                            if (gift != null) {

                                hr = new RequestMessage(getActivity()).getHuanXinIMAccount(chatUserId);
                                // If the chat account lookup fails, hr becomes that failed
                                // response, and onPostExecute shows it instead of opening the
                                // chat.
                                if (hr.isSuccess()) {
                                    String toChatUsername = hr.getJsonData().getString("userName");
                                    // A null user name skips the message, but the response still
                                    // counts as success and the chat still opens.
                                    if (toChatUsername != null) {
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", gift.getImage());
                                        // Gift name, a line break, then the support count; for a
                                        // gift named Lily with count 10 this gives "Lily\n总易元+10".
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
                                        message.setAttribute("name", gift.getName());
                                        message.setAttribute("price", String.valueOf(gift.getPrice()));
                                        message.setChatType(EMMessage.ChatType.Chat);
                                        // The message goes out as a one-to-one chat message, with
                                        // the gift details carried as extra attributes and "gift
                                        // message" as its text.
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }
                                    isChatAble = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including a JSON key missing from a response, becomes an
                        // error response rather than ending the task.
                        Mylog.printStackTrace(e);
                        hr = HttpResponse.createException(e);
                    }
                    return hr;



                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    dismissLoading();
                    // Whether the chat opens depends only on the returned response's success, as
                    // traced above for each branch.
                    if (result.isSuccess()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("com.dalvoro.framework.common.ID", chatUserId);
                        startActivity(ActivityChat.class, bundle);
                    } else {
                        // Comparing from the literal handles a null payChatCode. Only this code
                        // gets a confirm dialog with the server's message, whose positive button
                        // posts a start of ActivityRechargeDiamond.
                        if ("1501".equals(payChatCode)) {
                            confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive,
                                    new DialogGenerator.DialogListenerConfirm() {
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
                        } else {
                            // Any other failure, including exceptions wrapped in the background
                            // step, is shown as a toast.
                            alertToast(result);
                        }
                    }

                }

                @Override
                protected void onPreExecute() {
                    // Matches the dismissLoading at the start of onPostExecute.
                    showLoading(R.string.string_dialog_requesting, false);
                }
            }
        }
    }


}
