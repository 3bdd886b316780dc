/*
 * Shows the list of schools fetched from the server and stores the chosen school's id in the
 * application-wide registration request, then opens the bus line list. onCreate sizes the title
 * bar, starts the school list request and finds the list view. The request's callback fills the
 * list through fillList, which also installs the item click handler. List positions map straight
 * to the school array kept in a field.
 */
package com.renrirex.imap.schoolbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.renrirex.imap.schoolbus.rest.SchoolListRestClient;
import com.renrirex.isv.schoolbus.domain.GetSchoolListResponseObject;
import com.renrirex.isv.schoolbus.domain.RegisterRequestObject;
import com.renrirex.isv.schoolbus.domain.SchoolInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolListActivity extends RestActivity {

	/**
	 * Rows from the last response, indexed by list position in the click handler.
	 */
	SchoolInfo[] school = null;
	ListView list = null;
	/**
	 * The application's shared registration request; the click handler writes the school id into
	 * it.
	 */
	RegisterRequestObject registerRequest = null;

	/** 设置回退按钮 */
	Button backButton = null;

	private void adjustLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int totalWidth = dm.widthPixels;
		// Same scaling as the registration screen, width over 720; a 1080 px screen gives a 144 px
		// title bar.
		float scale = totalWidth / 720.0f;

		// 调整标题
		View titleView = findViewById(getResources().getIdentifier(
				"titleView", "id", getPackageName()));
		ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
		titleParams.height = (int) (96.0f * scale);
		titleView.setLayoutParams(titleParams);

		ViewGroup.LayoutParams params = backButton.getLayoutParams();
		params.width = (int) (106.0f * scale);
		params.height = (int) (60.0f * scale);
		backButton.setLayoutParams(params);

		TextView tileNameTxtView = (TextView) findViewById(getResources()
				.getIdentifier("textName", "id", getPackageName()));
		tileNameTxtView.setText("选择学校");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(getResources().getIdentifier("activity_test", "layout",
				getPackageName()));

		this.backButton = (Button) findViewById(getResources().getIdentifier(
				"backButton", "id", getPackageName()));
		this.backButton.setOnClickListener(new backButtonListener());

		this.adjustLayout();

		DemoApplication app = (DemoApplication) getApplication();
		// Kept as a reference, so the later item click updates the same request object the
		// registration screens fill in.
		this.registerRequest = app.getRegisterRequest();
		SchoolListRestClient schoolRest = new SchoolListRestClient(this);
		schoolRest.getSchoolList(new SchoolListCallback(), null);

		list = (ListView) findViewById(getResources().getIdentifier("ListView01", "id", getPackageName()));
		// Long-pressing a row shows a menu with the header "ContextMenu" and two items, ids 0 and
		// 1, both with empty titles.
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("ContextMenu");
				menu.add(0, 0, 0, "");
				menu.add(0, 1, 0, "");
			}
		});

	}

	/**
	 * 点击返回操作
	 */
	private class backButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Finishes this screen rather than starting a new one.
			finish();
		}

	}

	/**
	 * 学校列表加载回调
	 */
	private class SchoolListCallback implements
			RestCallback<GetSchoolListResponseObject> {

		@Override
		public void onException(String exception, Object parameter) {
			// A null exception string shows nothing, and the list stays unfilled.
			if (exception != null)
				Toast.makeText(SchoolListActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();
		}

		@Override
		public void onServiceDone(GetSchoolListResponseObject response,
				Object parameter) {
			fillList(response);
		}

	}

	/**
	 * Loops to getTotal(), and no further than getRows() holds. List rows are built
	 * in array order, which lets a clicked position index straight into school.
	 */
	public void fillList(GetSchoolListResponseObject response) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		school = response.getRows();

		// Stops at the smaller bound; a total of 5 with 3 rows gives 3 items, and null rows give
		// an empty adapter.
		for (int i = 0; school != null && i < school.length && i < response.getTotal(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Log.i("imap---", school[i].getId());
			map.put("ItemText", school[i].getName());
			listItem.add(map);
		}

		// Each map's "ItemText" value fills the view with id ItemText in the configtest row
		// layout.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				getResources().getIdentifier("configtest", "layout",
						getPackageName()), new String[] { "ItemText" },
				new int[] { getResources().getIdentifier("ItemText", "id",
						getPackageName()) });
		list.setAdapter(listItemAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position equals the array index because rows were added in array order with
				// none skipped.
				String schoolID = school[position].getId();
				registerRequest.setSchoolID(schoolID);
				Intent intent = new Intent();
				intent.setClass(SchoolListActivity.this,
						BusLineListActivity.class);
				startActivity(intent);

			}

		});
	}

}
