/*
 * Changes the password after checking that both fields are filled. Old and new passwords go
 * through ChangePWDRestClient while a progress dialog shows. On success the screen returns to
 * settings with CLEAR_TOP and finishes itself; on a nonzero code it shows the server's message and
 * stays. Header sizing runs in onResume, after onCreate has found the back button. Back opens the
 * settings screen instead of finishing.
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
import android.widget.TextView;
import android.widget.Toast;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.schoolbus.rest.ChangePWDRestClient;

public class ChangePWDActivity extends RestActivity {
	private static String TAG = "[iMap]";
	private TextView mTxtOldPwd;
	private TextView mTxtNewPwd;

	private Button backButton = null;
	private Button changePwdButton = null;
	/**
	 * Open progress dialog or null; hideProgress dismisses it and clears the field, so a repeated
	 * call does nothing.
	 */
	private ProgressDialog progress = null;
	private void showProgress() {
		progress = ProgressDialog.show(this,
				getString(this.getResources().getIdentifier("app_name", "string", this.getPackageName())), "正在验证…");
	}

	private void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getResources().getIdentifier(
				"activity_change_pwd", "layout", this.getPackageName()));
		DemoApplication.getInstance().addActivity(this);
		
		// The change button is found under the id name confirmRegButton, which the layout must
		// define.
		changePwdButton = (Button)this.findViewById(this.getResources().getIdentifier("confirmRegButton","id",this.getPackageName()));
		changePwdButton.setOnClickListener(new changePwdButtonListener());
		
		backButton = (Button)this.findViewById(this.getResources().getIdentifier("backButton", "id", this.getPackageName()));
		backButton.setOnClickListener(new backButtonListener());		
		mTxtOldPwd = (TextView)this.findViewById(this.getResources().getIdentifier("oldPWD","id",this.getPackageName()));
		mTxtNewPwd = (TextView)this.findViewById(this.getResources().getIdentifier("newPWD","id",this.getPackageName()));
	}
	protected void onResume() {
		super.onResume();
		// Runs on each resume and needs backButton, which onCreate assigns.
		adjustLayout();
	}	
	public void adjustLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int totalWidth = dm.widthPixels;
		// Sizes scale from a 720-pixel reference: at 1440 pixels scale is 2, making the title 192
		// px and the back button 212 x 120.
		float scale = (float) totalWidth / 720;
		View titleView = findViewById(this.getResources()
				.getIdentifier("titleView", "id", this.getPackageName()));
		ViewGroup.LayoutParams pa = titleView.getLayoutParams();
		pa.height = (int) (96 * scale);
		titleView.setLayoutParams(pa);
		pa = backButton.getLayoutParams();
		pa.width = (int) (106 * scale);
		pa.height = (int) (60 * scale);
		backButton.setLayoutParams(pa);
		TextView textNameView = (TextView) findViewById(this.getResources()
				.getIdentifier("textName", "id", this.getPackageName()));
		// Passes a string resource id looked up by name, so the title text comes from the
		// resources.
		textNameView.setText(this.getResources().getIdentifier(
				"title_activity_change_pwd", "string", this.getPackageName()));
	}	

	private class backButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Starts a settings screen without finishing, so this screen stays on the back stack.
			Intent intent = new Intent();
			intent.setClass(ChangePWDActivity.this, SettingsActivity.class);
			startActivity(intent);
		}
	}
	
	private class changePwdButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) 
		{
			String oldPwd = "";
			String newPwd = "";
			// A null or empty field stops here with a prompt; a field of only spaces passes the
			// check.
			if(mTxtOldPwd.getText()==null || "".equals(mTxtOldPwd.getText().toString())){
				Toast.makeText(ChangePWDActivity.this, "请输入旧密码", Toast.LENGTH_LONG).show();	
				return;
			}
			if(mTxtNewPwd.getText()==null || "".equals(mTxtNewPwd.getText().toString())){
				Toast.makeText(ChangePWDActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();	
				return;
			}
			oldPwd = mTxtOldPwd.getText().toString();
			newPwd = mTxtNewPwd.getText().toString();
			// The dialog is shown before the request so changePwdCallback can close it on either
			// path.
			showProgress();
			ChangePWDRestClient client = new ChangePWDRestClient(ChangePWDActivity.this);
			client.changePWD(new changePwdCallback(), oldPwd, newPwd, null);
			
		}
	}

	private class changePwdCallback implements RestCallback<ErrorObject> {

		@Override
		public void onException(String error, Object obj) {
			Log.i(TAG, "Login Error");
			ChangePWDActivity.this.hideProgress();
			// The dialog always closes, but the toast appears only when an error string is given.
			if(error != null)
				Toast.makeText(ChangePWDActivity.this, "网络异常", Toast.LENGTH_LONG).show();	
		}

		@Override
		public void onServiceDone(ErrorObject result, Object obj) {
			Log.i(TAG, "checkAvailability Success");
			ChangePWDActivity.this.hideProgress();
			// Code 0 means success; any other code keeps the user here with the server's message.
			int errNo = result.getCode();
			if (errNo == 0) {
				Intent intent = new Intent();
				intent.setClass(ChangePWDActivity.this, SettingsActivity.class);
				// With CLEAR_TOP, a settings screen already in the task has the screens above it
				// closed instead of another copy being stacked; finish also closes this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(ChangePWDActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
			}

		}

	}		

}
