/*
 * Android screen where the user picks how bus-arrival notifications are sent: off, a number of
 * minutes ahead, or a number of stations ahead. onCreate restores the last choice from the
 * "schoolbusrecord" preferences and shows the matching wheel. Afterwards, radio changes only
 * toggle wheel visibility through onCreateWheelView. The confirm button builds a summary dialog
 * plus an UpdateNotifyRequestObject from the checked radio and wheel position. Accepting it shows
 * a progress dialog and sends the request, and the callback hides the dialog, then either returns
 * to SettingsActivity or toasts the server message. Every view and resource is looked up by name
 * at runtime via getIdentifier.
 */
package com.renrirex.imap.schoolbus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.schoolbus.rest.NotifySettingRestClient;
import com.renrirex.isv.schoolbus.domain.GetNotifySettingsResponse;
import com.renrirex.isv.schoolbus.domain.UpdateNotifyRequestObject;
import com.renrirex.ui.widget.ArrayWheelAdapter;
import com.renrirex.ui.widget.WheelView;

/**
 * @description 消息通知设置页面
 *
 */
public class SettingMsgActivity extends RestActivity {

	private static String TAG = "[iMap]";
	/**
	 * Runtime ids of the three radio buttons, compared against getCheckedRadioButtonId() both in
	 * the change listener and when building the request.
	 */
	private int mRadioClose;
	private int mRadioTime;
	private int mRadioStation;
	/**
	 * Local switch codes for onCreateWheelView only; they are not the notifyType numbers sent to
	 * the server (2 for time, 1 for station).
	 */
	private static final int PIKCERCLOSE = 0; // 关闭提醒
	private static final int TIMEPICKER = 1; // 时间提醒
	private static final int STATIONPICKER = 2; //站点提醒

	private RadioGroup group;
	private Button backButton = null;
	private Button confirmButton;
	private RadioButton radioTime;
	private RadioButton radioStation;
	private RadioButton radioClose;
	private WheelView timerPicker;
	private WheelView stationPicker;
	private ProgressDialog progress = null;
	/**
	 * The wheel index i stands for value i + 1, so "提前三站" at index 2 is sent as notifyValue 3.
	 */
	private String[] stationPickerStr = { "提前一站", "提前两站", "提前三站", "提前四站", "提前五站" };
	private String[] timerPickerStr = { "提前1分钟", "提前2分钟", "提前3分钟", "提前4分钟",
			"提前5分钟", "提前6分钟", "提前7分钟", "提前8分钟", "提前9分钟", "提前10分钟",
			"提前11分钟", "提前12分钟", "提前13分钟", "提前14分钟", "提前15分钟", "提前16分钟",
			"提前17分钟", "提前18分钟", "提前19分钟", "提前20分钟", "提前21分钟", "提前22分钟",
			"提前23分钟", "提前24分钟", "提前25分钟", "提前26分钟", "提前27分钟", "提前28分钟",
			"提前29分钟", "提前30分钟" };

	/**
	 * Overwrites the progress field, so hideProgress dismisses only the most recently shown
	 * dialog.
	 */
	private void showProgress() {
        progress = ProgressDialog.show(this, getString(getResources().getIdentifier(
                "app_name", "string", getPackageName())), "正在设置…");
    }
	
