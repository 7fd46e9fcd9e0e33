/*
 * Shows the invitations the current user has sent, fetched from the server 10 per page.
 * doInBackground takes a pull type: 1 reloads page 1 and resets the counter, 2 fetches the next
 * page, and any other value reloads the current page. A successful reply is deserialized into the
 * inherited persons field. The method then returns a generic success reply, the server's failed
 * reply, or an exception response.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;

import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestPerson;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;

/**
 * 发出的邀请列表
 */
public class ActivityInvitation extends ActivityPersonListView {
    ArrayList<Person> listUser;
    JSONSerializer mJSONSerializer;
    /**
     * The page counter is 1-based and pages hold 10 items. Type 2 increments it only after a
     * successful request, so after two successful "more" loads it is 3.
     */
    int currentPage = 1;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mJSONSerializer = new JSONSerializer();
        // This runs before super.onCreate, so the serializer and listUser exist before the base
        // class setup runs.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            listUser = b.getParcelableArrayList("com.gmdate.appointment.common.ARRAYLIST");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 后台刷新数据
     */
    protected HttpResponse doInBackground(int pullReflashType) {
        // 连接服务器，获取数据
        RequestPerson requestPersonMe = new RequestPerson(this);
        try {
            HttpResponse resultPersonMe = null;
            switch (pullReflashType) {
                case 1:
                    // The counter is reset before the request, so a failed refresh still leaves it
                    // at 1.
                    currentPage = 1;
                    // 获取邀请列表
                    resultPersonMe = requestPersonMe.getInvitatedPerson(getAccount().getUserId(), 1, 10);
                    if (resultPersonMe.isSuccess()) {
                        // persons is replaced only on success, so a failed request keeps the
                        // earlier list.
                        persons = mJSONSerializer.deSerialize(resultPersonMe.getJsonDataList(), Person.class);
                    }
                    break;
                case 2:
                    // 申请更多邀请
                    resultPersonMe = requestPersonMe.getInvitatedPerson(getAccount().getUserId(), currentPage + 1, 10);
                    if (resultPersonMe.isSuccess()) {
                        persons = mJSONSerializer.deSerialize(resultPersonMe.getJsonDataList(), Person.class);
                        currentPage++;
                    }
                    break;
                default:
                    // 重新获取当前页
                    resultPersonMe = requestPersonMe.getInvitatedPerson(getAccount().getUserId(), currentPage, 10);
                    if (resultPersonMe.isSuccess()) {
                        persons = mJSONSerializer.deSerialize(resultPersonMe.getJsonDataList(), Person.class);
                    }
                    break;
            }
            // A server reply that is not a success is returned as is. Exceptions produce an
            // error response.
            if (!resultPersonMe.isSuccess()) {
                return resultPersonMe;
            }
            // The fetched data is already in persons, so only a success marker is returned.
            return new HttpResponse("success", "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from the request or from deserializing, becomes an exception response
            // instead of propagating.
            return HttpResponse.createException(e);
        }
    }

}
