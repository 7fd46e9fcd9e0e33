package com.evsavia.appointment.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lists the user's phone contacts in two sections from the server's answer. Numbers that belong to
 * registered users appear under "已加入" with follow and chat actions. The rest appear under "未加入" as
 * local contacts with an invite action.
 */
public class ActivityPhoneContact extends BaseActivity {

    MyViewFrameLayoutPullRefreshListView mPullRefresh;
    MyAdapter mAdapter;

    /**
     * Header rows and person rows share this one list, so an adapter position can point at either
     * kind. getItemViewType tells them apart.
     */
    List<Person> listData = new ArrayList<Person>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_phone_contact);
        mPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(mPullRefresh, listData);
        // The page size reaches loadingPageData. MyAsyncTask still reads the whole address book
        // and builds the complete list in a single pass, whatever page is asked for.
        mAdapter.setPageSize(50);
        mPullRefresh.setPullRefreshAdapter(mAdapter);
    }

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    /**
     * Adapter with two row layouts: a section title (type 0) and a person row (type 1).
     */
    class MyAdapter extends PullRefreshAdapter<Person> {

        public MyAdapter(ViewFrameLayoutPullRefresh viewFrameLayoutPullRefresh,
                         List<Person> listData) {
            super(viewFrameLayoutPullRefresh, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public int getViewTypeCount() {
            // This must equal the number of distinct values getItemViewType returns. The list only
            // recycles a convertView into a row of the same type, which is why the cases below can
            // reuse it without checking its layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return listData.get(position).isHeader ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            super.getView(position, convertView, parent);
            switch (getItemViewType(position)) {
                case 0:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_phone_contact_title, parent, false);
                    }
                    MyFontTextView textTitle = (MyFontTextView) convertView.findViewById(R.id.id_0);
                    textTitle.setText(listData.get(position).headerName);
                    break;
                case 1:
                    // Click listeners are attached only once, when the row is inflated. They hold
                    // the row view, not a Person, so each click acts on whatever Person the row
                    // carries at that moment.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_phone_contact, parent, false);
                        convertView.findViewById(R.id.id_0).setOnClickListener(
                            new MyOnClickListener<View>(convertView) {
                                @Override
                                public void onClick(View v) {
                                    Person person = (Person) getInitParams(0).getTag(R.id.id_value);
                                    if (person.userId == null) {
                                        return;
                                    }
                                    Bundle data = new Bundle();
                                    data.putInt("com.dalvoro.framework.common.ID", person.userId);
                                    startActivity(ActivityPersonInformation.class, data);
                                }
                            }
                        );
                        // The views id_2 and id_3 both start the same follow/unfollow request and
                        // log the same analytics event; id_4 invites a local contact by SMS.
                        convertView.findViewById(R.id.id_2).setOnClickListener(
                            new MyOnClickListener<View>(convertView) {
                                @Override
                                public void onClick(View view) {
                                    executeAsyncTask(new AttentionRequestAsyncTask(getInitParams(0)));
                                    //关注人
                                    UtilUMAnalytics.onEventAttentionPerson(getActivity());
                                }
                            }
                        );
                        convertView.findViewById(R.id.id_3).setOnClickListener(
                            new MyOnClickListener<View>(convertView) {
                                @Override
                                public void onClick(View view) {
                                    executeAsyncTask(new AttentionRequestAsyncTask(getInitParams(0)));
                                    //关注人
                                    UtilUMAnalytics.onEventAttentionPerson(getActivity());
                                }
                            }
                        );
                        convertView.findViewById(R.id.id_4).setOnClickListener(
                            new MyOnClickListener<View>(convertView) {
                                @Override
                                public void onClick(View view) {
                                    Person person = (Person) getInitParams(0).getTag(R.id.id_value);
                                    try {
                                        UtilSystemIntent.sendSMS(getActivity(), person.phone, Util.wrapInviteFriendUrl("G", getAccount().getUserId()));
                                    } catch (ExceptionAccount e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        );
                    }
                    Person person = getItem(position);
                    convertView.setTag(R.id.id_value, person);

                    ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_0);
                    MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_1);
                    MyFontTextView textAttention = (MyFontTextView) convertView.findViewById(R.id.id_2);
                    MyFontTextView textChat = (MyFontTextView) convertView.findViewById(R.id.id_3);
                    MyFontTextView textInvite = (MyFontTextView) convertView.findViewById(R.id.id_4);

                    // Local contacts have no server profile. The name falls back to the phone
                    // number and the picture to the default head. Every branch sets all three
                    // button visibilities because a recycled row may last have shown the other
                    // kind of person.
                    if (person.isContact) {
                        String contactName = person.userName;
                        if (contactName == null) {
                            contactName = person.phone;
                        }
                        textName.setText(contactName);
                        if (person.contactBitmap == null) {
                            imageHeader.setImageResource(R.drawable.head_default_male);
                        } else {
                            imageHeader.setImageBitmap(person.contactBitmap);
                        }
                        textAttention.setVisibility(View.GONE);
                        textChat.setVisibility(View.GONE);
                        textInvite.setVisibility(View.VISIBLE);
                    } else {
                        // Registered users load their picture by image name, with rounded corners.
                        getUtilImageLoader().displayCornerImageName(person.userHeader, imageHeader, R.dimen.dimen_image_corner);
                        textName.setText(person.userName);
                        textAttention.setVisibility(View.VISIBLE);
                        textChat.setVisibility(View.VISIBLE);
                        textInvite.setVisibility(View.GONE);
                    }
                    break;
            }

            return convertView;
        }

        /**
         * Reads phone and SIM contacts, sends all their numbers to the server in one request, and
         * builds the rows. Results are kept in fields so that onPostExecute, on the UI thread, can
         * pass them to the adapter.
         */
        class MyAsyncTask extends RequestAsyncTask {

            List<Person> persons = new ArrayList<Person>();
            List<Person> localContact = new ArrayList<Person>();

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestCommon r = new RequestCommon(getActivity());
                try {
                    // 得到手机通讯录联系人信息
                    ContentResolver cr = getContentResolver();

                    String[] PHONES_PROJECTION = new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    };
                    // These defaults are overwritten once a cursor exists. getColumnIndex returns
                    // -1 when a column is absent from the cursor.
                    int PHONES_NUMBER_INDEX = 0;
                    int PHONES_DISPLAY_NAME_INDEX = 0;
                    int PHONES_CONTACT_ID_INDEX = 0;
                    int PHONES_PHOTO_ID_INDEX = 0;
                    Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
                    if (phoneCursor != null) {
                        try {
                        PHONES_NUMBER_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        PHONES_DISPLAY_NAME_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        PHONES_CONTACT_ID_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                        PHONES_PHOTO_ID_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
                        // There is one row per phone number, so a contact with two numbers becomes
                        // two Persons. Rows with a null or empty number are skipped.
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                            if (TextUtils.isEmpty(phoneNumber)) {
                                continue;
                            }
                            String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                            Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                            Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                            Bitmap contactPhoto = null;
                            // A photo id of 0 or less means the contact has no photo. A decoded
                            // bitmap stays on the Person for as long as the row data lives.
                            if (photoid > 0) {
                                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                                        uri);
                                contactPhoto = BitmapFactory.decodeStream(input);
                            }
                            Person p = new Person();
                            p.isContact = true;
                            p.phone = phoneNumber;
                            p.userName = contactName;
                            p.contactBitmap = contactPhoto;
                            localContact.add(p);
                        }
                        } finally {
                            phoneCursor.close();
                        }
                    }

                    // SIM 卡联系人
                    Uri uri = Uri.parse("content://icc/adn");
                    // The SIM query reuses the same projection and re-reads the column indices,
                    // because this cursor may order its columns differently. SIM entries never get
                    // a photo.
                    phoneCursor = cr.query(uri, PHONES_PROJECTION, null, null, null);
                    if (phoneCursor != null) {
                        try {
                        PHONES_NUMBER_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        PHONES_DISPLAY_NAME_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        PHONES_CONTACT_ID_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                        PHONES_PHOTO_ID_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                            if (TextUtils.isEmpty(phoneNumber)) {
                                continue;
                            }
                            String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                            Person p = new Person();
                            p.userName = contactName;
                            p.phone = phoneNumber;
                            p.isContact = true;
                            localContact.add(p);
                        }
                        } finally {
                            phoneCursor.close();
                        }
                    }
                    // A number found both on the phone and on the SIM is sent once for each
                    // occurrence.
                    List<String> phones = new ArrayList<String>();
                    for (Person p : localContact) {
                        if (p.phone != null)
                            phones.add(p.phone);
                    }
                    // If the response fails, it is returned without building any rows, and
                    // onPostExecute shows the error.
                    HttpResponse hr = r.mapContact(getAccount().getUserId(),
                            phones);
                    if (hr.isSuccess()) {
                        // The registered header is added whenever the key exists, even for an
                        // empty array. The unregistered header is added only when its array has
                        // entries.
                        if (hr.getJsonResult().has("userInfoVOList")) {
                            List<Person> joined = getJSONSerializer().deSerialize(hr.getJsonResult().getJSONArray("userInfoVOList"),
                                    Person.class);
                            Person title = new Person();
                            title.isHeader = true;
                            title.headerName = "已加入";
                            persons.add(title);
                            persons.addAll(joined);
                        }
                        if (hr.getJsonResult().has("noJoinUserList")) {
                            JSONArray ps = hr.getJsonResult().getJSONArray("noJoinUserList");
                            if(ps.length()>0) {
                                Person title = new Person();
                                title.isHeader = true;
                                title.headerName = "未加入";
                                persons.add(title);
                            }
                            // Each returned number is matched back by exact string equality
                            // against the numbers that were sent. A number with no match adds no
                            // row.
                            for (int i = 0; ps != null && i < ps.length(); i++) {
                                String phone = ps.getString(i);
                                Person p = getLocalPerson(phone);
                                if (p != null)
                                    persons.add(p);
                            }
                        }
                    }
                    return hr;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(final HttpResponse result) {
                if (result.isSuccess()) {
                    mAdapter.onLoadingSuccess(persons);
                } else {
                    mAdapter.onLoadingFail(result.getException());
                    alert(result);
                }
            }

            /**
             * Linear search where the first match wins. Duplicates therefore resolve to the
             * phone-book entry before the SIM one. A null phone returns null.
             */
            Person getLocalPerson(String phone) {
                if (phone != null) {
                    for (Person p : localContact) {
                        if (phone.equals(p.phone)) {
                            return p;
                        }
                    }
                }
                return null;
            }

        }

        /**
         * Toggles the follow state of one row's person. The Person is read from the row tag at
         * construction, so rebinding the row during the request does not change the target.
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
            View convertView;
            Person person;

            public AttentionRequestAsyncTask(View convertView) {
                this.convertView = convertView;
                person = (Person) convertView.getTag(R.id.id_value);
            }

            @Override
            protected void onPreExecute() {
                showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestPerson r = new RequestPerson(getActivity());
                try {
                    HttpResponse hr;
                    // attentionType 1 or 2 counts as followed. On success the value becomes 0 or
                    // 1, so a 2 turns into 1 after an unfollow and a follow.
                    if (person.isAttentionPerson()) {
                        hr = r.removeMyAttention(getAccount().getUserId(), person.userId);
                        if (hr.isSuccess()) {
                            person.attentionType = 0;
                        }
                    } else {
                        hr = r.addToMyAttention(getAccount().getUserId(), person.userId);
                        if (hr.isSuccess()) {
                            person.attentionType = 1;//关注状态
                        }
                    }
                    return hr;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                if (!result.isSuccess())
                    alert(result.getMessage());
                else {
                    // A server message is shown as a toast only when one is present.
                    if (result.getMessage() != null)
                        UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
                    // 同步列表中同一用户的关注状态
                    for (Person p : listData) {
                        // Other rows with the same userId are skipped by their own id and copy the
                        // new state. This runs on the UI thread; notifyDataSetChanged below then
                        // redraws the list.
                        if (p.userId != null && p.userId.equals(person.userId) && !p.id.equals(person.id)) {
                            p.attentionType = person.attentionType;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Server fields are mapped by JSONField name. Fields marked serialize=false are local only:
     * header rows, address-book rows, phone numbers and photos.
     */
    @JSONEntity
    public static class Person {
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        @JSONField(name = "sayGoodUserId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "momentId", type = JSONField.TYPE_INTEGER)
        Integer fellingId;
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
        Long supportDate;
        @JSONField(name = "imgName")
        String userHeader;
        @JSONField("userName")
        String userName;
        @JSONField("momentImgName")
        String imageName;
        @JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
        Integer checkIDCard;
        @JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER)
        Integer attentionType;

        @JSONField(serialize=false)
        boolean isHeader = false;
        @JSONField(serialize=false)
        boolean isContact = false;
        @JSONField(serialize=false)
        String phone;
        @JSONField(serialize=false)
        String headerName;
        @JSONField(serialize=false)
        Bitmap contactBitmap;

        // 是否已认证
        @SuppressWarnings("unused")
        boolean verifyedIdCard() {
            // Only 1 counts as verified. A null value means not verified.
            return checkIDCard != null && checkIDCard == 1;
        }

        // 是否关注
        boolean isAttentionPerson() {
            // True for attentionType 1 or 2. False for null or any other value.
            boolean r=true;
            if (attentionType != null) {
                if (attentionType == 1) {
                    r=true;
                } else if (attentionType == 2) {
                    r=true;
                }else
                    r=false;
            } else
                r=false;
            return r;
        }

        // 获取关注状态
        String getAttentionTypeName() {
            // Follows the same rule as isAttentionPerson: 1 or 2 gives "已关注", and anything else,
            // including null, gives "关注".
            return attentionType == null ? "关注" : (attentionType == 1 ? "已关注" : (attentionType == 2 ? "已关注" : "关注"));
        }
    }
}