	private void hideProgress() {
        // The null check plus clearing the field lets repeated calls, such as a failure after a
        // dismissal, do nothing.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
	
	/**
	 * 
	 * 显示不同提醒条件的选择
	 * @param id
	 * @return null
	 */
	protected Dialog onCreateWheelView(int id) {
		// Only toggles wheel visibility; no dialog is built, so the returned value is null.
		switch (id) {
		case PIKCERCLOSE:
			stationPicker.setVisibility(View.GONE);
			timerPicker.setVisibility(View.GONE);
			break;

		case TIMEPICKER:
			stationPicker.setVisibility(View.GONE);
			timerPicker.setVisibility(View.VISIBLE);
			break;

		case STATIONPICKER:
			timerPicker.setVisibility(View.GONE);
			stationPicker.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * 显示页面初始化
	 * @param savedInstanceState 上次的Bundle数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved before setContentView because they are plain id lookups by name and do not need
		// the layout.
		mRadioClose = getResources().getIdentifier("radioClose", "id",getPackageName());
		mRadioTime = getResources().getIdentifier("radioTime", "id",getPackageName());
		mRadioStation = getResources().getIdentifier("radioStation","id", getPackageName());
		
		setContentView(getResources().getIdentifier("activity_setting_msg", "layout",getPackageName()));
		// 显示标题
		TextView tileNameTxtView = (TextView) findViewById(getResources().getIdentifier(
				"textName", "id", getPackageName()));
		// Passes a string resource id, so setText(int) loads the string; onResume's adjustLayout
		// later replaces this text.
		tileNameTxtView.setText(getResources().getIdentifier("register_title","string", getPackageName()));
		// 初始化返回按钮
		backButton = (Button) findViewById(getResources().getIdentifier("backButton","id", getPackageName()));
		backButton.setOnClickListener(new backButtonListener());
		// 时间选择器
		timerPicker = (WheelView) findViewById(getResources().getIdentifier("timerPicker", "id",getPackageName()));
		// 站点提醒选择器
		stationPicker = (WheelView) findViewById(getResources().getIdentifier("stationPicker", "id",getPackageName()));
		// 时间选项按钮
		radioTime = (RadioButton) findViewById(getResources().getIdentifier("radioTime", "id",getPackageName()));
		// 站点选项按钮
		radioStation = (RadioButton) findViewById(getResources().getIdentifier("radioStation","id", getPackageName()));
		// 关闭提醒按钮
		radioClose = (RadioButton) findViewById(getResources().getIdentifier("radioClose","id", getPackageName()));
		// 确定按钮监听器
		confirmButton = (Button) findViewById(getResources().getIdentifier("confirmButton", "id", getPackageName()));
		confirmButton.setOnClickListener(new confirmButtonListener());
		
		// 设置站点选择器
		stationPicker.setVisibleItems(5);
		// 设置站点提醒选择器的数据
		stationPicker.setAdapter(new ArrayWheelAdapter<String>(stationPickerStr));

		// 设置时间选择器
		timerPicker.setVisibleItems(5);
		// 设置时间选择器的数据
		timerPicker.setAdapter(new ArrayWheelAdapter<String>(timerPickerStr));

		//根据上一次提醒条件 显示提醒选择
		SharedPreferences setting = getSharedPreferences("schoolbusrecord",
				Context.MODE_PRIVATE);
		// With no saved record this is false, so the screen starts on "close" with both wheels
		// hidden.
		boolean isNotify = setting.getBoolean("isnotify", false);
		if (isNotify) {
			// Defaults of type 1 and value 3 apply only if isnotify was saved without them, and
			// they restore as the station wheel at index 2.
			int notifyType = setting.getInt("notifyType", 1);
			int notifyValue = setting.getInt("notifyValue", 3);

			// Saved type 1 means station-based; any other type falls to the time wheel, mirroring
			// the request codes set in ExitDialog.
			switch (notifyType) {
			case 1:
				timerPicker.setVisibility(View.GONE);
				stationPicker.setVisibility(View.VISIBLE);
				// Subtracting one converts the stored 1-based value back to a wheel index; a
				// stored 5 selects "提前五站".
				stationPicker.setCurrentItem(notifyValue - 1);
				radioTime.setChecked(true);
				// Checked last inside the RadioGroup, so the station button is the one left
				// checked.
				radioStation.setChecked(true);
				break;

			default:
				timerPicker.setVisibility(View.VISIBLE);
				stationPicker.setVisibility(View.GONE);
				timerPicker.setCurrentItem(notifyValue - 1);
				radioTime.setChecked(true);
				radioStation.setChecked(false);
			}
		} else {
			timerPicker.setVisibility(View.GONE);
			stationPicker.setVisibility(View.GONE);
			radioClose.setChecked(true);
		}
		
		// 点击事件
		group = (RadioGroup) findViewById(getResources().getIdentifier("radioGroup", "id",getPackageName()));
		// Installed after the saved state is restored, so the setChecked calls above do not reach
		// this listener.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup radioGroup,
												 int checkedId) {
						// Reads the group's current selection instead of using checkedId; an
						// unmatched id leaves visibility unchanged.
						int radioButtonId = radioGroup.getCheckedRadioButtonId();
						if (radioButtonId == mRadioClose) {
							onCreateWheelView(PIKCERCLOSE);
						} else if (radioButtonId == mRadioTime) {
							onCreateWheelView(TIMEPICKER);
						} else if (radioButtonId == mRadioStation) {
							onCreateWheelView(STATIONPICKER);
						}
					}
				});
	}
	
    /** 再次回到这个Activity */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate on every return to the screen, so sizes and the title are reapplied
        // each time.
        adjustLayout();
    }

	/**
	 * 屏幕按键处理
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        return super.onKeyDown(keyCode, event);  
	    }  
	
    /** 根据屏幕宽度设置每个控件的宽高 */
    public void adjustLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int totalWidth = dm.widthPixels;
        // Sizes are designed for a 720-pixel-wide screen; at 1080 pixels the scale is 1.5, giving
        // a 144-pixel title bar and a 159×90 back button.
        float scale = totalWidth / 720.0f;
        int id = 0;
        id = getResources().getIdentifier("titleView", "id", getPackageName());
        View titleView = findViewById(id);
        ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        titleParams.height = (int) (96 * scale);
        titleView.setLayoutParams(titleParams);

        ViewGroup.LayoutParams back = backButton.getLayoutParams();
        back.width = (int) (106 * scale);
        back.height = (int) (60 * scale);
        backButton.setLayoutParams(back);

        TextView tileNameTxtView = (TextView) findViewById(getResources().getIdentifier(
                "textName", "id", getPackageName()));
        tileNameTxtView.setText("消息通知");

        // TEXT_SIZE is a static field, so this sets the text size for every WheelView; at scale
        // 1.5 it becomes 72.
        WheelView.TEXT_SIZE = (int) (48 * scale);
    }
	
	
	/**
	 * 确定按钮监听器
	 */
	private class confirmButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A new dialog is built on each click, so it always reflects the current radio and
			// wheel positions.
			ExitDialog(SettingMsgActivity.this).show();
		}

	}
	
	/**
	 * 弹出消息提醒设置详情
	 * @param context 上下文
	 * @return AlertDialog
	 */
	private Dialog ExitDialog(Context context) {
		SharedPreferences setting = getSharedPreferences("schoolbusrecord",
				Context.MODE_PRIVATE);

		// The station name comes from preferences, with "" when absent; the "close" branch blanks
		// it.
		String strStaitonName = "关注站点:" + setting.getString("busStationName", "")
				+ "\n";
		String strNotifyType = "";
		String strNotifyValue = "";
		String strComment = "备        注:短信提醒可能有网络延迟，请以车辆在地图上的实际位置为准";
		// 获取请求对象
		NotifySettingRestClient notifySettingsClient = new NotifySettingRestClient(
				SettingMsgActivity.this);
		// 封装上传请求数据
		UpdateNotifyRequestObject reqObj = new UpdateNotifyRequestObject();

		// The request is filled here, when the dialog is built, not when "确定" is pressed.
		int radioButtonId = group.getCheckedRadioButtonId();
		if (radioButtonId == mRadioClose) {
			reqObj.setNotify(false);
			strStaitonName = "";
			strNotifyType = "通知类型:关闭消息通知\n";
			strNotifyValue = "设置详情:将不会有短信通知\n";
			strComment = "";
		} else if (radioButtonId == mRadioTime) {
			reqObj.setNotify(true);
			reqObj.setNotifyType(2);
			// The time wheel is sent with type 2 and a 1-based minute count; index 9 becomes 10
			// minutes.
			reqObj.setNotifyValue(timerPicker.getCurrentItem() + 1);
			strNotifyType = "通知类型:按时间通知\n";
			strNotifyValue = "设置详情:" + timerPickerStr[timerPicker.getCurrentItem()]
					+ "\n";
		} else if (radioButtonId == mRadioStation) {
			reqObj.setNotify(true);
			reqObj.setNotifyType(1);
			// The station wheel is sent with type 1 and a 1-based station count.
			reqObj.setNotifyValue(stationPicker.getCurrentItem() + 1);
			strNotifyType = "通知类型:按站点通知\n";
			strNotifyValue = "设置详情:" + stationPickerStr[stationPicker.getCurrentItem()]
					+ "\n";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(getResources().getIdentifier("icon_72", "drawable",
				getPackageName()));
		builder.setTitle(getResources().getIdentifier("app_name", "string",
				getPackageName()));
		String strMsg = strStaitonName + strNotifyType + strNotifyValue + strComment;
		builder.setMessage(strMsg);

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog stays up until updateNotifySettingsCallback calls
						// hideProgress on either success or error.
						showProgress();
						notifySettingsClient.updateNotifySettings(
								new updateNotifySettingsCallback(), null, reqObj);
					}

				});
		// The empty listener only lets the dialog close, and nothing is sent.
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {

					}
				});

		return builder.create();
	}
	
	/**
	 * 返回按钮监听器
	 */
	private class backButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 跳转到设置页面
			Intent intent = new Intent();
			// Starts SettingsActivity without finishing this activity.
			intent.setClass(SettingMsgActivity.this, SettingsActivity.class);
			startActivity(intent);			
		}
	}

	/**
	 * 请求结果处理
	 */
	private class updateNotifySettingsCallback implements
			RestCallback<GetNotifySettingsResponse> {
		
		
		@Override
		public void onException(String error, Object tag) {
			Log.i(TAG, "updateNotifySettingsCallback Error");
			// The error is only logged, so the user sees the progress dialog close with no
			// message.
			hideProgress();
		}

		@Override
		public void onServiceDone(GetNotifySettingsResponse response, Object tag) {
			hideProgress();
			// A null response only hides the progress dialog, and the user stays on this screen.
			if (response != null) {
				// Code 0 means success; any other code shows the server's message and keeps the
				// user here to retry.
				if (response.getCode() == 0) {
					// 跳转到设置页面
					Intent intent = new Intent();
					intent.setClass(SettingMsgActivity.this, SettingsActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(SettingMsgActivity.this, response.getMsg(),
						Toast.LENGTH_SHORT).show();
				}
			}	
		}
	}	
}
