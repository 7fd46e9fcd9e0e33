package com.evsavia.appointment.activity;

import android.os.Bundle;

import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;

import java.util.ArrayList;

/**
 * 推荐用户列表
 *
 */
public class ActivityRecommend extends ActivityPersonListView {

    ArrayList<Person> listUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate, so listUser is already set if the base onCreate
        // leads to doInBackground.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            listUser = b.getParcelableArrayList("com.gmdate.appointment.common.ARRAYLIST");
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * No network call is made and a success response is always returned. Request 2 (the next
     * page) gives no rows; every other request gives the list passed in.
     */
    protected HttpResponse doInBackground(int request) {
        switch (request) {
            case 1:
                persons = listUser;
                break;
            case 2:
                persons = null;
                break;
            default:
                persons = listUser;
                break;
        }

        return new HttpResponse("success", "");
    }
}
