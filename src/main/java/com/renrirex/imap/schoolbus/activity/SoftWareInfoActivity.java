/*
 * About screen that shows the installed app's version name, read from the package manager. The
 * title bar and back button are scaled to the screen width the same way as on the settings screen.
 * Pressing back simply finishes this activity.
 */
package com.renrirex.imap.schoolbus.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SoftWareInfoActivity extends MenuBaseActivity {
	
	private Button backButton=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("activity_software_info", "layout", getPackageName()));
		backButton=(Button)findViewById(getResources().getIdentifier("backButton", "id", getPackageName()));
		backButton.setOnClickListener(new backButtonListener());
		findViewById(getResources().getIdentifier("setup", "id", getPackageName())).setOnClickListener(new SetButtonListener());
		adjustLayout();
	}
	
	
	 /**
	  * For example, a 1440 px wide screen gives scale 2, a 192 px title and a 212x120 back button.
	  * It must run after backButton is assigned in onCreate.
	  */
	 public void adjustLayout() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int totalWidth = dm.widthPixels;
			float scale = totalWidth / 720.0f;
			View titleView = findViewById(getResources().getIdentifier("titleView", "id", getPackageName()));
			ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
			titleParams.height = (int) (96.0f * scale);
			titleView.setLayoutParams(titleParams);
			
			ViewGroup.LayoutParams back = backButton.getLayoutParams();
			back.width = (int)(106.0f * scale);
			back.height = (int)(60.0f * scale);
			backButton.setLayoutParams(back);
			
			TextView title = (TextView)findViewById(getResources().getIdentifier("textName", "id", getPackageName()));
			title.setText("关于");
			
			TextView softwareversionkey = (TextView) findViewById(getResources().getIdentifier("softwareversionkey", "id", getPackageName()));
			// Any exception from the lookup, such as PackageManager.NameNotFoundException, shows
			// the fallback text instead of failing.
			try{
				
				softwareversionkey.setText(getVersionName());
			}
			catch (Exception e) {
				e.printStackTrace();
				softwareversionkey.setText("未获取版本信息");
			}

		}
	 
	 /**
	  * Flags 0 request no extra package details. The returned versionName comes from the manifest
	  * and may be null if none is declared.
	  */
	 private String getVersionName() throws Exception
		{
		    //获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			
			//getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			return packInfo.versionName;
		}
	
	private class backButtonListener implements android.view.View.OnClickListener{
	
		@Override
		public void onClick(View v) {
			// Finishing returns to whichever screen opened this one, rather than starting a fixed
			// activity.
			finish();
		}
	}
}
