/*
 * Settings screen that reloads the user's basic settings and notification settings from two REST
 * clients every time it becomes visible. It shows both on screen and caches parts of them in the
 * "schoolbusrecord" preferences and the application object. onCreate wires click listeners that
 * open other screens. Logout asks for confirmation, marks the application as logged out, clears
 * auto-login, and goes to the login screen once the server answers. Logout and save share the
 * single progress field: showProgress sets it and hideProgress dismisses and clears it. The save
 * button stays disabled until the notification settings load with code 0.
 */
package com.renrirex.imap.schoolbus.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.imap.schoolbus.rest.LogoutRestClient;
import com.renrirex.imap.schoolbus.rest.NotifySettingRestClient;
import com.renrirex.imap.schoolbus.rest.SettingsRestClient;
import com.renrirex.isv.schoolbus.domain.GetBasicSettingsResponseObject;
import com.renrirex.isv.schoolbus.domain.GetNotifySettingsResponse;
import com.renrirex.isv.schoolbus.domain.VersionResponseObject;

/**
 * 设置页面
 */
public class SettingsActivity extends MenuBaseActivity {
	private String TAG = "[iMap]";
	private TextView account = null;
	private TextView route = null;
	private TextView station = null;
	private TextView msgTextViewInfo = null; // 信息推送时间显示
	private Button backButton = null;// 返回

	private TextView selectSchool = null;
	private TextView studentName = null;
	private Button msgButton = null;// 信息推送时间
    private Button logoutButton = null;
	private ProgressDialog progress = null;
	VersionResponseObject versionResonpse = null;

	View lineL = null;
	View InfoL = null;
	HorizontalScrollView softwareownerHSView = null;

	/**
	 * The dialog title is the string resource found by the name "app_name".
	 */
	private void showProgress(String message) {
		progress = ProgressDialog.show(this,
				getString(getResources().getIdentifier("app_name", "string", getPackageName())),
				message);
	}

	/**
	 * The null check lets hideProgress run more than once, or before any dialog was shown, without
	 * error, because both callback paths call it.
	 */
	private void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Scales the title bar and back button from a 720-pixel-wide design to the real screen width.
	 * For example, a 1080 px screen gives scale 1.5, a 144 px title and a 159x90 back button. It
	 * reads backButton, so it must run after onCreate has looked that button up.
	 */
	protected void adjust() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int totalWidth = dm.widthPixels;
		// The float divisor keeps the fraction. 480 / 720.0f is about 0.667, giving a 64 px title,
		// whereas integer division would give 0.
		float scale = totalWidth / 720.0f;

		View titleView = findViewById(getResources().getIdentifier("titleView", "id", getPackageName()));
		ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
		titleParams.height = (int) (96.0f * scale);
		titleView.setLayoutParams(titleParams);

		ViewGroup.LayoutParams back = backButton.getLayoutParams();
		back.width = (int) (106.0f * scale);
		back.height = (int) (60.0f * scale);
		backButton.setLayoutParams(back);

		TextView title = (TextView) findViewById(getResources().getIdentifier("textName", "id", getPackageName()));
		title.setText("设置");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and views are looked up by name through getIdentifier rather than generated
		// constants. A name that does not exist yields 0.
		setContentView(getResources().getIdentifier("activity_settings", "layout", getPackageName()));
		account = (TextView) findViewById(getResources().getIdentifier("account", "id", getPackageName()));
		route = (TextView) findViewById(getResources().getIdentifier("route", "id", getPackageName()));
		station = (TextView) findViewById(getResources().getIdentifier("station", "id", getPackageName()));
		msgTextViewInfo = (TextView) findViewById(getResources().getIdentifier("msgTextViewInfo", "id", getPackageName()));
		selectSchool = (TextView) findViewById(getResources().getIdentifier("selectSchool", "id", getPackageName()));
		studentName = (TextView) findViewById(getResources().getIdentifier("studentName", "id", getPackageName()));
		backButton = (Button) findViewById(getResources().getIdentifier("backButton", "id", getPackageName()));
		msgButton = (Button) findViewById(getResources().getIdentifier("msgButton", "id", getPackageName()));
		logoutButton = (Button) findViewById(getResources().getIdentifier("logoutButton", "id", getPackageName()));
		backButton.setOnClickListener(new backButtonListener());
		msgButton.setOnClickListener(new msgButtonListener());
        logoutButton.setOnClickListener(new logoutButtonListener());
		findViewById(getResources().getIdentifier("lineLayout", "id", getPackageName())).setOnClickListener(
				new selectBusLineButtonListener());

