/*
 * Gathers a one-time snapshot of device, app and network facts into a map, and tracks the current
 * network type as it changes. getInstance creates one shared instance under a lock. The
 * constructor reads the install time, registers a network listener (a default-network callback on
 * Android 7.0 and later, a connectivity broadcast receiver below that), and then fills mDeviceInfo
 * in setupDeviceInfo. The listener writes currentNetworkType and isNetWorkChanged from system
 * callbacks, and getCurrentNetworkType reads them. The map keeps the values taken at construction,
 * so later network changes show only through getCurrentNetworkType.
 */
package com.zensatra.statistics.sdk.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zensatra.statistics.sdk.NetworkReceiver;
import com.zensatra.statistics.sdk.core.JZConstants;
import com.zensatra.statistics.sdk.util.EmulatorDetector;
import com.zensatra.statistics.sdk.util.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息加载类: 加载设备各种必须信息
 */
public class DeviceInfo {
    /**
     * Guards the creation of sInstance in getInstance, so concurrent first calls build only one
     * DeviceInfo.
     */
    public static final Object sInstanceLock = new Object();
    public static DeviceInfo sInstance = null;

    /**
     * 屏幕宽高
     */
    public static int[] getDeviceSize(Context context) {
        // Index 0 holds width and index 1 holds height; both stay 0 if the display lookup throws
        // and getResources returns null.
        int[] size = new int[2];
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // 屏幕当前旋转方向
            int rotation = display.getRotation();
            Point point = new Point();
            int realWidth = 0;
            int realHeight = 0;
            // getRealSize on API 17+ includes system bars, while getSize and getWidth/getHeight
            // report the area left for the app, so the stored size depends on API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 17
                display.getRealSize(point);
                realWidth = point.x;
                realHeight = point.y;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
            } else {
                // 13
                display.getSize(point);
                realWidth = point.x;
                realHeight = point.y;
            }
            // Values are swapped back to natural orientation: a phone held in landscape
            // (ROTATION_90) that reports 2340x1080 is stored as width 1080 and height 2340.
            size[0] = getNaturalWidth(rotation, realWidth, realHeight);
            size[1] = getNaturalHeight(rotation, realWidth, realHeight);
        } catch (Exception e) {
            // Fallback when the window service or display calls throw; DisplayMetrics gives sizes
            // in the current orientation, with no swapping.
            if (context.getResources() != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                size[0] = dm.widthPixels;
                size[1] = dm.heightPixels;
            }
        }
        return size;
    }

    /**
     * For ROTATION_90 and ROTATION_270 the axes are swapped, so the reported width is the natural
     * height; getNaturalWidth below does the mirror case.
     */
    public static int getNaturalHeight(int rotation, int realWidth, int realHeight) {
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            return realHeight;
        } else {
            return realWidth;
        }
    }

    public static int getNaturalWidth(int rotation, int realWidth, int realHeight) {
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            return realWidth;
        } else {
            return realHeight;
        }
    }

    /**
     * 首次安装时间
     */
    public long firstInstallTime;

    /**
     * 设备信息
     */
    public final Map<String, Object> mDeviceInfo = new HashMap<>();
    public final Context mContext;
    /**
     * Only ever set to true, by the network listener and in getCurrentNetworkType;
     * currentNetworkType below stays null until a listener fires, and the string "NULL" means no
     * known network.
     */
    public volatile boolean isNetWorkChanged = false;
    /**
     * 当前网络类型
     */
    public volatile String currentNetworkType;
    /**
     * Holds whether ACCESS_NETWORK_STATE was granted, checked once in the constructor; when it is
     * false, getNetworkType returns "NULL" without querying anything.
     */
    public final boolean mHasPermission;

    public DeviceInfo(Context context) {
        // Keeping the application context rather than the caller's means the singleton and its
        // listener do not hold on to an Activity.
        mContext = context.getApplicationContext();
        mHasPermission = checkHasPermission(mContext, "android.permission.ACCESS_NETWORK_STATE");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup throws, firstInstallTime stays 0, and setupDeviceInfo stores
            // that 0.
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setupDeviceInfo must run after firstInstallTime is assigned, because it copies that
        // field into the map.
        initNetworkObserver();
        setupDeviceInfo(context);
    }

    /**
     * Finds ContextCompat by reflection, trying AndroidX first and then the support library, so
     * neither is needed at compile time.
     */
    private boolean checkHasPermission(Context context, String permission) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName("androidx.core.content.ContextCompat");
        } catch (Exception ignored) {
        }
        // If neither ContextCompat (AndroidX or the support library) is on the classpath, the
        // permission is treated as granted.
        if (clazz == null) {
            try {
                clazz = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception ignored) {
            }
        }
        if (clazz == null) {
            return true;
        }
        // Errors while finding or invoking checkSelfPermission are swallowed and also count as
        // granted; only an explicit result other than PERMISSION_GRANTED yields false.
        try {
            Method method = clazz.getMethod("checkSelfPermission", Context.class, String.class);
            @SuppressLint("MissingPermission") int ret = (int) method.invoke(null, context, permission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * 运营商信息
     */
    @SuppressLint("MissingPermission")
    public static String getCarrier(Context context) {
        // Maps the SIM operator code (MCC plus MNC) to a Chinese carrier name; the map is rebuilt
        // on every call as an anonymous HashMap subclass.
        Map<String, String> carrierNames = new HashMap<String, String>() {
            {
                put("46000", "中国移动");
                put("46002", "中国移动");
                put("46007", "中国移动");
                put("46008", "中国移动");
                put("46001", "中国联通");
                put("46006", "中国联通");
                put("46009", "中国联通");
                put("46003", "中国电信");
                put("46005", "中国电信");
                put("46011", "中国电信");
                put("46004", "中国卫通");
                put("46020", "中国铁通");
            }
        };
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();
            // A code found in the map returns the mapped name; any other code falls back to the
            // SIM's own operator name, and if that is empty too the method ends with "".
            if (!TextUtils.isEmpty(operator) && carrierNames.containsKey(operator)) {
                return carrierNames.get(operator);
            }
            String operatorName = telephonyManager.getSimOperatorName();
            if (!TextUtils.isEmpty(operatorName)) {
                return operatorName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives an empty string, never null, when no SIM name is available or a telephony call
        // throws.
        return "";
    }

    /**
     * @return 系统语言
     */
    @SuppressLint("ObsoleteSdkInt")
    private String getSystemLanguage() {
        Locale language;
        // On API 24+ the first entry of the user's locale list is used; getLanguage keeps only the
        // language code, for example "zh" for zh-CN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = LocaleList.getDefault().get(0);
        } else {
            language = Locale.getDefault();
        }
        return language.getLanguage();
    }

    /**
     * 网络状态变化监听
     */
    @SuppressLint("ObsoleteSdkInt")
    private void initNetworkObserver() {
        // 监听网络变化(2种方式, 7.0以下使用 broadcast, 7.0及以上使用 callback 回调)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // onAvailable reads the type afresh and raises the change flag, while onLost only
            // writes "NULL" and leaves the flag as it is.
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    currentNetworkType = getNetworkType();
                    isNetWorkChanged = true;
                    super.onAvailable(network);
                }

                @Override
                public void onLost(Network network) {
                    currentNetworkType = "NULL";
                    super.onLost(network);
                }
            });
        } else {
            NetworkReceiver.ConnectivityListener listener = new NetworkReceiver.ConnectivityListener() {
                @Override
                public void onChanged() {
                    currentNetworkType = getNetworkType();
                    isNetWorkChanged = true;
                }
            };
            NetworkReceiver networkReceiver = new NetworkReceiver(listener);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Turns the mobile data subtype into a generation label, using the active NetworkInfo subtype
     * when telephony reports UNKNOWN, throws, or tm is null.
     */
    private String mobileNetworkType(Context context, TelephonyManager tm, ConnectivityManager cm) {
        int subtype = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (tm != null) {
            try {
                // On API 30+ getDataNetworkType is used only when checkHasPermission reports
                // READ_PHONE_STATE as granted; otherwise getNetworkType is tried, and any
                // exception counts as UNKNOWN.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && checkHasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    subtype = tm.getDataNetworkType();
                } else {
                    subtype = tm.getNetworkType();
                }
            } catch (Exception ignored) {
                subtype = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }
        }
        if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN && cm != null) {
            @SuppressLint("MissingPermission") NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                subtype = networkInfo.getSubtype();
            }
        }
        // For example LTE gives "4G" and NR gives "5G"; any subtype not listed, UNKNOWN included,
        // gives "NULL".
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case 19: // LTE_CA
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "NULL";

        }
    }

    /**
     * 获取网络类型
     */
    @SuppressLint("MissingPermission")
    public String getNetworkType() {
        // netType holds "NULL" until the mobile result is assigned, so an exception anywhere in
        // the lookup returns "NULL".
        String netType = "NULL";
        try {
            if (!mHasPermission) {
                return "NULL";
            }
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wi-Fi is checked first, so Wi-Fi that is connected or connecting wins over mobile
            // data; a null cm skips this check, and mobileNetworkType still runs.
            if (cm != null) {
                NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting()) {
                    netType = "WIFI";
                    return netType;
                }
            }
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            netType = mobileNetworkType(mContext, telephonyManager, cm);
        } catch (Exception ignore) {
        }
        return netType;
    }

    private void setupDeviceInfo(Context context) {
        // Every value is read once here, and none of them, the network type included, is updated
        // later.
        mDeviceInfo.put(JZConstants.KEY_INSTALL_TIME, firstInstallTime);
        mDeviceInfo.put(JZConstants.KEY_OS, "Android");
        mDeviceInfo.put(JZConstants.KEY_OS_VERSION, Build.VERSION.RELEASE);
        mDeviceInfo.put(JZConstants.KEY_BUILD_ID, Build.ID);
        mDeviceInfo.put(JZConstants.KEY_MANUFACTURER, Build.MANUFACTURER);
        mDeviceInfo.put(JZConstants.KEY_DEVICE_MODEL, Build.MODEL);
        mDeviceInfo.put(JZConstants.KEY_BUILD_BRAND, Build.BRAND);
        int[] deviceSize = getDeviceSize(context);
        mDeviceInfo.put(JZConstants.KEY_SCREEN_WIDTH, deviceSize[0]);
        mDeviceInfo.put(JZConstants.KEY_SCREEN_HEIGHT, deviceSize[1]);
        String carrier = getCarrier(context);
        mDeviceInfo.put(JZConstants.KEY_CARRIER, carrier);
        String systemLanguage = getSystemLanguage();
        mDeviceInfo.put(JZConstants.KEY_SYSTEM_LANGUAGE, systemLanguage);
        mDeviceInfo.put(JZConstants.KEY_APP_VERSION, Utils.getPackVersion(context));
        mDeviceInfo.put(JZConstants.KEY_SIMULATOR, EmulatorDetector.isEmulator());
        // System.getProperty returns null when http.agent is not set, so the UA entry can be null.
        mDeviceInfo.put(JZConstants.KEY_UA, System.getProperty("http.agent"));
        mDeviceInfo.put(JZConstants.KEY_NETWORK_TYPE, getNetworkType());
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static DeviceInfo getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new DeviceInfo(context);
            }
            return sInstance;
        }
    }

    /**
     * Returns the internal map itself rather than a copy, so changes made by a caller are seen by
     * every later reader.
     */
    public Map<String, Object> getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * Detection runs again only after a change has been seen and the stored type is "NULL", as
     * after onLost. Before any listener fires, the flag is false, so the stored value is returned
     * as it is, possibly null.
     */
    public String getCurrentNetworkType() {

        if (isNetWorkChanged) {
            if ("NULL".equals(currentNetworkType)) {
                currentNetworkType = getNetworkType();
                if (!"NULL".equals(currentNetworkType)) {
                    isNetWorkChanged = true;
                }
            }
        }
        return currentNetworkType;
    }
}
