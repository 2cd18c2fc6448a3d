/*
 * Static entry points that Unity calls from C#. The class keeps a push-registration flag and
 * routes analytics events to JAdManagerHelper or JZStatisticsHelper. It passes device identifiers
 * through from JZStatisticsHelper and screen-notch queries through to NotchScreenCheck. It also
 * reads device facts from /proc/cpuinfo, ActivityManager, StatFs and system properties. Many of
 * these methods catch failures and return a fallback such as "", false, 0 or -1 instead of
 * throwing. CallUnity sends messages back to the Unity object "Main".
 */
package com.qk.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatra.statistics.ad.JAdManagerHelper;
import com.zensatra.statistics.sdk.JZStatisticsHelper;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.NetworkInterface;
import java.util.Map;

public class UnityCallJava {
	
	
	/**
	 * Unity object that CallUnity delivers messages to.
	 */
	public static final String addressee = "Main";
	public static final String AndroidCallUnityFun = "AndroidCallUnity";
	/**
	 * Set only by registerPush and never cleared in this class; it gates getPushToken and is
	 * reported by getRegisterPushFlag.
	 */
	static boolean _registerPush = false;
	
    public static void registerPush(Context context) {
    	Log.i("TPush", "registerPush");
    	_registerPush = true;
    }
    
    /**
     * Returns null until registerPush has run, and the fixed text "000000" afterwards.
     */
    public static String getPushToken(Context context) {
    	if(!_registerPush) return null;
    	
    	Log.i("TPush", "getPushToken");
    	return "000000";
    }
    
    public static boolean getRegisterPushFlag() {
    	Log.i("TPush", "getRegisterPushFlag");
    	return _registerPush;
    }
    
    public static void openOtherPush(Context context) {
    	Log.i("TPush", "openOtherPush");
    }
    
