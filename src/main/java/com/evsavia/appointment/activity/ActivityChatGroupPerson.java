/*
 * Shows the members of one chat group in a pull-to-refresh list, using a group ID taken from the
 * launching intent. Each adapter load runs MyAsyncTask, which fetches the group from the Hyphenate
 * server, sends its member IDs to the app's own request for user profiles, and deserializes the
 * reply into FriendMessage rows for the adapter. When the Hyphenate call fails with error code
 * 201, the task fetches the current user's Hyphenate account, logs in again and then restarts the
 * load. Tapping a row opens that member's personal information screen.
 */
package com.evsavia.appointment.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivityChatGroupPerson extends BaseActivity
{

    /***
     * 从Intent获取的群组ID。
     */
    String groupId;
    /**
     * Read by the background task to turn the member reply into FriendMessage objects.
     */
    @Inject
    JSONSerializer mJSONSerializer;
    /**
     * Used in getView to load each member's head image.
     */
    @Inject
    UtilImageLoader mUtilImageLoader;
    /***
     * 下拉刷新的组件。
     */
    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    /***
     * 群成员列表数据。
     */
    List<FriendMessage> listData = new ArrayList<FriendMessage>();
    /***
     * 群成员列表适配器。
     */
    MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without extras, groupId stays null and the group lookup still runs with it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            groupId = bundle.getString("com.dalvoro.framework.common.ID");
        }
        // The view must be built first, because initializingData calls into mAdapter, which
        // initializingView creates.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView()
    {
        setContentView(R.layout.activity_chat_group_person);
        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
        // The adapter wraps listData itself, the same list the click listener below reads by
        // position.
        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // MyAsyncTask receives the page numbers but fetches every member in a single request; the
        // page size is the largest int value.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);
        pullRefreshListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The position indexes listData directly; the row's user ID and VIP flag
                        // go to the person information screen, along with a fixed 17446 and a null
                        // last argument.
                        FriendMessage friend = listData.get(position);
                        startActivityPersonInformation(friend.userId
                                , friend.isVip(), 17446
                                , null);
                    }
                });

    }

    @Override
    protected void initializingData()
    {
        // Hands the first load to the adapter; the same call is made again after a successful
        // Hyphenate re-login to reload the members.
        mAdapter.initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent)
    {
        // The base class is injected first, then the component fills this class's own @Inject
        // fields, which getView and the background task read.
        super.inject(appComponent);
        appComponent.inject(this);
    }

    /***
     * 群成员实体类。
     */
    @JSONEntity
    public static class FriendMessage
    {
        /**
         * Each field is filled from the JSON key named in its annotation; the integer and boolean
         * values are boxed types, which the helper methods below check for null before use.
         */
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "userName")
        String userName;
        @JSONField(name = "imUserName")
        String userNameEM;
        @JSONField(name = "headPhotoName")
        String userHeader;
        @JSONField(name = "sex")
        String sex;
        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;
        @JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
        Integer idCardIsPass;
        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        Boolean isVip;
        /***
         * 是否显示分组条目。
         */
        @JSONField(serialize = false)
        Boolean isHeader = false;
        /**
         * Marked serialize = false like isHeader, so it stays out of the JSON mapping.
         */
        @JSONField(serialize = false)
        EMConversation conversation;

        public boolean isVerifyIdCard()
        {
            // Only a value of exactly 1 counts as verified; null, 0 or any other number gives
            // false. The == comparison unboxes the Integer, so the null check must come first.
            return idCardIsPass != null && idCardIsPass == 1;
        }

        public int getDefaultHeader()
        {
            // Only the value 女 (female) picks the female default head; null or any other text gets
            // the male one.
            return sex != null && "女".equals(sex) ? R.drawable.head_default_female : R.drawable.head_default_male;
        }

        public boolean isVip()
        {
            // Null is read as not VIP, so callers get a primitive without an unboxing
            // NullPointerException.
            return isVip == null ? false : isVip;
        }

    }

    class MyAdapter extends PullRefreshAdapter<FriendMessage>
    {
        public MyAdapter(ViewFrameLayoutPullRefresh viewFrameLayoutPullRefresh, List<FriendMessage> list)
        {
            super(viewFrameLayoutPullRefresh, list);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize)
        {
            // Every load, first or repeated, runs one MyAsyncTask carrying the requested page and
            // size.
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The base getView result is not used; this method builds and returns its own row.
            super.getView(position, convertView, parent);
            // A recycled row is reused and only its contents are reset below; a new one is
            // inflated without being attached to parent.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_group_person, parent, false);
            }
            FriendMessage friend = getItem(position);
            ImageView headerImage = (ImageView) convertView.findViewById(R.id.id_0);
            ImageView headerImageVip = (ImageView) convertView.findViewById(R.id.id_1);
            MyFontTextView nameText = (MyFontTextView) convertView.findViewById(R.id.id_2);
            nameText.setText(friend.userName);
            // The verified-ID badge sits to the right of the name; passing 0 clears any badge a
            // recycled row still shows.
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, friend.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);
            // The sex-based default head is passed to the loader along with the image name and the
            // size resource.
            mUtilImageLoader.displayCornerImageName(friend.userHeader, headerImage, R.dimen.dimen_image_header_meddle, friend.getDefaultHeader());
            // vipLevel is passed on as a possibly null Integer.
            Util.setVipImage(friend.vipLevel, headerImageVip);
            return convertView;
        }

        class MyAsyncTask extends RequestAsyncTask
        {

            /**
             * Set in doInBackground when the reply succeeds, and read by onPostExecute, which runs
             * after doInBackground returns.
             */
            List<FriendMessage> friends;

            public MyAsyncTask(int currentPage, int pageSize)
            {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params)
            {
                RequestMessage rm = new RequestMessage(getActivity());
                HttpResponse response = null;
                try
                {
                    // A blocking server call; a HyphenateException thrown here lands in the catch
                    // below and reaches onPostExecute inside the response.
                    EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    if (group == null)
                    {
                        // A missing group becomes a failed response with a retry message, and the
                        // member request is skipped.
                        response = new HttpResponse("error", "获取群信息失败 请重试.");
                        return response;
                    }
                    List<String> ids = group.getMembers();
                    if (ids == null)
                    {
                        // A null member list is replaced by an empty one, so the request below
                        // still goes out.
                        ids = new ArrayList<String>();
                    }
                    // Sends the group's member IDs to the app service to look up their profiles.
                    response = rm.getHuanXinIMConversationUser(ids);
                    if (response.isSuccess())
                    {
                        // friends is only set here; on any failure it stays null, and
                        // onPostExecute does not read it.
                        friends = mJSONSerializer.deSerialize(response.getJsonDataList(), FriendMessage.class);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Every exception, including a HyphenateException, is wrapped in the response,
                    // so onPostExecute gets a failed result instead of the task throwing.
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(final HttpResponse result)
            {
                if (!result.isSuccess())
                {
                    // Only a HyphenateException with code 201 takes the re-login path; every other
                    // code and every other exception type falls through to the toast and
                    // onLoadingFail.
                    if (result.getException() instanceof HyphenateException)
                    {
                        switch (((HyphenateException) result.getException()).getErrorCode())
                        {
                            // 环信错误码201：重新登录后再加载
                            case 201:
                                // This path returns with no toast. Here the outcome comes from the
                                // login callbacks, or a failure call if the account request fails.
                                executeAsyncTask(new AsyncTask<Void, Void, Void>()
                                {
                                    @Override
                                    protected Void doInBackground(Void... params)
                                    {
                                        try
                                        {
                                            // Runs in the background task because it makes a
                                            // blocking request for this user's Hyphenate user name
                                            // and password.
                                            final HttpResponse hr = new RequestMessage(getActivity()).getHuanXinIMAccount(getAccount().getUserId());
                                            if (hr.isSuccess())
                                            {
                                                // login reports back through the callback, so this
                                                // task returns at once and the outcome arrives in
                                                // onSuccess or onError.
                                                EMClient.getInstance().login(hr.getJsonData().getString("userName")
                                                        , hr.getJsonData().getString("password")
                                                        , new EMCallBack()
                                                        {
                                                            @Override
                                                            public void onSuccess()
                                                            {
                                                                Mylog.info("登陆环信聊天服务器成功！");
                                                                // Loads groups and conversations into the client
                                                                // before the member load is restarted.
                                                                EMClient.getInstance().groupManager().loadAllGroups();
                                                                EMClient.getInstance().chatManager().loadAllConversations();
                                                                // The reload goes through the activity's post rather
                                                                // than running directly inside the login callback.
                                                                ActivityChatGroupPerson.this.post(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        // Restarting the adapter's load runs a fresh
                                                                        // MyAsyncTask now that the client is logged in
                                                                        // again.
                                                                        MyAdapter.this.initializingData();
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onProgress(int progress, String status)
                                                            {
                                                            }

                                                            @Override
                                                            public void onError(int code, final String message)
                                                            {
                                                                Mylog.info("登陆环信聊天服务器失败！ErrorCode=" + code + " Message=" + message);
                                                                ActivityChatGroupPerson.this.post(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        // A login error ends the load with the same
                                                                        // network-failure message used when the account
                                                                        // request fails.
                                                                        MyAdapter.this.onLoadingFail(new HttpNetworkException("网络连接失败 请重试！"));
                                                                    }
                                                                });
                                                            }
                                                        });
                                                // Returning here skips the failure post below, so
                                                // only an unsuccessful account reply or a caught
                                                // exception reaches it.
                                                return null;
                                            }
                                        } catch (Exception e)
                                        {
                                            // After logging, the exception is handled like an
                                            // unsuccessful account reply.
                                            Mylog.printStackTrace(e);
                                        }
                                        // Tells the adapter the load failed, with a
                                        // network-failure message in place of the original error.
                                        ActivityChatGroupPerson.this.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                MyAdapter.this.onLoadingFail(new HttpNetworkException("网络连接失败 请重试！"));
                                            }
                                        });
                                        return null;
                                    }
                                });
                                return;
                        }
                    }
                    // Every failure except code 201 shows the response as a toast and passes its
                    // exception to the adapter.
                    alertToast(result);
                    MyAdapter.this.onLoadingFail(result.getException());
                } else
                {
                    // friends was filled by this task's own doInBackground.
                    MyAdapter.this.onLoadingSuccess(friends);
                }
            }
        }

    }

}
