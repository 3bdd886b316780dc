/*
 * Shows a school bus's live position on a Baidu map and keeps it current. onCreate wires the
 * buttons, centres the map, builds the popup view and sends one location request. onResume fetches
 * the notice list and starts a Timer that repeats the location request every ten seconds, and
 * onPause cancels it. Each location reply fills the station strip, stores the converted position
 * in busLocation with isFresh set, and posts message 1 to the handler, which redraws the marker
 * and recentres the map. Reverse geocoding of the bus position, or of a tapped point, fills
 * strInfo, which the marker popup shows together with the speed.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import solrivio.demo.DemoApplication;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.domain.MapPoint;
import com.renrirex.imap.schoolbus.rest.BusLocationRestClient;
import com.renrirex.imap.schoolbus.rest.MsgInfoRestClient;
import com.renrirex.isv.schoolbus.domain.BusLocationResponseObject;
import com.renrirex.isv.schoolbus.domain.GetInformResponse;
import com.renrirex.ui.widget.ImageViewCarPosition;
import com.renrirex.ui.widget.ScrollingTextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the geocoder, marker-click and map-click listener, so search results and
 * taps arrive in the methods below and share these fields.
 */
public class MapActivity extends MenuBaseActivity implements OnGetGeoCoderResultListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {

	private static String TAG = "[iMap]";
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private Timer timer = null;
	/**
	 * Set from the GPS status of the last location reply; it chooses the online or offline marker
	 * icon.
	 */
	private boolean isOnline = false;
	LatLng busStation[] = null;
	LatLng busLine[] = null;
	LatLng busLocation = null;
	/**
	 * Set true by each location reply and cleared by updateOverlay once it has cleared the map, so
	 * the marker is redrawn at the new position.
	 */
	boolean isFresh = false;
	private Marker busMarker;
	/**
	 * Popup layout inflated once in initPopup; each InfoWindow is a bitmap snapshot of it, so
	 * popupText must be set before fromView is called.
	 */
	private View viewCache = null;
	/**
	 * Replaced by each location reply with the float speed plus the unit, e.g. a speed of 32.5
	 * gives "32.5公里/小时".
	 */
	private String currentSpeed = "0公里/小时";
	/**
	 * Address from the last successful reverse geocode; while it is empty the popup shows the
	 * speed only.
	 */
	String strInfo = "";
	TextView speedText = null;
	private ProgressDialog progress = null;
	private Button msgbox = null;
	ScrollingTextView msgContent = null;
	/**
	 * Set only by a map tap, so only the geocode of a tapped point shows a toast, not the geocode
	 * of the bus position.
	 */
	private boolean isShowToast = false;
	private TextView preStationName = null;
	private TextView postStationName = null;
	private TextView arriveTime = null;
	private TextView arriveName = null;
	private TextView textViewEstimate = null;
	private ImageViewCarPosition imageViewCarPosition;
	Button set = null;
	private Animation animation_close;
	private Animation animation_open;
	/**
	 * Notices from the last inform reply; the detail dialog pages through them.
	 */
	private String[] mMsgs;
	/**
	 * Zero-based index of the notice the dialog shows; DetailDialog resets it to 0 every time it
	 * builds a dialog.
	 */
	private int currentItem;

	/**
	 * The title comes from the "app_name" string, found by name, and the dialog is kept in
	 * progress so hideProgress can close it.
	 */
	private void showProgress(String message) {
		progress = ProgressDialog.show(this, getString(this.getResources().getIdentifier("app_name", "string", this.getPackageName())),
				message);
	}

