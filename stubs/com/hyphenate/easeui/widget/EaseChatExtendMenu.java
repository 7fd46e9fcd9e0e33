/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The grid of extra actions under the chat input (picture, camera, ...): icon over name, four a row. */
public class EaseChatExtendMenu extends GridView {

	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	private static class Item {
		int name;
		int image;
		int id;
		EaseChatExtendMenuItemClickListener listener;
	}

	private final List<Item> items = new ArrayList<Item>();

	public EaseChatExtendMenu(Context context) {
		this(context, null);
	}

	public EaseChatExtendMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(4);
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return items.get(position).id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Item item = items.get(position);
				TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				view.setGravity(Gravity.CENTER);
				view.setText(item.name);
				view.setCompoundDrawablesWithIntrinsicBounds(0, item.image, 0, 0);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.listener != null)
							item.listener.onClick(item.id, v);
					}
				});
				return view;
			}
		});
	}

	public void registerMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
		Item item = new Item();
		item.name = nameRes;
		item.image = drawableRes;
		item.id = itemId;
		item.listener = listener;
		items.add(item);
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}
}
