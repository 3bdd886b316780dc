/*
 * Runs the second step of password recovery: it shows the phone number held in the application's
 * registration request, takes a four-digit SMS code, and submits both to the server, returning to
 * login on success. A one-second background Timer counts down from 60 and posts each tick to a
 * main-thread Handler, which updates the resend button and re-enables it once the count passes
 * zero. Pressing resend requests a new code, and that request's success callback posts a reset
 * message that restarts the same countdown. The back key and the back button both lead to the
 * login screen, the key through a confirm dialog.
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
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPWDStepTwoActivity extends RestActivity {
	/*
	 * 返回键
	 */
	private Button backButton = null;
	/*
	 * 计时器处理主键
	 */
	private Button timerButton = null;
	/*
	 * 手机号
	 */
	private String mPhoneNum;
	/*
	 * 进度指示
	 */
	private ProgressDialog progress = null;
	/*
	 * 验证码编辑框
	 */
	private EditText verityingcodeEdit = null;
	/*
	 * 提交按键
	 */
	private Button confirmRegButton = null;

	private String verityingcode;

	/**
	 * Only one Timer exists at a time: resetTimer cancels the previous one before creating
	 * another, and onDestroy cancels it so no tick runs after the screen is gone.
	 */
	private Timer timer = null;
	/**
	 * Seconds left; onTimer decrements it before each send, so the first tick shows 59 and the
	 * 61st tick, at -1, ends the countdown.
	 */
	private int count = 60;
	/**
	 * These are the what codes CustomHandler understands; TIMER_RUNNING carries the remaining
	 * seconds in arg1.
	 */
	private static final int TIMER_RUNNING = 0;
	private static final int TIMER_OVER = 1;
	private static final int TIMER_RESET = 2;
	// 提交给handler的消息
	private Message msg;

	private static String TAG = "[iMap]";

	/**
	 * Created in a field initializer while the activity is built on the main thread, so its
	 * messages are handled there, where view changes are allowed.
	 */
	private Handler handler = new CustomHandler(this);
	static class CustomHandler extends Handler {
        /**
         * Holding the activity weakly keeps queued messages from keeping a destroyed activity
         * alive.
         */
        WeakReference<ForgetPWDStepTwoActivity> mActivity;

        CustomHandler(ForgetPWDStepTwoActivity activity) {
            mActivity = new WeakReference<ForgetPWDStepTwoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	ForgetPWDStepTwoActivity theActivity = mActivity.get();
            switch (msg.what) {
			case TIMER_RUNNING:
				theActivity.timerButton.setText("重新获取\n(" + msg.arg1 + "s)");
				break;
			case TIMER_OVER:
				theActivity.timerButton.setTextColor(android.graphics.Color.BLACK);
				theActivity.timerButton.setText("重新获取");
				// A fresh listener is attached because resetTimer removed it, so resend is
				// clickable only after a countdown ends.
				theActivity.timerButton.setOnClickListener(theActivity.new verifyingButtonListener());
				break;
			case TIMER_RESET:
				theActivity. resetTimer();
				break;
			default:
				break;
			}
            super.handleMessage(msg);
        }
    }

	private void showProgress() {
		// The title resource is looked up by name at runtime, as are every layout, view and string
		// in this class.
		progress = ProgressDialog.show(this,
				getString(this.getResources().getIdentifier("app_name",
						"string", getPackageName())), "正在验证…");
	}

	/**
	 * The null check makes this a no-op when no dialog is shown, which VerifyingCallback relies
	 * on, since the resend path never shows one.
	 */
	private void hideProgress() {
		if (progress != null) {
			this.progress.dismiss();
			this.progress = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getResources().getIdentifier(
				"activity_forget_pwd_step2", "layout", getPackageName()));

		DemoApplication.getInstance().addActivity(this);

		TextView tileNameTxtView = (TextView) this.findViewById(this
				.getResources()
				.getIdentifier("textName", "id", getPackageName()));
		// This title is replaced by adjustLayout, which onResume calls after onCreate.
		tileNameTxtView.setText(this.getResources().getIdentifier(
				"register_title", "string", getPackageName()));
		verityingcodeEdit = (EditText) findViewById(this
				.getResources()
				.getIdentifier("verifyingcode", "id",
						getPackageName()));

		confirmRegButton = (Button) this.findViewById(this
				.getResources()
				.getIdentifier("confirmRegButton", "id", getPackageName()));
		confirmRegButton.setOnClickListener(new ReBindDeviceButtonListener());

		backButton = (Button) this.findViewById(this
				.getResources()
				.getIdentifier("backButton", "id", getPackageName()));
		backButton.setOnClickListener(new backButtonListener());

		timerButton = (Button) this.findViewById(this
				.getResources()
				.getIdentifier("timerButton", "id", getPackageName()));
		// Starts the countdown at once, so resend is disabled during the first 60 seconds on this
		// screen.
		resetTimer();
	}

	private void resetTimer() {
		count = 60;
		timerButton.setText("重新获取\n(" + count + "秒)");
		timerButton.setTextColor(Color.GRAY);
		// Removing the listener disables resend while counting; TIMER_OVER restores it.
		timerButton.setOnClickListener(null);
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		this.timer = new Timer(true);
		TimerTask task = new TimerTask() { 
	        public void run() { 
	        	Log.i(TAG, "\r\n");
				Log.i(TAG, "TimerTask run");
				onTimer();
	        } 
	    };
		// The first tick fires one second after scheduling, then every second on the Timer's own
		// thread.
		timer.schedule(task, 1000L, 1000L);
	}

	/**
	 * Runs on the Timer thread, so it only builds a message and leaves view updates to the
	 * handler.
	 */
	private void onTimer() {
		msg = new Message();
		msg.arg1 = --count;
		msg.what = TIMER_RUNNING;
		// Once count drops below zero, on the tick after 0, the message becomes TIMER_OVER and the
		// timer is cancelled and dropped.
		if (count < 0) {
			msg.what = TIMER_OVER;
			timer.cancel();
			timer = null;
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		if (null != timer) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DemoApplication app = (DemoApplication) this.getApplication();
		// Reread on every resume; verifyFindPWD later submits this value.
		mPhoneNum = app.getRegisterRequest().getMobileNumber();
		TextView text = (TextView) findViewById(this
				.getResources()
				.getIdentifier("nameTelephoneNo", "id", this
						.getPackageName()));
		text.setText(mPhoneNum);
		this.adjustLayout();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 reacts only to the first press, not to auto-repeats while the key is
		// held; returning true stops the default back handling from finishing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			ExitDialog(this).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Dialog ExitDialog(Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setIcon(this.getResources().getIdentifier(
				"icon_72", "drawable", getPackageName()));
		alertDialogBuilder.setTitle(this.getResources().getIdentifier(
				"app_name", "string", getPackageName()));
		alertDialogBuilder.setMessage("验证短信可能有延迟，耐心等待或者退出当前页面");

		// The empty handler only closes the dialog, since AlertDialog dismisses itself on a button
		// click.
		alertDialogBuilder.setPositiveButton("等待",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		alertDialogBuilder.setNegativeButton("退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent i = new Intent();
						i.setClass(ForgetPWDStepTwoActivity.this,
								LoginActivity.class);
						startActivity(i);
						finish();
					}
				});
		return alertDialogBuilder.create();
	}

	public void adjustLayout() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int totalWidth = dm.widthPixels;
		// Sizes are scaled against a 720-pixel width: on a 1080-pixel screen scale is 1.5, giving
		// a 144-pixel title bar and a 159x90 back button.
		float scale = totalWidth / 720.0f;

		View titleView = findViewById(this
				.getResources()
				.getIdentifier("titleView", "id", this
						.getPackageName()));
		ViewGroup.LayoutParams params = titleView.getLayoutParams();
		params.height = (int) (96.0f * scale);
		titleView.setLayoutParams(params);
		ViewGroup.LayoutParams back = backButton.getLayoutParams();
		back.width = (int) (106.0f * scale);
		back.height = (int) (60.0f * scale);
		backButton.setLayoutParams(back);
		TextView textName = (TextView) findViewById(this
				.getResources()
				.getIdentifier("textName", "id", this
						.getPackageName()));
		textName.setText("忘记密码");
	}

	private class verifyingButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			RegisterRestClient client = new RegisterRestClient(
					ForgetPWDStepTwoActivity.this);
			// nextInt(9000) yields 0 to 8999, so the code always lies in 1000 to 9999, four digits
			// like those the submit check requires.
			int mVerifyingCode = new SecureRandom().nextInt(9000) + 1000;
			// The reply goes to VerifyingCallback, which restarts the countdown only on a zero
			// result code.
			client.sendPhoneNum(mVerifyingCode, new VerifyingCallback(), null);
		}
	}

	private class ReBindDeviceButtonListener implements View.OnClickListener {
		// 处理 /注册/ 按键被点击后的动作
		public void onClick(View v) {
			boolean noError = true;

			// 数据合理性检查
			verityingcode = verityingcodeEdit.getText().toString();
			// The empty check runs before trim, so input of only spaces passes here, trims to
			// length 0 and then fails the length check below.
			if (verityingcode == null || "".equals(verityingcode)) {
				Toast.makeText(ForgetPWDStepTwoActivity.this, "请输入验证码!",
						Toast.LENGTH_LONG).show();
				noError = false;
			} else {
				verityingcode = verityingcode.trim();
				if (4 != verityingcode.length()) {
					Toast.makeText(ForgetPWDStepTwoActivity.this, "验证码输入不正确!",
							Toast.LENGTH_LONG).show();
					noError = false;
				}
			}

			if (noError) {
				DemoApplication app = (DemoApplication) getApplication();
				app.setNewRegistration(true);
				// The dialog stays up until one of findPWDCallback's methods calls hideProgress.
				ForgetPWDStepTwoActivity.this.showProgress();
				RegisterRestClient client = new RegisterRestClient(
						ForgetPWDStepTwoActivity.this);
				client.verifyFindPWD(mPhoneNum, verityingcode, new findPWDCallback(), null);
			}
		}
	}
	
	private class backButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent i = new Intent();
			// Opens login without finishing this activity or setting intent flags.
			i.setClass(ForgetPWDStepTwoActivity.this, LoginActivity.class);
			startActivity(i);
		}
	}

	private class VerifyingCallback implements RestCallback<ErrorObject> {
		@Override
		public void onException(String exception, Object parameter) {
			Log.i(TAG, "Login Error");
			ForgetPWDStepTwoActivity.this.hideProgress();
			// A null exception string dismisses without any toast.
			if (exception != null) {
				Toast.makeText(ForgetPWDStepTwoActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDone(ErrorObject result, Object parameter) {
			Log.i(TAG, "checkAvailability Success");
			ForgetPWDStepTwoActivity.this.hideProgress();
			// A null result or a nonzero code shows the server message, or a network error text
			// for null, and leaves the countdown stopped with resend still enabled.
			if (result == null || 0 != result.getCode()) {
				Toast.makeText(ForgetPWDStepTwoActivity.this, result == null ? "网络异常" : result.getMsg(), Toast.LENGTH_LONG).show();
				return;
			}
			msg = new Message();
			// The reset goes through the handler like the timer ticks, so resetTimer touches the
			// button on the main thread.
			msg.what = TIMER_RESET;
			handler.sendMessage(msg);
		}
	}
	
	private class findPWDCallback implements RestCallback<ErrorObject> {
		@Override
		public void onException(String exception, Object parameter) {
			Log.i(TAG, "Login Error");
			ForgetPWDStepTwoActivity.this.hideProgress();
			if (exception != null) {
				Toast.makeText(ForgetPWDStepTwoActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDone(ErrorObject result, Object parameter) {
			Log.i(TAG, "checkAvailability Success");
			ForgetPWDStepTwoActivity.this.hideProgress();
			int errorCode = result.getCode();
			if (0 == errorCode) {
				Toast.makeText(ForgetPWDStepTwoActivity.this,
						"已发送随机密码，请注意查收!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(ForgetPWDStepTwoActivity.this,
						LoginActivity.class);
				// With CLEAR_TOP, an existing login instance in the task is brought forward and
				// the activities above it are cleared; finish removes this one as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (8021 == errorCode) {
				Toast.makeText(ForgetPWDStepTwoActivity.this, "验证码过期",
						Toast.LENGTH_LONG).show();
			} else if (8020 == errorCode) {
				Toast.makeText(ForgetPWDStepTwoActivity.this, "验证码不正确",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ForgetPWDStepTwoActivity.this, "获取密码失败!",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
