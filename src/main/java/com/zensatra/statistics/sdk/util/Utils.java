/*
 * Static helpers for reading app, channel and device identifiers, choosing report URLs, building
 * query strings, copying JSON and logging with the caller's source location. Channel and app ids
 * come from readPayload, which tries several APK channel readers in turn and falls back to
 * META-INF entry names via getJZarg; getAppId and getProjectId build on its result. Device
 * identifiers (Android ID, IMEI, the composed unique id and the check uid) are cached through
 * SpUtil under CacheKey entries, so the first successful value is reused on later calls.
 * composeUniqueId depends on getAndroid and checkAndroidId, and hashes with stringToMd5.
 */
package com.zensatra.statistics.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zensatra.statistics.ApkChannelReader;
import com.zensatra.statistics.sdk.model.CacheKey;
import com.zensatra.statistics.sdk.walle.PayloadReader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String TAG = "sdk_statistics";


    /**
     * 判断是否不为空
     */
    public static boolean isNotBlank(String str) {
        // The "" test is already covered by the trim check; any string made only of whitespace
        // counts as blank.
        return str != null && !"".equals(str) && str.trim().length() != 0;
    }

    /**
     * 判断是否为空
     */
    public static boolean isBlank(String str) {
        return !isNotBlank(str);
    }

    //数字字符串匹配
    public static final Pattern NUMBER_PATTERN = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");


    /**
     * 检查是否是数字字符串
     */
    public static boolean checkStrIsNum(String str) {
        // Both tests must pass: BigDecimal accepts forms such as "1e5" that the pattern rejects,
        // so the pattern makes the final decision, e.g. "-12.5" passes and "1e5" fails.
        if (isBlank(str)) {
            return false;
        }
        try {
            new BigDecimal(str);
        } catch (Exception e) {
            return false;
        }
        return NUMBER_PATTERN.matcher(str).matches();
    }

    /**
     * 判断指定类名的类是否存在
     */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取包信息
     */
    public static PackageInfo getPackInfo(Context context) {
        // A missing package is logged and turns into a null result, which every caller here checks
        // before use.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo;
    }

    /**
     * 获取包版本名称
     */
    public static String getPackVersion(Context context) {
        PackageInfo packInfo = getPackInfo(context);
        if (packInfo != null && isNotBlank(packInfo.versionName)) {
            return packInfo.versionName;
        }
        return "";
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context context) {
        PackageInfo packInfo = getPackInfo(context);
        if (packInfo != null && isNotBlank(packInfo.packageName)) {
            return packInfo.packageName;
        }
        return "";

    }

    /*
     *获取应用程序名称
     */
    public static String getAppName(Context context) {
        PackageInfo packInfo = getPackInfo(context);
        PackageManager packageManager;
        String result = "";
        // The label is appended to "" so that a CharSequence label becomes a String; with no
        // package info the result stays empty.
        if (packInfo != null && context != null) {
            packageManager = context.getPackageManager();
            if (packageManager != null) {
                result += packInfo.applicationInfo.loadLabel(packageManager);
            }
        }
        return result;
    }

    /*
     *获取应用程序id
     */
    public static String getAppId(Context context, String gameId) {
        // A payload longer than four characters that is wholly numeric is used as the app id, e.g.
        // "12345"; "1234" or "ad_12" falls through to the META-INF lookup.
        String idStr = readPayload(context);
        if (idStr.length() > 4 && checkStrIsNum(idStr)) {
            return idStr;
        }
        String appid = "";
        // Game id "6" reads the "jztd_" prefix; any other value reads the default "jzad_"
        // prefix.
        if ("6".equals(gameId)) {
            appid = getJZarg(context, "jztd_");
        } else {
            appid = getJZarg(context, null);
        }

        // getJZarg returns "0" when nothing matches, so a blank value only appears when an entry
        // name equals the prefix exactly; that case is mapped to "0" as well.
        if (isBlank(appid)) {
            appid = "0";
        }
        return appid;
    }

    /*
     *获取项目id
     */
    public static String getProjectId(Context context) {
        String idStr = readPayload(context);
        // A payload such as "ad_321" yields "321"; replace removes every "ad_" occurrence, not
        // just a leading one, and any payload without it gives "0".
        if (isNotBlank(idStr) && idStr.contains("ad_")) {
            return idStr.replace("ad_", "");
        }
        return "0";
    }


    /*
     *依次从各类渠道包信息中读取渠道id
     */
    public static String readPayload(Context ctx) {
        // Sources are tried in a fixed order and the first non-blank value wins; any exception
        // along the way aborts the remaining sources and returns "0".
        try {
            String easyChannel = ApkChannelReader.getChannelId(ctx);
            if (isNotBlank(easyChannel)) {
                return easyChannel;
            }

            //万能渠道包标识
            String multiChannel = GdtChannelReaderUtil.getChannel(getApkPath(ctx));
            if (isNotBlank(multiChannel)) {
                return multiChannel;
            }

            // The APK payload is read under a fixed numeric id and is expected to hold JSON; the
            // first key, when present, takes priority over "channel".
            String extContent = PayloadReader.getString(new File(getApkPath(ctx)), 1903654775);
            if (isNotBlank(extContent)) {
                try {
                    JSONObject extDataJson = new JSONObject(extContent);
                    if (extDataJson.has("hume_channel_id")) {
                        return extDataJson.getString("hume_channel_id");
                    } else if (extDataJson.has("channel")) {
                        return extDataJson.getString("channel");
                    }
                } catch (JSONException e) {
                    Utils.logD("JSONException：" + e.getMessage());
                }
            }
            // getJZarg yields "0" when no matching entry exists, which is not blank, so in
            // practice this step always returns.
            String appid = getJZarg(ctx, "jzpid_");
            if (isNotBlank(appid)) {
                return appid;
            }
        } catch (Exception e) {

        }
        return "0";
    }

    /**
     * 获取AndroidID
     */
    public static String getAndroid(Context context) {
        // A null context gives "unknown" without touching or filling the cache.
        if(context==null){
            return "unknown";
        }
        String android = "";
        String cacheId = SpUtil.getString(CacheKey.ANDROID_ID);
        if (isNotBlank(cacheId)) {
            return cacheId;
        }

        android = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(android)) {
            android = "unknown";
        }
        // "unknown" is cached too, so once no real Android ID was found, later calls keep
        // returning "unknown" from the cache.
        SpUtil.saveString(CacheKey.ANDROID_ID, android);
        return android;
    }

    /**
     * 检查是否是合适的Android ID
     */
    public static boolean checkAndroidId(String id) {
        // Rejects blank ids, "unknown"/"undefined" in any case, ids under four characters after
        // trimming, and ids made only of zeros, e.g. "0000" becomes "" after removing zeros and
        // fails.
        boolean result = false;
        if (isBlank(id)) {
            return result;
        }
        String lowerKey = id.toLowerCase();
        if ("unknown".equals(lowerKey) || "undefined".equals(lowerKey)) {
            return result;
        }
        if (id.trim().length() < 4) {
            return result;
        }
        String checkedKey = id.replace("0", "");
        return checkedKey.length() >= 1;
    }


    /**
     * 获取imei
     */
    public static String getDeviceImei(Context context) {
        String imei = "";
        // Only a non-empty IMEI is ever cached, so a failed lookup is retried on every call.
        String cacheId = SpUtil.getString(CacheKey.IMEI);
        if (isNotBlank(cacheId)) {
            return cacheId;
        }

        imei = "unknown";
        try {
            // A result of 0 is PackageManager.PERMISSION_GRANTED; without the permission the
            // method returns "unknown" and skips TelephonyManager.
            if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
                    context.getPackageName()) == 0) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                    if (TextUtils.isEmpty(imei)) {
                        imei = "unknown";
                    } else {
                        SpUtil.saveString(CacheKey.IMEI, imei);
                    }
                }
            }
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * 从APK的META-INF中查找指定前缀的文件，返回去掉前缀后的文件名
     */
    public static String getJZarg(Context context, String namePrefix) {
        // Scans the installed APK as a zip and returns the rest of the first entry name that
        // starts with the prefix, e.g. "META-INF/jzad_1001" gives "1001"; with no match or an IO
        // error the result is "0".
        if (context == null) {
            return "0";
        }

        String appid = "0";
        String sourceDir = context
                .getApplicationInfo().sourceDir;
        String prefix;
        // A null prefix selects "jzad_"; any other value is placed after "META-INF/" as given.
        if (namePrefix == null) {
            prefix = "META-INF/jzad_";
        } else {
            prefix = "META-INF/" + namePrefix;
        }

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(prefix)) {
                    // replace strips every occurrence of the prefix in the name, not only the
                    // leading one.
                    appid = entryName.replace(prefix, "");
                    break;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip is closed in finally so the file handle is released whether the scan
            // matched, finished or failed.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return appid;
    }

    /*
     * 获取SnCode
     */

    public static String getSnCode() {
        String sn;
        sn = android.os.Build.SERIAL;
        if (TextUtils.isEmpty(sn)) {
            sn = "unknown";
        }
        return sn;
    }

    /**
     * Only the interface named "wlan0" is read; the method returns null when it is absent, has no
     * hardware address, or the lookup throws.
     */
    public static String getNewMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }

                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon, with negative
                        // bytes shown unsigned, e.g. {0x0A, -1} gives "0A:FF:", and the trailing
                        // colon is removed below.
                        mac.append(String.format("%02X:", b));
                    }

                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getUniqueId(Context context) {
        return composeUniqueId(context);
    }

    public static String composeUniqueId(Context context) {
        String uniqueId = "";
        String cacheId = SpUtil.getString(CacheKey.DEVICE);
        // A cached id is reused only when it has exactly 32 characters, the length of the hex MD5
        // produced below; any other cached value is recomputed and overwritten.
        if (isNotBlank(cacheId) && cacheId.length() == 32) {
            return cacheId;
        }

        String snCode = getAndroid(context);
        // When the Android ID fails checkAndroidId a random UUID is used, so the id depends on the
        // cache to stay stable across calls.
        if (!checkAndroidId(snCode)) {
            snCode = UUID.randomUUID().toString();
        }

        // Null Build fields become "" so the concatenation never contains the text "null".
        String board = Build.BOARD == null ? "" : Build.BOARD;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        String device = Build.DEVICE == null ? "" : Build.DEVICE;
        String buildId = Build.ID == null ? "" : Build.ID;
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;

        StringBuilder deviceIdStrBuilder = new StringBuilder();
        deviceIdStrBuilder.append(snCode);
        deviceIdStrBuilder.append(board);
        deviceIdStrBuilder.append(brand);
        deviceIdStrBuilder.append(device);
        deviceIdStrBuilder.append(buildId);
        deviceIdStrBuilder.append(manufacturer);

        // The input is never empty because snCode is non-empty, so the hash is a 32-character hex
        // string unless MD5 is unavailable.
        uniqueId = stringToMd5(deviceIdStrBuilder.toString());
        SpUtil.saveString(CacheKey.DEVICE, uniqueId);
        return uniqueId;
    }

    public static String stringToMd5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on it.
            byte[] digest = md.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF makes the byte unsigned and single digits get a leading zero,
                // e.g. byte 0x05 becomes "05", keeping the result at two characters per byte.
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The checks are case-sensitive; an oaid shorter than six characters after trimming or equal
     * to one of the listed placeholder strings is rejected.
     */
    public static boolean checkOaid(String oaid) {
        boolean result = false;
        if (isBlank(oaid)) {
            return result;
        }
        if ("unknown".equals(oaid) || "undefined".equals(oaid)) {
            return result;
        }
        if (oaid.trim().length() < 6) {
            return result;
        }
        if ("unknown".equals(oaid) || "00000000-0000-0000-0000-000000000000".equals(oaid)
                || "idknnonuw".equals(oaid) || "idonwknnu".equals(oaid) || "ldonwknnu".equals(oaid)
                || "idunknown".equals(oaid)) {
            return result;
        } else {
            return true;
        }
    }

    public static String getCommonLogUrl() {
        // API level 23 (M) and below get plain HTTP; newer levels get HTTPS on the same host and
        // path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return "http://status.statistics.example/sdk/tracker/log";
        }
        return "https://status.statistics.example/sdk/tracker/log";
    }

    public static String getAdPluginLogUrl() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return "http://status.statistics.example/sdk/ad-plugin/log";
        }

        return "https://status.statistics.example/sdk/ad-plugin/log";
    }

    public static String getConversionUrl() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return "http://status.statistics.example/ad/api/";
        }

        return "https://status.statistics.example/ad/api/";
    }

    /**
     * 获取校验uid，优先从已安装的中心应用读取，否则使用本地缓存或新生成的值
     */
    public static String getCheckUid(Context context) {
        // A companion app's content provider is asked first; its value is used only when the
        // cursor has exactly one column and a non-null first row.
        if (context == null) {
            return "";
        }

        String checkUid = "";
        try {
            if (!isInstalledPackage(context, "com.woo.center")) {
                checkUid = "";
            } else {
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.woo.center." +
                        "provider/checkId"), null, null, null, null);
                if (cursor != null && cursor.getColumnCount() == 1) {
                    if (cursor.moveToNext()) {
                        String col = cursor.getString(0);
                        if (col != null) {
                            checkUid = col;
                        }
                    }
                }

                // cursor.close() sits inside the try, so a null cursor ends up in the catch and
                // leaves checkUid empty.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a provider value, the cached value is reused; otherwise a new random-based hash
        // is generated and cached, so only the cache keeps it stable.
        if (Utils.isBlank(checkUid)) {
            String cacheId = SpUtil.getString(CacheKey.CHECK_UID);
            if (isNotBlank(cacheId)) {
                return cacheId;
            }

            String device = Build.DEVICE == null ? "" : Build.DEVICE;
            String id = Build.ID == null ? "" : Build.ID;
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;

            checkUid = Utils.stringToMd5(device + id + manufacturer + UUID.randomUUID().toString());
            SpUtil.saveString(CacheKey.CHECK_UID, checkUid);
        }

        return checkUid;
    }

    /**
     * 判断是否安装了某个APP
     */
    public static boolean isInstalledPackage(Context c, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // A found package gives true and NameNotFoundException gives false.
            packageInfo = c.getPackageManager().getPackageInfo(packageName, 0);
            return null != packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getApkPath(Context context) {
        try {
            // Returns the APK path, or null when the context has no application info or any
            // Throwable occurs.
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai == null) {
                return null;
            }
            return ai.sourceDir;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 将参数拼接为url查询字符串，值经过utf-8编码
     */
    public static String getParams(Map<String, String> params) {
        // Each entry adds "&key=value" with only the value URL-encoded, then the leading "&" is
        // cut off, e.g. {a="x y"} gives "a=x+y"; null or empty maps give "".
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    sb.append("&");
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return sb.substring(1);
        }
        return sb.toString();
    }

    /**
     * 判断是否是json结构
     */
    public static boolean isJson(String jsonStr) {
        // The first character picks the parser: "[" parses as an array and anything else as an
        // object; a parse failure means false.
        if (isBlank(jsonStr)) {
            return false;
        }
        try {
            String firstStr = jsonStr.substring(0, 1);
            if ("[".equals(firstStr)) {
                new JSONArray(jsonStr);
            } else {
                new JSONObject(jsonStr);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }


    /**
     * 深拷贝JSONArray，跳过null元素
     */

    public static JSONArray formatJSONArray(JSONArray originalArray) {
        // Nested arrays and objects are copied recursively so changes to the copy do not reach the
        // source's containers; Java-null elements are dropped.
        JSONArray newArray = new JSONArray();
        int arraySize = originalArray.length();
        for (int i = 0; i < arraySize; i++) {
            Object item = originalArray.opt(i);
            if (item != null) {
                Object newItem;
                if (item instanceof JSONArray) {
                    newItem = formatJSONArray((JSONArray) item);
                } else if (item instanceof JSONObject) {
                    newItem = formatJSONObject((JSONObject) item);
                } else {
                    newItem = item;
                }
                newArray.put(newItem);
            }
        }
        return newArray;
    }

    /**
     * 深拷贝JSONObject
     */
    public static JSONObject formatJSONObject(JSONObject originalObject) {
        JSONObject copiedObject = new JSONObject();
        // A value that fails to read or put is logged and skipped, and the remaining keys are
        // still copied.
        Iterator<String> keys = originalObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = originalObject.get(key);
                Object newValue = value;
                if (value instanceof JSONArray) {
                    newValue = formatJSONArray((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    newValue = formatJSONObject((JSONObject) value);
                }
                copiedObject.put(key, newValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return copiedObject;
    }

    /**
     * 将fromObject的所有字段拷贝合并到toJsonObject
     */
    public static void mergeJSONObject(JSONObject fromObject, JSONObject toJsonObject) throws JSONException {
        // Keys already in toJsonObject are overwritten; nested containers are copied first so the
        // two objects share no nested arrays or objects, and a JSONException stops the merge and
        // reaches the caller.
        Iterator<String> keys = fromObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = fromObject.get(key);
            if (value instanceof JSONArray) {
                value = formatJSONArray((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = formatJSONObject((JSONObject) value);
            }
            toJsonObject.put(key, value);
        }
    }


    /**
     * Returns true for stack frames logTraces should skip: this class, interfaces and abstract
     * classes.
     */
    public static boolean filterClass(Class<?> cls) {
        if (Utils.class.equals(cls)) {
            return true;
        }
        if (cls.isInterface()) {
            return true;
        }
        return Modifier.isAbstract(cls.getModifiers());
    }


    /**
     * 日志信息
     */
    public static void logD(String message) {
        logTraces(message);
    }

    public static void logTraces(CharSequence message) {
        // A fresh Throwable captures the current call stack, which is searched for the first frame
        // outside this class.
        StackTraceElement[] stackTraceElements = new Throwable()
                .getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            int lineNumber = stackTraceElement.getLineNumber();
            // Frames without a usable line number, such as native ones, are skipped.
            if (lineNumber <= 0) {
                continue;
            }
            String fileName = stackTraceElement.getFileName();
            String className = stackTraceElement.getClassName();
            try {
                // The first frame whose class passes filterClass is logged as "(File.java:line)
                // message" and the search ends; if no frame qualifies nothing is logged.
                if (!filterClass(Class.forName(className))) {
                    Log.i(TAG, "(" + fileName + ":" + lineNumber
                            + ") " + message.toString());
                    return;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 去除cid字符串中的空格、制表符、换行符和空字符
     */
    public static String filterCidString(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // Compacts the array in place: j reads each char and i marks where the next kept char
        // goes, e.g. "a b\tc" leaves "abc" in the first three slots.
        int length = input.length();
        char[] chars = input.toCharArray();
        int i = 0;
        for (int j = 0; j < length; j++) {
            if (' ' == chars[j]
                    || '\t' == chars[j]
                    || '\n' == chars[j]
                    || '\0' == chars[j]
            ) {
                continue;
            } else {
                if (j != i) {
                    chars[i] = chars[j];
                }
                i += 1;
            }
        }
        // Only the first i chars are kept; carriage returns and other whitespace not listed above
        // remain in the result.
        return new String(Arrays.copyOf(chars, i));
    }


}
