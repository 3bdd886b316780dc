package solrivio.demo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.renrirex.imap.rest.client.RestApp;
import com.renrirex.imap.rest.service.domain.LoginResponseObject;
import com.renrirex.imap.schoolbus.activity.LoginActivity;
import com.renrirex.isv.schoolbus.domain.RegisterRequestObject;
import com.renrirex.isv.schoolbus.domain.SettingsObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Application-wide holder for login state, registration data, version numbers and open activities.
 * There is one instance per process, reached through getInstance().
 */
public class DemoApplication extends RestApp {

	private static String TAG = "[iMap]";
	private static DemoApplication mInstance = null;
	public boolean m_bKeyRight = true;

	// 登录相关
	private boolean logined = false;
	private LoginResponseObject loginInfo = null;
	private boolean newRegistration = false;
	private SettingsObject settings = null;
	/**
	 * Starts non-null, unlike loginInfo and settings, which stay null until they are set.
	 */
	private RegisterRequestObject registerRequest = new RegisterRequestObject();
	private List<Activity> activityList = new LinkedList<Activity>();
	private int currentMajorVersion = 1;
	private int currentMinorVersion = 0;
	private int currentBetaVersion = 0;
	private boolean logouted = false;

	public DemoApplication() {
		// The service URL is built from the server URL, so the server URL must be set first.
		setServerURL(System.getProperty("schoolbus.server", "http://203.0.113.7/SchoolBusWeb/"));
		setServiceURL(getServerURL() + "SchoolBus?service=");
	}

	/**
	 * @return the currentMajorVersion
	 */
	public int getCurrentMajorVersion() {
		return currentMajorVersion;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The map SDK needs the attached context, which the constructor does not have yet.
		SDKInitializer.initialize(this);
		// getInstance() returns null until this line has run.
		mInstance = this;
		getCurrentVesion();
	}

	/**
	 * 单例模式中获取唯一的DemoApplication实例
	 */
	public static DemoApplication getInstance() {
		return mInstance;
	}

	/**
	 * 将GPS坐标转换为百度坐标
	 */
	public LatLng mapPoint2Baidu(LatLng point) {
		// point must not be null, because its fields are read here before any conversion.
		Log.d("MapActivity", "lat   " + point.latitude + "lng   "
				+ point.longitude);
		Log.d("MapActivity", "=================>");
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(point);
		LatLng desLatLng = converter.convert();
		Log.d("MapActivity", "lat   " + desLatLng.latitude + "lng   "
				+ desLatLng.longitude);
		Log.d("MapActivity", "=================>");

		return desLatLng;
	}

	/**
	 * @return the logined
	 */
	public boolean isLogined() {
		return logined;
	}

	/**
	 * @param logined
	 *            the logined to set
	 */
	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	/**
	 * @return the registerRequest
	 */
	public RegisterRequestObject getRegisterRequest() {
		return registerRequest;
	}

	/**
	 * @param registerRequest
	 *            the registerRequest to set
	 */
	public void setRegisterRequest(RegisterRequestObject registerRequest) {
		this.registerRequest = registerRequest;
	}

	/**
	 * @return the loginInfo
	 */
	public LoginResponseObject getLoginInfo() {
		return loginInfo;
	}

	/**
	 * @param loginInfo
	 *            the loginInfo to set
	 */
	public void setLoginInfo(LoginResponseObject loginInfo) {
		this.loginInfo = loginInfo;
	}

	/**
	 * @return the newRegistration
	 */
	public boolean isNewRegistration() {
		return newRegistration;
	}

	/**
	 * @param newRegistration
	 *            the newRegistration to set
	 */
	public void setNewRegistration(boolean newRegistration) {
		this.newRegistration = newRegistration;
	}

	public SettingsObject getSettings() {
		return settings;
	}

	public void setSettings(SettingsObject settings) {
		this.settings = settings;
	}

	public boolean isLogouted() {
		return logouted;
	}

	public void setLogouted(boolean logouted) {
		this.logouted = logouted;
	}

	/**
	 * 向Activity列表中添加Activity对象
	 */
	public void addActivity(Activity activity) {
		// Duplicates are not checked, so an activity added twice is finished twice by exit().
		activityList.add(activity);
	}

	public void exit() {
		// Finishes every registered activity in the order it was added, skipping null entries.
		for (Activity activity : activityList) {
			if (activity == null)
				continue;
			if (activity instanceof LoginActivity) {
				// 重置LoginActivity的更新标识
				LoginActivity.isUpdated = false;

			}
			activity.finish();
		}
	}

	/**
	 * 获取当前Apk的版本信息 其中包括主版本、副版本和Beta版本
	 */
	private void getCurrentVesion() {
		PackageInfo packInfo = null;
		PackageManager packageManager = getPackageManager();
		try {
			packInfo = packageManager
					.getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, all three numbers keep their defaults of 1, 0 and 0.
			if (packInfo == null)
				return;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// split takes a regular expression, so the dot is escaped. For example, "2.3" gives major
		// 2 and minor 3, and beta keeps its default of 0.
		String[] versions=packInfo.versionName.split("\\.");
		for(int i=0;i<versions.length&&i<3;i++){
			// A part is read up to its first non-digit, so "0-beta" gives 0. An empty part stops
			// parsing: "1..5" sets only major 1, and minor and beta keep their earlier values.
			versions[i]=versions[i].replaceFirst("\\D.*", "");
			if(versions[i]==null||"".equals(versions[i]))break;
			else{
				switch(i){
				case 0:
					setCurrentMajorVersion(Integer.parseInt(versions[0]));
					break;
				case 1:
					setCurrentMinorVersion(Integer.parseInt(versions[1]));
					break;
				case 2:
					setCurrentBetaVersion(Integer.parseInt(versions[2]));
					break;
				}	// end of switch
			}	// end of else
		}   // end of for
	}   // end of getCurrentVesion()

	/**
	 * @return the registerVerifyingCode
	 */
	public String getRegisterVerifyingCode() {
		return registerVerifyingCode;
	}

	/**
	 * @param registerVerifyingCode
	 *            the registerVerifyingCode to set
	 */
	public void setRegisterVerifyingCode(String registerVerifyingCode) {
		this.registerVerifyingCode = registerVerifyingCode;
	}

	/**
	 * @param currentMajorVersion the currentMajorVersion to set
	 */
	public void setCurrentMajorVersion(int currentMajorVersion) {
		this.currentMajorVersion = currentMajorVersion;
	}

	/**
	 * @return the currentMinorVersion
	 */
	public int getCurrentMinorVersion() {
		return currentMinorVersion;
	}

	/**
	 * @param currentMinorVersion the currentMinorVersion to set
	 */
	public void setCurrentMinorVersion(int currentMinorVersion) {
		this.currentMinorVersion = currentMinorVersion;
	}

	/**
	 * @return the currentBetaVersion
	 */
	public int getCurrentBetaVersion() {
		return currentBetaVersion;
	}

	/**
	 * @param currentBetaVersion the currentBetaVersion to set
	 */
	public void setCurrentBetaVersion(int currentBetaVersion) {
		this.currentBetaVersion = currentBetaVersion;
	}

	private String registerVerifyingCode;

	/**
	 * @return the prePageSelectedLine
	 */
	public int getPrePageSelectedLine() {
		return prePageSelectedLine;
	}

	/**
	 * @param prePageSelectedLine the prePageSelectedLine to set
	 */
	public void setPrePageSelectedLine(int prePageSelectedLine) {
		this.prePageSelectedLine = prePageSelectedLine;
	}

	private int prePageSelectedLine;
}
