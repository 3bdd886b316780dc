/*
 * Drives the login screen and the chain of network steps that follow it. Stored credentials are
 * read in onResume and may be submitted at once. A successful login saves them, records the
 * session on the application and checks the server version. The version check either offers an APK
 * download or verifies that the account is bound to this device. Each step starts the next from
 * its RestCallback, so control runs login, then version, then device check, then the map screen,
 * the rebind dialog or the update dialog. When the instance is a SplashActivity, failures route
 * back to a plain LoginActivity, and the isOnCreateStart flag holds off the credential read until
 * the old-install question is answered.
 */
package com.renrirex.imap.schoolbus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.FileDownloader;
import com.renrirex.imap.rest.client.LoginRestClient;
import com.renrirex.imap.rest.client.RestActivity;
import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.rest.domain.LoginInfo;
import com.renrirex.imap.rest.service.domain.LoginResponseObject;
import com.renrirex.imap.schoolbus.rest.PrefrenceRestClient;
import com.renrirex.imap.schoolbus.rest.RegisterRestClient;
import com.renrirex.imap.schoolbus.rest.StaticsClient;
import com.renrirex.imap.schoolbus.rest.VerifyDeviceClient;
import com.renrirex.imap.schoolbus.rest.VersionRestClient;
import com.renrirex.isv.schoolbus.domain.VersionResponseObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Extends RestActivity, which supplies calculateScale, adjustView and adjustText used by
 * onReLayout, and is the context passed to every REST client below.
 */
public class LoginActivity extends RestActivity {
    static private String     TAG            = "[iMap]";

    /**
     * Static so that hideProgress can be called without an instance; one reference is tracked, and
     * each showProgress call replaces it.
     */
    static private ProgressDialog progress         = null;
    /**
     * Static, so it is shared by every instance in the process; true once the update prompt has
     * been shown, after which GetVersionListener skips the version comparison until a successful
     * device check sets it back to false.
     */
    public static boolean     isUpdated      = false;

    private Button            loginButton    = null;
    private TextView          regButton      = null;
    private TextView          hintRegButton  = null;
    private Button            hintView       = null;

    private EditText          userEdit       = null;
    private EditText          passEdit       = null;

    /**
     * Code sent by the rebind request and later handed to the application in RebindDeviceCallback;
     * replaced with a fresh random value on every rebind confirmation.
     */
    private int               mVerifyingCode = 1000;
    /**
     * Gates onResume for a SplashActivity: while true the stored credentials are not read, so
     * auto-login waits until the old-install dialog is answered by one of its buttons.
     */
    private boolean           isOnCreateStart=true;
    /**
     * Created lazily and then reused, so repeated 8017 or 8018 responses show one dialog rather
     * than a stack of them.
     */
    private Dialog            mBindDeviceDialog = null;//绑定手机的Dialog
    

    private void showProgress(String strMessage) {
        // The title is looked up by resource name at runtime, as are all resources here;
        // getIdentifier returns 0 when the name does not exist.
        progress = ProgressDialog.show(this, getString(getResources().getIdentifier("app_name", "string", getPackageName())),
                strMessage);
    }

