/*
 * Runs the code-check step of rebinding a device. The user types a four-digit SMS code for the
 * mobile number held in the application's register request, and RegisterRestClient.checkCode
 * checks it. If the server returns neither 8020 nor 8021, RebindDeviceRestClient.rebindDevice is
 * called, and its success opens MapActivity. Meanwhile a one-second Timer counts down from 60 on a
 * background thread and posts each tick to CustomHandler, which updates the resend button on the
 * UI thread. When the countdown ends the button accepts taps to request a new code, and a
 * successful request restarts the countdown through a TIMER_RESET message.
 */
package com.renrirex.imap.schoolbus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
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
import com.renrirex.imap.schoolbus.rest.RebindDeviceRestClient;
import com.renrirex.imap.schoolbus.rest.RegisterRestClient;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RebindDeviceActivity extends RestActivity {

	private static String TAG = "[iMap]";

	private EditText verityingcodeEdit = null;
	private Button backButton = null;
	private Button timerButton = null;
	private Button confirmRegButton = null;
	
	private String mPhoneNum;

	private ProgressDialog progress = null;

	/**
	 * Each call replaces the reference with a new dialog, so callers must hide the current one
	 * first; checkCodeRegisterCallback does this before starting its second request.
	 */
	private void showProgress() {
		progress = ProgressDialog.show(this,
				getString(getResources().getIdentifier("app_name", "string", getPackageName())), "正在验证…");
	}

	private void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Message codes for CustomHandler: a tick with the seconds left in arg1, the end of the
	 * countdown, and a request to restart it.
	 */
	private static final int TIMER_RUNNING = 0;
	private static final int TIMER_OVER = 1;
	private static final int TIMER_RESET = 2;
	private Timer timer = null;
	/**
	 * Seconds left. The Timer thread writes it in onTimer, and resetTimer sets it back to 60.
	 */
	private int count = 60;
	private Message message;
	/**
	 * The handler is created while the activity is built on the main thread, so it binds to the
	 * main Looper and its messages run there even when the Timer thread sends them.
	 */
	private Handler handler = new CustomHandler(this);

	static class CustomHandler extends Handler {
		/**
		 * Held weakly so that pending messages do not keep the activity reachable.
		 */
		WeakReference<RebindDeviceActivity> mActivity;

		CustomHandler(RebindDeviceActivity activity) {
			mActivity = new WeakReference<RebindDeviceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RebindDeviceActivity theActivity = mActivity.get();
			switch (msg.what) {
			case TIMER_RUNNING:
				// Shows the seconds left from arg1, for example 59 on the first tick.
				theActivity.timerButton.setText("重新获取\n(" + msg.arg1 + "s)");
				break;
			case TIMER_OVER:
				theActivity.timerButton.setTextColor(Color.BLACK);
				theActivity.timerButton.setText("重新获取");
				// Re-attaches a listener to the resend button, which resetTimer left without one.
				theActivity.timerButton.setOnClickListener(theActivity.new verifyingButtonListener());
				break;
			case TIMER_RESET:
				// resetTimer runs here, on the handler's thread, so its view changes happen on the
				// main thread whichever thread sent the message.
				theActivity.resetTimer();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("activity_rebind", "layout", getPackageName()));
		DemoApplication.getInstance().addActivity(this);

		TextView tileNameTxtView = (TextView) findViewById(getResources().getIdentifier("textName", "id", getPackageName()));
		// Sets the title from a string resource; adjustLayout, called from onResume, later
		// overwrites it with the rebind title.
		tileNameTxtView.setText(getResources().getIdentifier("register_title", "string", getPackageName()));

		verityingcodeEdit = (EditText) findViewById(getResources().getIdentifier("verifyingcode", "id", getPackageName()));

		confirmRegButton = (Button) findViewById(getResources().getIdentifier("confirmRegButton", "id", getPackageName()));
		confirmRegButton.setOnClickListener(new ReBindDeviceButtonListener());

		backButton = (Button) findViewById(getResources().getIdentifier("backButton", "id", getPackageName()));
		backButton.setOnClickListener(new backButtonListener());

		timerButton = (Button) findViewById(getResources().getIdentifier("timerButton", "id", getPackageName()));
		// Starts the first countdown as soon as the page opens, so the resend button ignores taps
		// for the first 60 seconds.
		resetTimer();
	}

	private void resetTimer() {
		count = 60;
		timerButton.setText("重新获取\n(" + count + "秒)");
		timerButton.setTextColor(Color.GRAY);
		// With no listener the grey button ignores taps until TIMER_OVER attaches
		// verifyingButtonListener again.
		timerButton.setOnClickListener(null);
		// Any running timer is cancelled first so that only one task decrements count.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Daemon timer: the first tick comes after one second, then one every second.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				Log.i(TAG, "\r\n");
				Log.i(TAG, "TimerTask run");
				onTimer();
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	private void onTimer() {
		// A new Message is made for each tick because a sent message belongs to the handler's
		// queue.
		message = new Message();
		message.arg1 = --count;
		message.what = TIMER_RUNNING;

		// Trace: count is 59 on the first tick and 0 on the sixtieth, which still shows as
		// running. The sixty-first tick makes it -1, turns the message into TIMER_OVER and stops
		// the timer.
		if (count < 0) {
			message.what = TIMER_OVER;
			timer.cancel();
			timer = null;
		}
		handler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so that no more messages reach the handler once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DemoApplication app = (DemoApplication)getApplication();
		// Re-read on every resume from the same register request that RegisterActivity's callback
		// fills. This is the number later sent with checkCode.
		mPhoneNum = app.getRegisterRequest().getMobileNumber();
		TextView text = (TextView)findViewById(getResources().getIdentifier("nameTelephoneNo", "id", getPackageName()));
		text.setText(mPhoneNum);
		adjustLayout();
	}

	// 通过键盘返回监听,取消按键消息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is intercepted. Returning true consumes it, so the page
		// stays open until the user chooses in the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ExitDialog(RebindDeviceActivity.this).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 创建一个对话框构造器建立一个退出对话框
	 */
	private Dialog ExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(getResources().getIdentifier("icon_72", "drawable", getPackageName()));
		builder.setTitle(getResources().getIdentifier("app_name", "string", getPackageName()));
		builder.setMessage("验证短信可能有延迟，耐心等待或者退出当前页面");
		// Empty handler: the dialog still closes on the tap, and the user stays on this page.
		builder.setPositiveButton("等待", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Exit opens LoginActivity and finishes this page, unlike the back button, which
				// leaves the page in the back stack.
				Intent intent = new Intent();
				intent.setClass(RebindDeviceActivity.this, LoginActivity.class);
				startActivity(intent);
				RebindDeviceActivity.this.finish();
			}
		});
		return builder.create();
	}

	public void adjustLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int iRealWidth = dm.widthPixels;
		// Sizes are designed for a 720-pixel-wide screen and scaled by the real width. On a
		// 1080-pixel screen scale is 1.5, giving a 144-pixel title bar and a 159 by 90 back
		// button.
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
		titleText.setText("重新绑定");
	}

	private class backButtonListener implements Button.OnClickListener {
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(RebindDeviceActivity.this, LoginActivity.class);
			// Opens LoginActivity without finishing, so this page stays in the back stack.
			RebindDeviceActivity.this.startActivity(intent);
		}
	}

	private class ReBindDeviceButtonListener implements Button.OnClickListener {
		public void onClick(View v) {
			String verityingcode = verityingcodeEdit.getText().toString();
			// The empty check runs on the untrimmed text, so input of only spaces passes it and
			// then fails the length check. For example, " 12 " trims to length 2 and is rejected.
			if(null == verityingcode || "".equals(verityingcode)) {
				Toast.makeText(RebindDeviceActivity.this, "请输入验证码!", Toast.LENGTH_LONG).show();
				return ;
			}
			verityingcode = verityingcode.trim();
			if(4 != verityingcode.length()) {
				Toast.makeText(RebindDeviceActivity.this, "验证码输入不正确!", Toast.LENGTH_LONG).show();
				return ;
			}
			
			DemoApplication app = (DemoApplication)getApplication();
			// Marks the application state as a new registration before any request is sent,
			// whatever the outcome.
			app.setNewRegistration(true);
			showProgress();
			RegisterRestClient client = new RegisterRestClient(RebindDeviceActivity.this);
			// The progress dialog stays up until checkCodeRegisterCallback hides it.
			client.checkCode(mPhoneNum, verityingcode, new checkCodeRegisterCallback(), null);
		}
	}

	private class checkCodeRegisterCallback implements RestCallback<ErrorObject> {

		@Override
		public void onException(String exception, Object tag) {
			Log.i(TAG, "Login Error");
			hideProgress();
			// The dialog is hidden on every failure, but the network toast appears only when an
			// exception message is given.
			if (exception != null) {
				Toast.makeText(RebindDeviceActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDone(ErrorObject results, Object tag) {
			Log.i(TAG, "checkAvailability Success");
			hideProgress();
			int code = results.getCode();
			// 8021 is reported as an expired code and 8020 as a wrong code. Any other code counts
			// as accepted and starts the rebind request.
			if(8021 == code) {
				Toast.makeText(RebindDeviceActivity.this, "验证码过期", Toast.LENGTH_LONG).show();
			}else if(8020 == code) {
				Toast.makeText(RebindDeviceActivity.this, "验证码不正确", Toast.LENGTH_LONG).show();
			}else {
				// The first dialog was dismissed just above, so a fresh one covers the rebind
				// request until RegisterCallback hides it.
				showProgress();
				RebindDeviceRestClient client = new RebindDeviceRestClient(RebindDeviceActivity.this);
				client.rebindDevice(new RegisterCallback(), null);
			}
		}
	}

	private class VerifyingCallback implements RestCallback<ErrorObject> {

		@Override
		public void onException(String exception, Object tag) {
			Log.i(TAG, "Login Error");
			hideProgress();
			if (exception != null) {
				Toast.makeText(RebindDeviceActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDone(ErrorObject results, Object tag) {
			Log.i(TAG, "checkAvailability Success");
			hideProgress();
			// A null result is shown as a network error, and a non-zero code shows the server's
			// message. In both cases the countdown is not restarted.
			if (results == null || 0 != results.getCode()) {
				Toast.makeText(RebindDeviceActivity.this, results == null ? "网络异常" : results.getMsg(), Toast.LENGTH_LONG).show();
				return;
			}
			message = new Message();
			message.what = TIMER_RESET;
			// Restarts the countdown through the handler instead of calling resetTimer directly.
			handler.sendMessage(message);
		}
	}

	private class verifyingButtonListener implements Button.OnClickListener {
		public void onClick(View v) {
			RegisterRestClient client = new RegisterRestClient(RebindDeviceActivity.this);
			Random random = new SecureRandom();
			// nextInt(9000) returns 0 to 8999, so the code always has four digits, 1000 to 9999.
			int mVerifyingCode = random.nextInt(9000) + 1000;
			client.sendPhoneNum(mVerifyingCode, new VerifyingCallback(), null);
		}
	}

	private class RegisterCallback implements RestCallback<ErrorObject> {

		@Override
		public void onException(String exception, Object tag) {
			Log.i(TAG, "Login Error");
			hideProgress();
			if (exception != null) {
				Toast.makeText(RebindDeviceActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDone(ErrorObject results, Object tag) {
			Log.i(TAG, "checkAvailability Success");
			hideProgress();
			int code = results.getCode();
			if(0 != code) {
				Toast.makeText(RebindDeviceActivity.this, results.getMsg(), Toast.LENGTH_LONG).show();
			}else {
				//进入主页面
				Intent intent = new Intent();
				intent.setClass(RebindDeviceActivity.this, MapActivity.class);
				// If a MapActivity is already in the task, CLEAR_TOP closes the activities above
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				RebindDeviceActivity.this.startActivity(intent);
				RebindDeviceActivity.this.finish();
	
				SharedPreferences sharedPreferences = RebindDeviceActivity.this.getSharedPreferences("schoolbusrecord",
						Context.MODE_PRIVATE);
				// Turns off automatic login in the schoolbusrecord preferences, written
				// synchronously through commit.
				sharedPreferences.edit().putBoolean("autologin", false).commit();
				RebindDeviceActivity.this.finish();
			}
		}
	}
}
