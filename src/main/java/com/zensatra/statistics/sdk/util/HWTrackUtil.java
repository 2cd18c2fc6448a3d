/*
 * Fetches an install-tracking string for this app from the content provider at PROVIDER_URI,
 * passing the package name as the only selection argument and reading the column at INDEX_TRACKID.
 * The INDEX constants are zero-based column positions in the returned row. When the string is
 * JSON, its fields are only logged; the raw string is returned either way.
 */
package com.zensatra.statistics.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HWTrackUtil {
    public static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";

    // 进入应用时间
    public static final int INDEX_ENTER_AG_TIME = 1;
    // 安装完成时间
    public static final int INDEX_INSTALLED_FINISH_TIME = 2;
    // 开始下载时间
    public static final int INDEX_START_DOWNLOAD_TIME = 3;
    // 追踪信息
    public static final int INDEX_TRACKID = 4;



    public static String getTrackId(Context context){
        String packageName = Utils.getPackageName(context);
        String trackId = null;
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        Uri uri = Uri.parse(PROVIDER_URI);
        ContentResolver contentResolver = context.getContentResolver();
        String[] selectionArgs = { packageName };
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, selectionArgs, null);
            if (cursor != null) {
                // The result of moveToFirst is ignored; on an empty cursor getString throws, the
                // catch swallows it, and trackId stays null.
                cursor.moveToFirst();
                // Index 4 is zero-based, so the row needs at least five columns.
                if (cursor.getColumnCount() > INDEX_TRACKID) {
                    trackId = cursor.getString(INDEX_TRACKID);
                } else {
                    Utils.logD("TrackId not support");
                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!TextUtils.isEmpty(trackId)) {
            try {
                // Non-JSON text or a missing "channel" key throws here and skips the remaining
                // logs, without affecting the returned value.
                JSONObject jsonObject=  new JSONObject(trackId);
                Utils.logD("json channel id = "+jsonObject.getString("channel"));
                Utils.logD("json callback = "+jsonObject.get("callback"));
                Utils.logD("json taskid = "+jsonObject.get("taskid"));
                Utils.logD("json subTaskId = "+jsonObject.get("subTaskId"));
                Utils.logD("json RTAID = "+jsonObject.get("RTAID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trackId;
    }
}
