/*
 * Connects a Unity game to Android services, acting as the game's main activity. In onCreate it
 * sets up notch display, reads device identifiers into fields and creates a speech recognizer.
 * While no devicemd5 is stored, it also tries Readnoticinfo, which decodes a config from sign and
 * posts device data to the server that config names. Init must come after onCreate, because
 * GetMobileInfo reads the preferences opened there; Init sends network state and device info to
 * the game through U3DInterface, watches connectivity and starts PullService. The role methods
 * copy JSON from the game into public fields, and the speech methods join partial recognition
 * results and return them to the game through U3DInterface.
 */
package com.lanbevex.mu;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.sunflower.FlowerCollector;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds session state that the bridge methods share: role fields with defaults that the JSON
 * methods overwrite, device identifiers set in onCreate, and the recognizer with its joined result
 * text.
 */
public class CommonBaseActivity extends UnityPlayerActivity implements ISDK
{	
	/**
	 * Print logs only while this is true; it is static so the static helpers below can log too.
	 */
	private static boolean isDebug=true;
	
	PrivacyDialog dialog;
	private Context mContext;
	private Activity mActivity;
	private SpeechRecognizer mIat;
	private SharedPreferences mSharedPreferences;
	/**
	 * Joined recognition text for the current session: reset to null at each start, rebuilt by
	 * printResult, or replaced by an &-prefixed message when an error is reported.
	 */
	private String textReslut;
	public String roleId="0";
	public String roleName="";
	public String roleLevel="1";
	public String zoneId="1";
	public String zoneName="测试服";
	public String balance="0";
	public String vip="0";
	public String partyName="无";
	/**
	 * Set in onCreate to Unix seconds (for example, 12345678 ms gives 12345) until role JSON
	 * replaces it.
	 */
	public String roleCTime;
	public String fighting="0";
	/**
	 * Insertion-ordered, so joining the values keeps arrival order; putting a repeated sn replaces
	 * its text in place and does not add a second copy.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private String mEngineType = SpeechConstant.TYPE_CLOUD;
	
	/**
	 * Exit checks this before posting a dialog; the cancel button clears it, and the confirm
	 * button ends the process.
	 */
	protected boolean isOpenExit = false;
	/**
	 * Colon-separated lowercase hex written by getWifiMacAddress; Initmobileinfo turns an empty
	 * result into "0".
	 */
	public String MAC ="";
	/**
	 * Last network type seen by the connectivity receiver; -1 means no usable network, so the
	 * first broadcast that has a network reports state.
	 */
	int lastType = -1;
	
	public static void Print(String str)
	{
		if(isDebug)
		{
			Log.d("lylx", str);
		}
	}
	
	/**
	 * Does nothing when either value is null or empty, so a half-filled request from AddMethob is
	 * dropped without an error.
	 */
	public void webActivity(String title,String url)
	{
		if(!TextUtils.isEmpty(title)&& !TextUtils.isEmpty(url))
		{
			Print("webActivity     title="+title+"     url="+url);
			Intent intent=new Intent(mActivity, PrivacyWebActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			mActivity.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Print("CommanBaseActivity.onCreate");
		
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		
		// Lets content draw into the notch area, then asks for the notch geometry; GetMobileInfo
		// later reports what the callback stores.
		notchScreenManager.setDisplayInNotch(this);
        notchScreenManager.getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                Print("Is this screen notch? " + notchScreenInfo.hasNotch);
                if (notchScreenInfo.hasNotch) {
                	
                    // Each rectangle overwrites ScreenHight, so with two notch rectangles the
                    // bottom edge of the last one is kept.
                    for (Rect rect : notchScreenInfo.notchRects) {
                    	Print("高度:"+rect.bottom);
                    	
                    	ScreenHight = rect.bottom;
                    }
                }
            }
        });

		// Must run after mActivity is set, since getTOtelId checks the phone-state permission
		// through mActivity.
		Initmobileinfo();
		
		// Integer division drops milliseconds, giving whole seconds.
		roleCTime = String.valueOf(System.currentTimeMillis()/1000);

		// Keeps the display on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//保持屏幕常亮

		//科大讯飞SDK	
		SpeechUtility.createUtility(CommonBaseActivity.this, "appid=YOUR_APP_ID");
		Print("使用新的appid == appid=YOUR_APP_ID");
		// Created here and used by onBeginSpeaking, onStopSpeaking, setParam and onDestroy; its
		// init result arrives in mInitListener.
		mIat = SpeechRecognizer.createRecognizer(CommonBaseActivity.this, mInitListener);
		// setParam reads accent, endpoint timeouts and punctuation from here, with defaults when
		// nothing is stored.
		mSharedPreferences = getSharedPreferences("com.zheasou.xmb", Activity.MODE_PRIVATE);
		
