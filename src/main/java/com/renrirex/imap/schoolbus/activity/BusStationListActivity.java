/*
 * Lists the stations of the bus line chosen on the previous screen and records the user's pick.
 * onCreate reads the line ID from the application's registration request and asks
 * BusStationRestClient for stations, which fillList shows. Tapping a station opens a confirm
 * dialog; confirming writes the station ID into the request and calls RegisterRestClient.register
 * under a progress dialog. RegisterCallback then opens login when the application reports a new
 * registration. Otherwise it saves settings, and SaveSettingsCallback opens the settings screen.
 */
package com.renrirex.imap.schoolbus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.schoolbus.rest.BusStationRestClient;
import com.renrirex.imap.schoolbus.rest.RegisterRestClient;
import com.renrirex.imap.schoolbus.rest.SettingsRestClient;
import com.renrirex.isv.schoolbus.domain.BusStationInfo;
import com.renrirex.isv.schoolbus.domain.GetBusStationResponseObject;
import com.renrirex.isv.schoolbus.domain.RegisterRequestObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BusStationListActivity extends RestActivity{

	/**
	 * Rows of the latest response; list positions index this array.
	 */
	BusStationInfo[] busStation = null;
	ListView list = null;
	RegisterRequestObject registerRequest = null;
	Button backButton = null;
	/**
	 * The open progress dialog, or null; hideProgress dismisses it and resets the field, so a
	 * second call does nothing.
	 */
	private ProgressDialog progress = null;
	private void showProgress() {
		progress = ProgressDialog.show(this,
				getString(this.getResources().getIdentifier("app_name", "string", this.getPackageName())), "正在保存…");
	}

	private void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}
	private void adjustLayout()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int totalWidth = dm.widthPixels;
		// Sizes scale from a 720-pixel reference width: at 540 pixels scale is 0.75, giving a 72
		// px title and a 79 x 45 back button (79.5 truncated).
		float scale = (float)totalWidth/720;
		View titleView = findViewById(this.getResources().getIdentifier("titleView", "id", this.getPackageName()));
		ViewGroup.LayoutParams pa = titleView.getLayoutParams();
		pa.height = (int)(96*scale);
		titleView.setLayoutParams(pa);
		pa = backButton.getLayoutParams();
		pa.width = (int)(106*scale);
		pa.height = (int)(60*scale);
		backButton.setLayoutParams(pa);
		TextView textNameView = (TextView)findViewById(this.getResources().getIdentifier("textName", "id", this.getPackageName()));
		textNameView.setText("选择站点");
	}
	/**
	 * Keeps the rows in busStation so click positions map back to station ID and name. The loop
	 * reads at most getTotal() entries and no more than rows holds.
	 */
	public void fillList(GetBusStationResponseObject response)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		busStation = response.getRows();
		for(int i=0;busStation!=null && i<busStation.length && i<response.getTotal();i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText", busStation[i].getName()); 
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem, 
																	 this.getResources().getIdentifier("configtest", "layout", getPackageName()),
	                    											 new String[]{"ItemText"}, 
	                    											 new int[]{this.getResources().getIdentifier("ItemText", "id", getPackageName())}
	                    											 ); 
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// position indexes busStation directly, since rows were added in array order from
				// 0.
				final String busStationID = busStation[position].getId();
				final String busStationName = busStation[position].getName();
				RegisterDialog(BusStationListActivity.this,busStationID,busStationName).show();
			}
		});
	}
	/**
	 * Builds the dialog without showing it; the caller calls show.
	 */
	private Dialog RegisterDialog(Context context,final String busStationID,final String busStationName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(this.getResources().getIdentifier("icon_72", "drawable", this.getPackageName()));
		builder.setTitle(this.getResources().getIdentifier("app_name", "string", this.getPackageName()));
		String message = "";
		// A selected-line value of 0 picks a fixed message; any other value asks whether to make
		// this station the followed one.
		switch(DemoApplication.getInstance().getPrePageSelectedLine())
		{
		case 0:
			message = "已注册成功，请等待审批";
			break;
		default:
			message = "是否把" + busStationName + "设定为关注站点?(备注：修改关注站点需要审核才能生效)";
			break;
		}
		
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Progress is shown first so RegisterCallback can close it on either outcome.
				BusStationListActivity.this.showProgress();
				// register is given no station ID; the only place this screen records the chosen
				// station is the request.
				BusStationListActivity.this.registerRequest.setBusStationID(busStationID);
				RegisterRestClient client = new RegisterRestClient(BusStationListActivity.this);
				client.register(new RegisterCallback(),null);
			}
		});

		// Cancel only closes the dialog; nothing is saved.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return builder.create();
	}
	private class BusStationListCallback implements RestCallback<GetBusStationResponseObject>{
		@Override
		public void onException(String error, Object obj) {
			// Only a non-null error shows a toast.
			if(error != null)
			{
				Toast.makeText(BusStationListActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onServiceDone(GetBusStationResponseObject response, Object obj) {
			BusStationListActivity.this.fillList(response);
			
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DemoApplication.getInstance().addActivity(this);
		
		// Layout and ids are looked up by name; getIdentifier returns 0 for a missing name.
		setContentView(this.getResources().getIdentifier("activity_test3", "layout", this.getPackageName()));
		backButton = (Button)this.findViewById(this.getResources().getIdentifier("backButton", "id", this.getPackageName()));
		backButton.setOnClickListener(new backButtonListener());
		// Runs after backButton is set, since adjustLayout resizes it.
		adjustLayout();
		DemoApplication app = (DemoApplication)BusStationListActivity.this.getApplication();
		registerRequest = app.getRegisterRequest();
		BusStationRestClient client = new BusStationRestClient(this);
		// Uses the line ID the previous screen stored in the request; it is passed on unchecked.
		client.getBusStationList(registerRequest.getBusLineID(),new BusStationListCallback(),null);
		list = (ListView)findViewById(this.getResources().getIdentifier("ListView01", "id", this.getPackageName()));
		// Adds a context menu with an empty header and two empty items with ids 0 and 1.
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
	      public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	        { 
	          menu.setHeaderTitle(""); 
	          menu.add(0,0,0,""); 
	          menu.add(0,1,0,""); 
	        }});
	}
	/**
	 * Any completed save opens settings, which show what the server holds; a failure shows its
	 * message first.
	 */
	private class SaveSettingsCallback implements RestCallback<ErrorObject>{

		@Override
		public void onException(String strCallback, Object obj) {
			// Closes the progress dialog, then shows the toast whatever the error string is.
			BusStationListActivity.this.hideProgress();
			Toast.makeText(BusStationListActivity.this, "网络异常", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onServiceDone(ErrorObject result, Object obj) {
			BusStationListActivity.this.hideProgress();
			// A null result or code 0 shows no message; any other code shows the server's message.
			if(result != null && result.getCode() != 0)
				Toast.makeText(BusStationListActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(BusStationListActivity.this, SettingsActivity.class);
			startActivity(intent);
		}
	}
	private class RegisterCallback implements RestCallback<ErrorObject>{

		@Override
		public void onException(String error, Object obj) {
			// Unlike SaveSettingsCallback, a null error string closes the dialog without a toast.
			BusStationListActivity.this.hideProgress();
			if(error != null)
				Toast.makeText(BusStationListActivity.this, "网络异常", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onServiceDone(ErrorObject strCallback, Object obj) {
			// The next step depends only on the application's new-registration flag: true opens
			// login, false sends a second request to save settings.
			BusStationListActivity.this.hideProgress();
			DemoApplication app = (DemoApplication)BusStationListActivity.this.getApplication();
			if(app.isNewRegistration())
			{
				Intent intent = new Intent();
				intent.setClass(BusStationListActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
				SettingsRestClient client = new SettingsRestClient(BusStationListActivity.this);
				// No progress dialog is open during this save, since hideProgress ran above, so
				// SaveSettingsCallback's own hideProgress call does nothing.
				client.saveSettings(new SaveSettingsCallback(), null);
			}
		}
	}
	private class backButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Finishes only this screen; the request keeps whatever line was chosen.
			BusStationListActivity.this.finish();
		}
	}
}
