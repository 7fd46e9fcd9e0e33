/*
 * Renders a chat row for a service message, built from string attributes on the EMMessage: title,
 * createTimeStr, imageUrl and desc. It does this by overriding the inflate, find-views, set-up,
 * update and bubble-click hooks of MyEaseChatRow. onSetUpView fills the views and then calls
 * handleTextMessage. For a sent message, handleTextMessage shows the send state; for an incoming
 * one-to-one message, it sends a read ack. Tapping the bubble opens a web page when the message
 * has a non-empty goUrl, and otherwise a party detail screen for its activityId.
 */
package com.evsavia.appointment.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityWebView;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;

public class MyEaseChatRowServiceMessage extends MyEaseChatRow {

    TextView textTitle, textDate, textContent;
    ImageView imageView;
    /**
     * Kept as BaseActivity, not a plain Context, so the row can reach its image loader, its
     * startActivity(Class, Bundle) helper and myToast.
     */
    BaseActivity activity;
    Person currentPerson;

    public MyEaseChatRowServiceMessage(BaseActivity activity, EMMessage message, int position, BaseAdapter adapter, Person currentPerson) {
        super(activity, message, position, adapter, currentPerson);
        this.activity = activity;
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(R.layout.item_ease_service_message, this);
    }

    @Override
    protected void onFindViewById() {
        textTitle = (TextView) findViewById(R.id.id_0);
        textDate = (TextView) findViewById(R.id.id_1);
        imageView = (ImageView) findViewById(R.id.id_2);
        textContent = (TextView) findViewById(R.id.id_3);
        // Keep the image height at 0.68 of its width
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The variable holds the target height despite its name; for example, a width of
                // 500 px gives (int)(500 * 0.68) = 340 px.
                int width = (int) (imageView.getWidth() * 0.68F);
                // A width of 0 means the image is not laid out yet, so nothing is written; height
                // is written only when it differs, so later layout passes with the same width
                // leave the params alone.
                if (width > 0 && imageView.getLayoutParams().height != width) {
                    imageView.getLayoutParams().height = width;
                }
            }
        });
    }

    @Override
    public void onSetUpView() {
        // Each text goes through EaseSmileUtils so emoji markup in the attribute becomes image
        // spans, which is why the buffer type is SPANNABLE.
        textTitle.setText(EaseSmileUtils.getSmiledText(context, getStringAttribute("title")), TextView.BufferType.SPANNABLE);
        textDate.setText(EaseSmileUtils.getSmiledText(context, getStringAttribute("createTimeStr")), TextView.BufferType.SPANNABLE);
        activity.getUtilImageLoader().displayImageName(getStringAttribute("imageUrl"), imageView, R.drawable.shape_color_image_loading);
        textContent.setText(EaseSmileUtils.getSmiledText(context, getStringAttribute("desc")), TextView.BufferType.SPANNABLE);

        handleTextMessage();
    }

    /**
     * Returns the attribute's string, or "" when reading it throws, for example when the key is
     * absent; the exception is only printed.
     */
    String getStringAttribute(String key) {
        String value = "";
        try {
            value = message.getStringAttribute(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Only sent messages get a send callback and status views; received messages instead get a
     * read ack.
     */
    protected void handleTextMessage() {
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            switch (message.status()) {
                // CREATE and FAIL both show the status view with no spinner; only INPROGRESS shows
                // the progress bar.
                case CREATE:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS: // 发送成功
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL: // 发送失败
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS: // 发送中
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // Acks only one-to-one chats and skips messages already flagged as acked, so group
            // messages are never acked here.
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
        // Refreshes the whole list through the adapter rather than this row alone.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        try {
            // The null default means a missing goUrl falls through to the activityId branch, as
            // does an empty string.
            String url = message.getStringAttribute("goUrl", null);
            if (url != null && url.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("com.dalvoro.framework.common.URL", url);
                bundle.putString("com.dalvoro.framework.common.TITLE", "活动详情");
                activity.startActivity(ActivityWebView.class, bundle);
            } else {
                // getIntAttribute without a default throws when activityId is missing; the catch
                // below then shows a toast instead of opening a screen.
                Integer partyId = message.getIntAttribute("activityId");
                Bundle bundle = new Bundle();
                bundle.putInt("com.dalvoro.framework.common.ID", partyId);
                bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
                activity.startActivity(ActivityPartyDetail.class, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.myToast("网络异常 请重试.");
        }
    }
}