		//首次获取个人信息
		
		sp = getSharedPreferences("isfirstenter",MODE_PRIVATE);
		// devicemd5 is written only after sendphonedate gets a "success" reply, so an empty value
		// means no upload has succeeded yet and the first-launch report is tried again on this
		// launch.
		devicemd5 = sp.getString("devicemd5", "");
		
		Print("记录的device。。。。。。。。"+devicemd5);
		
		if(TextUtils.isEmpty(devicemd5))
		{
			Print("first enter");
			Readnoticinfo();
		}
		else
		{
			Print("no first enter");
		}
		
	}
	
	/**
	 * Fills the identifiers that GetMobileInfo and sendphonedate report; CheckValue maps "" or the
	 * text "null" to "0".
	 */
	public void Initmobileinfo()
	{
		imei = CheckValue(getTOtelId(this));
		sys_model= Build.MODEL;
		sys_version = Build.VERSION.RELEASE;
		MAC = CheckValue(getWifiMacAddress());
	}
	
	@Override
	protected void onDestroy() 
	{
		// Records the end of the session, either through the running PullService or by starting it
		// with the time as an extra.
		SaveLastLoginTime();
		super.onDestroy();
		// Cancels any listening session before the recognizer is released.
		mIat.cancel();
		mIat.destroy();
		// The receiver is registered only in Init. Android throws IllegalArgumentException when
		// unregistering a receiver that was never registered, as when Init has not run.
		try {
			unregisterReceiver(unityBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			// Init never ran: there is no receiver to unregister.
		}
		Print("销毁监听-----------------");
	}
	
	/**
	 * Reports the network state and device info to the game at once, then re-reports network state
	 * when connectivity changes.
	 */
	public void Init()
	{
		Print("CommanBaseActivity.Init");
		
		GetNetState();
		GetMobileInfo();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(unityBroadcastReceiver, filter);

		
		//启动服务
		Intent intent = new Intent(this, PullService.class);
		// getClass() gives the runtime subclass, so the name passed is that of whichever activity
		// extends this one.
		intent.putExtra("mainActivityName", getClass().getName());
		startService(intent);
	}
	
	/**
	 * Only logs in this class, as do SwitchUser, LoginOut, PointOut and Pay.
	 */
	public void Login()
	{
		Print("CommanBaseActivity.Login");
	}
	
	public void Login(String states)
	{
		Print("CommanBaseActivity.LoginBylatform");
	}
	
	/**
	 * Sends the logout message to the game; no center screen is opened here.
	 */
	public void ShowCenter()
	{
		Print("CommanBaseActivity.ShowCenter");
		
		U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
		
		Print("CommanBaseActivity.ShowCenter11111111");
	}
	
	public void SwitchUser()
	{
		Print("CommanBaseActivity.SwitchUser");
	}
	
	
	
	public void LoginOut()
	{
		Print("CommanBaseActivity.LoginOut");
	}
	
	/**
	 * getString throws on the first missing key, so the fields read before that key are updated
	 * and the rest keep their old values.
	 */
	public void CreateRole(String strUserInfo)
	{
		Print("CommanBaseActivity.CreateRole--"+strUserInfo);
		
		try {
			JSONObject json = new JSONObject(strUserInfo);
			roleId = json.getString("roleId");
			roleName = json.getString("roleName");
			roleLevel = json.getString("roleLevel");
			zoneId = json.getString("zoneId");
			zoneName = json.getString("zoneName");
			balance = json.getString("balance");
			vip = json.getString("vip");
			partyName = json.getString("partyName");
			roleCTime = json.getString("roleCTime");
			fighting = json.getString("fighting");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Same parsing as CreateRole, with the same partial update when a key is missing.
	 */
	public void UpdatePlayerInfo(String strUserInfo)
	{
		Print("CommanBaseActivity.UpdatePlayerInfo--"+strUserInfo);
		
		try {
			JSONObject json = new JSONObject(strUserInfo);
			roleId = json.getString("roleId");
			roleName = json.getString("roleName");
			roleLevel = json.getString("roleLevel");
			zoneId = json.getString("zoneId");
			zoneName = json.getString("zoneName");
			balance = json.getString("balance");
			vip = json.getString("vip");
			partyName = json.getString("partyName");
			roleCTime = json.getString("roleCTime");
			fighting = json.getString("fighting");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Reads only level and fighting; if level is present but fighting is missing, roleLevel
	 * changes and fighting does not.
	 */
	public void UpdateLevel(String strLevelInfo)
	{
		Print("CommanBaseActivity.UpdateLevel:" + strLevelInfo+","+roleName);
		
		try {
			JSONObject json = new JSONObject(strLevelInfo);
			// The key here is "level", not "roleLevel" as in the full role JSON.
			roleLevel = json.getString("level");
			fighting = json.getString("fighting");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only "webActivity" is handled; any other name is just logged, and a null methodName throws
	 * from equals.
	 */
	public void AddMethob(String methodName,String data)
	{
		Print("CommanBaseActivity.AddMethob:" + methodName+","+data);
		if(methodName.equals("webActivity"))
		{
			//调用web页面
			try
			{
				// data is expected to look like {"title":"...","url":"..."}; a missing key skips
				// the page.
				JSONObject json = new JSONObject(data);
				String title = json.getString("title");
				String url = json.getString("url");
				webActivity(title,url);
							
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Request code 1 links the picked image back to onActivityResult.
	 */
	public void OpenAlbum()
	{
		Print("CommanBaseActivity.--OpenAlbum");
		Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the album request with a successful pick; a cancelled pick sends nothing to
		// the game.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null){
		    Uri selectedImage = data.getData();
		    // Queries the picked image's file path column; the game receives that path through
		    // OnOpenAlbum.
		    String[] filePathColumns = {MediaStore.Images.Media.DATA};

		    Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
		    c.moveToFirst();
		    int columnIndex = c.getColumnIndex(filePathColumns[0]);
		    String picturePath = c.getString(columnIndex);
		    c.close();
		    Print("CommanBaseActivity.--call OpenAlbum == "+picturePath);
		    U3DInterface.Call("OnOpenAlbum",picturePath);
		}
	}
	
	public void Exit() 
	{ 	
		// While the dialog is up, further Exit calls do nothing.
		if(!isOpenExit)
		{
			Print("CommanBaseActivity.Exit");
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
			{ 
				public void run() 
				{ 	
	
					AlertDialog alertDialog = new AlertDialog.Builder(CommonBaseActivity.this) 
					.setTitle("退出") 
					.setMessage("确定要退出游戏吗?") 
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{	public void onClick(DialogInterface dialogInterface, int i)
						{
							// The listener runs before System.exit, which ends the process without
							// the normal activity teardown, so onDestroy is not reached.
							if(exitListener!=null)
							{
								exitListener.onSureExit();
							}
							dialogInterface.dismiss(); 
							System.exit(0); 								

						}		
					}) 
					.setNegativeButton("取消", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialogInterface, int i) 
						{
							dialogInterface.dismiss();
							//继续游戏 
							isOpenExit = false;
						} 
					}).create();// 创建 
					alertDialog.show();// 显示对话框 
					isOpenExit = true;
				}
			}); 
		}
	}
	
	public void PointOut(String eventId)
	{
		Print("CommanBaseActivity.PointOut: "+eventId);
	}
	
	/**
	 * Read by the UI runnable of PopupDialog and set to null once its button is clicked.
	 */
	String dialogData;
	@Override
	public void PopupDialog(String data)
	{
		// The text is kept in a field because the UI-thread runnable reads it later. It must hold
		// the button text, one space, then the message (which may hold spaces); a string with no
		// space makes strs[1] throw.
		dialogData = data;
		final Activity currentActivity=UnityPlayer.currentActivity;
		
		currentActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Limit 2 splits only at the first space, so "Retry Network lost again" gives the
				// button "Retry" and the message "Network lost again".
				String[] strs=dialogData.split(" ", 2);
				String strButtonText=strs[0];
				String strDialogText=strs[1];
				Print("CommanBaseActivity.PopupDialog: "+strButtonText+"-"+strDialogText);
				AlertDialog alertDialog = new AlertDialog.Builder(currentActivity).setTitle("提示")
						.setCancelable(false)
						.setMessage(strDialogText)
						.setPositiveButton(strButtonText, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Print("CommanBaseActivity.PopupDialog: onClick");
								dialog.dismiss();
								// The dialog is not cancelable, so this button is the only way to
								// close it; clicking it tells the game to retry.
								U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY, "");
								dialogData = null;

							}
						}).create();// 创建
				Window mWindow = alertDialog.getWindow();
				// TYPE_SYSTEM_ALERT lets the dialog be shown as a system-level window rather than
				// one tied to this activity. From Android 6 that needs the overlay right; without
				// it the dialog stays this activity's, as showing a system window would throw.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(currentActivity))
					mWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alertDialog.show();
			}
		});
	}
	
	
	
	/**
	 * Posts to the UI thread, which stores the text as a plain-text clip labelled "data".
	 */
	protected void setClipboard(final String text) 
	{ 
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{ 
			@Override
	        public void run() 
			{ 
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
				ClipData clipData = ClipData.newPlainText("data", text); 
				clipboard.setPrimaryClip(clipData); 
			} 
		}); 
	} 
	
	/**
	 * Sends network state only when the active network type changes or the network goes away, so
	 * repeated broadcasts for the same type send nothing; for example, going from wifi to mobile
	 * changes lastType and calls GetNetState once.
	 */
	private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CommonBaseActivity.Print("CommanBaseActivity.onReceive"+intent.getAction());
			
			ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();
			
			
			// A network counts as absent when there is no active info or background data is turned
			// off.
			if( info!=null && conn.getBackgroundDataSetting())
			{
				if(lastType !=  info.getType())
				{
					lastType = info.getType();
					GetNetState();
				}
			}
			else 
			{
				if(lastType != -1)
				{
					lastType = -1;
					GetNetState();
				}
			}
		}
	};


	/**
	 * Sends one JSON message with identifiers, free memory in MB, the stored devicemd5 and the
	 * notch height; custom_device is "" until a first-launch upload has succeeded.
	 */
	private void GetMobileInfo()
	{
		Print("CommanBaseActivity.GetMobileInfo");
		String strDeviceMd5=sp.getString("devicemd5", "");
		JSONObject json = new JSONObject();
		
		try
		{
			json.put("mac", MAC);
			json.put("imei", imei);
			json.put("sys_model",sys_model);
			json.put("sys_version", sys_version);
			json.put("avail_memory", GetAvailMemory());
			json.put("custom_device", strDeviceMd5);
			json.put("ScreenHight", ScreenHight);
			U3DInterface.SendMessage(MessageType.ON_GET_PHONE_INFO,json.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Print("CommanBaseActivity.GetMobileInfo"+e.getMessage());
		}
		
		
	}
	    
	//获取IMEI
   //============================================================
    
    private SharedPreferences sp;
	/**
	 * Prefixed device id from getTOtelId, such as "i|..." or "a|...", or "0".
	 */
	public String imei = "";
	/**
	 * cpackage and channel come from the decoded config in Readnoticinfo; sys_model and
	 * sys_version come from Build in Initmobileinfo.
	 */
	public String cpackage = "",channel = "",mac="",device="",sys_model="",sys_version="";
	/**
	 * Upload address built by Readnoticinfo; while it is empty, sendphonedate sends nothing.
	 */
	public String noticurl = "",devicemd5="";

	/**
	 * Tries each source in turn and returns the first usable one with a prefix naming it: i|
	 * telephony id, s| serial, a| ANDROID_ID, otherwise "0". The context parameter is used only
	 * for ANDROID_ID.
	 */
	public String getTOtelId(Context context)
	{
		String deviceId = "";
		String serial = "";
		String device_uniqueid = "";
		
		String[] mPermissionList = new String[]{Manifest.permission.READ_PHONE_STATE};
		
		// From Android 10 the telephony id is not read at all, and the method falls through to the
		// serial.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) 
		{
			int permissionInt = ContextCompat.checkSelfPermission(mActivity, mPermissionList[0]);
			if(permissionInt == PackageManager.PERMISSION_GRANTED)
			{
				TelephonyManager phone = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
				deviceId = phone.getDeviceId();
				if (deviceId != null && !deviceId.equals("")) 
				{
					device_uniqueid = "i|"+deviceId;
					return device_uniqueid;
				}
			}
		}
		
		// Build.UNKNOWN is the platform's placeholder for an unavailable serial, so it is screened
		// out along with "null" and "".
		serial = getDeviceSerial();
		// "null" means the serial could not be read
		if (!serial.equals(Build.UNKNOWN) && !serial.equals("null") && !serial.equals("")) 
		{
			device_uniqueid = "s|"+serial;
			return device_uniqueid;
		}

		// ANDROID_ID is screened for null, the text "null" and "", like the other sources.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null && !androidId.equals("null") && !androidId.equals("")) 
		{
			device_uniqueid = "a|"+androidId;
			return device_uniqueid;
		}

		device_uniqueid = "0";
		
		return device_uniqueid;
	}
	
	/**
	 * Reads the ro.serialno property through the private static Build.getString(String) by
	 * reflection; any reflection failure is logged and the text "null" is returned.
	 */
	public static String getDeviceSerial() 
	{
		String serialno = "null";
		try 
		{
			Class<?> c =Class.forName("android.os.Build");
			Method get =c.getDeclaredMethod("getString", Class.forName("java.lang.String"));
			if(!get.isAccessible())
			{
				get.setAccessible(true);
			}
			// The method is static, so the Build instance passed as receiver is ignored by invoke.
			serialno = (String)get.invoke(new Build(), "ro.serialno");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		return serialno;
	}
	
	/**
	 * "" and the text "null" both become "0", anything else is returned as is, and a null argument
	 * throws from equals.
	 */
	public static String CheckValue(String value) 
	{
		if (value.equals("null")|| value.equals("")) {
			return "0";
		} else {
			return value;
		}
	}
	
	
	/**
	 * Optional; Exit calls it only when it is set, just before ending the process.
	 */
	public OnSureExitListener exitListener;
	
		/**
		 * Formats wlan0's hardware address and writes it into MAC, then returns MAC; if no wlan0
		 * exists or enumeration throws, MAC keeps what it held before.
		 */
		private String getWifiMacAddress()
		{
			try
			{
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces)
				{
                	if (!intf.getName().equalsIgnoreCase("wlan0"))
                		continue;
                	// Only the interface named wlan0, in any case, is used; all others are
                	// skipped.
                	byte[] mac = intf.getHardwareAddress();
					if (mac == null)
                	{
						MAC = "";
                	}

                        StringBuilder buf = new StringBuilder();
                        for (byte aMac : mac)
                        {
							// %02x prints a byte as two unsigned hex digits: 0x0A gives "0a:" and
							// -1 gives "ff:".
							buf.append(String.format("%02x:", aMac));
                        }
                        // Drops the trailing colon that the loop adds after every byte.
                        if (buf.length() > 0)
                                buf.deleteCharAt(buf.length() - 1);
                        MAC = buf.toString();
                }
			}
			catch (Exception ex)
			{
			}

			return MAC;
         }
		
		/**
		 * Sends the result to the game on every call; no connection, other types such as ethernet,
		 * and unlisted mobile subtypes all stay "null".
		 */
		public String GetNetState()
		{
			String netWorkState = "null";
			ConnectivityManager manager  =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager !=  null)
			{
				NetworkInfo info = manager.getActiveNetworkInfo();
				if(info!= null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
				{
					int netType = info.getType();
					switch (netType)
					{
						case ConnectivityManager.TYPE_WIFI:
							netWorkState = "wifi";
							break;
							
						case ConnectivityManager.TYPE_MOBILE:
							
							// Maps subtypes to generations: EDGE, GPRS and CDMA give 2g; UMTS,
							// HSDPA and the EVDO types give 3g; LTE gives 4g.
							switch (info.getSubtype())
							{
								case TelephonyManager.NETWORK_TYPE_EDGE:
								case TelephonyManager.NETWORK_TYPE_GPRS:
								case TelephonyManager.NETWORK_TYPE_CDMA:
									netWorkState = "2g";
									break;
								case TelephonyManager.NETWORK_TYPE_UMTS:
								case TelephonyManager.NETWORK_TYPE_HSDPA:
								case TelephonyManager.NETWORK_TYPE_EVDO_0:
								case TelephonyManager.NETWORK_TYPE_EVDO_A:
								case TelephonyManager.NETWORK_TYPE_EVDO_B:
									netWorkState = "3g";
									break;
								case TelephonyManager.NETWORK_TYPE_LTE:
									netWorkState = "4g";
									break;
								default:
									break;
							}
					
							break;
					}
				}
			}
			Print("CommanBaseActivity.GetNetState: "+netWorkState);
			U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, netWorkState);
			
			return netWorkState;
			
		}

		/**
		 * The flag is inverted: "true" in any case passes false to IsPush, and any other text
		 * passes true; nothing happens while PullService has no instance.
		 */
		@Override
		public void ShieldPush(String b)
		{
			Print("CommanBaseActivity.ShieldPush: " + b);
			if(PullService.GetInstance()!=null)
			{
				PullService.GetInstance().IsPush(!b.equalsIgnoreCase("true"));
			}
		}
		
		/**
		 * Marks the app as in the background for PullService, records the time and tells the game
		 * "1"; onResume clears the flag and sends "0".
		 */
		@Override
		protected void onStop()
		{
			super.onStop();
			
			PullService.isAppOnBackgound = true;
			SaveLastLoginTime();
			U3DInterface.Call("OnRunBackGround", "1");
		}
		
		@Override
		protected void onResume()
		{
			super.onResume();
			PullService.isAppOnBackgound = false;
			U3DInterface.Call("OnRunBackGround", "0");
		}
		
		@Override
		protected void onPause()
		{
			super.onPause();
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
			Print("屏幕切换");
		}
		
		/**
		 * Uses the running PullService when there is one; otherwise it starts the service with the
		 * current time in milliseconds as the lastLoginTime extra.
		 */
		private void SaveLastLoginTime()
		{
			if (PullService.GetInstance() != null)
			{
				PullService.GetInstance().SaveLastLoginTime();
			}
			else
			{
				Intent intent = new Intent(this, PullService.class);
				intent.putExtra("lastLoginTime", System.currentTimeMillis());
				startService(intent);
			}
		}
		
		/**
		 * Converts availMem bytes to MB by dividing by 1048576 (1024*1024) and truncating:
		 * 1610612736 bytes gives 1536.
		 */
		private int GetAvailMemory() 
		{
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			int m = (int)(mi.availMem / 1048576);
			return m;
		}
		
		/**
		 * Parses the first line of /proc/meminfo, such as "MemTotal: 3884512 kB", takes the second
		 * token in kB and divides by 1024, so 3884512 gives 3793; any failure returns 0.
		 */
		private long GetTotalMemory()
		{
			long m = 0;
			try 
			{
				FileReader localFileReader = new FileReader("/proc/meminfo");
				BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
				String tem = localBufferedReader.readLine();
				String [] mem=tem.split("\\s+");
				for(String aa:mem)
				{
					Log.i(tem, aa+"\t");
				}
				
				// mem[0] is the label and mem[1] the number, since the split is on runs of
				// whitespace.
				m = Integer.valueOf(mem[1]).intValue() / 1024;

				localBufferedReader.close();
			} 
			catch (Exception e) 
			{
				
			}
			
			return m;
		}
		

		/**
		 * Returns the meta-data value as text, or null when the key, the meta-data bundle or the
		 * package is not found; non-string values come back through toString.
		 */
		public static String getManifestMeta(Context ctx, String key) 
		{
			String value = null;
			try {
				final PackageManager packageManager = ctx.getPackageManager();
				final ApplicationInfo app = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				// A key that is absent, or a manifest without meta-data, returns null rather than throwing.
				final Object meta = app.metaData == null ? null : app.metaData.get(key);
				if(meta == null)
				{
					Print("not found meta key = "+key);
				}
				else
				{
					value = meta.toString();
				}
				
			} catch (PackageManager.NameNotFoundException e){
				Print("NameNotFoundException : not found meta key = "+key);
			}
			return value;
		}

		/**
		 * Sizes the buffer with available(), fills it with one read and decodes it as UTF-8; any
		 * exception returns "".
		 */
		public String getFromAssets(String fileName)
		{
			String result;
			try
			{
				InputStream in = getResources().getAssets().open(fileName);
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				in.close();
				result = new String(buffer, "UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result = "";
			}
			return result;
		}

		@Override
		public void Pay(String payInfo)
		
		{
			Print("commonBaseActicity.pay:"+payInfo);
		}


		/**
		 * Implemented by callers that want to act when the player confirms exit.
		 */
		public interface OnSureExitListener{
			public void onSureExit();
		};
		
		//语音
		
	    private static final int REQUEST_MIC = 234;
	    /**
	     * Last return code of startListening; anything but ErrorCode.SUCCESS is logged as a
	     * failure.
	     */
	    int ret = 0; // 函数调用返回值
	    /**
	     * Bottom edge in pixels of the notch rectangle from the notch callback; stays 0 on screens
	     * without a notch.
	     */
	    private int ScreenHight = 0;
	    private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
	    /**
		 * 初始化监听。
		 */
		private InitListener mInitListener = new InitListener() 
		{

			// An init failure is only logged; later calls on mIat still go ahead.
			@Override
			public void onInit(int code)
			{
				Print("SpeechRecognizer init() code = " + code);
				if (code != ErrorCode.SUCCESS) 
				{
					Print( "初始化失败，错误码：" + code);
				}
			}
		};
		
		/**
		 * Without microphone permission it only asks for it and does not start listening in this
		 * call.
		 */
		public void onBeginSpeaking()
		{
			Print("科大讯飞SDK----开始说话");
		    String[] permissionList = new String[]{ Manifest.permission.RECORD_AUDIO};
			int permissionInt = ContextCompat.checkSelfPermission(mActivity, permissionList[0]);
			if(permissionInt != PackageManager.PERMISSION_GRANTED)
			{
				Print( "请求语音权限");
				ActivityCompat.requestPermissions(mActivity,new String[] {Manifest.permission.RECORD_AUDIO},REQUEST_MIC);
			}
			else
			{
				// Stops any running session and clears old fragments and text, so results from an
				// earlier session are not joined into this one.
				mIat.stopListening();
				FlowerCollector.onEvent(CommonBaseActivity.this, "iat_recognize");
				mIatResults.clear();

				textReslut=null;
				// Parameters are reset and applied before every start, so preference changes take
				// effect on the next session.
				setParam();
				ret = mIat.startListening(mRecognizerListener);
				if (ret != ErrorCode.SUCCESS) 
				{
					Print("听写失败" + " 错误号" + ret);
				}
			}
				
		}

		/**
		 * 停止录音
		 */
		public void onStopSpeaking() 
		{
			// Stops recording; results for audio already captured still arrive through
			// mRecognizerListener.
			Print("科大讯飞SDK----结束录音");

			mIat.stopListening();
		}
		
		/**
		 * 听写监听器。
		 */
		private RecognizerListener mRecognizerListener = new RecognizerListener() {

			@Override
			public void onBeginOfSpeech() 
			{
				// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
				Print("开始说话");
			}

			@Override
			public void onError(SpeechError error)
			{
				// Errors reach the game through the same SpeechRecognition call as results, marked
				// by a leading &.
				textReslut = "&" + error.getPlainDescription(true);
				U3DInterface.Call("SpeechRecognition",textReslut);
				Print(error.getPlainDescription(true));
			}

			@Override
			public void onEndOfSpeech() 
			{
				// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
				Print("实时录音结束");
				
			}

			@Override
			public void onResult(RecognizerResult results, boolean isLast) 
			{
				Print(results.getResultString());
				// Each partial result is merged first; the game is called only once, with the
				// whole joined text, when isLast is set.
				printResult(results);
				if (isLast) 
				{
					U3DInterface.Call("SpeechRecognition",textReslut);
					Print("科大讯飞---语音识别结束："+textReslut);
				}
			}

			@Override
			public void onVolumeChanged(int volume, byte[] data)
			{
				Print("当前正在说话，音量大小：" + volume);
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
			{

			}
		};
		
		/**
		 * 参数设置
		 */
		public void setParam() 
		{
			// 清空参数
			mIat.setParameter(SpeechConstant.PARAMS, null);
			// 设置听写引擎
			mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
			// 设置返回结果格式
			mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
			// Language is fixed to zh_cn; the stored preference only chooses the accent, with
			// mandarin as the default.
			String lag = mSharedPreferences.getString("iat_language_preference","mandarin");
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			mIat.setParameter(SpeechConstant.ACCENT,lag);
			// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
			mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));
			// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
			mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));
			// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
			mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));
			// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
			mIat.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");
			// The path is relative to the external storage root, giving
			// <root>/Android/data/<package>/files/msc/iat.wav.
			String path= "/Android/data/"+getPackageName()+"/files/msc/iat.wav";
			mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,Environment.getExternalStorageDirectory()+path);
		}
		
		/**
		 * Gets the text from JsonParser and the sn field from the raw JSON, stores the text under
		 * sn, then rebuilds textReslut from all stored texts in order: sn 1 "hello " then sn 2
		 * "world" gives "hello world".
		 */
		private void printResult(RecognizerResult results) 
		{
			String text = JsonParser.parseIatResult(results.getResultString());

			String sn = null;
			// 读取json结果中的sn字段
			try {
				JSONObject resultJson = new JSONObject(results.getResultString());
				sn = resultJson.optString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the JSON did not parse, sn stays null and the text is stored under a null key.
			mIatResults.put(sn, text);

			StringBuffer resultBuffer = new StringBuffer();
			for (String key : mIatResults.keySet()) 
			{
				resultBuffer.append(mIatResults.get(key));
			}

			textReslut=resultBuffer.toString();
		}
		
		// 解密
		public static String Decrypt(String sSrc, String sKey) throws Exception {
			// Any Exception, such as bad input or failed decryption, ends in a null return; a null
			// key or one that is not exactly 16 characters also returns null.
			try {
				// 判断Key是否正确
				if (sKey == null) {
					System.out.print("Key为空null");
					return null;
				}
				// 判断Key是否为16位
				if (sKey.length() != 16) {
					System.out.print("Key长度不是16位");
					return null;
				}
				// A 16-character key with non-ASCII characters gives more than 16 UTF-8 bytes, so
				// init fails and null is returned.
				byte[] raw = sKey.getBytes("utf-8");
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);

				byte[] encrypted1 = null;

				Base64 base64 = new Base64();
				encrypted1 = base64.decode(sSrc);

				try {
					byte[] original = cipher.doFinal(encrypted1);
					String originalString = new String(original, "utf-8");
					return originalString;
				} catch (Exception e) {
					System.out.println(e.toString());
					return null;
				}
			} catch (Exception ex) {
				System.out.println(ex.toString());
				return null;
			}

		}

		
		/**
		 * Config string read by Readnoticinfo; while it is empty, no config is decoded and no
		 * upload happens.
		 */
		public static String sign = "";
		 /**
		  * Called from onCreate only while no devicemd5 is stored.
		  */
		 public void Readnoticinfo() 
		 {

				if (sign.equals(""))
				{
					Print("sign 参数为null");
					return;
				}
				// sign 的首尾各 8 位拼成密钥，中间部分为密文
		        String src = sign.substring(8, sign.length() - 8);
		        // For a 40-character sign, the key is characters 0-7 plus 32-39, 16 in all, and
		        // the ciphertext is characters 8-31.
		        String key = sign.substring(0,8) + sign.substring(sign.length() - 8,sign.length());
		        String info = "";
		         try 
		         {
		        	 info = Decrypt(src,key);
		        	 Print("获取到的noticinfo :"+info);
		        	 if(info==null||info.equals(""))
		        		 return ;
		        	 JSONObject json = new JSONObject(info);
		        	 noticurl = "http://"+json.getString("center_server")+"/connector/client";
		        	 cpackage = json.getString("package");
		             channel = json.getString("channel");
		             sendphonedate("101");
		        } catch (Exception e) {
		             e.printStackTrace();
		         }
		 }
		 
		 /**
		  * Builds a form body from the device fields and posts it on a new thread; the reply is
		  * checked on that thread.
		  */
		 public void sendphonedate(final String memo)
		 {
			 if(noticurl.equals(""))
	    	 {
	    		 Print("获取到的上传地址noticurl null");
	    		 return;
	    	 }
	    	 // Hashing imei with the current millis gives a new devicemd5 on each call, and the
	    	 // stored one is replaced only on success.
	    	 devicemd5 = md5(imei+System.currentTimeMillis());
	    	 final String loginfo = "func=device"+
						 "&device="+this.imei+
						 "&package="+this.cpackage+
						 "&channel="+this.channel+
						 "&location="+memo +
						 "&mac="+this.MAC+
						 "&sys_model="+this.sys_model+
						 "&sys_version="+this.sys_version+
						 "&custom_device="+devicemd5;
		 Print("sendphonedate :"+loginfo+"    "+noticurl);
			 new Thread(new Runnable() {
				 
			        @Override
			        public void run() 
			        {
			        		// transport returns "" on any failure, so the success check fails and
			        		// devicemd5 is not saved, which makes the next launch try again.
			        		String json = transport(noticurl,loginfo);
			        		Print("sendphonedate :"+json);
			        		if(json.equals("success"))
			        		{
								Print("启动提交成功");
			        			getSharedPreferences("isfirstenter",MODE_PRIVATE).edit().putString("devicemd5", devicemd5).commit();
			        		}
			        }
			 }).start();
		 }

		 /**
		  * POSTs the body as UTF-8 with 10-second connect and read timeouts and returns the reply
		  * lines joined without line breaks; on an exception it logs and returns what was read so
		  * far.
		  */
		 public String transport(String serviceUrl, String requestStrJson) 
		 {
			    StringBuffer strBuffer = new StringBuffer();
			    
			    try 
			    {
			    	URL url = new URL(serviceUrl);
			    	HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
			    	conn.setRequestMethod("POST");   //设置请求方法
			    	conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			    	conn.setRequestProperty("charset","UTF-8");//设置请求头参数
			    	conn.setDoOutput(true); 
			    	conn.setDoInput(true);  
			    	conn.setReadTimeout(10000);
			    	conn.setConnectTimeout(10000);
			    	OutputStream out = conn.getOutputStream();
			    	DataOutputStream dos=new DataOutputStream(out); 
			    	dos.write(requestStrJson.getBytes("utf-8"));
			    	dos.flush();
			    	out.close();
			    	
			    	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
			    	String str = "";
			    	while((str =bufferedReader.readLine()) != null)
			    	{
			    		strBuffer.append(str);
			    	}
			    	bufferedReader.close();
			    	
			    }
			    catch (Exception e) 
			    {
					Print(String.valueOf(e.getMessage()));
			    }
			return strBuffer.toString();
		}
		 /**
		  * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase
		  * hex characters; null or empty input returns "".
		  */
		 public static String md5(String string) 
		 {
			Print("custom_device----------"+string);
			byte[] hash;
			if(TextUtils.isEmpty(string))
			{
				return "";
			}
	        try 
	        {
	            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
	            StringBuilder hex = new StringBuilder();
	            for (byte aHash : hash) 
	            {
	                // Masking with 0xFF avoids sign extension, and a single digit is padded, so
	                // 0x0A becomes "0a", not "a".
	                String h = Integer.toHexString(0xFF & aHash);
	                if (h.length() == 1) hex.append("0");
	                hex.append(h);
	            }
	            return hex.toString();
	        } catch (NoSuchAlgorithmException e) {
	        	e.printStackTrace();
	        }
	        return "";
	    }
}
