/*
 * Edits one short text, such as a recent plan, and hands it back to the screen that started this
 * one. The title, starting content and a view id come from intent extras. A counter shows how many
 * characters are left before the field's maximum length. Commit returns the text and the same view
 * id with RESULT_OK and finishes, while the toolbar back button sets RESULT_CANCELED. View fields
 * are bound by @InjectId through Injector.injecting, so they stay null until initializingView has
 * run.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.util.UtilEditText;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.ViewTopToolBar;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

public class ActivityMyRecentProgram extends BaseActivity {

    @InjectId(id = R.id.edit_lable)
    MyFontEditText editRecentProgram;

    @InjectId(id = R.id.vtb)
    ViewTopToolBar vtb;

    @InjectId(id = R.id.lLayout_create_label)
    LinearLayout lLayoutRecentProgram;

    @InjectId(id = R.id.lLayout)
    LinearLayout lLayout;

    @InjectId(id = R.id.tv_limit)
    MyFontTextView tvLimit;

    @InjectId(id = R.id.btn_commit)
    MyFontTextView btnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        // Listeners must be attached after initializingView, since the injected views are null
        // before it, and before initializingData, so the counter also reacts to its initial
        // setText.
        initialListener();
        initializingData();
    }

    private void initialListener() {

        editRecentProgram.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Remaining = maximum length minus current length. For example, a maximum of 20
                // with "abc" typed shows "17". Appending "" makes it a string, because setText
                // with an int would be read as a resource id.
                tvLimit.setText(UtilEditText.getMaxLength(editRecentProgram)
                        - s.length() + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "view" extra echoes the id the caller sent, or -1 if it sent none, so the
                // caller can tell which of its views this text belongs to.
                setResult(RESULT_OK,
                        new Intent().putExtra("content", editRecentProgram.getText().toString()).putExtra("view", viewId));
                finish();
            }
        });


        vtb.setViewTopToolBarOnclickEvent(new com.dalvoro.framework.view.ViewTopToolBar.ViewTopToolBarOnclickEvent() {
            @Override
            public void toolbarTitleOnclick(View v) {
            }

            @Override
            public void toolbarBackOnclick(View v) {
                // Only the result code is set here; this handler does not call finish itself.
                setResult(RESULT_CANCELED);
            }

            @Override
            public void toolbarForwardOnclick(View v) {
            }
        });



        // Kept in a field so the touch listener below can use the same manager; toggleSoftInput
        // flips the keyboard's current shown or hidden state.
        imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);


        // Touching outside the input hides the keyboard
        lLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // The keyboard is hidden only when the manager is active and a focused
                        // view with a window token exists; the edit box then loses focus as well.
                        if (imm.isActive()) {

                            if (getCurrentFocus() == null
                                    || getCurrentFocus().getWindowToken() == null) {
                                break;
                            }

                            imm.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                            editRecentProgram.clearFocus();
                        }

                        break;
                }
                // Returning true consumes every touch on lLayout, not only ACTION_DOWN.
                return true;
            }
        });

    }

    /**
     * Returns true when the field's text is empty or null, false otherwise.
     */
    private boolean checkEdittext(EditText edit) {
        String str = edit.getText().toString();
        if (TextUtils.isEmpty(str)) {
            return true;
        } else
            return false;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private InputMethodManager imm;
    private int viewId;
    private String title;

    @Override
    protected void initializingView() {

        setContentView(R.layout.activity_create_label);
        // Must run after setContentView, because the @InjectId ids are looked up in the layout
        // just set.
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {
        Intent intent = getIntent();
        // getExtras() must not be null here; the defaults are "" for a missing title or content
        // and -1 for a missing view id.
        title = intent.getExtras().getString("title", "");
        viewId = intent.getExtras().getInt("view", -1);

        // An empty or missing title falls back to the built-in Chinese heading.
        vtb.setTextViewTitle(TextUtils.isEmpty(title) ? "近期计划" : title);
        // The counter is first computed from the incoming content; setText on the next line then
        // fires the watcher, which recomputes it from the same text.
        tvLimit.setText(UtilEditText.getMaxLength(editRecentProgram) - intent.getExtras().getString("content", "").length() + "");
        editRecentProgram.setText(intent.getExtras().getString("content", ""));
    }

}
