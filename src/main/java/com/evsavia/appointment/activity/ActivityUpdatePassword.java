/*
 * Collects the old password and a new password typed twice, checks them on the main thread, sends
 * the change request in a background task and reports the result in a dialog. The OK button calls
 * onClickUpdate, whose checks stop at the first failing rule and show an alert. The two passwords
 * reach the task as string arguments, and each is passed through mUtilSecurity before
 * RequestAccount.updatePassword is called with the current account's user id. After success, the
 * activity closes shortly after the confirming dialog's positive button is pressed.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.UtilSecurity;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;

import javax.inject.Inject;

public class ActivityUpdatePassword extends BaseActivity {

    /**
     * Both injected fields must be set before initializingView runs, because mUtilTextSpan is
     * dereferenced there.
     */
    @Inject
    UtilSecurity mUtilSecurity;
    @Inject
    UtilTextSpan mUtilTextSpan;

    EditText editOldPassword, editPassword, editPasswordConfirm;

    /**
     * Filled by onClickUpdate on each attempt, so these hold the most recently submitted input.
     */
    String password, passwordConfirm, oldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        // The base class's inject runs first, and then the component fills this class's own
        // fields.
        component.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_update_password);

        editOldPassword = (EditText) findViewById(R.id.id_1);
        editPassword = (EditText) findViewById(R.id.id_2);
        editPasswordConfirm = (EditText) findViewById(R.id.id_3);
        TextView textUnderLine = (TextView) findViewById(R.id.id_4);
        textUnderLine.setText(mUtilTextSpan.genUnderlineSpan("忘记密码", getResources().getColor(R.color.color_text_gray)));


        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUpdate();
            }
        });

    }

    public void onClickUpdate() {
        // Each value is trimmed, so input made only of spaces counts as empty, and " abc" matches
        // "abc" in the later equality check.
        password = editPassword.getText().toString().trim();
        passwordConfirm = editPasswordConfirm.getText().toString().trim();
        oldPassword = editOldPassword.getText().toString().trim();
        if ("".equals(oldPassword)) {
            alert("原密码不能为空!");
            return;
        }
        if ("".equals(password) || "".equals(passwordConfirm)) {
            alert("新密码不能为空!");
            return;
        }

        // The comparison is case-sensitive and uses the trimmed values.
        if (!password.equals(passwordConfirm)) {
            alert("两次输入的密码不相同,请重新输入.");
            return;
        }

        // oldPassword and password follow the task as varargs in that order, and doInBackground
        // reads them as params[0] and params[1], so swapping them here would swap the old and new
        // passwords in the request.
        executeAsyncTask(new RequestAsyncTask() {
                             @Override
                             protected HttpResponse doInBackground(String... params) {
                                 RequestAccount r = new RequestAccount(ActivityUpdatePassword.this);
                                 HttpResponse response;
                                 // Any exception, including one from the encryption calls, becomes
                                 // an HttpResponse, so onPostExecute always receives a result to
                                 // inspect.
                                 try {
                                     response = r.updatePassword(getAccount().getUserId(), mUtilSecurity.encryptUTF8Base64RSA(params[0]), mUtilSecurity.encryptUTF8Base64RSA(params[1]));
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                     response = HttpResponse.createException(e);
                                 }
                                 return response;
                             }

                             @Override
                             protected void onPreExecute() {
                                 showLoading(R.string.string_dialog_requesting, false);
                             }

                             @Override
                             protected void onPostExecute(HttpResponse result) {
                                 dismissLoading();
                                 // A failed response, whether it comes from the server or from
                                 // createException, is shown through alert(result) and leaves the
                                 // screen open for another try.
                                 if (!result.isSuccess()) {
                                     alert(result);
                                     return;
                                 }
                                 alert("恭喜你,密码修改成功!", new DialogGenerator.DialogListenerAlert() {
                                     @Override
                                     public boolean onClickAlterPositive(View view) {
                                         // The activity finishes 500 ms after the positive button
                                         // is pressed, not at once.
                                         getHandler().postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 finish();
                                             }
                                         },500);
                                         return true;
                                     }
                                 });

                             }
                         }, oldPassword ,password
        );
    }

    /**
     * Takes a View so it fits the click-handler signature, but the view argument is not used.
     */
    public void onClickForgetPassword(View view) {
        startActivity(ActivityForgetPassword.class);
    }
}
