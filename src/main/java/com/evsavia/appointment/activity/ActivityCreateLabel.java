/*
 * Screen that takes one line of text from the user and hands it back to the caller, in one of two
 * modes chosen by the "module" extra. For MyLabel or MyInterest (compared ignoring case), input is
 * capped at 15 characters. It is checked locally against empty text, the existing-label list and
 * emoji, then returned with RESULT_OK. Any other module caps input at 50 characters and, if the
 * text differs from the original "content", saves it on the server through SaveAccountProgram
 * before returning. initializingData must run before initialListener, because the click listener
 * reads module, list and content.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.UtilEditText;
import com.evsavia.appointment.util.UtilsEmoji;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.ViewTopToolBar;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

import java.util.ArrayList;

/**
 * 创建标签
 */
public class ActivityCreateLabel extends BaseActivity {

    /**
     * Either 15 or 50; it sets both the LengthFilter on the input and the counter's first value.
     */
    private int limitCount;
    private String module = "";// 模块
    private int viewId;
    /**
     * Replaced by the "content" extra; in plan mode a trimmed input equal to it is refused, so an
     * unchanged plan is never sent.
     */
    private String content = "";// 原内容
    private String type = "";//要保存的类型
    private String newProgram = "";// 新计划
    /**
     * Consulted only in label mode; contains() uses equals, so the duplicate check is exact and
     * case-sensitive after trimming.
     */
    private ArrayList<String> list;// 已存在的标签
    private String title;
    /**
     * Set on the background thread only when the save succeeds, and returned to the caller as the
     * "result" extra.
     */
    private String result_status = ""; // 状态

    @InjectId(id = R.id.vtb)
    ViewTopToolBar vtb;
    @InjectId(id = R.id.edit_lable)
    MyFontEditText edit_lable;
    @InjectId(id = R.id.btn_commit)
    MyFontTextView btnCommit;
    @InjectId(id = R.id.tv_limit)
    MyFontTextView tvLimit;
    @InjectId(id = R.id.lLayout)
    LinearLayout lLayout;
    @InjectId(id = R.id.lLayout_create_label)
    LinearLayout lLayout_create_label;

    private InputMethodManager imm;

    /**
     * The order matters: views are injected first, then the extras are read into fields, then
     * listeners that depend on those fields are attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();
        initializingData();
        initialListener();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_create_label);
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        list = intent.getStringArrayListExtra("list");
        content = intent.getStringExtra("content");
        // Defaults to -1 when absent; the value is echoed back unchanged as the "view" extra after
        // a successful save.
        viewId = intent.getExtras().getInt("view",-1);
        type = intent.getStringExtra("type");
        vtb.setTextViewTitle(title);
        module = intent.getStringExtra("module");

        if (module.equalsIgnoreCase("MyLabel") || module.equalsIgnoreCase("MyInterest")) {
            limitCount = 15;
        } else {
            limitCount = 50;
        }
        // LengthFilter drops characters beyond limitCount, and the counter text starts at the full
        // limit.
        InputFilter[] filters = {new InputFilter.LengthFilter(limitCount)};
        edit_lable.setFilters(filters);
        tvLimit.setText("" + limitCount);
    }

    protected void initialListener() {
        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (module.equalsIgnoreCase("MyLabel") || module.equalsIgnoreCase("MyInterest")) {
                    // This local shadows the content field; the trimmed text is what gets checked
                    // and returned, so " tag " and "tag" count as the same label.
                    String content = edit_lable.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        toast("新增个性标签不能为空");
                    } else if (list.contains(content)) {
                        toast("该标签已经存在");
                    } else if (UtilsEmoji.containsEmoji(content)) {
                        toast("暂不支持emoji表情");
                    } else {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("content", edit_lable.getText().toString().trim()));
                        finish();
                    }
                } else {
                    // 输入内容是否与原来内容一样
                    Log.d("saveAccountProgram", "保存用户计划");
                    // Kept in a field because SaveAccountProgram sends it from the background
                    // thread and returns it in the result Intent.
                    newProgram = edit_lable.getText().toString().trim();
                    if (TextUtils.isEmpty(newProgram)) {
                        toast("新增近期计划不能为空");
                    } else if (content.equals(newProgram)) {
                        toast("与原计划相同，不需要修改");
                    } else {
                        executeAsyncTask(new SaveAccountProgram());
                    }
                }
            }
        });
        edit_lable.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining allowance is the field's max length minus the current length, e.g. 15
                // with 4 characters typed shows 11.
                tvLimit.setText("" + (UtilEditText.getMaxLength(edit_lable) - s.length()));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard's current state as the screen's listeners are set up.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        lLayout.setOnTouchListener(new View.OnTouchListener() {

            // Returning true consumes every touch on the layout; only ACTION_DOWN does work,
            // hiding the keyboard when a focused view has a window token.
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (imm.isActive()) {
                            if (getCurrentFocus() != null) {
                                if (getCurrentFocus().getWindowToken() != null) {
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Leaving through the toolbar reports RESULT_CANCELED with no data.
     */
    public void toolbarBackOnclick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (imm != null) {
            imm = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same keyboard-hiding steps as the ACTION_DOWN touch handler, run whenever the screen
        // pauses.
        if (imm.isActive()) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Sends the user id, type and newProgram to the server; on success it returns content, view
     * and result extras and closes, otherwise it shows the error and stays open.
     */
    class SaveAccountProgram extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount requestAccount = new RequestAccount(getActivity());
            HttpResponse hr;
            try {
                hr = requestAccount.commitAccountRecentProgram(
                        getAccount().getUserId(), type, newProgram);
                if (hr.isSuccess()) {
                    result_status = String.format("更新%1$s成功", title);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is turned into a failed HttpResponse, so onPostExecute always
                // receives a response to test.
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPreExecute() {
            showLoading(String.format("更新%1$s", title), false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alert(result);
            } else {
                setResult(Activity.RESULT_OK,
                        new Intent().putExtra("content", newProgram).
                                putExtra("view", viewId).
                                putExtra("result", result_status)
                );
                finish();
            }
        }
    }
}
