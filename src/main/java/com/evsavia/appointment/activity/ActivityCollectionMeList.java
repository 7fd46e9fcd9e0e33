/*
 * Lists the collection entries returned for the signed-in account by a RequestPerson call. Entries
 * are parsed from JSON, sorted newest update first and handed to a pull-to-refresh adapter. Each
 * row shows either the attached card or, when there is none, the user name and industry. A row
 * also shows a relative-time header and, on the last row only, a total count. Tapping a row's
 * collect label runs a card-collect request, which reloads the list and posts EventLuckyMoney.
 * This activity subscribes to that event itself, between registering on the bus in onCreate and
 * unregistering in onDestroy.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.CardVo;
import com.evsavia.appointment.model.CollectionListVo;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCollectionMeList extends BaseActivity{

    /**
     * The same list object is held by the adapter as its list, so the click listener and getView
     * index the same data.
     */
    List<CollectionListVo> listData = new ArrayList<CollectionListVo>();

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilBus mUtilBus;

    MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;
    MyAdapter mAdapter;
    CardVo cardVo;
    Integer personUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The ID extra is read only when present; otherwise personUserId stays null.
            if(bundle.containsKey("com.dalvoro.framework.common.ID")){
                personUserId = bundle.getInt("com.dalvoro.framework.common.ID");
            }
        }

        // The view must be built first, because initializingData dereferences mAdapter, which
        // initializingView creates.
        initializingView();
        initializingData();

        // Registration comes after the first load is started, so events posted before this point
        // do not trigger a reload.
        mUtilBus.register(this);
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_collection_me_list);

        mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView)findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(mListViewPullRefresh, listData);
        // Page size 50 reaches loadingPageData and from there the RequestAsyncTask constructor.
        mAdapter.setPageSize(50);
        mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
        mListViewPullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a card do nothing on tap; rows with one pass the entry's user id
                // and card id to the detail screen.
                if(listData.get(position).getCardVo()!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.dalvoro.framework.common.ID", listData.get(position).getUserId());
                    bundle.putInt("cardId",listData.get(position).getCardVo().getId());
                    startActivity(ActivityCollectionMyDetail.class, bundle);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    @Subscribe
    public void onLuckyMoneyChangeEvent(UtilBus.EventLuckyMoney event) {
        initializingData();
    }

    class MyAdapter extends PullRefreshAdapter<CollectionListVo> implements SectionIndexer{
        /**
         * Same reference as the list passed to the base class, so getCount and getItem see
         * whatever the base adapter adds to it.
         */
        private List<CollectionListVo> list = null;

        public MyAdapter(ViewFrameLayoutPullRefresh mListView, List<CollectionListVo> mListData) {
            super(mListView, mListData);
            this.list = mListData;
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // Each page load runs a separate MyAsyncTask, which collects into its own fresh list.
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public CollectionListVo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row holder stored as the view tag, so recycled rows skip the findViewById lookups.
         */
        class CacheView {
            ImageView imageView;
            ImageView imageVIP;
            TextView textName;
            TextView textCompany;
            TextView textJob;
            TextView textCollection;
            TextView textInfo;
            TextView tvLetter;
            TextView tvNum;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base result is discarded; this method inflates or reuses its own row view.
            super.getView(position, convertView, parent);

            CacheView cacheView;
            if (convertView == null) {
                cacheView = new CacheView();

                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_card_collect_my, parent, false);

                cacheView.imageView = (ImageView) convertView.findViewById(R.id.id_0);
                cacheView.imageVIP = (ImageView)convertView.findViewById(R.id.id_21);
                cacheView.textName = (TextView) convertView.findViewById(R.id.id_2);
                cacheView.textJob = (TextView) convertView.findViewById(R.id.id_5);
                cacheView.textCompany = (TextView) convertView.findViewById(R.id.id_3);
                cacheView.textCollection = (TextView) convertView.findViewById(R.id.id_4);
                // The tag is set before tvLetter and tvNum are filled in, but it holds the same
                // holder object, so those fields are still cached.
                convertView.setTag(cacheView);

                cacheView.tvLetter = (MyFontTextView)convertView.findViewById(R.id.tv_catagory);
                cacheView.tvNum = (MyFontTextView)convertView.findViewById(R.id.tv_number);
            } else {
                cacheView = (CacheView) convertView.getTag();
            }
            final CollectionListVo p = getItem(position);
            // A second, keyed tag carries the row's data item, kept separate from the holder
            // stored in the default tag.
            convertView.setTag(R.id.id_value,p);
            // With a card, the label shows collected (gray) or "collect them" (red) by the card's
            // collect flag. Without one, the label reads "no card yet", and that text later
            // decides whether a click handler is attached.
            if(p.getCardVo()!=null) {
                cacheView.textName.setText(p.getCardVo().getName());
                cacheView.textJob.setText(p.getCardVo().getJob());
                cacheView.textCompany.setText(p.getCardVo().getCompany());
                if (p.getCardVo().getCollect()) {
                    cacheView.textCollection.setText("已收藏");
                    cacheView.textCollection.setTextColor(getResources().getColor(R.color.color_text_gray));
                } else {
                    cacheView.textCollection.setText("收藏TA");
                    cacheView.textCollection.setTextColor(getResources().getColor(R.color.color_text_red));
                }
            }else{
                cacheView.textCompany.setText("");
                cacheView.textCollection.setText("暂无名片");
                cacheView.textCollection.setTextColor(getResources().getColor(R.color.color_text_gray));
                cacheView.textName.setText(p.getUserName());
                cacheView.textJob.setText("");
                cacheView.textCompany.setText(p.getIndustry());
            }

            // Both times are formatted to whole seconds and parsed back, so the difference below
            // ignores milliseconds.
            long time = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = new Date(time);
            String t1 = format.format(d1);
            String t2 = format.format(p.getUpdateTime());
            // The section is the update time cast to int. The header shows only when this row is
            // the first in the list with that exact value, so every row with a distinct time gets
            // one.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                cacheView.tvLetter.setVisibility(View.VISIBLE);
                try {
                    // Elapsed minutes pick the label. For example, 3 gives "just now" and 30 gives
                    // "30 minutes ago". At 150 minutes, the hour count is 2, giving "2 hours ago".
                    // A negative difference, from a future update time, also falls under 5 and
                    // gives "just now".
                    long result = (format.parse(t1).getTime() - format.parse(t2).getTime()) / (1000 * 60);
                    if (result < 5) {
                        cacheView.tvLetter.setText("刚刚");
                    }else if(result>=5&&result<60){
                        cacheView.tvLetter.setText(result+"分钟前");
                    }else{
                        long day = (format.parse(t1).getTime() - format.parse(t2).getTime()) / (1000*60*60);
                        if(day<24){
                            cacheView.tvLetter.setText(day+"小时前");
                        }else{
                            // Integer division floors. For example, 47 hours gives day 1
                            // ("yesterday"), 50 gives day 2 ("day before yesterday"), 3 to 5 give
                            // "N days ago", and anything above 5 shows the full timestamp t2.
                            day =day/24;
                            if(day==1){
                                cacheView.tvLetter.setText("昨天");
                            }else if(day==2){
                                cacheView.tvLetter.setText("前天");
                            }else if(day<=5){
                                cacheView.tvLetter.setText(day+"天前");
                            }else if(day>5){
                                cacheView.tvLetter.setText(t2);
                            }
                        }
                    }
                }catch (ParseException e){
                    // On a parse failure the header stays visible with whatever text the recycled
                    // view last held.
                    e.printStackTrace();
                }
            } else {
                cacheView.tvLetter.setVisibility(View.GONE);
            }
            // The count footer appears only on the last row; for example, 12 entries show "12
            // contacts" under row 11.
            if(position+1==list.size()){
                cacheView.tvNum.setVisibility(View.VISIBLE);
                cacheView.tvNum.setText(list.size()+"位联系人");
            }else{
                cacheView.tvNum.setVisibility(View.GONE);
            }

            // The handler is cleared on cardless rows so that a recycled view does not keep the
            // previous row's handler.
            if(!cacheView.textCollection.getText().equals("暂无名片")) {
                cacheView.textCollection.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        // p is the final row item, so the click acts on the card of the row as it
                        // was bound.
                        executeAsyncTask(new RemoveCardVo(p.getCardVo()));
                    }
                });
            } else {
                cacheView.textCollection.setOnClickListener(null);
            }
            getUtilImageLoader().displayCornerImage(Util.wrapImageUrlByFilename(p.getImageName()), cacheView.imageView, R.dimen.dimen_image_header_meddle);
            Util.setVipImage(p.getVipLevelNum(),cacheView.imageVIP);
            return convertView;
        }

        @Override
        public Object[] getSections() {
            // No section labels are supplied, so any fast-scroll index has nothing to display.
            return new Object[0];
        }

        @Override
        public int getSectionForPosition(int position) {
            // A narrowing cast keeps only the low 32 bits of the millisecond time;
            // getPositionForSection compares against the same cast.
            long time = list.get(position).getUpdateTime();
            return (int)time;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // A linear scan from the top returns the first match, making each getView call O(n)
            // over the list.
            for(int i=0;i<getCount();i++){
                long time = list.get(i).getUpdateTime();
                int section = (int)time;
                if(section==sectionIndex){
                    return i;
                }
            }
            return -1;
        }
    }



    class MyAsyncTask extends RequestAsyncTask {
        List<CollectionListVo> persons = new ArrayList<CollectionListVo>();

        public MyAsyncTask(int currentPage, int pageSize) {
            super(currentPage, pageSize);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse hr = null;
            RequestPerson r = new RequestPerson(getActivity());
            try {
                // Any exception during the request or parsing becomes an exception response, so
                // onPostExecute always receives a non-null result.
                hr = r.getListCollectToMe(getAccount().getUserId());
                if (hr.isSuccess()) {
                    JSONArray array = hr.getJsonDataList();
                    Log.d("array",""+hr.getJsonDataList());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CollectionListVo collection = mJSONSerializer.deSerialize(object, CollectionListVo.class);
                        // The nested card object is deserialized separately and attached. Without
                        // it, the card stays null and the row uses the fallback display and is not
                        // tappable.
                        if(object.has("cardVO")){
                           CardVo cardVo = mJSONSerializer.deSerialize(object.getJSONObject("cardVO"),CardVo.class);
                           collection.setCardVo(cardVo);
                        }

                            persons.add(collection);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            if (result.isSuccess()) {
                //对list进行排序，排序规则在PinyinComparator

                Collections.sort(persons, new PinyinComparator());
                // Sorting happens on the UI thread before the page is handed to the adapter.
                mAdapter.onLoadingSuccess(persons);
            } else {
                // On failure the adapter is told to stop loading and the error is also shown to
                // the user.
                mAdapter.onLoadingFail(result.getException());
                alert(result);
            }

        }
    }

    // Newest update time first
    class PinyinComparator implements Comparator<CollectionListVo> {
        @Override
        public int compare(CollectionListVo partner0, CollectionListVo partner1) {
           // The arguments are compared in reverse for descending order; for example, an entry
           // updated at 2000 sorts before one updated at 1000.
           return partner1.getUpdateTime().compareTo(partner0.getUpdateTime());
        }
    }

    /**
     * Sends a card-collect request for one card on behalf of the current account. The loading
     * dialog is shown in onPreExecute and dismissed in onPostExecute.
     */
    class RemoveCardVo extends RequestAsyncTask {
        CardVo card;

        public RemoveCardVo(CardVo card) {
            this.card = card;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            HttpResponse hr = null;

            RequestPerson r = new RequestPerson(getActivity());
            try {
                hr = r.getCardCollect(getAccount().getUserId(),card.getId());
            } catch (Exception e) {
                e.printStackTrace();
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();

            // Any server message is toasted, whether or not the request succeeded.
            if (result.getMessage() != null) {
                UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
            }

            if (result.isSuccess()) {
                initializingData();
            }
            // The event is posted even on failure, so subscribers, including this screen, reload
            // either way.
            mUtilBus.post(new UtilBus.EventLuckyMoney());
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_requesting, false);
        }
    }
}