    public static void openXiaoMiPush(Context context) {
    	Log.i("TPush", "openXiaoMiPush");
    }
	
	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}
	
    /**
     * func names the C# method on the "Main" object, and msg is passed as its single string
     * argument.
     */
    public static void CallUnity(String func,String msg)
    {
    	UnityPlayer.UnitySendMessage(addressee, func, msg);
    }
	
	public static void addJZStatisticsEvent(Context context, String event_name, Map<String,String> data)
	{
        Log.d("dev_tag", "addJZStatisticsEvent================" + event_name);
		    //按事件类型上报到广告服务
        if(event_name.equals("active")) {
            JAdManagerHelper.getInstance().active(data);
        }else if(event_name.equals("login")){
            JAdManagerHelper.getInstance().login(data);
        }else if(event_name.equals("pay")){
            JAdManagerHelper.getInstance().pay(data);
        }else if(event_name.equals("register")){
            JAdManagerHelper.getInstance().register(data);
        }else if(event_name.equals("create_role")){
            JAdManagerHelper.getInstance().createGameRole(data);
        }else{
            JAdManagerHelper.getInstance().event(event_name,data);
        }


	}
	
	public static void logEventBase(Context context,String name, String data)
	{
        // The TypeToken keeps the generic Map<String,String> type, which erasure would otherwise
        // lose, so Gson can parse '{"level":"5"}' into {level=5}.
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Gson gson = new Gson();
        Map<String, String> map = gson.fromJson(data, type);
		JZStatisticsHelper.getInstance().AddEvent(context, name, map);

	}
	
	public static String getDevice()
	{
		return JZStatisticsHelper.getInstance().getDevice();
	}
	
	public static String getSysVersion()
	{
		// Reads the platform release string straight from Build, while getOSVersion asks the
		// statistics helper instead.
		return Build.VERSION.RELEASE;
	}
	
	public static String getAppId()
	{
		return JZStatisticsHelper.getInstance().getAppId();
	}
	
	public static String getOSVersion()
	{
		return JZStatisticsHelper.getInstance().getos();
	}
	
	public static String getBuild()
	{
		return JZStatisticsHelper.getInstance().getBuild();
	}
	
	public static String getDeviceType()
	{
		return JZStatisticsHelper.getInstance().getDevice_type();
	}

	public static String getImei(){
		return JZStatisticsHelper.getInstance().getImei();
	}

	public static String getSnCode(){
		return JZStatisticsHelper.getInstance().getSnCode();
	}


	public static String getGameId(){
		 return JZStatisticsHelper.getInstance().getGameId();
	}


	public static String getMac(){
		return JZStatisticsHelper.getInstance().getMac();
	}


	public static String getAndroidId(){
		return JZStatisticsHelper.getInstance().getAndroidId();
	}


	public static String getOaid(){
		return JZStatisticsHelper.getInstance().getOaid();
	}

	public static int getStatusBarHeight(Context ctx)
	{
		// This and the notch wrappers below pass ctx straight through and return
		// NotchScreenCheck's int unchanged.
		return NotchScreenCheck.getStatusBarHeight(ctx);
	}
	
	public static int getStatusBottomHeight(Context ctx)
	{
		return NotchScreenCheck.getStatusBottomHeight(ctx);
	}
	
	public static int hasNotchScreen(Context ctx)
	{
		return NotchScreenCheck.hasNotchScreen(ctx);
	}
	
	public static int hasNotchInHuaWei(Context ctx)
	{
		return NotchScreenCheck.hasNotchInHuaWei(ctx);
	}
	
	public static int hasNotchInOppo(Context ctx)
	{
		return NotchScreenCheck.hasNotchInOppo(ctx);
	}
	
	public static int hasNotchInVivo(Context ctx) 
	{
		return NotchScreenCheck.hasNotchInVivo(ctx);
	}
	
	public static int hasNotchInXiaoMi() 
	{
		return NotchScreenCheck.hasNotchInXiaoMi();
	}
	
	public static int hasNotchAfterAndroidPVersion() {
		return NotchScreenCheck.hasNotchAfterAndroidPVersion();
	}
	
	public static String getMacAddress(){
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // Tries eth1, then wlan0, and returns the fixed fallback text when neither interface
            // exists.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }
            // If the interface has no hardware address this returns null, the loop below throws,
            // and the catch leads to the same fallback.
            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits plus a colon; a negative byte is
                // formatted as its unsigned value, so bytes 0x0A, -1 give "0A:FF:", and the
                // trailing colon is removed next.
                stringBuffer.append(String.format("%02X:", b));
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:02";
    }
	
	public static void setAppId(String appId)
	{
		JZStatisticsHelper.getInstance().setAppId(appId);
	}

	public static void setAppKey(String appKey) {
		JZStatisticsHelper.getInstance().setAppKey(appKey);
	}

	public static void setStringToClipboard(Context context, String text) {

			// Replaces the current primary clip with plain text under the fixed label "Label".
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Label", text);
			clipboard.setPrimaryClip(clip);

	}

	//获取CPU信息
	public static String getCpuName() {
		String line;
		// The first line containing "Hardware" wins, and the method returns the text between the
		// first and second colon, leading space included; "Hardware\t: XYZ" gives " XYZ". No match
		// or an IOException gives "".
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			while ((line = reader.readLine()) != null) {
				if(line.contains("Hardware")) {
					return line.split(":")[1];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	//检测cpu是否为64位
	public static boolean isCpu64() {
		String line;
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			while ((line = reader.readLine()) != null) {
				// A match on "aarch64" anywhere in any line counts; if nothing matches, or reading
				// fails, the result is false.
				if(line.contains("aarch64")) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}


	//获取可用内存，单位M
	public static double availableMemory(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// The long divisions truncate before the result is widened to double: 1,610,612,736 bytes
		// gives 1536.0, and 1,610,000,000 gives 1535.0.
		return mi.availMem/1024/1024;
	}

	//获取已使用内存，单位M
	public static double usedMemory(Context context) {
		// Debug.getPss reports this process's proportional set size in KB; the integer division
		// gives whole MB, so 250,000 KB becomes 244.0.
		return Debug.getPss()/1024;
	}

	/**
	 * 应用重启
	 */
	public static void restartApp(Context activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		intent.putExtra("REBOOT", "reboot");
		// FLAG_ONE_SHOT makes the pending intent usable once; it launches the app's launcher
		// activity with extra REBOOT=reboot.
		PendingIntent restartIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The alarm is set about 100 ms ahead before the process kills itself; AlarmManager holds
		// the pending intent, so the app starts again after the process has died.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	//通过反射，用HUAWEI特定的接口，来识别HARMONYOS,如果发生异常，可默认为不是鸿蒙系统
	public static boolean isHarmonyOS() {
		try {
			Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
			// getOsBrand is static, so the receiver passed to invoke is ignored; the result is
			// true only when the brand equals "harmony" exactly. Any failure, such as the class
			// being absent, gives false.
			Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
			return "harmony".equals(osBrand);
		} catch (Exception e) {
			// getStackTrace only returns the trace array, so nothing is logged here.
			e.getStackTrace();
			return false;
		}
	}
	public static String getHarmonyVersion() {
		return getProp("hw_sc.build.platform.version", "");
	}
	/**
	 * Calls the hidden SystemProperties.get(String) by reflection; a null or empty value, or any
	 * Throwable, gives defaultValue, so getHarmonyVersion returns "" when the property is absent.
	 */
	public static String getProp(String property, String defaultValue) {
		try {
			Class<?> spClz = Class.forName("android.os.SystemProperties");
			Method method = spClz.getDeclaredMethod("get", String.class);
			String value = (String) method.invoke(spClz, property);
			value = (android.text.TextUtils.isEmpty(value)) ? defaultValue : value;
			return value;
		} catch (Throwable e) {
			e.getStackTrace();
		}
		return defaultValue;
	}

	//返回磁盘内存总大小，单位byte
	public static double getTotalInternalMemorySize()
	{
		try{
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// Both factors are long, so the product cannot overflow int: 4096-byte blocks ×
			// 30,000,000 blocks = 122,880,000,000. Any exception gives -1.
			return blockSize*totalBlocks;
		}catch (Exception e){
			e.getStackTrace();
		}
		return  -1;
	}
	//返回磁盘内存可用大小，单位byte
	public static double getAvailableInternalMemorySize()
	{
		try{
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Available blocks leave out the blocks reserved by the system, so this is what the
			// app can actually use.
			return blockSize*availableBlocks;
		}catch (Exception e){
			e.getStackTrace();
		}
		return -1;
	}

	//SD卡状态检测
	public static boolean isSDCardEnable()
	{
		// True only for the exact MEDIA_MOUNTED state; a read-only mount reports a different state
		// and counts as false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	//返回外存总大小，单位byte
	public static double getTotalExternalMemorySize()
	{
		try{
			// Returns -1 both when storage is not mounted and when an exception occurs.
			if(isSDCardEnable())
			{
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				return blockSize*totalBlocks;
			}
		}catch (Exception e){
			e.getStackTrace();
		}

		return -1;
	}

	//返回Sdcard剩余容量，单位byte
	public static double getFreeSpace() {
		try{
			// Unlike getTotalExternalMemorySize, this returns 0 when storage is not mounted and
			// keeps -1 for exceptions.
			if(isSDCardEnable())
			{
				String path = Environment.getExternalStorageDirectory().getPath();
				Log.i("getFreeSpace Path: ", path);

				StatFs stat = new StatFs(path);
				long availableBlocks = stat.getAvailableBlocksLong();
				long blockSize = stat.getBlockSizeLong();
				return availableBlocks * blockSize;
			}
			return 0;
		}catch (Exception e){
			e.getStackTrace();
		}

		return -1;

	}

	/**
	 * Plain holder filled by getSDCardInfo; its toString prints one key=value per line. Free
	 * counts include reserved blocks, while available counts only those usable by the app.
	 */
	public static class SDCardInfo {
		boolean isExist;
		long totalBlocks;
		long freeBlocks;
		long availableBlocks;
		long blockByteSize;
		long availableBytes;
		long freeBytes;
		long totalBytes;

		@Override
		public String toString() {
			return "isExist=" + isExist + "\ntotalBlocks=" + totalBlocks + "\nfreeBlocks=" + freeBlocks
					+ "\navailableBlocks=" + availableBlocks + "\nblockByteSize=" + blockByteSize + "\ntotalBytes=" + totalBytes
					+ "\nfreeBytes=" + freeBytes +"\navailableBytes="+availableBytes;
		}
	}

	/**
	 * 返回SD卡容量信息
	 */
	public  static String getSDCardInfo()
	{
		try{
			SDCardInfo sd = new SDCardInfo() ;
			// When storage is not mounted the fields are never read, and the fixed text below is
			// returned; "" comes back only when an exception occurs.
			if(isSDCardEnable())
			{
				sd.isExist = true;
				StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath()) ;
				sd.totalBlocks = sf.getBlockCountLong() ;
				sd.blockByteSize = sf.getBlockSizeLong() ;
				sd.availableBlocks = sf.getAvailableBlocksLong() ;
				sd.availableBytes = sf.getAvailableBytes() ;
				sd.freeBlocks = sf.getFreeBlocksLong() ;
				sd.freeBytes = sf.getFreeBytes() ;
				sd.totalBytes = sf.getTotalBytes() ;
				return sd.toString() ;
			}

			else {
				return "sdcard unable!";      //没有SD卡
			}
		}catch (Exception e){
			e.getStackTrace();
		}
		return "";


	}

	//返回应用内部存储目录
	public static String GetApplicationInnerDir(Context context)
	{
		try{
			// Path of the app-private files directory, or "" if the lookup throws.
			return context.getFilesDir().getPath();
		}catch (Exception e){
			e.getStackTrace();
		}
		return "";

	}


}
