/*
 * Drives the second registration screen, where the user enters the SMS verification code, a
 * student name and a password, and the screen submits them for verification. A daemon Timer counts
 * down from 60 once a second off the main thread and posts messages to a main-thread handler. That
 * handler updates the resend button and, when the count ends, makes it clickable. A resend reply
 * with code 0 posts a reset message that restarts the countdown. The phone number is read from the
 * application-wide registration request in onResume, and the register button later submits it with
 * the entered code.
 */
package com.renrirex.imap.schoolbus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.renrirex.imap.schoolbus.rest.RegisterRestClient;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterStepTwoActivity extends RestActivity {
	private static String TAG = "[iMap]";
	private EditText mStudentNameEdit = null;
	private EditText mPasswordEdit = null;
	private EditText verityingcodeEdit = null;
	private Button backButton = null;
	private Button timerButton = null;
	private Button confirmRegButton = null;
	private ProgressDialog progress = null;
	/**
	 * Read in onResume from the application's registration request; the register button sends it
	 * with the entered code, so it must be set before any click.
	 */
	private String mPhoneNum;

	private Timer timer = null;
	/**
	 * Seconds left in the countdown; resetTimer sets it to 60 and each tick decrements it on the
	 * timer thread.
	 */
	private int count = 60;
	/**
	 * Shared by the timer thread and the resend callback; each sender builds a new Message before
	 * posting it.
	 */
	private Message message;
	/**
	 * Message codes the handler switches on: a tick with the remaining seconds in arg1, the end of
	 * the countdown, and a request to restart it.
	 */
	private static final int TIMER_RUNNING = 0;
	private static final int TIMER_OVER = 1;
	private static final int TIMER_RESET = 2;

	/**
	 * The dialog title is looked up by resource name at run time, as are the layout and views
	 * throughout this screen.
	 */
	private void showProgress() {
		progress = ProgressDialog.show(this, getString(getResources()
				.getIdentifier("app_name", "string", getPackageName())),
				"正在验证…");
	}

	/**
	 * Clearing the field makes a second call a no-op, so both the success and the failure
	 * callbacks can call it.
	 */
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
		setContentView(getResources().getIdentifier("activity_register_step2",
				"layout", getPackageName()));
		TextView tileNameTxtView = (TextView) findViewById(getResources()
				.getIdentifier("textName", "id", getPackageName()));
		tileNameTxtView.setText(getResources().getIdentifier("register_title",
				"string", getPackageName()));
		verityingcodeEdit = (EditText) findViewById(getResources()
				.getIdentifier("verifyingcode", "id", getPackageName()));
		mStudentNameEdit = (EditText) findViewById(getResources().getIdentifier( "input_student_name", "id", getPackageName()));
		mPasswordEdit = (EditText) findViewById(getResources().getIdentifier("intput_student_pwd", "id", getPackageName()));

		confirmRegButton = (Button) findViewById(getResources().getIdentifier( "confirmRegButton", "id", getPackageName()));
		confirmRegButton.setOnClickListener(new RegisterButtonListener());

		backButton = (Button) findViewById(getResources().getIdentifier( "backButton", "id", getPackageName()));
		backButton.setOnClickListener(new backButtonListener());

		timerButton = (Button) findViewById(getResources().getIdentifier( "timerButton", "id", getPackageName()));
		// Starts the first countdown at once, so the resend button stays gray and unclickable for
		// the first 60 seconds.
		this.resetTimer();

	}

	/**
	 * Touches the button, so it must run on the main thread; it is called from onCreate and from
	 * the handler's reset case. Removing the click listener disables resending until the
	 * TIMER_OVER message restores it.
	 */
	private void resetTimer() {
		this.count = 60;
		timerButton.setText("重新获取\n("+this.count+"秒)");
		timerButton.setTextColor(Color.GRAY);
		timerButton.setOnClickListener(null);
		// Cancels any running timer first so a restart never leaves two timers decrementing the
		// same count.
		if(this.timer != null){
    		this.timer.cancel();
    		this.timer=null;
    	}
		// Runs ticks on a daemon thread, so the timer alone does not keep the process alive.
		this.timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				onTimer();
			}
		};
		// First tick after one second, then one each second; starting from 60, the button shows 59
		// after one second.
		this.timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
	}

	/**
	 * Runs on the timer thread, so view changes go through the handler. With count starting at 60,
	 * ticks show 59 down to 0; the 61st tick drops count to -1, stops the timer and has the handler
	 * enable resending.
	 */
	private void onTimer(){
		message = new Message();
		message.arg1 = --this.count;
		message.what = TIMER_RUNNING;
		if(this.count < 0 ){
			message.what = TIMER_OVER;
			this.timer.cancel();
			this.timer=null;
		}
		handler.sendMessage(message);
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
	 * activity reachable.
	 */
	static class CustomHandler extends Handler {
	    WeakReference<RegisterStepTwoActivity> mActivity;

	    CustomHandler(RegisterStepTwoActivity activity) {
	        mActivity = new WeakReference<RegisterStepTwoActivity>(activity);
	    }
	    @Override
	    public void handleMessage(Message msg) {
	    	RegisterStepTwoActivity theActivity = mActivity.get();
	        switch(msg.what){
	        case TIMER_RUNNING:
	        	theActivity.timerButton.setText("重新获取\n("+msg.arg1+"s)");
	        	break;
	        case TIMER_OVER:
	        	theActivity.timerButton.setTextColor(Color.BLACK);
	        	theActivity.timerButton.setText("重新获取");
	        	// Resending is enabled here, on the main thread.
	        	theActivity.timerButton.setOnClickListener(theActivity.new verifyingButtonListener());
	        	break;
	        case TIMER_RESET:
		        // Reset requests arrive here so that resetTimer runs on the main thread even when
		        // posted from a network callback.
		        theActivity.resetTimer();
		        break;
	        default:
		        break;
	        }
			super.handleMessage(msg);
	    }
	}

	/**
	 * Built during construction on the main thread, so it binds to the main looper and
	 * handleMessage runs there.
	 */
	private Handler handler = new CustomHandler(this);

	@Override
	protected void onDestroy() {
		// Stops further ticks once the screen is gone; otherwise the timer thread would keep
		// posting to the handler.
		if(this.timer != null){
			this.timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DemoApplication app = (DemoApplication) getApplication();
		// Read here rather than in onCreate, so the number is fetched again each time this screen
		// comes back to the front.
		mPhoneNum = app.getRegisterRequest().getMobileNumber();

		TextView text = (TextView)findViewById(getResources().getIdentifier("nameTelephoneNo", "id", getPackageName()));
		SpannableStringBuilder  spannable = new SpannableStringBuilder();
		String phoneNum=mPhoneNum;
		int start=0;
		// Span ranges follow the appended text: "已向" is 2 chars (0–2), an 11-digit number then
		// spans 2–13, and the trailing 6-char text spans 13–19.
		int end="已向".length();
		// 非粗体,灰色
		spannable.append("已向");
		spannable.setSpan(new AbsoluteSizeSpan(18, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		start=end;
		end=start+phoneNum.length();
		// 粗体，黑色
		spannable.append(phoneNum);
		spannable.setSpan(new AbsoluteSizeSpan(24, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		StyleSpan style = new StyleSpan(android.graphics.Typeface.BOLD);
		spannable.setSpan(style, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		start=end;
		end=start+"发送验证短信".length();
		spannable.append("发送验证短信");
		spannable.setSpan(new AbsoluteSizeSpan(18, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(spannable);

		// Runs after onCreate, so the title text it sets replaces the one set from the
		// register_title resource.
		adjustLayout();
	}

	// 设置点击返回键后的操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a press opens the dialog, so holding the key does not stack
		// dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// 弹出提示框
			ExitDialog(this).show();
			// Consuming the event keeps the default back handling from finishing the activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回按钮监听
	 */
	private class backButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Starts the login screen rather than finishing this one.
			Intent intent = new Intent();
			intent.setClass(RegisterStepTwoActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 注册请求回调
	 */
	private class RegisterCallback implements RestCallback<ErrorObject> {

		@Override
		public void onException(String exception, Object context) {
			Log.i(TAG, "Login Error");
			hideProgress();
			if (exception != null) {
				Toast.makeText(RegisterStepTwoActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDone(ErrorObject response, Object context) {
			Log.i(TAG, "checkAvailability Success");
			hideProgress();
			// 8015, 8020 and 8021 each show their own toast and keep the user on this screen; any
			// other code counts as success and opens the school list.
			int code = response.getCode();
			if (8015 == code) {
				Toast.makeText(RegisterStepTwoActivity.this, "用户已存在",
						Toast.LENGTH_LONG).show();
			} else if (8020 == code) {
				Toast.makeText(RegisterStepTwoActivity.this, "短信验证码不正确",
						Toast.LENGTH_LONG).show();
			} else if (8021 == code) {
				Toast.makeText(RegisterStepTwoActivity.this, "验证码过期",
						Toast.LENGTH_LONG).show();
			} else {
				// Resets the selected line index stored in the application before the school list
				// opens.
				DemoApplication.getInstance().setPrePageSelectedLine(0);
				Intent intent = new Intent();
				intent.setClass(RegisterStepTwoActivity.this,
						SchoolListActivity.class);
				startActivity(intent);
			}

		}
	}

	/**
	 * 重新获取验证码回调
	 */
	private class VerifyingCallback implements RestCallback<ErrorObject> {

		@Override
		public void onException(String exception, Object context) {
			Log.i(TAG, "Login Error");
			hideProgress();
			if (exception != null)
				Toast.makeText(RegisterStepTwoActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();
		}

		@Override
		public void onServiceDone(ErrorObject response, Object context) {
			Log.i(TAG, "checkAvailability Success");
			hideProgress();
			// Only a code sent restarts the countdown.
			if (response == null || 0 != response.getCode()) {
				Toast.makeText(RegisterStepTwoActivity.this, response == null ? "网络异常" : response.getMsg(), Toast.LENGTH_LONG).show();
				return;
			}
			// Posted rather than calling resetTimer directly, so the restart happens on the
			// handler's thread.
			message = new Message();
			message.what = TIMER_RESET;
			handler.sendMessage(message);
		}
	}

	/**
	 * 确定按钮监听
	 */
	private class RegisterButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks run in order: code present, code exactly 4 chars after trimming, name
			// present, password present; the first failure shows its toast and stops.
			String verityingcode = verityingcodeEdit.getText().toString();
			String studentName  = mStudentNameEdit.getText().toString();
			String password = mPasswordEdit.getText().toString();
			// 判断输入是否为空
			if (verityingcode != null && !"".equals(verityingcode)) {

				// Emptiness is tested before trimming, so an input of only spaces passes that
				// test, trims to length 0 and gets the wrong-code toast.
				verityingcode = verityingcode.trim();
				// 判断验证码位数
				if (4 != verityingcode.length()) {
					Toast.makeText(RegisterStepTwoActivity.this, "验证码输入不正确!",
							Toast.LENGTH_LONG).show();
				}
				else if (studentName != null && !"".equals(studentName)) {
					if (password != null && !"".equals(password)) {
						// The new-registration flag, name and password go into the application's
						// shared registration request before the request is sent.
						DemoApplication app = (DemoApplication) getApplication();
						app.setNewRegistration(true);
						app.getRegisterRequest().setStudentName(studentName);
						app.getRegisterRequest().setPassword(password);
						showProgress();
						RegisterRestClient registerRestClient = new RegisterRestClient(
								RegisterStepTwoActivity.this);
						RestCallback registerCallback = new RegisterCallback();
						// The code travels as its own argument, together with the phone number
						// read in onResume.
						registerRestClient.verifyRegister(mPhoneNum, verityingcode,
								registerCallback, null);
					} else {
						Toast.makeText(RegisterStepTwoActivity.this, "密码不能为空!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RegisterStepTwoActivity.this, "请输入学生姓名!",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(RegisterStepTwoActivity.this, "请输入验证码!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 重新获取监听
	 */
	private class verifyingButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			RegisterRestClient registerRestClient = new RegisterRestClient(
					RegisterStepTwoActivity.this);
			RestCallback verifyingCallback = new VerifyingCallback();
			Random r = new SecureRandom();
			// nextInt(9000) gives 0–8999, so the sum ranges over 1000–9999 and always has four
			// digits. This number is what gets sent, and the reply goes to VerifyingCallback.
			int mVerifyingCode = r.nextInt(9000)+1000; // 生成随机的四位验证码
			registerRestClient.sendPhoneNum(mVerifyingCode, verifyingCallback,
					null);
		}
	}

	/** 设置dialog */
	private Dialog ExitDialog(Context context) {
		// Built for the back key: the positive button only closes the dialog, the negative button
		// opens RegisterActivity to request a code again.
		AlertDialog.Builder customBuilder = new AlertDialog.Builder(context);
		customBuilder
				.setIcon(
						getResources().getIdentifier("icon_72", "drawable",
								getPackageName()))
				.setTitle(
						getResources().getIdentifier("app_name", "string",
								getPackageName()))
				.setMessage("验证短信可能有延迟，耐心等待或者重新获取")
				.setPositiveButton("等待",
						new DialogInterface.OnClickListener() {
							// Empty body: clicking just dismisses the dialog.
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						})
				.setNegativeButton("重新获取",

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent();
								intent.setClass(RegisterStepTwoActivity.this,
										RegisterActivity.class);
								startActivity(intent);
							}
						});

		return customBuilder.create();
	}

	public void adjustLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int totalWidth = dm.widthPixels;
		// Sizes assume a 720-pixel-wide screen and scale by width; a 1080 px screen gives scale
		// 1.5, a 144 px title bar and a 159×90 px back button.
		float scale = (float) totalWidth / 720.0f;
		// 标题栏处理
		View titleView = findViewById(getResources().getIdentifier( "titleView", "id", getPackageName()));
		ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
		titleParams.height = (int) (96.0f * scale);
		titleView.setLayoutParams(titleParams);

		ViewGroup.LayoutParams params = backButton.getLayoutParams();
		params.width = (int) (106.0f * scale);
		params.height = (int) (60.0f * scale);
		backButton.setLayoutParams(params);

		TextView tileNameTxtView = (TextView) findViewById(getResources()
				.getIdentifier("textName", "id", getPackageName()));
		// Replaces the title text set in onCreate.
		tileNameTxtView.setText("注册账号");
	}

}
