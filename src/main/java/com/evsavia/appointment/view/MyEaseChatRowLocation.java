/*
 * Everything comes from the EMLocationMessageBody. The address feeds both the bubble text and the
 * query part of the geo: URI that is built on tap.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * Chat row for a location message: its address. A tap shows the place in a map app.
 */
public class MyEaseChatRowLocation extends MyEaseChatRow {

	TextView locationView;

	public MyEaseChatRowLocation(Context context, EMMessage message, int position, BaseAdapter adapter, Person person) {
		super(context, message, position, adapter, person);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_location
				: R.layout.item_ease_sent_location, this);
	}

	@Override
	protected void onFindViewById() {
		locationView = (TextView) findViewById(R.id.tv_location);
	}

	@Override
	protected void onSetUpView() {
		locationView.setText(((EMLocationMessageBody) message.getBody()).getAddress());
		showSendStatus();
	}

	@Override
	protected void onUpdateView() {
		// An update redraws every row of the adapter's list, not only this one.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
		EMLocationMessageBody body = (EMLocationMessageBody) message.getBody();
		try {
			// Example: latitude 31.2, longitude 121.5 and address "A B" give
			// geo:31.2,121.5?q=A%20B. Encoding keeps spaces, '?' or '&' in the address from
			// breaking the query.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + body.getLatitude() + ","
					+ body.getLongitude() + "?q=" + Uri.encode(body.getAddress()))));
		} catch (Exception e) {
			// When no installed app accepts the intent, startActivity throws, and the user gets a
			// toast instead of a crash.
			e.printStackTrace();
			Toast.makeText(context, "没有可显示位置的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
