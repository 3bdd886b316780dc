/*
 * Lists the bus lines for the school ID held in the application's registration request and lets
 * the user pick one. onCreate builds the views, scales the header and asks BusLineRestClient for
 * the lines. The callback hands the response to fillList, which fills the list. A click writes the
 * chosen line ID into the registration request and opens the station list, which reads the line ID
 * from the application's request in its own onCreate. Back closes this screen.
 */
package com.renrirex.imap.schoolbus.activity;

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
import com.renrirex.imap.schoolbus.rest.BusLineRestClient;
import com.renrirex.isv.schoolbus.domain.BusLineInfo;
import com.renrirex.isv.schoolbus.domain.GetBusLineResponseObject;
import com.renrirex.isv.schoolbus.domain.RegisterRequestObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BusLineListActivity extends RestActivity{

	/**
	 * Rows of the last response, indexed by list position in the click handler.
	 */
	BusLineInfo[] busLine = null;
	ListView list = null;
	/**
	 * Obtained from the application in onCreate; the line chosen here is written into it.
	 */
	RegisterRequestObject registerRequest = null;
	Button backButton = null;

	private void adjustLayout()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int totalWidth = dm.widthPixels;
		// Sizes scale from a 720-pixel reference width: on a 1080-pixel screen scale is 1.5, so
		// the title is 144 px tall and the back button 159 x 90.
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
		textNameView.setText("选择线路");
	}
	/**
	 * Keeps the rows in busLine so a clicked position can be mapped back to its line ID. The loop
	 * reads at most getTotal() entries and no more than rows holds.
	 */
	public void fillList(GetBusLineResponseObject response)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		busLine = response.getRows();
		for(int i=0;busLine!=null && i<busLine.length && i<response.getTotal();i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText", busLine[i].getName()); 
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
				// position indexes busLine directly, which lines up because rows were added in
				// array order starting at 0.
				String busLineID = busLine[position].getId();
				// The line ID is stored before the station screen starts, because that screen
				// reads the line ID from the application's request in its onCreate.
				registerRequest.setBusLineID(busLineID);
				Intent intent = new Intent();
				intent.setClass(BusLineListActivity.this, BusStationListActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	private class BusLineListCallback implements RestCallback<GetBusLineResponseObject>{
		@Override
		public void onException(String error, Object obj) {
			// A toast appears only when an error string is given; a null error is ignored.
			if(error != null)
				Toast.makeText(BusLineListActivity.this, "网络异常", Toast.LENGTH_LONG).show();	
		}

		@Override
		public void onServiceDone(GetBusLineResponseObject response, Object obj) {
			BusLineListActivity.this.fillList(response);
			
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		
		// getIdentifier finds resources by name and returns 0 for a missing name, so these names
		// must match the resource files.
		setContentView(this.getResources().getIdentifier("activity_test2", "layout", this.getPackageName()));
		backButton = (Button)this.findViewById(this.getResources().getIdentifier("backButton", "id", this.getPackageName()));
		backButton.setOnClickListener(new backButtonListener());
		// Must follow the backButton assignment, because adjustLayout resizes that button.
		adjustLayout();
		DemoApplication app = (DemoApplication)BusLineListActivity.this.getApplication();
		registerRequest = app.getRegisterRequest();
		BusLineRestClient client = new BusLineRestClient(this);
		// Asks for the lines of the school ID in the request; results arrive through
		// BusLineListCallback.
		client.getbusLinelList(registerRequest.getSchoolID(), new BusLineListCallback(), null);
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
	
	private class backButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Finishes only this screen; nothing stored in the request is undone.
			BusLineListActivity.this.finish();
		}
	}
}
