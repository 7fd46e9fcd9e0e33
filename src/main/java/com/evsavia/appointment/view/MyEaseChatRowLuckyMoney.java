/*
 * Renders one chat row for a red-packet message and runs the flow that opens it. The bubble text
 * comes from the message's "msg" attribute, or from its text body if that attribute is missing.
 * Sent rows show send progress, and unread single-chat rows send a read receipt. A bubble tap
 * picks the group or single path from the "ext_redPacket" attribute and runs an async task that
 * fetches the order into a LuckyMoneyOrder. The task then opens a detail screen or shows a dialog
 * under the OPENING tag. The dialog's open button runs a nested task that spins the button, calls
 * the open endpoint and replaces the shared order field. It then dismisses the dialog, sends a
 * hint message built with getLuckyMoneyAttribute, and opens the detail screen 150 ms later.
 */
package com.evsavia.appointment.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetail;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetailGroup;
import com.evsavia.appointment.activity.ActivityLuckyMoneySendedDetail;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.LuckyMoneyOrder;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat row for red-packet messages. It overrides the inflate, view lookup, set-up, update and
 * click hooks of MyEaseChatRow, and keeps the activity and chat target that the nested tasks need.
 */
public class MyEaseChatRowLuckyMoney extends MyEaseChatRow {

    /**
     * Kept with its BaseActivity type because the tasks call its loading, dialog, toast,
     * image-loader and executeAsyncTask helpers, which a plain Context would not offer.
     */
    BaseActivity activity;
    TextView contentView;
    /**
     * Tag for the open dialog. showDialogIfActive shows it under this tag, and the close button
     * and both outcomes of the open request dismiss it by the same tag.
     */
    public static final String OPENING = "com.evsavia.appointment.view.MyEaseChatRowLuckyMoney.OPENING";
    /**
     * Address for the hint message sent after a successful open. For group packets the message is
     * marked GroupChat, so this value is then used as the group target.
     */
    String toChatUsername;

    /**
     * The message, position, adapter and person go to the base row. Only the activity and the chat
     * target are kept here.
     */
    public MyEaseChatRowLuckyMoney(BaseActivity activity, EMMessage message, int position, BaseAdapter adapter, Person person, String toChatUsername) {
        super(activity, message, position, adapter, person);
        this.toChatUsername = toChatUsername;
        this.activity = activity;
    }

    @Override
    protected void onInflatView() {
        // Direct.RECEIVE gets the received layout. Any other direction, in practice SEND, gets the
        // sent layout.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.item_ease_received_lucky_money : R.layout.item_ease_sent_lucky_money, this);
    }