    public static void hideProgress() {
        // Clearing the field after dismiss makes repeated calls harmless, which matters because
        // several callbacks call this even when no dialog was shown.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
    
    
    /**
     * 跳转到登陆界面
     */
    protected void SplashToLoginActivtiy() {
        // Only a SplashActivity redirects; on a plain LoginActivity a failure leaves the user on
        // the current form. CLEAR_TOP removes activities above an existing LoginActivity in the
        // task instead of stacking another on top.
        if(this instanceof SplashActivity){
            Intent intent=new Intent();
            intent.setClass(LoginActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
    
    /**
     * 获取apk下载路径，如果有则不重新创建
     * 
     * @return APK下载路径
     */
    private String getApkPath() {
        // The path is the external storage root, then "/iMap/", then the app_download_path string,
        // then "/update/", so it always ends in a slash and a file name can be appended directly.
        String sdcardpath = Environment.getExternalStorageDirectory().getPath();
        String imagePath = sdcardpath + "/iMap/" + getString(getResources().getIdentifier("app_download_path", "string", getPackageName()))
                + "/update/";

        File imagePathFile = new File(imagePath);

        // The folder is created only when missing, so every download reuses the same directory.
        if (!imagePathFile.exists()) {
            imagePathFile.mkdirs();
        }
        return imagePath;
    }

    /**
     * 安装新的apk
     * 
     * @param filePath
     */
    private void installFile(String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        startActivity(i);
    }
    
    /**
     * 监听返回键，弹出退出对话框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is intercepted; auto-repeat events from a held key fall
        // through to super. Returning true stops the default back handling, so back never closes
        // this screen without the confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ExitDialog(LoginActivity.this).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出登录界面的Dialog
     * 
     * @param context
     * @return
     */
    private Dialog ExitDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(getResources().getIdentifier("icon_72", "drawable", getPackageName()));
        builder.setTitle(getResources().getIdentifier("app_name", "string", getPackageName()));
        builder.setMessage("确定要退出程序吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Exits through the application object, which knows this activity because onCreate
                // registered it.
                DemoApplication.getInstance().exit();
            }
        });
        // An empty listener still closes the dialog, because AlertDialog buttons dismiss by
        // default.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        return builder.create();
    }
    
 // 提示是否绑定到新手机
    private Dialog bindDeviceDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(getResources().getIdentifier("icon_72", "drawable", getPackageName()));
        builder.setTitle(getResources().getIdentifier("app_name", "string", getPackageName()));
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                RegisterRestClient client = new RegisterRestClient(
                        LoginActivity.this);
                // nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999: 0 becomes
                // 1000 and 8999 becomes 9999, always four digits. The value goes into the field
                // before sending so that RebindDeviceCallback later passes the same code on.
                Random rnd = new SecureRandom();
                mVerifyingCode = rnd.nextInt(9000) + 1000;
                client.sendPhoneNum(mVerifyingCode,
                        new RebindDeviceCallback(), null);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // This dialog is built only in the non-splash branch of verifyDeviceCallback, so
                // this call finds no SplashActivity and the button just dismisses.
                SplashToLoginActivtiy();
            }
        });
        return builder.create();
    }

    @Override
    protected void onReLayout() {
        // Sizes and offsets are given relative to the 720 reference passed to calculateScale; both
        // edits and the login button share the 560 by 90 box so they line up.
        calculateScale(720);
        adjustView(userEdit, 560, 90, Align.LeftTop, 0, 320);
        adjustText(userEdit, 36);
        adjustView(passEdit, 560, 90, Align.LeftTop, 0, 30);
        adjustText(passEdit, 36);
        adjustView(hintView, 180, 90, Align.LeftTop, 380, 20);
        adjustText(hintView, 32);
        adjustView(loginButton, 560, 90, Align.LeftTop, 0, 18);
        adjustText(loginButton, 42);
        // The register hint and register button are placed from the bottom edge, the other views
        // from the top.
        adjustView(hintRegButton, 560, 90, Align.LeftBottom, 0, 180);
        adjustText(hintRegButton, 26);
        adjustView(regButton, 200, 90, Align.LeftBottom, 0, 100);
        adjustText(regButton, 36);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering with the application lets DemoApplication.exit close this activity along
        // with the others.
        DemoApplication.getInstance().addActivity(this);

        setContentView(getResources().getIdentifier("activity_login", "layout", getPackageName()));

        // Each view id is resolved by name at runtime instead of through generated constants, so a
        // renamed layout id breaks these lookups.
        userEdit = (EditText) findViewById(getResources().getIdentifier("userText", "id", getPackageName()));
        passEdit = (EditText) findViewById(getResources().getIdentifier("pwdText", "id", getPackageName()));
        hintView = (Button) findViewById(getResources().getIdentifier("hint", "id", getPackageName()));
        // Wrapped in an HTML u tag so the forgot-password button renders underlined, like a link.
        hintView.setText(Html.fromHtml("<u>" + "忘记密码?" + "</u>"));
        hintView.setOnClickListener(new ForgetButtonLisener());
        
        loginButton = (Button) findViewById(getResources().getIdentifier("loginButton", "id", getPackageName()));
        loginButton.setOnClickListener(new LoginButtonListener());
        hintRegButton = (TextView) findViewById(getResources().getIdentifier("hintRegButton", "id", getPackageName()));
        regButton = (TextView) findViewById(getResources().getIdentifier("regButton", "id", getPackageName()));
        regButton.setOnClickListener(new RegisterButtonLisener());

        //记录设备ID用于绑定
        DemoApplication tApp = (DemoApplication) getApplication();
        // The device id is stored on the application's shared register request so that later bind
        // and rebind requests carry it.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tApp.getRegisterRequest().setBindID(tm.getDeviceId());
        
        //登录界面如果是SplashActivity进入
        if(this instanceof SplashActivity){
            // Set before the dialog check so that the onResume which follows onCreate skips
            // reading credentials.
            isOnCreateStart = true;//防止onResume时重复读登陆信息
            
            //记录旧版本是否已经卸载，显示“保留旧版本还是卸载旧版本”的Dialog
            boolean isResolved = getSharedPreferences("schoolbusrecord",
                    Context.MODE_PRIVATE).getBoolean("resolved", false);
            // The dialog appears only when the old package exists and the user has not chosen to
            // keep it; otherwise the gate opens at once.
            if(isHasOldApp() && isResolved == false){
                Dialog dialog = AppDialog(LoginActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }else{
                // With nothing to ask, the onResume that follows reads credentials and may log in
                // automatically.
                isOnCreateStart = false;
            }
        }
    }
    
    //提示是否保留旧版本或者卸载旧版本
    private Dialog AppDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(getResources().getIdentifier("icon_72", "drawable", getPackageName()));
        builder.setTitle(getResources().getIdentifier("app_name", "string", getPackageName()));
        builder.setMessage("旧版本"+getString(getResources().getIdentifier("app_name", "string", getPackageName()))+"是否卸载?");
        builder.setPositiveButton("卸载\n旧版本", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
              // Opens the system uninstall screen for the older package. When that screen closes
              // this activity resumes, and with isOnCreateStart already false, onResume goes on to
              // read credentials.
              Uri packageURI = Uri.fromParts("package", "solrivio.demo", null);
              Intent it = new Intent(Intent.ACTION_DELETE, packageURI);  
              startActivityForResult(it, 0); 
              isOnCreateStart = false;
            }
        });
        builder.setNeutralButton("保留\n旧版本", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Persisting resolved stops the question on later starts. onResume is then called
                // directly, because the lifecycle onResume already ran, and skipped the read,
                // while the dialog was up.
                SharedPreferences schoolbusRecord = getSharedPreferences("schoolbusrecord", Context.MODE_PRIVATE);
                schoolbusRecord.edit().putBoolean("resolved", true).commit();
                isOnCreateStart = false;
                onResume();
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens the gate without persisting anything, so the question returns next launch,
                // then runs the credential read that was skipped.
                isOnCreateStart = false;
                onResume(); 
            }
        });
        return builder.create();
    }
    
    /**
     * 是否更新的Dialog
     * 
     * @param context 
     * @param versionResonpse 新版本信息
     * @return
     */
    private Dialog IsUpdateDialog(Context context,final VersionResponseObject versionResonpse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(getResources().getIdentifier("icon_72", "drawable", getPackageName()));
        builder.setTitle(getResources().getIdentifier("app_name", "string", getPackageName()));
        builder.setMessage("发现新版本，现在是否更新?");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The file name comes from the server version: major 2 and minor 5 give a path
                // ending in update/SchoolBus_r2.5.apk.
                String filePath = getApkPath() + "SchoolBus_r"
                        + versionResonpse.getCurrentMajorVerion() + "."
                        + versionResonpse.getCurentMinorVerion() + ".apk";
                showProgress("发现新版本，正在努力下载中...");
                DemoApplication app = (DemoApplication) getApplication();
                // The download URL from the response is appended to the application's server URL.
                String apkFileURL = app.getServerURL() + versionResonpse.getDownloadURL();
                FileDownloader download = new FileDownloader(LoginActivity.this);
                // DownloadApkCallback dismisses the progress dialog and, on success, receives the
                // saved file path to install.
                download.DownloadFile(apkFileURL, filePath, new DownloadApkCallback(), null);

            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //checkAvailability
                VerifyDeviceClient  verifyDeviceClient = new VerifyDeviceClient(LoginActivity.this);
                // Declining the update continues exactly as when no update exists, by checking
                // device binding.
                verifyDeviceClient.checkDevice(new verifyDeviceCallback(), null);
            }
        });
        return builder.create();
    }

    @Override
    protected void onResume() {
        // A SplashActivity reads credentials only after the old-install question is settled. A
        // plain LoginActivity reads them on every resume, so returning from registration or
        // password recovery refills the fields and may log in again unless the application is
        // marked as logged out.
        if (this instanceof SplashActivity) {
            if(isOnCreateStart == false){
                //读取用户名密码
                PrefrenceRestClient client = new PrefrenceRestClient(this);
                client.readUserInfo(new ReadPrefrenceCallback(), null);
            }
        }else{
            //读取用户名密码
            PrefrenceRestClient client = new PrefrenceRestClient(this);
            client.readUserInfo(new ReadPrefrenceCallback(), null);
        }
        super.onResume();
    }
    
    /**
     * 是否已经安装了旧版的应用
     * 
     * @return
     */
    protected boolean isHasOldApp() {
        PackageInfo packageInfo;
        boolean hasOldApp = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; here that is
            // the normal "not installed" outcome and maps to false.
            packageInfo = getPackageManager().getPackageInfo(
                    "solrivio.demo", 0);
            if (packageInfo != null) {
                hasOldApp = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("Exception StackTrace:", e.getMessage());
            hasOldApp = false;
        }
        return hasOldApp;
    }

    /**
     * 读取用户名密码的回调函数
     */
    private class ReadPrefrenceCallback implements RestCallback<LoginInfo> {

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onException(java .lang.String,
         * java.lang.Object)
         */
        @Override
        public void onException(String errorType, Object arg1) {
            DemoApplication app = (DemoApplication) getApplication();
            // When not logged out, the fields are cleared and a login is attempted with empty
            // strings, which continues in LoginCallback.
            if(!app.isLogouted()){
                userEdit.setText("");
                passEdit.setText("");
                new LoginButtonListener().onClick(null);
            }
            // The logged-out flag is cleared in both branches, so one logout suppresses exactly
            // one automatic login.
            app.setLogouted(false);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onServiceDone (java.lang.Object,
         * java.lang.Object)
         */
        @Override
        public void onServiceDone(LoginInfo response, Object arg1) {
            DemoApplication app = (DemoApplication) getApplication();
            if(!app.isLogouted()){
                userEdit.setText(response.getLoginName());
                passEdit.setText(response.getPassword());
                // autologin defaults to true when it has never been written; a successful device
                // check writes true again.
                boolean isAutologin = getSharedPreferences("schoolbusrecord",Context.MODE_PRIVATE).getBoolean("autologin", true);
                if (isAutologin) {
                    // onClick ignores its View argument, so passing null starts the same login as
                    // a tap on the button.
                    new LoginButtonListener().onClick(null);
                }
            }
            app.setLogouted(false);
        }
    }

    /**
     * 写用户名密码的回调函数
     */
    private class WritePrefrenceCallback implements RestCallback<LoginInfo> {

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onException(java .lang.String,
         * java.lang.Object)
         */
        @Override
        public void onException(String errorType, Object arg1) {
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onServiceDone (java.lang.Object,
         * java.lang.Object)
         */
        @Override
        public void onServiceDone(LoginInfo response, Object arg1) {
        }
    }

    /**
     * 下载APK的回调函数
     */
    private class DownloadApkCallback implements RestCallback<String> {

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onException(java .lang.String,
         * java.lang.Object)
         */
        @Override
        public void onException(String errorType, Object arg1) {
            // A failed download ends the chain here; isUpdated stays true, so the next login in
            // this process skips the update prompt.
            hideProgress();
            Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            SplashToLoginActivtiy();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onServiceDone (java.lang.Object,
         * java.lang.Object)
         */
        @Override
        public void onServiceDone(String filePath, Object arg1) {
            hideProgress();
            // Installs from the path reported by the downloader.
            installFile(filePath);
        }

    }
    
    /**
     * Final step of the login chain: maps the device-check result to the map screen, the bind
     * question or an error message.
     */
    private class verifyDeviceCallback implements  RestCallback<ErrorObject>{
        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onException(java .lang.String,
         * java.lang.Object)
         */
        @Override
        public void onException(String errorType, Object arg1) {
            Log.i(TAG, "Login Error");
            hideProgress();
            // A null errorType still redirects, only without the toast.
            if (errorType != null) {
                Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
            SplashToLoginActivtiy();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onServiceDone (java.lang.Object,
         * java.lang.Object)
         */
        @Override
        public void onServiceDone(ErrorObject response, Object arg1) {
            Log.i(TAG, "checkAvailability Success");
            hideProgress();
            if (response != null) {
                Intent intent = new Intent();
                switch (response.getCode()) {
                case 0:
                    // Code 0 means the device is accepted: auto-login is re-enabled, and isUpdated
                    // is cleared so that the next login compares versions again.
                    SharedPreferences schoolbusRecord = getSharedPreferences("schoolbusrecord", Context.MODE_PRIVATE);
                    schoolbusRecord.edit().putBoolean("autologin", true).commit();// 可以自动登录
                    isUpdated = false;
                    
                    try {
                        // Waits one second on the current thread before switching screens.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    // Resets the menu state shared through MenuBaseActivity's static fields so the
                    // map screen starts from its defaults.
                    MenuBaseActivity.isLeftOutScreen = false;
                    MenuBaseActivity.isMoved = false;

                    intent.setClass(LoginActivity.this, MapActivity.class);
                    // CLEAR_TOP removes an existing map screen and anything above it before a new
                    // one starts, and finish takes the login screen off the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//将已有的map关掉，重新启动
                    startActivity(intent);
                    finish();
                    break;
                    
                case 8017: //账号没有绑定到对应设备
                case 8018: 
                    // From the splash screen the user is first sent to the regular login form; the
                    // bind question is asked only there.
                    if(LoginActivity.this instanceof SplashActivity){
                        intent.setClass(LoginActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        // The dialog is shown again only if it is not already on screen, so
                        // repeated checks never open a second window.
                        if(mBindDeviceDialog == null){
                            mBindDeviceDialog = bindDeviceDialog(LoginActivity.this,"是否绑定到该手机?");
                            mBindDeviceDialog.show();
                        }else if(mBindDeviceDialog.isShowing() == false){
                            mBindDeviceDialog.show();
                        }
                    }
                    break;
                default:
                    // Any other code shows the server's message and, from the splash screen, falls
                    // back to the login form.
                    Toast.makeText(LoginActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    SplashToLoginActivtiy();
                    break;
                }
            }else{
                // A null response shows a toast only, with no redirect.
                Toast.makeText(LoginActivity.this, "Unkown Error", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * 登录回调函数
     */
    private class LoginCallback implements RestCallback<LoginResponseObject> {

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onException(java .lang.String,
         * java.lang.Object)
         */
        @Override
        public void onException(String errorType, Object arg1) {
            hideProgress();
            Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            SplashToLoginActivtiy();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onServiceDone (java.lang.Object,
         * java.lang.Object)
         */
        @Override
        public void onServiceDone(LoginResponseObject response, Object arg1) {
            hideProgress();
            // Login succeeds only with a non-null, non-empty token. A failed response that carries
            // an error object shows its message; otherwise the only effect is the splash redirect.
            if (response == null || response.getToken() == null || response.getToken().equals("")) {
                if(response != null && response.getErr() != null){
                    Toast.makeText(LoginActivity.this, response.getErr().getMsg(), Toast.LENGTH_LONG).show();
                }
                SplashToLoginActivtiy();
            } else {
                Log.i(TAG, "Login Success");
                // 登录成功后保存用户名密码
                String[] typed = (String[]) arg1;
                PrefrenceRestClient client = new PrefrenceRestClient(LoginActivity.this);
                // Saving the submitted values lets the next onResume refill the form and log in
                // with them; WritePrefrenceCallback ignores the outcome.
                client.writeUserInfo(typed[0], typed[1], new WritePrefrenceCallback(), null);
                
                //提交流量统计
                StaticsClient staticsClent = new StaticsClient(LoginActivity.this);
                staticsClent.commit(null);
                
                DemoApplication app = (DemoApplication) getApplication();
                // The login response is stored on the application before the version check, so
                // later steps and screens can read the session.
                app.setLoginInfo(response);
                
                //版本更新
                VersionRestClient version = new VersionRestClient(LoginActivity.this);
                // Continues the chain; GetVersionListener chooses between the update prompt and
                // the device check.
                version.getVersion(new GetVersionListener(), null);
            }
        }
    }

    /**
     * 获取APK版本号的回调函数
     */
    private class GetVersionListener implements RestCallback<VersionResponseObject> {

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onException(java .lang.String,
         * java.lang.Object)
         */
        @Override
        public void onException(String errorType, Object arg1) {

             // A version-check failure ends the chain without a device check; from the splash
             // screen the user returns to the login form.
             Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_LONG).show();
             SplashToLoginActivtiy();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onServiceDone (java.lang.Object,
         * java.lang.Object)
         */
        @Override
        public void onServiceDone(VersionResponseObject response, Object arg1) {
            // A null response ends the chain with no message and no redirect.
            if (response != null) {
                updateAPK(response);
            }
        }

        /**
         * 判断是否需要推送更新最新版本
         * 
         * @param versionResonpse
         */
        private void updateAPK(VersionResponseObject versionResonpse) {

            // Major decides first, and minor counts only when the majors are equal: app 2.3
            // against server 2.5 updates, app 2.9 against server 3.0 updates, app 3.1 against
            // server 3.0 does not.
            int serverMajorV = versionResonpse.getCurrentMajorVerion();
            int serverMinorV = versionResonpse.getCurentMinorVerion();
            
            DemoApplication app = (DemoApplication) getApplication();
            if (!isUpdated) {
                // 服务器有最新apk时
                if ((app.getCurrentMajorVersion() < serverMajorV)
                        || ((app.getCurrentMajorVersion() == serverMajorV) && (app.getCurrentMinorVersion() < serverMinorV))) {
                    // Set before the dialog is shown, so later logins in this process go straight
                    // to the device check whatever the user chooses.
                    isUpdated = true;
                    IsUpdateDialog(LoginActivity.this, versionResonpse).show();
                } else { //服务器没有更新的apk
                    //checkAvailability
                    VerifyDeviceClient  verifyDeviceClient = new VerifyDeviceClient(LoginActivity.this);
                    // Same device check as after a declined update.
                    verifyDeviceClient.checkDevice(new verifyDeviceCallback(), null);
                }
            } else {
                // 已提示过更新
                //checkAvailability
                VerifyDeviceClient  verifyDeviceClient = new VerifyDeviceClient(LoginActivity.this);
                // A prompt was already shown in this process, so no comparison is made and the
                // chain moves on.
                verifyDeviceClient.checkDevice(new verifyDeviceCallback(), null);
            }
        }
    }

    /**
     * 登录按钮监听器
     */
    private class LoginButtonListener implements View.OnClickListener {

        /*
         * (non-Javadoc)
         * 
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            // Both fields are read at click time; the login name is also stored as the mobile
            // number on the shared register request.
            String user = userEdit.getText().toString();
            String pwd = passEdit.getText().toString();
            DemoApplication app = (DemoApplication) getApplication();
            app.getRegisterRequest().setMobileNumber(user);
            
            
                LoginRestClient client = new LoginRestClient(LoginActivity.this);
                // The typed pair travels as the callback argument, which LoginCallback casts back
                // to a String array to save it.
                client.login(user, pwd, new LoginCallback(), new String[] { user, pwd });
        }
    }

    /**
     * 注册按钮监听器
     */
    private class RegisterButtonLisener implements View.OnClickListener {

        /*
         * (non-Javadoc)
         * 
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, RegisterActivity.class);
            // No result is expected; coming back resumes this screen, and onResume reads the
            // stored credentials again.
            startActivity(intent);
        }
    }

    /**
     * 忘记密码按钮监听器
     * 
     */
    private class ForgetButtonLisener implements View.OnClickListener {
        /**
         * 点击“忘记密码”
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, ForgetPWDStepOneActivity.class);
            startActivity(intent);
        }

    }
    
//重新下发验证码的回调
    private class RebindDeviceCallback implements RestCallback<ErrorObject> {

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onException(java .lang.String,
         * java.lang.Object)
         */
        @Override
        public void onException(String errorType, Object arg1) {
            Log.i(TAG, "Login Error");
            hideProgress();
            if (errorType != null) {
                Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
            SplashToLoginActivtiy();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renrirex.imap.rest.client.RestCallback#onServiceDone (java.lang.Object,
         * java.lang.Object)
         */
        @Override
        public void onServiceDone(ErrorObject response, Object arg1) {
            Log.i(TAG, "checkAvailability Success");
            hideProgress();
            // A null or non-zero response stops here with a toast and leaves the user on the
            // current screen.
            if (response == null || 0 != response.getCode()) {
                Toast.makeText(LoginActivity.this, response == null ? "网络异常" : response.getMsg(), Toast.LENGTH_LONG).show();
                return;
            }

            DemoApplication app = (DemoApplication) getApplication();
            // Marks a new registration and stores the same code that was sent, as text, so 4821
            // becomes "4821", before opening RebindDeviceActivity.
            app.setNewRegistration(true);
            
            Intent intent = new Intent();
            app.setRegisterVerifyingCode(String.valueOf(mVerifyingCode));
            intent.setClass(LoginActivity.this, RebindDeviceActivity.class);
            startActivity(intent);
        }
    }
}
