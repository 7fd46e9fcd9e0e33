/*
 * Lets the user ask several people at once for a red packet. The recipients arrive as a parcelable
 * User list that the grid adapter and the send task both read by index, and mPerson holds the
 * current profile loaded in the background. Confirm records one group request on the server, then
 * sends one chat message per returned record, pairing record i with recipient i. On success an
 * UPDATE event goes out on the injected UtilBus and the activity closes with RESULT_OK, while
 * mSending blocks repeat taps during a send.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityGroupSendingHelperLuckyMoney.User;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontEditText;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;

public class ActivityChatLuckyMoneyAskMultiple extends BaseActivity {
    ViewGridViewExpandHeight gridView;
    MyAdapter mAdapter;
    List<User> listData;
    MyFontEditText editText;

    String message;
    Person mPerson;
    boolean mSending;

    @Inject
    UtilBus mUtilBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取用户列表
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The adapter and the send task both read this list directly, so the launching screen
            // must supply it; with no extras it stays null.
            listData = bundle.getParcelableArrayList("com.gmdate.appointment.common.PARCELABLE_ARRAYLIST");
        }

        initializingView();

        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_chat_luckymoney_ask_multiple);
        gridView = (ViewGridViewExpandHeight) findViewById(R.id.GridView);
        editText = (MyFontEditText) findViewById(R.id.id_0);
        // onCreate fills listData before calling initializingView, which matters because the
        // adapter's getCount reads listData.size().
        gridView.setAdapter(mAdapter = new MyAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                postEnable(gridView);
                // Grid positions match listData indexes, so the tapped cell opens that user's
                // profile screen with their id and VIP flag.
                User user = listData.get(position);
                startActivityPersonInformation(user.userId, user.isVip(), 17446, null);
            }
        });
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new RequestAsyncTask() {
            @Override
            protected void onPreExecute() {
                showLoading(false);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse response;

                RequestAccount r = new RequestAccount(getActivity());
                try {
                    // 获取用户信息
                    response = r.getCurrentAccountInfo(getAccount().getUserId());
                    if (response.isSuccess()) {
                        // 数据解析
                        mPerson = getJSONSerializer().deSerialize(response.getJsonData(), Person.class);
                    }
                } catch (Exception e) {
                    Mylog.printStackTrace(e);
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                dismissLoading();

                if (response.isSuccess()) {
                    // 获取成功
                } else {
                    alertToast(response);
                }
            }
        });
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        // appComponent.inject(this) fills mUtilBus, which PositiveAsyncTask.onPostExecute later
        // posts to.
        appComponent.inject(this);
    }

    /**
     * 确定发送求红包
     *
     * @param view
     */
    public void onClickConfirmSend(View view) {
        // mSending is set just before the task starts and cleared only on failure; on success the
        // activity finishes, so a second tap never sends twice.
        if (mSending)
            return;
        if (mPerson == null) {
            // Without a profile the messages cannot be built, so the tap retries the profile load
            // and the user must tap again once it finishes.
            initializingData();
            return;
        }
        message = editText.getText().toString().trim();
        // Blank or whitespace-only input falls back to the trimmed hint text.
        if (message.equals(""))
            message = editText.getHint().toString().trim();

        mSending = true;
        executeAsyncTask(new PositiveAsyncTask());
    }

    /**
     * 发送求红包消息到环信服务器
     *
     * @param userId
     * @param userIdTo
     * @param orderId
     * @param messageNode
     */
    void sendAskLuckyMoneyMessage(Integer userId, Integer userIdTo, Integer orderId, String messageNode, String toChatUsername) {
        // 自定义字符串
        String stringContent = "[讨红包]";

        // 创建一条文本消息
        EMMessage message = EMMessage.createTxtSendMessage(stringContent, toChatUsername);
        // 新增扩展属性
        message.setAttribute("ext_redPacket", "ext_redPacket_ask");
        // Each message carries the logged-in sender as fromUid, one recipient as toUid, and copies
        // of the sender's profile from mPerson, so mPerson must be loaded and its VIP level must
        // not be null.
        message.setAttribute("fromUid", userId);
        message.setAttribute("toUid", userIdTo);
        message.setAttribute("ext_group_userId", mPerson.getUserId());
        message.setAttribute("ext_group_userName", mPerson.getName());
        message.setAttribute("ext_group_headerIcon", mPerson.getHeader());
        message.setAttribute("ext_group_isVip", mPerson.isVip() ? "1" : "0");
        message.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().toString());

        // Here orderId is the per-recipient record id taken from the server response.
        if (orderId != null) {
            message.setAttribute("orderId", orderId);
        }
        message.setAttribute("msg", messageNode);
        // 如果是群聊，设置chattype,默认是单聊
        message.setChatType(EMMessage.ChatType.Chat);
        // 通过SDK发送消息
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
                // Only codes 210 (refused by the other side) and 201 (send failed) show a toast;
                // other codes are ignored.
                switch (i) {
                    case 210:
                        // 被拒绝
                        UtilToastBroadcast.sendPublicToast(getActivity(), "对方拒绝你发送的消息.");
                        break;
                    case 201:
                        // 发送失败
                        UtilToastBroadcast.sendPublicToast(getActivity(), "发送失败,请重新发送");
                        break;
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * 我的线程,通过正确接口返回结果
     */
    class PositiveAsyncTask extends RequestAsyncTask {
        List<User> users;

        /**
         * Builds toUid in listData order, so users A and B give {A.userId, B.userId}, and records
         * one REQUEST_RED_PACKET send covering all of them with the shared message.
         */
        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse response;
            try {
                Integer[] toUid = new Integer[listData.size()];
                for (int i = 0; i < listData.size(); i++) {
                    User user = listData.get(i);
                    toUid[i] = user.userId;
                }

                RequestMessage r = new RequestMessage(getActivity());
                response = r.recordGroupSendingMessage(getAccount().getUserId(), "REQUEST_RED_PACKET", message, toUid, null);

                if (response.isSuccess()) {
                    // 讨红包记录
                    JSONArray objects = response.getJsonData().getJSONArray("requestRedPacketList");
                    // Record i is paired with listData entry i, so the server must return
                    // requestRedPacketList in toUid order; with records r0 and r1, r0's id goes to
                    // A's chat username and r1's id to B's.
                    for (int i = 0; objects != null && i < objects.length(); i++) {
                        // 获取orderId
                        Integer orderId = objects.getJSONObject(i).getInt("id");
                        // If there are more records than listData entries, get throws and the
                        // catch turns it into an exception response, but messages already sent in
                        // earlier iterations stay sent.
                        User user = listData.get(i);
                        sendAskLuckyMoneyMessage(getAccount().getUserId(), user.userId, orderId, message, user.userNameEM);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            if (response.isSuccess()) {
                // 成功
                // 更新消息
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mUtilBus.post(new ActivityGroupSendingHelper.UPDATE());
                    }
                });

                toast("群发讨红包成功");
                // 返回成功
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // 失败,Toast提示
                mSending = false;
                alertToast(response);
            }
        }
    }

    /**
     * Waits one second in the background, then returns a response built from fixed values; on
     * success it appends users, when set, to listData and refreshes the grid.
     */
    class MyAsyncTask extends RequestAsyncTask {
        List<User> users;

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse response;
            try {
                Thread.sleep(1000);
                response = new HttpResponse("success", "");
            } catch (Exception e) {
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            if (response.isSuccess()) {
                // 成功
                // 添加数据
                if (users != null)
                    listData.addAll(users);

                mAdapter.notifyDataSetChanged();
            } else {
                // 失败,Toast提示
                alertToast(response);
            }
        }
    }

    /**
     * Backs the grid directly from listData and uses the position as the item id; each cell shows
     * the user's header image, a VIP badge from vipLevel, and the name.
     */
    class MyAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the grid has no recycled view, and every field is
            // rebound on each call so a reused view shows the current user.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_chat_group_operation, parent, false);
            }
            User user = listData.get(position);
            // 头像
            ImageView ivHeader = (ImageView) convertView.findViewById(R.id.id_0);
            // vip
            ImageView ivVip = (ImageView) convertView.findViewById(R.id.id_1);
            // 用户名
            TextView tvName = (TextView) convertView.findViewById(R.id.id_2);

            mUtilImageLoader.displayCornerImageName(user.userHeader, ivHeader, R.dimen.dimen_image_header_meddle);
            Util.setVipImage(user.vipLevel, ivVip);
            tvName.setText(user.userName);
            return convertView;
        }
    }
}
