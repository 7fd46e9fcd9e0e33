/*
 * All views are built in code: the input line on top, then a container, hidden at first, that
 * holds the emoji grid and the extra-action menu side by side. toggle shows one of the two inside
 * the container. Clicks are wired here onto the input line's package-visible buttons and forwarded
 * to the single ChatInputMenuListener. The grid stays empty until init supplies the emoji groups.
 * The host screen should pass the back key through onBackPressed so that an open container closes
 * first.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's input: the input line (MyEaseChatPrimaryMenu) over a container that shows either the
 * emoji grid or the grid of extra actions. A small emoji is typed into the text; a big expression
 * is handed to the listener to be sent as it is.
 */
public class MyEaseChatInputMenu extends LinearLayout {

	public interface ChatInputMenuListener {
		void onSendMessage(String content);

		void onBigExpressionClicked(EaseEmojicon emojicon);

		/**
		 * Touches on the press-to-speak button.
		 */
		boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
	}

	final MyEaseChatPrimaryMenu primaryMenu;
	final FrameLayout extendMenuContainer;
	final GridView emojiconMenu;
	final EaseChatExtendMenu chatExtendMenu;
	/**
	 * All groups' icons in one flat list; grid positions index straight into it.
	 */
	final List<EaseEmojicon> emojicons = new ArrayList<EaseEmojicon>();
	/**
	 * May be null; each forward checks it first.
	 */
	ChatInputMenuListener listener;

	public MyEaseChatInputMenu(Context context) {
		this(context, null);
	}

	public MyEaseChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		primaryMenu = new MyEaseChatPrimaryMenu(context);
		addView(primaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		extendMenuContainer = new FrameLayout(context);
		extendMenuContainer.setVisibility(GONE);
		addView(extendMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		emojiconMenu = new GridView(context);
		emojiconMenu.setNumColumns(7);
		emojiconMenu.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return emojicons.size();
			}

			@Override
			public Object getItem(int position) {
				return emojicons.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled ImageView is reused rather than a new one created for each cell.
				ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				view.setImageResource(emojicons.get(position).getIcon());
				return view;
			}
		});
		emojiconMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EaseEmojicon emojicon = emojicons.get(position);
				if (emojicon.getType() == EaseEmojicon.Type.BIG_EXPRESSION) {
					if (listener != null)
						listener.onBigExpressionClicked(emojicon);
				} else {
					// getSelectionStart returns -1 when the field has no cursor, so that case
					// falls back to inserting at the start. The inserted text carries image spans,
					// which makes the emoji appear as a picture.
					int at = Math.max(primaryMenu.editText.getSelectionStart(), 0);
					primaryMenu.editText.getText().insert(at, EaseSmileUtils.getSmiledText(getContext(), emojicon.getEmojiText()));
				}
			}
		});
		extendMenuContainer.addView(emojiconMenu);
		chatExtendMenu = new EaseChatExtendMenu(context);
		// Both grids live in the same container; before the first toggle neither has been shown,
		// because the container itself is gone.
		extendMenuContainer.addView(chatExtendMenu);

		primaryMenu.buttonSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = primaryMenu.editText.getText().toString();
				// The box is cleared before the listener runs, so the listener receives the only
				// copy of the text.
				primaryMenu.editText.setText("");
				if (listener != null)
					listener.onSendMessage(content);
			}
		});
		primaryMenu.buttonMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(chatExtendMenu);
			}
		});
		primaryMenu.buttonEmoji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice mode is left first so that the text box, where small emojis are inserted,
				// is visible.
				primaryMenu.setVoiceMode(false);
				toggle(emojiconMenu);
			}
		});
		primaryMenu.editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text box closes the grids so the keyboard can take their place.
				hideExtendMenuContainer();
			}
		});
		primaryMenu.buttonPressToSpeak.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without a listener the touch is not consumed.
				return listener != null && listener.onPressToSpeakBtnTouch(v, event);
			}
		});
		primaryMenu.buttonSetModeVoice.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switching between voice and keyboard closes the container and the keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideExtendMenuContainer();
					hideKeyboard();
				}
				// Returning false leaves the event to the button's click listener, which the input
				// line uses to switch modes.
				return false;
			}
		});
	}

	/**
	 * Fills the emoji grid with the icons of all groups.
	 */
	public void init(List<EaseEmojiconGroupEntity> emojiconGroupList) {
		// Clearing first means a second call replaces the icons rather than appending to them.
		emojicons.clear();
		for (EaseEmojiconGroupEntity group : emojiconGroupList)
			emojicons.addAll(group.getEmojiconList());
		((BaseAdapter) emojiconMenu.getAdapter()).notifyDataSetChanged();
	}

	public MyEaseChatPrimaryMenu getPrimaryMenu() {
		return primaryMenu;
	}

	public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
			EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
		chatExtendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the given grid, or closes the container when that grid is already showing.
	 */
	void toggle(View menu) {
		// Pressing the button of the grid already showing closes the container; any other case
		// shows the requested grid. This includes the first press, when both grids are marked
		// visible but the container is gone.
		if (extendMenuContainer.getVisibility() == VISIBLE && menu.getVisibility() == VISIBLE) {
			hideExtendMenuContainer();
			return;
		}
		// The keyboard is hidden so the grid does not open alongside it.
		hideKeyboard();
		emojiconMenu.setVisibility(menu == emojiconMenu ? VISIBLE : GONE);
		chatExtendMenu.setVisibility(menu == chatExtendMenu ? VISIBLE : GONE);
		extendMenuContainer.setVisibility(VISIBLE);
	}

	public void hideExtendMenuContainer() {
		extendMenuContainer.setVisibility(GONE);
	}

	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(primaryMenu.editText.getWindowToken(), 0);
	}

	/**
	 * Back first closes an open container (false: the screen stays); true when there was none.
	 */
	public boolean onBackPressed() {
		if (extendMenuContainer.getVisibility() == VISIBLE) {
			hideExtendMenuContainer();
			return false;
		}
		return true;
	}
}