	/**
	 * Does nothing when no dialog is up, so both REST callbacks and updateBusLocation can call it
	 * without checking first.
	 */
	private void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Ends the whole process, not just this screen, so the timer and any pending requests stop
		// with it.
		System.exit(0);
	}

	/**
	 * Builds a dialog that pages through mMsgs one notice at a time, with wrap-around previous and
	 * next buttons and an exit button.
	 */
	private Dialog DetailDialog(final Context context) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
		currentItem = 0;
		// 通过TextView直接显示文字内容
		final TextView tx = new TextView(this);

		// The text sits in a ScrollView so a long notice can be scrolled inside the dialog.
		ScrollView scView = new ScrollView(this);
		scView.addView(tx);

		if ((mMsgs != null) && (mMsgs.length > 0)) {
			tx.setText("第" + (currentItem + 1) + "条消息:\n" + mMsgs[currentItem]);
		} else {
			tx.setText("当前没有消息通知!");
		}

		tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// The title shows the total count, or 0 when no notices have arrived.
		builder.setTitle("重要信息通知" + "(共计" + (mMsgs != null ? mMsgs.length : 0) + "条)");
		builder.setView(scView);

		// 上一条查看
		builder.setPositiveButton("上一条", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// 获取对话框对象的字节码文件
				try {
					// Clears the private mShowing flag of the Dialog superclass, so the dismiss
					// that follows finds the dialog not showing and it stays open while the text
					// changes.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false); // 将mShowing变量设为false，表示对话框已关闭
					int length = 0;
					if (mMsgs != null && (length = mMsgs.length) > 0) {
						// Wraps backwards, e.g. with 3 notices at index 0, (0 - 1 + 3) % 3 = 2
						// moves to the last notice.
						currentItem = (currentItem - 1 + length) % length;
						tx.setText("第" + (currentItem + 1) + "条消息:\n" + mMsgs[currentItem]);
					} else {
						tx.setText("当前没有消息通知!");
					}
					dialog.dismiss();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
		// 下一条查看
		builder.setNeutralButton("下一条", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 获取对话框对象的字节码文件
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false); // 将mShowing变量设为false，表示对话框已关闭
					int length = 0;
					if (mMsgs != null && (length = mMsgs.length) > 0) {
						// Wraps forwards, e.g. with 3 notices at index 2, (2 + 1) % 3 = 0 returns
						// to the first.
						currentItem = (currentItem + 1) % length;
						tx.setText("第" + (currentItem + 1) + "条消息:\n" + mMsgs[currentItem]);
					} else {
						tx.setText("当前没有消息通知!");
					}
					dialog.dismiss();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
		// 退出按钮
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// 获取对话框对象的字节码文件
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// Sets the flag back to true so that this dismiss really closes the dialog.
					field.set(dialog, true); // 将mShowing变量设为true，表示对话框未关闭
					dialog.dismiss();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});

		return builder.create();
	}

	/**
	 * Acts only after the marker popup has been shown once (pop set in onMarkerClick). It rebuilds
	 * the popup at the new busLocation with the current address and speed, so an open popup
	 * follows the bus after the map is cleared.
	 */
	private void updateBusLocation() {
		if (pop != null) {
			String content = "";
			if (strInfo == null || strInfo.equals("")) {
				content = "速度：" + currentSpeed;
			} else {
				content = "位置：" + strInfo + "\n速度：" + currentSpeed;
			}
			popupText.setText(content);
			// Uses the same offset as onMarkerClick. With a null listener, a tap on this rebuilt
			// popup does not hide it.
			pop = new InfoWindow(BitmapDescriptorFactory.fromView(viewCache), busLocation, -47, null);
			mBaiduMap.showInfoWindow(pop);
			hideProgress();
		}
	}

	/**
	 * Creates a new client for each request and routes the reply to BusLocationCallback. onCreate
	 * calls it directly and the Timer thread calls it on every tick.
	 */
	private void onTimer() {
		BusLocationRestClient mBusLocationRestClient = new BusLocationRestClient(this);
		mBusLocationRestClient.getBusLocation(new BusLocationCallback(), null);
	}

	@Override
	protected void onPause() {
		// Stops the periodic requests while the screen is paused; Resume starts a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Resume();
	}

	/**
	 * Runs on every resume: it fetches the notices again and starts polling one second later.
	 */
	private void Resume() {
		MsgInfoRestClient mMsgInfoRestClient = new MsgInfoRestClient(this);
		mMsgInfoRestClient.getInform(new InformCallback(), null);
		resetTimer(1000);
		mMapView.onResume();
	}

	/**
	 * Replaces any running timer, so only one polling schedule exists. The first request comes
	 * after delay ms, then one every 10000 ms; the Refresh button passes 0 for an immediate
	 * request.
	 */
	private void resetTimer(final long delay) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// A daemon Timer, so its thread does not keep the process alive by itself.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				onTimer();
			}
		};
		timer.schedule(task, delay, 10 * 1000);
	}

	/**
	 * Fixed points made from base coordinates plus these offsets; point 4 is the initial map
	 * centre in onCreate.
	 */
	double offLon = 0.00668;
	double offLat = 0.006;
	double mLon1 = 121.600603 + offLon;
	double mLat1 = 31.198009 + offLat;
	double mLon2 = 121.589638 + offLon;
	double mLat2 = 31.196210 + offLat;
	double mLon3 = 121.588930 + offLon;
	double mLat3 = 31.202139 + offLat;
	double mLon4 = 121.600131 + offLon;
	double mLat4 = 31.204212 + offLat;
	double mLon5 = 121.599509 + offLon;
	double mLat5 = 31.211131 + offLat;

	private Button switchButton = null;
	/**
	 * Tracks whether the traffic layer is on; the switch button flips it and swaps its own
	 * background image.
	 */
	private boolean trafficon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication app = (DemoApplication) this.getApplication();
		// Every layout, id and drawable is looked up by name with getIdentifier, so renaming a
		// resource means changing the matching string here.
		setContentView(this.getResources().getIdentifier("activity_newmap", "layout", this.getPackageName()));
		View detailButton = this.findViewById(this.getResources().getIdentifier("detailBtn", "id", this.getPackageName()));
		detailButton.setOnClickListener(new DetailButtonListener());
		View infoButton = this.findViewById(this.getResources().getIdentifier("buttonBack", "id", this.getPackageName()));
		infoButton.setOnClickListener(new InfoButtonListener());
		View refreshButton = this.findViewById(this.getResources().getIdentifier("refresh", "id", this.getPackageName()));
		refreshButton.setOnClickListener(new RefreshListener());
		msgContent = (ScrollingTextView) findViewById(this.getResources().getIdentifier("msgContent", "id", this.getPackageName()));
		msgContent.setOnClickListener(new MsgContentListener());
		msgbox = (Button) this.findViewById(this.getResources().getIdentifier("msgbox", "id", this.getPackageName()));
		msgbox.setOnClickListener(new MsgBoxListener());
		
		View menuButton = this.findViewById(this.getResources().getIdentifier("bottom0", "id", this.getPackageName()));
		menuButton.setOnClickListener(null);

		mMapView = (MapView) findViewById(this.getResources().getIdentifier("bmapView", "id", this.getPackageName()));
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setOnMapClickListener(this);
		LatLng pt4 = new LatLng(mLat4, mLon4);
		// Starts at zoom 15 centred on point 4, until the first location reply recentres on the
		// bus.
		MapStatus mMapStatus = new MapStatus.Builder().target(pt4).zoom(15).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		switchButton = (Button) this.findViewById(this.getResources().getIdentifier("switchButton", "id", this.getPackageName()));
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (trafficon) {
					mBaiduMap.setTrafficEnabled(false);
					trafficon = false;
					switchButton.setBackgroundResource(MapActivity.this.getResources().getIdentifier("map_btn_roadstatus_off", "drawable", MapActivity.this.getPackageName()));
					Toast.makeText(MapActivity.this, "实时路况已关闭", Toast.LENGTH_LONG).show();
				} else {
					mBaiduMap.setTrafficEnabled(true);
					trafficon = true;
					switchButton.setBackgroundResource(MapActivity.this.getResources().getIdentifier("map_btn_roadstatus_on", "drawable", MapActivity.this.getPackageName()));
					Toast.makeText(MapActivity.this, "实时路况已开启", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Must run before any location reply, because updateBusLocation and onMarkerClick use
		// viewCache and popupText.
		initPopup();

		// 初始化检索对象

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// Called only after mSearch exists, because each reply leads to updateOverlay, which
		// geocodes through mSearch.
		onTimer();
		// 设置
		set = (Button) this.findViewById(getResources().getIdentifier("setup", "id", this.getPackageName()));
		set.setOnClickListener(new SetButtonListener());
	}

	@Override
	protected void onDestroy() {
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly, so a queued message does not keep it alive. It is created as a
	 * field of the activity on the main thread, so message 1 is handled on that thread even when
	 * it is posted from a callback.
	 */
	static class CustomHandler extends Handler {

		WeakReference<MapActivity> mActivity;

		CustomHandler(MapActivity activity) {
			mActivity = new WeakReference<MapActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MapActivity theActivity = mActivity.get();
			switch (msg.what) {
				case 1: // 显示overlay
					if (theActivity.busLocation != null) {
						theActivity.updateOverlay(theActivity.busLocation, theActivity.isOnline);
						// Recentres the map on the bus after the marker is drawn, on every
						// location reply.
						MapStatus mMapStatus = new MapStatus.Builder().target(theActivity.busLocation).build();
						MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
						theActivity.mBaiduMap.setMapStatus(mMapStatusUpdate);
					} else {
						Log.i(TAG, "busLocation is null");
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler handler = new CustomHandler(this);

	private Message message;

	/**
	 * Starts a reverse geocode of the position; the result arrives later in
	 * onGetReverseGeoCodeResult, so the popup built here shows the address from the previous
	 * lookup. When isFresh is set, it clears every overlay and redraws the popup, then adds a
	 * fresh marker whose icon shows the online state.
	 */
	public void updateOverlay(LatLng latLng, boolean isOnline) {
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		if (isFresh) {
			mBaiduMap.clear();
			busMarker = null;
			isFresh = false;
			updateBusLocation();
		}
		if (busMarker == null) {
			BitmapDescriptor icons;
			if (isOnline) {
				icons = BitmapDescriptorFactory.fromResource(getResources().getIdentifier("map_pin_online_only", "drawable", getPackageName()));
			} else {
				icons = BitmapDescriptorFactory.fromResource(getResources().getIdentifier("map_pin_offline_only", "drawable", getPackageName()));
			}
			// 添加overlay到地图中
			OverlayOptions markerOptions = new MarkerOptions().position(latLng).icon(icons).zIndex(1).draggable(true);
			// Keeping the marker lets later calls skip adding a second one until the next fresh
			// reply clears the map.
			busMarker = (Marker) (mBaiduMap.addOverlay(markerOptions));
		}

	}

	/***************** 检索回调接口 OnGetGeoCoderResultListener *********************/

	GeoCoder mSearch;
	private View popupInfo = null;
	private View popupLeft = null;
	private View popupRight = null;
	private Button button = null;
	private TextView popupText = null;
	private ViewGroup.LayoutParams layoutParam = null;
	private Marker mCurItem = null;
	/**
	 * Set by onMarkerClick. It stays set after onMapClick hides the window, so the next location
	 * refresh shows the popup again.
	 */
	private com.baidu.mapapi.map.InfoWindow pop = null;

	/**
	 * Called once from onCreate. It inflates the popup and keeps references to its parts for every
	 * later snapshot.
	 */
	void initPopup() {
		viewCache = getLayoutInflater().inflate(this.getResources().getIdentifier("map_popup", "layout", this.getPackageName()), null);
		popupInfo = viewCache.findViewById(this.getResources().getIdentifier("popinfo", "id", this.getPackageName()));
		popupLeft = viewCache.findViewById(this.getResources().getIdentifier("popleft", "id", this.getPackageName()));
		popupRight = viewCache.findViewById(this.getResources().getIdentifier("popright", "id", this.getPackageName()));
		popupText = (TextView) viewCache.findViewById(this.getResources().getIdentifier("textcache", "id", this.getPackageName()));
	}

	/**
	 * Left empty: only reverse geocoding is requested in this class.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// This toast also appears when a lookup of the bus position fails, not only a tapped one.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}

		// An empty address keeps the previous strInfo rather than blanking the popup.
		if (!result.getAddress().equals("")) {
			strInfo = result.getAddress();
			// Shows the address once for the tap that set the flag, then clears the flag.
			if (isShowToast) {
				isShowToast = false;
				Toast.makeText(MapActivity.this, result.getAddress(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		String content = "";
		if (strInfo == null || strInfo.equals("")) {
			content = "速度：" + currentSpeed;
		} else {
			content = "位置：" + strInfo + "\n速度：" + currentSpeed;
		}
		popupText.setText(content);
		LatLng ll = marker.getPosition();
		// With this listener, a tap on the popup hides it.
		pop = new com.baidu.mapapi.map.InfoWindow(BitmapDescriptorFactory.fromView(viewCache), ll, -47, listener);
		mBaiduMap.showInfoWindow(pop);
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		isShowToast = true;
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		mBaiduMap.hideInfoWindow();

	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	/**
	 * Handles each location reply: it fills the station strip, stores speed and online state,
	 * converts the position, then hands the drawing to the handler.
	 */
	private class BusLocationCallback implements RestCallback<BusLocationResponseObject> {
		@Override
		public void onServiceDone(BusLocationResponseObject response, Object parameter) {
			Log.i(TAG, "Get Current Location Success");
			hideProgress();
			// The views are looked up again on every reply rather than once in onCreate.
			preStationName = (TextView) findViewById(MapActivity.this.getResources().getIdentifier("preStationName", "id", MapActivity.this.getPackageName()));
			postStationName = (TextView) findViewById(MapActivity.this.getResources().getIdentifier("postStationName", "id", MapActivity.this.getPackageName()));
			arriveTime = (TextView) findViewById(MapActivity.this.getResources().getIdentifier("arriveTime", "id", MapActivity.this.getPackageName()));
			arriveName = (TextView) findViewById(MapActivity.this.getResources().getIdentifier("arriveStation", "id", MapActivity.this.getPackageName()));
			textViewEstimate = (TextView) findViewById(MapActivity.this.getResources().getIdentifier("textViewEstimate", "id", MapActivity.this.getPackageName()));
			imageViewCarPosition = (ImageViewCarPosition) findViewById(MapActivity.this.getResources().getIdentifier("imageViewCarPosition", "id", MapActivity.this.getPackageName()));
			if (response != null) {
				preStationName.setText(response.getPreStationName());
				postStationName.setText(response.getPostStationName());
				// When the reply has no arrival time, the previous time stays on screen.
				if (response.getArrivalTimeStamp() != null) {
					arriveTime.setText(response.getArrivalTimeStamp());
				}
				arriveName.setText(response.getAboardStation());
				// The label reads "实际" once the bus has arrived and "预计" before that.
				if (response.getArrived()) {
					textViewEstimate.setText("实际");
				} else {
					textViewEstimate.setText("预计");
				}
				// A GPS status of 0 means offline; any other value counts as online.
				if (response.getGpsStatus() == 0) {
					isOnline = false;
					imageViewCarPosition.setOnline(false);
				} else {
					isOnline = true;
					imageViewCarPosition.setOnline(true);
				}
				// The station percentage chooses the frame of the car-position image.
				imageViewCarPosition.setCurrentFrame(response.getStationPercent());
				imageViewCarPosition.invalidate();
				DemoApplication app = (DemoApplication) MapActivity.this.getApplication();
				float speed = response.getSpeed();
				currentSpeed = speed + "公里/小时";
				MapPoint point = response.getLocation();
				LatLng loca;
				// A fixed point is used when the reply carries no location.
				if (point == null) {
					loca = new LatLng(31.242269, 121.540335);
				} else {
					// LatLng takes latitude first, so the point's Y is passed as latitude and X as
					// longitude.
					loca = new LatLng(point.getY(), point.getX());
				}
				// Converted by the application's mapPoint2Baidu before it is placed on the map.
				busLocation = app.mapPoint2Baidu(loca);
				isFresh = true;
				// Drawing goes through the handler rather than happening here, so the map is
				// changed in handleMessage.
				message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onException(String error, Object parameter) {
			hideProgress();
			Log.i(TAG, "Get Current Location Error " + error);
			Toast.makeText(MapActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens DetailInfoActivity either way. When isLeftOutScreen is set it records both flags as
	 * true and suppresses the transition animation; otherwise it clears them.
	 */
	private class DetailButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (isLeftOutScreen) {
				isLeftOutScreenRecord = true;
				isMoved = true;
				intent.setClass(MapActivity.this, DetailInfoActivity.class);
				MapActivity.this.startActivity(intent);
				MapActivity.this.overridePendingTransition(0, 0);
			} else {
				isLeftOutScreenRecord = false;
				isMoved = false;
				intent.setClass(MapActivity.this, DetailInfoActivity.class);
				MapActivity.this.startActivity(intent);
			}
		}
	}

	private class InfoButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears all three flags before opening the info screen.
			isLeftOutScreen = false;
			isLeftOutScreenRecord = false;
			isMoved = false;
			Intent intent = new Intent();
			intent.setClass(MapActivity.this, SoftWareInfoActivity.class);
			MapActivity.this.startActivity(intent);
		}
	}
	
	private class RefreshListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Shows progress, then restarts polling at once; the next reply or error hides the
			// dialog, and later requests follow every 10 s.
			showProgress("正在努力查询中…");
			resetTimer(0);
		}
	}
	
	private class MsgContentListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new dialog is built on each tap, so paging always starts at the first notice.
			DetailDialog(MapActivity.this).show();
		}
	}
	private class MsgBoxListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggles the stored open state, which defaults to true, then animates the ticker
			// closed or open; visibility changes only when the animation ends.
			SharedPreferences msgBoxRecord = getSharedPreferences("schoolbusrecord", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = msgBoxRecord.edit();
			boolean isOpened = msgBoxRecord.getBoolean("msgBoxIsOpened", true);
			// commit writes the new state before the animation starts, so InformCallback reads the
			// same value later.
			editor.putBoolean("msgBoxIsOpened", isOpened ? false : true).commit();
			animation_close = AnimationUtils.loadAnimation(MapActivity.this, MapActivity.this.getResources().getIdentifier("scrolling_view_close", "anim", MapActivity.this.getPackageName()));
			animation_open = AnimationUtils.loadAnimation(MapActivity.this, MapActivity.this.getResources().getIdentifier("scrolling_view_open", "anim", MapActivity.this.getPackageName()));
			if (isOpened) {
				animation_open.cancel();
				animation_close.setAnimationListener(new animationColse());
				msgContent.startAnimation(animation_close);
			} else {
				animation_close.cancel();
				animation_open.setAnimationListener(new animationOpen());
				msgContent.startAnimation(animation_open);
			}
		}
	}

	/**
	 * Makes the ticker invisible at the end of the close animation so it stays hidden afterwards.
	 */
	private class animationColse implements android.view.animation.Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation arg0) {
			msgContent.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	/**
	 * Makes the ticker visible at the end of the open animation.
	 */
	private class animationOpen implements android.view.animation.Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation arg0) {
			msgContent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	/**
	 * Handles the notice reply: it shows or hides the message button and ticker, and stores the
	 * notices for the dialog.
	 */
	private class InformCallback implements RestCallback<GetInformResponse> {
		@Override
		public void onServiceDone(GetInformResponse response, Object parameter) {
			Log.i(TAG, "Get Current Location Success");
			if (response != null) {
				// A null reply or a count of 0 hides both the button and the ticker.
				if (response.getCount() != 0) {
					msgbox.setVisibility(View.VISIBLE);
					SharedPreferences msgBoxRecord = getSharedPreferences("schoolbusrecord", Context.MODE_PRIVATE);
					// Restores the open or closed state the user last chose with the message
					// button.
					boolean isOpened = msgBoxRecord.getBoolean("msgBoxIsOpened", true);
					if (isOpened) {
						msgContent.setVisibility(View.VISIBLE);
					} else {
						msgContent.setVisibility(View.INVISIBLE);;
					}
					mMsgs = response.getMsgs();
					String text = "";
					// Joins at most count notices, e.g. two notices A and B give "第1条信息:A
					// 第2条信息:B    ".
					for (int i = 0; i < mMsgs.length && i < response.getCount(); i++) {
						text = text + "第" + (i + 1) + "条信息:" + mMsgs[i] + "    ";
					}
					msgContent.setText(text);
				} else {
					msgbox.setVisibility(View.INVISIBLE);
					msgContent.setVisibility(View.INVISIBLE);
				}
			} else {
				msgbox.setVisibility(View.INVISIBLE);
				msgContent.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onException(String error, Object parameter) {
			Log.i(TAG, "Get Current Location Error " + error);
			Toast.makeText(MapActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Set on the popup created by onMarkerClick, so tapping that popup hides it.
	 */
	InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick() {
			mBaiduMap.hideInfoWindow();
		}
	};
}