		findViewById(getResources().getIdentifier("changePwdLayout", "id", getPackageName())).setOnClickListener(
				new changePwdButtonListener());
		findViewById(getResources().getIdentifier("InfoLayout", "id", getPackageName())).setOnClickListener(
				new infoButtonListener());
		findViewById(getResources().getIdentifier("FeedbackLayout", "id", getPackageName())).setOnClickListener(
				new FeedbackButtonListener());
		findViewById(getResources().getIdentifier("SettingsMsgLayout", "id", getPackageName())).setOnClickListener(
				new SettingMsgListener());

		findViewById(getResources().getIdentifier("setup", "id", getPackageName())).setOnClickListener(
				new SetButtonListener());
		// Called last because adjust uses backButton, which is only assigned above.
		adjust();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on every return to this screen, so values edited in other screens are shown again. The
	 * two requests are independent, and nothing depends on which callback arrives first.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Only notifySettingsCallback enables this again, on a code-0 response. Until then the
		// user cannot save before the current notification settings are known.
		msgButton.setEnabled(false);

		SettingsRestClient client = new SettingsRestClient(this);
		client.getSettings(new GetSettingsCallback(), null);

		NotifySettingRestClient notifySettingsClient = new NotifySettingRestClient(
				SettingsActivity.this);
		notifySettingsClient.getNotifySettings(
				new notifySettingsCallback(), null);
	}

	private class changePwdButtonListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, ChangePWDActivity.class);
			startActivity(intent);
		}
	}

	private class backButtonListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Back opens MapActivity as a new start instead of finishing this screen.
			intent.setClass(SettingsActivity.this, MapActivity.class);
			startActivity(intent);
		}
	}

	private class FeedbackButtonListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, FeedBackActivity.class);
			startActivity(intent);
		}
	}

    private class logoutButtonListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            builder.setMessage("确认退出吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showProgress("正在努力注销中…");
                    ((DemoApplication) getApplication()).setLogouted(true);
                    LogoutRestClient client = new LogoutRestClient(SettingsActivity.this);
                    client.logout(new LogoutCallback(), null);
                    SharedPreferences sp = getSharedPreferences("schoolbusrecord", Context.MODE_PRIVATE);
                    sp.edit().putBoolean("autologin", false).commit();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

	private class infoButtonListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, SoftWareInfoActivity.class);
			startActivity(intent);
		}
	}

	private class SettingMsgListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, SettingMsgActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * On failure it only closes the progress dialog, and the user stays on this screen. On success
	 * it opens LoginActivity and finishes this activity.
	 */
	private class LogoutCallback implements RestCallback<SessionObject> {
		@Override
		public void onException(String e, Object input) {
			hideProgress();
		}

		@Override
		public void onServiceDone(SessionObject result, Object input) {
			hideProgress();

			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, LoginActivity.class);
			// If LoginActivity is already in the back stack, the activities above it are removed
			// rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	private class GetSettingsCallback implements
			RestCallback<GetBasicSettingsResponseObject> {

		@Override
		public void onException(String e, Object o) {
			Log.i(TAG, "Get Current Location Error " + e);
			Toast.makeText(SettingsActivity.this, "网络异常", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onServiceDone(GetBasicSettingsResponseObject result,
				Object o) {
			// A missing station name is replaced by a placeholder for the preferences and the
			// route text. For example, line "L3" with a null station shows "L3-Bus Station
			// missing". The station view below still gets the raw value, which may be null.
			String stationName = "";
			if (result.getBusStationName() == null) {
				stationName = "Bus Station missing";
			} else {
				stationName = result.getBusStationName();
			}
			Log.i(TAG, stationName);

			SharedPreferences sp = getSharedPreferences("schoolbusrecord", Context.MODE_PRIVATE);
			sp.edit().putString("busStationName", stationName).commit();
			account.setText(result.getNotifyMobileNo());
			route.setText(result.getBusLineName() + "-" + stationName);

			station.setText(result.getBusStationName());

			selectSchool.setText(result.getSchoolName());
			studentName.setText(result.getStudentName());
			DemoApplication app = (DemoApplication) getApplication();
			// The stored settings are what selectBusLineButtonListener reads. Until this callback
			// has run, that listener returns without doing anything.
			app.setSettings(result);
		}
	}

	private class SaveSettingsCallback implements RestCallback<ErrorObject> {

		@Override
		public void onException(String e, Object o) {
			hideProgress();
			Toast.makeText(SettingsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onServiceDone(ErrorObject result, Object o) {
			hideProgress();
			// Code 0 means success and shows nothing. A non-zero code shows the server's message,
			// and a null result is ignored.
			if (result != null && result.getCode() != 0) {
				Toast.makeText(SettingsActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class msgButtonListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			showProgress("正在努力保存中…");

			SettingsRestClient client = new SettingsRestClient(
					SettingsActivity.this);
			// The same callback closes the progress dialog on success and on failure, and shows a failure.
			client.saveNotifySettings(new SaveSettingsCallback(), null);
		}
	}

	private class selectBusLineButtonListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			DemoApplication app = (DemoApplication) getApplication();
			app.setNewRegistration(false);
			// If no settings have loaded yet, the click does nothing further, although
			// setNewRegistration(false) has already been applied. The school ID from the loaded
			// settings is copied into the registration request for the line list.
			if(app.getSettings()==null) return;
			String schoolID = app.getSettings().getSchoolID();
			app.getRegisterRequest().setSchoolID(schoolID);
			DemoApplication.getInstance().setPrePageSelectedLine(1);

			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, BusLineListActivity.class);
			startActivity(intent);
		}
	}

	private class notifySettingsCallback implements
			RestCallback<GetNotifySettingsResponse> {
		@Override
		public void onException(String e, Object o) {
			Log.i(TAG, "Login Error");
			Toast.makeText(SettingsActivity.this, "网络异常", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onServiceDone(GetNotifySettingsResponse result, Object o) {
			// A null result is dropped silently, and the save button stays disabled.
			if (result != null) {
				if (result.getCode() == 0) {
					SharedPreferences sp = getSharedPreferences("schoolbusrecord", Context.MODE_PRIVATE);
					// Each value is written and committed in its own editor, so three separate
					// commits happen.
					sp.edit().putBoolean("isnotify", result.getNotify()).commit();
					sp.edit().putInt("notifyType", result.getNotifyType()).commit();
					sp.edit().putInt("notifyValue", result.getNotifyValue()).commit();

					if (result.getNotify()) {
						// Type 1 shows the station count. Values 1 to 5 map to fixed texts, and
						// any other value leaves the previous text unchanged. Every other type is
						// shown as minutes; for example, type 2 with value 10 gives "提前10分钟通知".
						switch (result.getNotifyType()) {
						case 1:
							switch (result.getNotifyValue()) {
							case 1:
								msgTextViewInfo.setText("提前一站通知");
								break;
							case 2:
								msgTextViewInfo.setText("提前两站通知");
								break;
							case 3:
								msgTextViewInfo.setText("提前三站通知");
								break;
							case 4:
								msgTextViewInfo.setText("提前四站通知");
								break;
							case 5:
								msgTextViewInfo.setText("提前五站通知");
								break;
							}
							break;

						default:
							msgTextViewInfo.setText("提前"
									+ result.getNotifyValue() + "分钟通知");
							break;
						}
					} else {
						// When notification is off, the type and value are not shown, only "尚未设置".
						msgTextViewInfo.setText("尚未设置");
					}

					// Enabled whether notification is on or off, as long as the server returned
					// code 0.
					msgButton.setEnabled(true);
				} else {
					Toast.makeText(SettingsActivity.this, result.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	}
}