    @Override
    protected void onFindViewById() {
        // Both layouts must contain tv_chatcontent, or contentView stays null and onSetUpView
        // fails when it sets the text.
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    public void onSetUpView() {
        // getSmiledText turns emoticon codes in the text into image spans. BufferType.SPANNABLE
        // keeps those spans when the text is set.
        Spannable span = EaseSmileUtils.getSmiledText(context, getLuckyMoneyInfo());
        contentView.setText(span, TextView.BufferType.SPANNABLE);
        handleTextMessage();
    }

    /**
     * Prefers the "msg" attribute. The no-default getStringAttribute throws when the attribute is
     * absent, and that throw is what triggers the fallback to the message body.
     */
    String getLuckyMoneyInfo() {
        String msg = null;
        try {
            msg = message.getStringAttribute("msg");
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback casts the body to EMTextMessageBody, so it needs a text body. Any other
            // body type ends in a ClassCastException outside this catch.
            msg = ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return msg;
    }
    
    /**
     * Updates the send-state widgets on sent rows and the read receipt on received rows.
     * onSetUpView calls it after the text is set.
     */
    protected void handleTextMessage() {
        if (message.direct() == EMMessage.Direct.SEND) {
            // Registers the send callback before the visibilities are set, so later status changes
            // for this message reach the row.
            setMessageSendCallback();
            switch (message.status()) {
                // CREATE and FAIL show the status icon without the spinner. INPROGRESS shows only
                // the spinner, and SUCCESS hides both.
                case CREATE:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
            }

        } else {
            // Read receipts go only for unacked single-chat messages, so group messages are never
            // acked here. A HyphenateException is printed and the row still renders.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onUpdateView() {
        // Any update to this row refreshes the whole list through the adapter, not just this view.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        // A sent packet is only queried after its send has succeeded, and taps in any other send
        // state do nothing. A received packet is queried on every tap. The group and single
        // branches differ only in the task they run.
        if (isGroupLuckyMoney()) {
            if (message.direct() == EMMessage.Direct.SEND) {
                switch (message.status()) {
                    case SUCCESS:
                        activity.executeAsyncTask(new MyGroupRequestAsyncTask());
                        break;
                    default:
                        break;
                }

            } else {
                activity.executeAsyncTask(new MyGroupRequestAsyncTask());
            }

        } else {
            if (message.direct() == EMMessage.Direct.SEND) {
                switch (message.status()) {
                    case SUCCESS:
                        activity.executeAsyncTask(new MyRequestAsyncTask());
                        break;
                    default:
                        break;
                }

            } else {
                activity.executeAsyncTask(new MyRequestAsyncTask());
            }
        }
    }

    /**
     * Reads "ext_redPacket" without a default, so a missing attribute throws. The empty catch
     * leaves the result false, which routes such messages down the single-packet path.
     */
    boolean isGroupLuckyMoney() {
        boolean result = false;
        try {
            result = message.getStringAttribute("ext_redPacket").equals("ext_redPacket_group");
        } catch (HyphenateException e) {

        }
        return result;
    }

    /**
     * Group path. It fetches the group order, including its list of receivers, then either opens
     * the group detail screen or shows the open dialog. Opening from that dialog runs a nested
     * task.
     */
    class MyGroupRequestAsyncTask extends RequestAsyncTask {

        /**
         * Written in doInBackground and read in onPostExecute. The dialog listeners and the nested
         * open task read and replace it too, so they always see the latest order.
         */
        LuckyMoneyOrder luckyMoneyOrder;

        @Override
        protected void onPreExecute() {
            // Paired with dismissLoading at the start of onPostExecute, which runs on success and
            // on failure alike.
            activity.showLoading(false);
        }

        protected HttpResponse doInBackground(String... args) {
            HttpResponse result = null;
            RequestLuckyMoney request = new RequestLuckyMoney(activity);
            try {
                // orderId must be an int attribute of the row's message. If it is missing, the
                // exception is caught below and turned into a failed response.
                result = request.getGroupOrderDetail(activity.getAccount().getUserId(), message.getIntAttribute("orderId"));
                if (result.isSuccess()) {
                    JSONSerializer jSONSerializer = new JSONSerializer();
                    JSONObject jSONObject = result.getJsonData();
                    // The serializer fills only the top-level order. The sender, single receiver
                    // and receiver list are parsed one by one below and attached.
                    this.luckyMoneyOrder = jSONSerializer.deSerialize(
                            jSONObject, LuckyMoneyOrder.class);
                    if (luckyMoneyOrder != null && jSONObject.has("fromUserInfoVO")) {
                        LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(
                                jSONObject.getJSONObject("fromUserInfoVO"), LuckyMoneyOrder.Person.class);
                        this.luckyMoneyOrder.setPersonFrom(person);
                    }
                    if (luckyMoneyOrder != null && jSONObject.has("toUserInfoVO")) {
                        LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(
                                jSONObject.getJSONObject("toUserInfoVO"), LuckyMoneyOrder.Person.class);
                        this.luckyMoneyOrder.setPersonTo(person);
                    }
                    // Each list entry becomes a Person and is appended to getPersonsTo(), which
                    // must return a non-null mutable list. A list of length 0 adds nothing.
                    if (luckyMoneyOrder != null && jSONObject.has("toUserInfoVOList")) {
                        JSONArray jsonArray = jSONObject.getJSONArray("toUserInfoVOList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(jsonObject,
                                    LuckyMoneyOrder.Person.class);
                            // groupPacketVO is optional per entry. Entries without it keep a null
                            // group packet.
                            if (jsonObject.has("groupPacketVO")) {
                                LuckyMoneyOrder.GroupPacket groupPacket = jSONSerializer.deSerialize(
                                        jsonObject.getJSONObject("groupPacketVO"), LuckyMoneyOrder.GroupPacket.class);
                                person.setGroupPacket(groupPacket);
                            }
                            this.luckyMoneyOrder.getPersonsTo().add(person);
                        }
                    }
                }

            } catch (Exception e) {
                Mylog.printStackTrace(e);
                // Any failure, whether network, JSON or a missing attribute, becomes a failed
                // HttpResponse. onPostExecute therefore always gets a response object and reports
                // the error as a toast.
                result = HttpResponse.createException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            activity.dismissLoading();
            if (!result.isSuccess()) {
                activity.alertToast(result);
                return;
            }
            // A successful response that deserializes to null closes the loading indicator and
            // shows nothing.
            if (luckyMoneyOrder == null) {
                return;
            }
            // Replaces the order's message with the bubble's own text, so the dialog and the
            // detail screens show the same greeting as the chat row.
            luckyMoneyOrder.setMessage(getLuckyMoneyInfo());
            // Status 0 and 2 share the dialog set-up and differ only in the inner switch. Status 1
            // goes straight to the group detail screen, and any other value does nothing.
            switch (luckyMoneyOrder.getStatus()) {
                case 0:
                case 2:
                    // Centers the custom dialog by changing its window gravity before the content
                    // is attached.
                    final DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
                    Window window = dc.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.gravity = Gravity.CENTER;
                    dc.getWindow().setAttributes(lp);
                    // Inflated with a null parent, because the view is attached later through
                    // dc.setContentView.
                    View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_receive_luckymoney_group, null);
                    MyFontTextView viewClose = (MyFontTextView) rootView.findViewById(R.id.id_0);
                    viewClose.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            activity.dismissDialog(OPENING);
                        }
                    });
                    ImageView imageHeader = (ImageView) rootView.findViewById(R.id.id_1);
                    MyFontTextView textName = (MyFontTextView) rootView.findViewById(R.id.id_2);
                    MyFontTextView textNode = (MyFontTextView) rootView.findViewById(R.id.id_3);
                    final ImageView imageOpen = (ImageView) rootView.findViewById(R.id.id_4);
                    MyFontTextView textDetail = (MyFontTextView) rootView.findViewById(R.id.id_5);
                    // Needs personFrom to be set, so the response must contain fromUserInfoVO, or
                    // this line throws.
                    activity.getUtilImageLoader().displayCornerImageName(luckyMoneyOrder.getPersonFrom().getHeader(), imageHeader, R.dimen.dimen_image_header_small, R.drawable.shape_oval_solidgray_image);
                    textName.setText(String.format("%1$s", luckyMoneyOrder.getPersonFrom().getName()));
                    // Present for every status in the group dialog. It reads the luckyMoneyOrder
                    // field at click time and passes that order to the group detail screen.
                    textDetail.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
                            activity.startActivity(ActivityLuckyMoneyReceivedDetailGroup.class, new Bundle[]{bundle});
                        }
                    });
                    switch (luckyMoneyOrder.getStatus()) {
                        case 0:
                            // For getStatusPacket(): 0 hides the open button and shows the
                            // all-taken notice, and 1 shows the button with the greeting. Other
                            // values change neither view, so they keep their layout defaults.
                            switch (luckyMoneyOrder.getStatusPacket()) {
                                case 0:
                                    imageOpen.setVisibility(View.GONE);
                                    textNode.setText("手慢了，红包派完了！");
                                    break;
                                case 1:
                                    imageOpen.setVisibility(View.VISIBLE);
                                    textNode.setText(luckyMoneyOrder.getMessage());
                                    // The array order sets what getInitParams returns below: index
                                    // 0 is the view that spins, and both get disabled.
                                    imageOpen.setOnClickListener(new MyViewOnClickListener<View>(new View[]{imageOpen, viewClose}) {

                                        @Override
                                        public void onClick(View v) {
                                            // The open request runs as a separate task so the
                                            // dialog stays up with a spinning button until the
                                            // server answers.
                                            activity.executeAsyncTask(new RequestAsyncTask() {

                                                @Override
                                                protected void onPreExecute() {
                                                    // Disables the open and close controls for the duration
                                                    // of the request. Both outcomes dismiss the dialog, so
                                                    // they are never re-enabled.
                                                    getInitParams(0).setEnabled(false);
                                                    getInitParams(1).setEnabled(false);
                                                    // Started after both controls are disabled, so the
                                                    // spin cannot be set off twice by repeated taps.
                                                    startRotateAnimation();
                                                }

                                                protected HttpResponse doInBackground(String... args) {
                                                    HttpResponse result = null;
                                                    RequestLuckyMoney request = new RequestLuckyMoney(activity);
                                                    try {
                                                        // Opens by the id of the order fetched earlier, not
                                                        // by the message's orderId attribute.
                                                        result = request.openLuckyMoneyBagGroup(activity.getAccount().getUserId(),
                                                                luckyMoneyOrder.getId());
                                                        if (result.isSuccess()) {
                                                            JSONSerializer jSONSerializer = new JSONSerializer();
                                                            JSONObject jSONObject = result.getJsonData();
                                                            // Assigns the enclosing task's field, not a local
                                                            // one. The fetched order is replaced by the server's
                                                            // state after opening, and the detail link and the
                                                            // later steps read the replaced order.
                                                            luckyMoneyOrder = jSONSerializer.deSerialize(jSONObject, LuckyMoneyOrder.class);
                                                            if (luckyMoneyOrder != null && jSONObject.has("fromUserInfoVO")) {
                                                                LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(
                                                                        jSONObject.getJSONObject("fromUserInfoVO"), LuckyMoneyOrder.Person.class);
                                                                luckyMoneyOrder.setPersonFrom(person);
                                                            }
                                                            if (luckyMoneyOrder != null && jSONObject.has("toUserInfoVO")) {
                                                                LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(
                                                                        jSONObject.getJSONObject("toUserInfoVO"), LuckyMoneyOrder.Person.class);
                                                                luckyMoneyOrder.setPersonTo(person);
                                                            }
                                                            // Same receiver-list parsing as the fetch task. The
                                                            // opened order's list is rebuilt from this response.
                                                            if (luckyMoneyOrder != null && jSONObject.has("toUserInfoVOList")) {
                                                                JSONArray jsonArray = jSONObject.getJSONArray("toUserInfoVOList");
                                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                                    LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(jsonObject,
                                                                            LuckyMoneyOrder.Person.class);
                                                                    if (jsonObject.has("groupPacketVO")) {
                                                                        LuckyMoneyOrder.GroupPacket groupPacket = jSONSerializer.deSerialize(
                                                                                jsonObject.getJSONObject("groupPacketVO"), LuckyMoneyOrder.GroupPacket.class);
                                                                        person.setGroupPacket(groupPacket);
                                                                    }
                                                                    luckyMoneyOrder.getPersonsTo().add(person);
                                                                }
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        result = HttpResponse.createException(e);
                                                    }
                                                    return result;
                                                }

                                                @Override
                                                protected void onPostExecute(HttpResponse result) {
                                                    // Both outcomes dismiss the OPENING dialog and stop
                                                    // the spin. Only failure shows a toast, and only
                                                    // success sends the hint and opens the detail
                                                    // screen.
                                                    if (!result.isSuccess()) {
                                                        activity.alertToast(result);
                                                        activity.dismissDialog(OPENING);
                                                        endRotateAnimation();
                                                    } else {
                                                        activity.dismissDialog(OPENING);
                                                        endRotateAnimation();
                                                        // Sent before setMessage because the hint reads the
                                                        // persons from the replaced order and the packet
                                                        // fields from the row's message, not the order's
                                                        // message.
                                                        sendLuckyMoneyHintMessage();
                                                        // The order from the open response also needs the
                                                        // bubble text restored, just as after the first
                                                        // fetch.
                                                        luckyMoneyOrder.setMessage(getLuckyMoneyInfo());
                                                        // Opens the group detail screen 150 ms after the
                                                        // dialog dismissal and the hint send, rather than in
                                                        // the same step.
                                                        new Handler().postDelayed(new Runnable() {

                                                            public void run() {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
                                                                activity.startActivity(ActivityLuckyMoneyReceivedDetailGroup.class, new Bundle[]{bundle});
                                                            }

                                                        }, 150);
                                                    }
                                                }

                                                // Spins the open button about its vertical axis from
                                                // 0 to 360 degrees every 800 ms at a linear rate,
                                                // which is 450 degrees per second. It restarts
                                                // forever until cancelled.
                                                public void startRotateAnimation() {
                                                    animator = ObjectAnimator.ofFloat(getInitParams(0), "rotationY",
                                                            0, 360);
                                                    animator.setDuration(800);
                                                    animator.setRepeatMode(ValueAnimator.RESTART);
                                                    animator.setRepeatCount(ValueAnimator.INFINITE);
                                                    animator.setInterpolator(new LinearInterpolator());
                                                    animator.start();
                                                }

                                                // Set only by startRotateAnimation. onPreExecute
                                                // always runs that before onPostExecute calls
                                                // endRotateAnimation, so cancel is never reached
                                                // with a null animator.
                                                ObjectAnimator animator;

                                                public void endRotateAnimation() {
                                                    animator.cancel();
                                                    getInitParams(0).clearAnimation();
                                                }

                                                // Tells the chat that the packet was opened. It is
                                                // skipped when either person object is null.
                                                void sendLuckyMoneyHintMessage() {
                                                    if (person != null && currentPerson != null) {
                                                        // The text body is a fixed label. The
                                                        // "ext_redPacketTip" attribute marks the message as
                                                        // a hint.
                                                        EMMessage emMessage = EMMessage.createTxtSendMessage("[红包接收提示]", toChatUsername);
                                                        emMessage.setAttribute("ext_redPacketTip", "ext_redPacketTip");
                                                        // The Integer ids are stored as int attributes.
                                                        // getPersonTo() and getPersonFrom() must both be set
                                                        // by the open response.
                                                        emMessage.setAttribute("receiveId", luckyMoneyOrder.getPersonTo().getUserId().intValue());
                                                        emMessage.setAttribute("receiveName", luckyMoneyOrder.getPersonTo().getName());
                                                        emMessage.setAttribute("sendId", luckyMoneyOrder.getPersonFrom().getUserId().intValue());
                                                        emMessage.setAttribute("sendName", luckyMoneyOrder.getPersonFrom().getName());
                                                        // Copies the packet fields from the row's message.
                                                        // The current person goes in as fromUid and the
                                                        // row's person as toUid.
                                                        emMessage.setAttribute("sendOkItem", getLuckyMoneyAttribute(message, currentPerson.getUserId(), person.getUserId()));
                                                        // Type 1 and GroupChat mark this as the group hint.
                                                        // The single path sends type 0 as a Chat message.
                                                        emMessage.setAttribute("type", 1);
                                                        emMessage.setChatType(EMMessage.ChatType.GroupChat);
                                                        EMClient.getInstance().chatManager().sendMessage(emMessage);
                                                        // Records one analytics event for each hint that is
                                                        // sent.
                                                        UtilUMAnalytics.onEventLuckyMoney(activity);
                                                    }
                                                }

                                            });

                                        }

                                    });
                                    break;
                            }
                            break;
                        case 2:
                            // 已过期
                            imageOpen.setVisibility(View.GONE);
                            textNode.setText("手慢了，红包已过期！");
                            break;
                    }
                    // Content and width are set only after the status branches have filled the
                    // views, so the dialog is complete when it is shown.
                    dc.setContentView(rootView);
                    // The dialog is 70% of the screen width, truncated to an int. A 720 px wide
                    // screen gives 504 px and a 1080 px one gives 756 px.
                    dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.70D));
                    // Wrapped in a DialogFragment and shown only while the activity is active,
                    // under the OPENING tag that the close and open handlers dismiss.
                    DialogFragment dialog = DialogGeneratorFragment.newInstance(dc);
                    activity.showDialogIfActive(OPENING, dialog);
                    break;
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
                    activity.startActivity(ActivityLuckyMoneyReceivedDetailGroup.class, new Bundle[]{bundle});
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Single path. It fetches the one-to-one order, shows the sender's detail for sent packets,
     * and for received packets shows the open dialog or a detail screen by status. There is no
     * receiver list here.
     */
    class MyRequestAsyncTask extends RequestAsyncTask {

        /**
         * Shared in the same way as in the group task: the dialog's open task later replaces this
         * field with the opened order.
         */
        LuckyMoneyOrder luckyMoneyOrder;

        @Override
        protected void onPreExecute() {
            activity.showLoading(false);
        }

        protected HttpResponse doInBackground(String... args) {
            HttpResponse result = null;
            RequestLuckyMoney request = new RequestLuckyMoney(activity);
            try {
                // Uses the single-order endpoint. Any missing orderId or parse failure becomes a
                // failed response in the catch below.
                result = request.getOrderDetail(activity.getAccount().getUserId(), message.getIntAttribute("orderId"));
                if (result.isSuccess()) {
                    JSONSerializer jSONSerializer = new JSONSerializer();
                    JSONObject jSONObject = result.getJsonData();
                    this.luckyMoneyOrder = jSONSerializer.deSerialize(
                            jSONObject, LuckyMoneyOrder.class);
                    // Only the sender and the single receiver are attached. Any list in the
                    // response is ignored on this path.
                    if (luckyMoneyOrder != null && jSONObject.has("fromUserInfoVO")) {
                        LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(
                                jSONObject.getJSONObject("fromUserInfoVO"), LuckyMoneyOrder.Person.class);
                        this.luckyMoneyOrder.setPersonFrom(person);
                    }
                    if (luckyMoneyOrder != null && jSONObject.has("toUserInfoVO")) {
                        LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(
                                jSONObject.getJSONObject("toUserInfoVO"), LuckyMoneyOrder.Person.class);
                        this.luckyMoneyOrder.setPersonTo(person);
                    }

                }

            } catch (Exception e) {
                Mylog.printStackTrace(e);
                result = HttpResponse.createException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            activity.dismissLoading();
            if (!result.isSuccess()) {
                activity.alertToast(result);
                return;
            }

            if (luckyMoneyOrder == null) {
                return;
            }

            luckyMoneyOrder.setMessage(getLuckyMoneyInfo());

            // A sender always gets the sent-detail screen, whatever the order status.
            switch (message.direct()) {
                case SEND:
                    // The bundle is declared in the SEND case, but its scope covers the whole
                    // outer switch block. The RECEIVE cases below reuse the name and assign a new
                    // Bundle before each use.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
                    activity.startActivity(ActivityLuckyMoneySendedDetail.class, new Bundle[]{bundle});
                    break;
                case RECEIVE:
                    // For status 0 the open dialog is shown. Status 1 opens the received detail
                    // and status 2 the sent detail. Any other value does nothing.
                    switch (luckyMoneyOrder.getStatus()) {
                        case 0:
                            final DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
                            Window window = dc.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.gravity = Gravity.CENTER;
                            dc.getWindow().setAttributes(lp);
                            // Single-packet layout. Only ids 0 to 4 are looked up, so this dialog
                            // has no detail link.
                            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_receive_luckymoney, null);
                            MyFontTextView viewClose = (MyFontTextView) rootView.findViewById(R.id.id_0);
                            viewClose.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    activity.dismissDialog(OPENING);
                                }
                            });
                            ImageView imageHeader = (ImageView) rootView.findViewById(R.id.id_1);
                            MyFontTextView textName = (MyFontTextView) rootView.findViewById(R.id.id_2);
                            MyFontTextView textNode = (MyFontTextView) rootView.findViewById(R.id.id_3);
                            final ImageView imageOpen = (ImageView) rootView.findViewById(R.id.id_4);
                            activity.getUtilImageLoader().displayCornerImageName(luckyMoneyOrder.getPersonFrom().getHeader(), imageHeader, R.dimen.dimen_image_header_small, R.drawable.shape_oval_solidgray_image);
                            // Puts the sender's name into a fixed sentence. Like the avatar call
                            // above, it needs personFrom to be set.
                            textName.setText(String.format("%1$s给你发了一个红包", luckyMoneyOrder.getPersonFrom().getName()));
                            // Shown with no packet-status check, because this dialog is reached
                            // only for status 0.
                            textNode.setText(luckyMoneyOrder.getMessage());
                            imageOpen.setOnClickListener(new MyViewOnClickListener<View>(new View[]{imageOpen, viewClose}) {

                                @Override
                                public void onClick(View v) {
                                    activity.executeAsyncTask(new RequestAsyncTask() {

                                        @Override
                                        protected void onPreExecute() {
                                            getInitParams(0).setEnabled(false);
                                            getInitParams(1).setEnabled(false);
                                            startRotateAnimation();
                                        }

                                        protected HttpResponse doInBackground(String... args) {
                                            HttpResponse result = null;
                                            RequestLuckyMoney request = new RequestLuckyMoney(activity);
                                            try {
                                                // Single open endpoint, called with the id of the
                                                // fetched order.
                                                result = request.openLuckyMoneyBag(activity.getAccount().getUserId(),
                                                        luckyMoneyOrder.getId());
                                                if (result.isSuccess()) {
                                                    JSONSerializer jSONSerializer = new JSONSerializer();
                                                    JSONObject jSONObject = result.getJsonData();
                                                    // Replaces the enclosing task's order with the
                                                    // server's state after opening. The hint and the
                                                    // detail screen below use this new object.
                                                    luckyMoneyOrder = jSONSerializer.deSerialize(
                                                            jSONObject, LuckyMoneyOrder.class);
                                                    if (luckyMoneyOrder != null && jSONObject.has("fromUserInfoVO")) {
                                                        LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(
                                                                jSONObject.getJSONObject("fromUserInfoVO"), LuckyMoneyOrder.Person.class);
                                                        luckyMoneyOrder.setPersonFrom(person);
                                                    }
                                                    if (luckyMoneyOrder != null && jSONObject.has("toUserInfoVO")) {
                                                        LuckyMoneyOrder.Person person = jSONSerializer.deSerialize(
                                                                jSONObject.getJSONObject("toUserInfoVO"), LuckyMoneyOrder.Person.class);
                                                        luckyMoneyOrder.setPersonTo(person);
                                                    }
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                result = HttpResponse.createException(e);
                                            }
                                            return result;
                                        }

                                        @Override
                                        protected void onPostExecute(HttpResponse result) {
                                            // Same outcome handling as the group open: the dialog
                                            // is dismissed and the spin stopped either way, and a
                                            // toast appears only on failure.
                                            if (!result.isSuccess()) {
                                                activity.alertToast(result);
                                                activity.dismissDialog(OPENING);
                                                endRotateAnimation();
                                            } else {
                                                activity.dismissDialog(OPENING);
                                                endRotateAnimation();
                                                sendLuckyMoneyHintMessage();
                                                // Restores the bubble text on the replaced order
                                                // before it is handed to the detail screen.
                                                luckyMoneyOrder.setMessage(getLuckyMoneyInfo());
                                                // Opens the received-detail screen 150 ms after the
                                                // dialog is dismissed.
                                                new Handler().postDelayed(new Runnable() {

                                                    public void run() {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
                                                        activity.startActivity(ActivityLuckyMoneyReceivedDetail.class, new Bundle[]{bundle});
                                                    }

                                                }, 150);
                                            }
                                        }

                                        // Same 800 ms endless linear spin as the group dialog, on
                                        // the first view given to the click listener.
                                        public void startRotateAnimation() {
                                            animator = ObjectAnimator.ofFloat(getInitParams(0), "rotationY",
                                                    0, 360);
                                            animator.setDuration(800);
                                            animator.setRepeatMode(ValueAnimator.RESTART);
                                            animator.setRepeatCount(ValueAnimator.INFINITE);
                                            animator.setInterpolator(new LinearInterpolator());
                                            animator.start();
                                        }

                                        ObjectAnimator animator;

                                        // Called from onPostExecute, after onPreExecute has
                                        // already created the animator.
                                        public void endRotateAnimation() {
                                            animator.cancel();
                                            getInitParams(0).clearAnimation();
                                        }

                                        // Single-chat hint. It has the same fields as the group
                                        // hint, but type 0 and chat type Chat, so it goes to
                                        // toChatUsername as a one-to-one message.
                                        void sendLuckyMoneyHintMessage() {
                                            if (person != null && currentPerson != null) {
                                                EMMessage emMessage = EMMessage.createTxtSendMessage("[红包接收提示]", toChatUsername);
                                                emMessage.setAttribute("ext_redPacketTip", "ext_redPacketTip");
                                                emMessage.setAttribute("receiveId", luckyMoneyOrder.getPersonTo().getUserId().intValue());
                                                emMessage.setAttribute("receiveName", luckyMoneyOrder.getPersonTo().getName());
                                                emMessage.setAttribute("sendId", luckyMoneyOrder.getPersonFrom().getUserId().intValue());
                                                emMessage.setAttribute("sendName", luckyMoneyOrder.getPersonFrom().getName());
                                                emMessage.setAttribute("sendOkItem", getLuckyMoneyAttribute(message, currentPerson.getUserId(), person.getUserId()));
                                                emMessage.setAttribute("type", 0);
                                                emMessage.setChatType(EMMessage.ChatType.Chat);
                                                EMClient.getInstance().chatManager().sendMessage(emMessage);
                                                UtilUMAnalytics.onEventLuckyMoney(activity);
                                            }
                                        }

                                    });

                                }

                            });
                            dc.setContentView(rootView);
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.70D));
                            DialogFragment dialog = DialogGeneratorFragment.newInstance(dc);
                            activity.showDialogIfActive(OPENING, dialog);
                            break;
                        case 1:
                            // Assigns the bundle variable declared in the SEND case of the outer
                            // switch.
                            bundle = new Bundle();
                            bundle.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
                            activity.startActivity(ActivityLuckyMoneyReceivedDetail.class, new Bundle[]{bundle});
                            break;
                        // A received packet whose status is 2 opens the sent-detail screen, not
                        // the received one.
                        case 2:
                            bundle = new Bundle();
                            bundle.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
                            activity.startActivity(ActivityLuckyMoneySendedDetail.class, new Bundle[]{bundle});
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Builds the "sendOkItem" payload. It copies the packet attributes of the given message and
     * adds the two user ids.
     */
    JSONObject getLuckyMoneyAttribute(EMMessage message, Integer userId, Integer userIdTo) {
        JSONObject object = new JSONObject();
        try {
            // 拆开红包时的红包消息
            object.put("ext_redPacket", message.getStringAttribute("ext_redPacket", null));
            // Missing int attributes come out as -1. For example, a message without "num" yields
            // "num": -1 in the payload.
            object.put("userId", message.getIntAttribute("userId", -1));
            object.put("orderId", message.getIntAttribute("orderId", -1));
            object.put("msg", message.getStringAttribute("msg", null));
            object.put("num", message.getIntAttribute("num", -1));
            // 拆开红包的发送方与接收方，这个是反向的
            object.put("fromUid", userId);
            object.put("toUid", userIdTo);

        } catch (JSONException e) {
            // A JSONException is printed and the object is returned with whatever keys were added
            // before the failure.
            e.printStackTrace();
        }
        return object;
    }

}
