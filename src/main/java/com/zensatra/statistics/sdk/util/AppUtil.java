/*
 * Reads package metadata and bundled asset files, and turns JSON configuration into RuleConfBean
 * objects. getAppConfig reads a whole asset into a string and hands it to conversionConfWithStr.
 * That method parses the text directly when it is already JSON and otherwise AES-decrypts it
 * first. The key is either supplied by the caller or derived as the MD5 of the lowercased
 * signing-certificate SHA-1 from sHA1. conversionConf then maps the JSON fields onto the bean.
 * Both asset readers call isAssetFileExists before opening a file, and errors caught while reading
 * or parsing are logged and turned into a null result.
 */
package com.zensatra.statistics.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.zensatra.statistics.ad.RuleConfBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
    /**
     * Returns the time this package was first installed, in milliseconds since the epoch as
     * PackageInfo reports it, or 0 when the package manager cannot find the app's own package
     * name.
     */
    public static long getAppFirstInstallTime(Context context) {
        long firstInstallTime = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return firstInstallTime;
    }

    /**
     * Looks up one top-level key in the bundled config asset and returns its value as a string;
     * the result is null when the asset is absent, the key is missing, the content is not a JSON
     * object, or reading fails.
     */
    public static String getAssetsConfig(Context context, String key) {

        if (isAssetFileExists(context, "jzyx_config.json")) {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                // 获取assets目录下文件列表
                context.getAssets().list("");
                // 打开文件
                inputStream = context.getAssets().open("jzyx_config.json");
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // Copies the stream in 4 KB chunks until read returns -1, so an asset of any size
                // is read whole; for example, a 10,000-byte file takes reads of 4096, 4096 and
                // 1808 bytes.
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                // toString decodes with the platform default charset, which on Android is UTF-8.
                String str = outputStream.toString();
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.has(key)) {
                    return jsonObject.getString(key);
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Both streams are closed here on every exit path, including the early returns
                // inside try; a close failure is only logged and does not change the returned
                // value.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds the rule configuration from the bundled conf asset, which may hold plain JSON or
     * encrypted text; returns null when the asset is absent or reading or decoding fails.
     */
    public static RuleConfBean getAppConfig(Context context) {
        boolean isAdConf = isAssetFileExists(context, "woobest_tf_conf.json");
        if (isAdConf) {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                // 获取assets目录下文件列表
                context.getAssets().list("");
                // 打开文件
                inputStream = context.getAssets().open("woobest_tf_conf.json");
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                String str = outputStream.toString();

                // The return inside try still runs the finally block, so the streams are closed
                // before the bean is handed back.
                return conversionConfWithStr(context,str);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try
                {
                    if(inputStream!=null)
                    {
                        inputStream.close();
                    }
                    if(outputStream!=null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }

    /**
     * Only the root of the assets folder is listed, so files in subfolders are never found; the
     * name is trimmed but matched case-sensitively, and a listing failure counts as not found.
     */
    public static boolean isAssetFileExists(Context context, String fileName) {
        AssetManager assets = context.getAssets();
        try {
            String[] assetList = assets.list("");
            for (int i = 0; i < assetList.length; i++) {
                if (assetList[i].equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解密密钥为应用签名 sha1 的 md5 值
     *
     * @param context
     * @param str
     * @return
     */
    public static RuleConfBean conversionConfWithStr(Context context, String str) {
        // Blank input stops early, and text that Utils.isJson accepts skips decryption entirely,
        // so an unencrypted asset is parsed without reading the signature.
        if (Utils.isBlank(str)) return null;
        if (Utils.isJson(str)) return conversionConf(str);
        String sha1 = sHA1(context);
        if (Utils.isBlank(sha1)) return null;
        // The key is the MD5 of the lowercase colon-separated fingerprint, such as "0a:ff:…", so
        // it changes whenever the app is signed with a different certificate.
        String md5 = Utils.stringToMd5(sha1.toLowerCase());
        String decrypt = AesUtil.decrypt(str, md5);
        if (Utils.isBlank(decrypt)) return null;
        return conversionConf(decrypt);
    }

    /**
     * 指定密钥
     * @param str
     * @param key
     * @return
     */
    public static RuleConfBean conversionConfWithStr(String str, String key) {
        // Same flow as the context overload, except that the caller supplies the AES key; a blank
        // key rejects even plain JSON input.
        if (Utils.isBlank(str) || Utils.isBlank(key)) return null;
        if (Utils.isJson(str)) return conversionConf(str);
        String decrypt = AesUtil.decrypt(str,key);
        if (Utils.isBlank(decrypt)) return null;
        return conversionConf(decrypt);
    }

    /**
     * json to obj
     *
     * @param decrypt
     * @return
     */
    public static RuleConfBean conversionConf(String decrypt) {
        if (Utils.isBlank(decrypt)) return null;
        try {
            RuleConfBean confBean = new RuleConfBean();
            JSONObject jsonObject = new JSONObject(decrypt);
            // ad_channel, config and rules are filled only when all three keys are present;
            // otherwise they stay unset, while the list fields below are still read.
            if (jsonObject.has("ad_channel") && jsonObject.has("rules") && jsonObject.has("config")) {
                confBean.setAd_channel(jsonObject.getString("ad_channel"));
                confBean.setConfig(jsonObject.getString("config"));
                JSONObject rulesJson = jsonObject.getJSONObject("rules");
                RuleConfBean.RulesBean rulesBean = new RuleConfBean.RulesBean();
                // Missing rule fields fall back to defaults: percent 100, rate 1, max_suffix "0",
                // and every other number 0. A field present with an unusable type throws
                // JSONException, and the whole method then returns null.
                int mode = rulesJson.has("mode") ? rulesJson.getInt("mode") : 0;
                int percent = rulesJson.has("percent") ? rulesJson.getInt("percent") : 100;
                int rate = rulesJson.has("rate") ? rulesJson.getInt("rate") : 1;
                int expires_time = rulesJson.has("expires_time") ? rulesJson.getInt("expires_time") : 0;
                int stop_time = rulesJson.has("stop_time") ? rulesJson.getInt("stop_time") : 0;
                String suffix = rulesJson.has("max_suffix") ? rulesJson.getString("max_suffix") : "0";
                int max_amount = rulesJson.has("max_amount") ? rulesJson.getInt("max_amount") : 0;
                int times = rulesJson.has("times") ? rulesJson.getInt("times") : 0;
                rulesBean.setMode(mode);
                rulesBean.setPercent(percent);
                rulesBean.setRate(rate);
                rulesBean.setExpires_time(expires_time);
                rulesBean.setStop_time(stop_time);
                rulesBean.setSuffix(suffix);
                rulesBean.setMax_amount(max_amount);
                rulesBean.setTimes(times);
                confBean.setRules(rulesBean);
            }
            if (jsonObject.has("only_allow")) {
                JSONArray only_allow = jsonObject.getJSONArray("only_allow");
                // An empty array is skipped, leaving the bean's list unset rather than empty; the
                // same holds for only_deny, only_effects and products.
                if (only_allow.length() > 0) {
                    ArrayList<Integer> list = new ArrayList<>();
                    for (int i = 0; i < only_allow.length(); i++) {
                        list.add(only_allow.getInt(i));
                    }
                    confBean.setOnly_allow(list);
                }
            }
            if (jsonObject.has("only_deny")) {
                JSONArray only_deny = jsonObject.getJSONArray("only_deny");
                if (only_deny.length() > 0) {
                    ArrayList<Integer> list = new ArrayList<>();
                    for (int i = 0; i < only_deny.length(); i++) {
                        list.add(only_deny.getInt(i));
                    }
                    confBean.setOnly_deny(list);
                }
            }
            if (jsonObject.has("only_effects")) {
                JSONArray only_effects = jsonObject.getJSONArray("only_effects");
                if (only_effects.length() > 0) {
                    ArrayList<Integer> list = new ArrayList<>();
                    for (int i = 0; i < only_effects.length(); i++) {
                        list.add(only_effects.getInt(i));
                    }
                    confBean.setOnly_effects(list);
                }
            }
            if (jsonObject.has("products")) {
                JSONArray products = jsonObject.getJSONArray("products");
                if (products.length() > 0) {
                    ArrayList<Integer> list = new ArrayList<>();
                    for (int i = 0; i < products.length(); i++) {
                        list.add(products.getInt(i));
                    }
                    confBean.setProducts(list);
                }
            }
            return confBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取sha1值
     *
     * @param context
     * @return
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, so when there are several signers the result
            // reflects just that one.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // Each byte is masked to 0–255 and zero-padded to two uppercase hex digits, so
                // 0x0A gives "0A" and -1 gives "FF". The bytes are joined with colons, and the
                // trailing colon is cut off below.
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null is returned when the package or the SHA1 algorithm is unavailable, which
        // conversionConfWithStr treats as failure.
        return null;
    }


}
