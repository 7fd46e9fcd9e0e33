/*
 * Builds a horizontal row in code. Its controls are package-visible so that MyEaseChatInputMenu
 * can attach their click handlers. The text box and the press-to-speak button take turns in one
 * weighted slot; a text watcher swaps "+" for send, and setVoiceMode keeps that swap consistent
 * when the mode changes.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The input line of the chat: voice/keyboard switch, the text box (or the press-to-speak button),
 * emoji and "+" buttons; "+" turns into send while there is text. MyEaseChatInputMenu handles what
 * the buttons do.
 */
public class MyEaseChatPrimaryMenu extends LinearLayout {

	/**
	 * Called when the text box gets the focus.
	 */
	public interface OnFocusListener {
		void onFocus();
	}

	/**
	 * Toggles voice and keyboard mode; its label names the mode a tap switches to.
	 */
	final Button buttonSetModeVoice;
	final EditText editText;
	final Button buttonPressToSpeak;
	final Button buttonEmoji;
	final Button buttonMore;
	final Button buttonSend;
	OnFocusListener onFocusListener;

	public MyEaseChatPrimaryMenu(Context context) {
		this(context, null);
	}

	public MyEaseChatPrimaryMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		buttonSetModeVoice = addButton("语音");
		editText = new EditText(context);
		editText.setMaxLines(4);
		editText.setHint("输入消息");
		// Weight 1 with zero width lets the box fill the space the buttons leave. The
		// press-to-speak button uses the same weight so it takes the same slot.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttonPressToSpeak = new Button(context);
		buttonPressToSpeak.setText("按住 说话");
		buttonPressToSpeak.setVisibility(GONE);
		addView(buttonPressToSpeak, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttonEmoji = addButton("表情");
		buttonMore = addButton("+");
		buttonSend = addButton("发送");
		buttonSend.setVisibility(GONE);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, including the clearing done on send, which brings "+" back.
				buttonMore.setVisibility(s.length() > 0 ? GONE : VISIBLE);
				buttonSend.setVisibility(s.length() > 0 ? VISIBLE : GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && onFocusListener != null)
					onFocusListener.onFocus();
			}
		});
		buttonSetModeVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible text box means keyboard mode is on, so a tap switches to voice mode,
				// and the other way round.
				setVoiceMode(editText.getVisibility() == VISIBLE);
			}
		});
	}

	private Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		// A Button has a default minimum width, so both the TextView and the View minimums are
		// cleared to keep short labels such as "+" narrow.
		button.setMinWidth(0);
		button.setMinimumWidth(0);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	/**
	 * Voice mode shows the press-to-speak button in place of the text box.
	 */
	void setVoiceMode(boolean voice) {
		editText.setVisibility(voice ? GONE : VISIBLE);
		buttonPressToSpeak.setVisibility(voice ? VISIBLE : GONE);
		buttonSetModeVoice.setText(voice ? "键盘" : "语音");
		// In voice mode "+" always shows; back in keyboard mode the buttons follow any text left
		// in the box.
		boolean hasText = !voice && editText.length() > 0;
		buttonMore.setVisibility(hasText ? GONE : VISIBLE);
		buttonSend.setVisibility(hasText ? VISIBLE : GONE);
		if (!voice)
			editText.requestFocus();
	}

	public void setOnMenuFocus(OnFocusListener onFocusListener) {
		this.onFocusListener = onFocusListener;
	}
}
