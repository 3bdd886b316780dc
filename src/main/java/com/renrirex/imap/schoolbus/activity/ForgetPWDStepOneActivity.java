/*
 * First step of password recovery. The user enters a phone number, which is checked by length and
 * then sent to ForgetPWDClient.checkUser. When the reply code is 8015 the number is taken as
 * registered, and a random four-digit code is made and sent with the number through
 * RegisterRestClient.sendPhoneNum. If that reply has code 0, the number, the code and a
 * new-registration flag are stored on DemoApplication and ForgetPWDStepTwoActivity starts, so the
 * next step reads them there. The phone field and mVerifyingCode carry values from the click to
 * these later callbacks.
 */
package com.renrirex.imap.schoolbus.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.schoolbus.rest.ForgetPWDClient;
import com.renrirex.imap.schoolbus.rest.RegisterRestClient;

import java.security.SecureRandom;

/**
 * 忘记密码：输入电话号码
 */
public class ForgetPWDStepOneActivity extends RestActivity {
    private static String TAG = "[iMap]";
    private EditText phoneEdit = null;
    private Button backButton = null;
    private Button confirmRegButton = null;
    private ProgressDialog progress = null;
    /**
     * Replaced by a fresh random code before every sendPhoneNum call, so the starting 1000 is
     * never sent.
     */
    private int mVerifyingCode = 1000;

    // 用户手机号
    private String phone = "";

    private void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("activity_forget_pwd_step1", "layout", getPackageName()));
        DemoApplication.getInstance().addActivity(this); // 添加Activity方便销毁
        phoneEdit = (EditText) findViewById(getResources().getIdentifier("phoneTextReg", "id", getPackageName()));
        confirmRegButton = (Button) findViewById(getResources().getIdentifier("confirmRegButton", "id",
                getPackageName()));
        confirmRegButton.setOnClickListener(new UserCheckButtonListener());
        backButton = (Button) findViewById(getResources().getIdentifier("backButton", "id", getPackageName()));
        backButton.setOnClickListener(new backButtonListener());
        adjustLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void adjustLayout() {
        // 屏幕适配
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int totalWidth = dm.widthPixels;
        float scale = totalWidth / 720f;

        View titleView = findViewById(getResources().getIdentifier("titleView", "id", getPackageName()));
        android.view.ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        titleParams.height = (int) (96 * scale);
        titleView.setLayoutParams(titleParams);

        android.view.ViewGroup.LayoutParams back = backButton.getLayoutParams();
        back.width = (int) (106 * scale);
        back.height = (int) (60 * scale);
        backButton.setLayoutParams(back);

        TextView textName = (TextView) findViewById(getResources().getIdentifier("textName", "id", getPackageName()));
        textName.setText("忘记密码");
    }

    // ////////////////////// Button Listener //////////////////////////////
    private class UserCheckButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the length is checked: empty gives one message and 1 to 10 characters another.
            // Eleven or more characters, including longer input or non-digits, go to the server.
            phone = phoneEdit.getText().toString();
            int phoneLength = phone.length();

            if (phoneLength < 11) {// 非完整的电话号码
                if (phoneLength == 0) {
                    Toast.makeText(ForgetPWDStepOneActivity.this, "请输入电话号码！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ForgetPWDStepOneActivity.this, "电话号码位数不足！", Toast.LENGTH_LONG).show();
                }
            } else {// 电话号码位数足够
                ForgetPWDClient client = new ForgetPWDClient(ForgetPWDStepOneActivity.this);
                // The reply goes to UserCheckCallback, which sends the SMS code only for a number
                // the server reports as registered.
                client.checkUser(new UserCheckCallback(), phone, null);
            }

        }
    }

    private class UserCheckCallback implements RestCallback<ErrorObject> {
        @Override
        public void onException(String error, Object o) {
            Log.i(TAG, "Login Error");
            hideProgress();

            if (error != null) {
                Toast.makeText(ForgetPWDStepOneActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onServiceDone(ErrorObject result, Object o) {

            Log.i(TAG, "checkAvailability Success");
            hideProgress();

            if (result != null) {
                // Any other code, like a null result, is shown as not registered and sends
                // nothing.
                if (8015 == result.getCode()) {
                    // 用户已注册
                    // 发送短信验证码
                    RegisterRestClient client = new RegisterRestClient(ForgetPWDStepOneActivity.this);
                    SecureRandom random = new SecureRandom();
                    // nextInt(9000) returns 0 to 8999, so the code always has four digits, from
                    // 1000 to 9999.
                    mVerifyingCode = random.nextInt(9000) + 1000;
                    // The code is also kept in mVerifyingCode, because the success callback stores
                    // it for the next step.
                    client.sendPhoneNum(phone, mVerifyingCode, new sendPhoneNumCallback(), null);

                } else {
                    // 用户尚未注册
                    Toast.makeText(ForgetPWDStepOneActivity.this, "该用户尚未注册!",
                            Toast.LENGTH_LONG).show();
                }

            } else {

                // 用户尚未注册
                Toast.makeText(ForgetPWDStepOneActivity.this, "该用户尚未注册!",
                        Toast.LENGTH_LONG).show();
            }

        }

    }

    private class backButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens LoginActivity by starting it, without calling finish().
            Intent intent = new Intent();
            intent.setClass(ForgetPWDStepOneActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 发送短信验证码
     */
    private class sendPhoneNumCallback implements RestCallback<ErrorObject> {
        @Override
        public void onException(String error, Object o) {
            Log.i(TAG, "Login Error");
            hideProgress();

            if (error != null) {
                Toast.makeText(ForgetPWDStepOneActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onServiceDone(ErrorObject result, Object o) {

            Log.i(TAG, "checkAvailability Success");
            hideProgress();
            // A null result or any non-zero code stops here and nothing is stored: the toast shows
            // "网络异常" for null, otherwise the server message.
            if (result == null || 0 != result.getCode()) {
                Toast.makeText(ForgetPWDStepOneActivity.this, result == null ? "网络异常" : result.getMsg(), Toast.LENGTH_LONG).show();
                return;
            }

            // 保存RegisterRequestObject
            DemoApplication app = (DemoApplication) getApplication();
            // The next screen reads these values; the code is stored as text, so 4821 becomes
            // "4821".
            app.setNewRegistration(true);
            app.getRegisterRequest().setMobileNumber(phone);
            app.setRegisterVerifyingCode(String.valueOf(mVerifyingCode));

            // 跳转
            Intent intent = new Intent();
            intent.setClass(ForgetPWDStepOneActivity.this, ForgetPWDStepTwoActivity.class);
            startActivity(intent);
        }

    }

}
