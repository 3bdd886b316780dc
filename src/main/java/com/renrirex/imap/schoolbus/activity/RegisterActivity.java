/*
 * Collects a mobile number, generates a random four-digit verifying code and asks
 * RegisterRestClient.sendPhoneNum to send it, passing the number as the request tag. On a zero
 * result code, RegisterCallback flags a new registration, stores the number and the code on the
 * application, and opens RegisterStepTwoActivity. Any failure only shows a toast and leaves the
 * user on this page.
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
import com.renrirex.imap.schoolbus.rest.RegisterRestClient;

import java.security.SecureRandom;
import java.util.Random;

public class RegisterActivity extends RestActivity {

	private static String TAG = "[iMap]";

	private EditText phoneEdit = null;
	private Button backButton = null;
	private Button confirmRegButton = null;

	private ProgressDialog progress = null;
	/**
	 * Holds the last code made by RegisterButtonListener. The callback reads this field, not a
	 * value returned by the server, when it stores the code on the application.
	 */
	private int mVerifyingCode = 1000;

	private void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(getResources().getIdentifier("activity_register", "layout", getPackageName()));

		phoneEdit = (EditText) findViewById(getResources().getIdentifier("phoneTextReg", "id", getPackageName()));

		confirmRegButton = (Button) findViewById(getResources().getIdentifier("confirmRegButton", "id", getPackageName()));
		confirmRegButton.setOnClickListener(new RegisterButtonListener());

		backButton = (Button) findViewById(getResources().getIdentifier("backButton", "id", getPackageName()));
		backButton.setOnClickListener(new backButtonListener());
		// Sizes scale from a 720-pixel design width. For example, a 480-pixel screen gives scale
		// 0.667, a 64-pixel title bar and a 70 by 40 back button.
		adjustLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void adjustLayout() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int iRealWidth = dm.widthPixels;
		float scale = iRealWidth / 720f;

		View title = findViewById(getResources().getIdentifier("titleView", "id", getPackageName()));
		ViewGroup.LayoutParams lp = title.getLayoutParams();
		lp.height = (int) (96 * scale);
		title.setLayoutParams(lp);

		int iBackWidth = (int) (106 * scale);
		int iBackHeight = (int) (60 * scale);
		ViewGroup.LayoutParams back = backButton.getLayoutParams();
		back.width = iBackWidth;
		back.height = iBackHeight;
		backButton.setLayoutParams(back);
		TextView titleText = (TextView)findViewById(getResources().getIdentifier("textName", "id", getPackageName()));
		titleText.setText("注册账号");
	}

	private class backButtonListener implements Button.OnClickListener {
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, LoginActivity.class);
			// LoginActivity is started without finishing this page.
			RegisterActivity.this.startActivity(intent);
		}
	}

	private class RegisterButtonListener implements Button.OnClickListener {
		public void onClick(View v) {
			String phone = phoneEdit.getText().toString();
			int phoneLength = phone.length();
			// Only a minimum of 11 characters is checked. An empty field and a short number get
			// different messages, and longer input is accepted.
			if(phoneLength < 11) {
				if(phoneLength == 0) {
					Toast.makeText(RegisterActivity.this, "请输入电话号码！", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(RegisterActivity.this, "电话号码位数不足！", Toast.LENGTH_LONG).show();
				}
				return ;
			}
			RegisterRestClient client = new RegisterRestClient(RegisterActivity.this);
			Random random = new SecureRandom();
			// Gives 1000 to 9999, since nextInt(9000) returns 0 to 8999.
			mVerifyingCode = random.nextInt(9000) + 1000;
			client.sendPhoneNum(phone, mVerifyingCode, new RegisterCallback(), phone);
		}
	}

	private class RegisterCallback implements RestCallback<ErrorObject> {

		@Override
		public void onException(String exception, Object tag) {
			Log.i(TAG, "Login Error");
			hideProgress();
			if (exception != null) {
				Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDone(ErrorObject results, Object tag) {
			Log.i(TAG, "checkAvailability Success");
			hideProgress();
			// A null result counts as a network error, and a non-zero code shows the server's
			// message.
			if (results == null || 0 != results.getCode()) {
				Toast.makeText(RegisterActivity.this, results == null ? "网络异常" : results.getMsg(), Toast.LENGTH_LONG).show();
				return;
			}
			
			DemoApplication app = (DemoApplication)getApplication();
			// Set only after a successful send, unlike RebindDeviceActivity, which sets it before
			// its check request.
			app.setNewRegistration(true);
			
			// The number the code was sent to, whatever the field holds now.
			String phone = (String) tag;
			Intent intent = new Intent();
			app.getRegisterRequest().setMobileNumber(phone);
			// Saved as a decimal string on the application, next to the number set just above.
			app.setRegisterVerifyingCode(String.valueOf(mVerifyingCode));
			intent.setClass(RegisterActivity.this, RegisterStepTwoActivity.class);
			RegisterActivity.this.startActivity(intent);
		}
	}
}
