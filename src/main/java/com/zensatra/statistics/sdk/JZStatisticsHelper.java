/*
 * Singleton front end for event reporting. AddEvent fills device, channel and track id state,
 * stamps event_type and track_id on the caller's JSONObject, and pushes it onto MarkHelper's
 * queue. initStatistics starts a poller whose runnable takes one item per run and sends
 * JSONObjects to sendStatus and JZBaseEntity objects to sendAdLog. sendStatus fills a missing oaid
 * through getOaId, builds a sorted, signed query with getConversionParams and sends a GET; failed
 * active, login and pay events are requeued up to a retry limit. Most other getters and the
 * deprecated methods return stored fields or fixed values.
 */
package com.zensatra.statistics.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zensatra.statistics.ad.IJZOaidManager;
import com.zensatra.statistics.ad.JAdManagerHelper;
import com.zensatra.statistics.bean.JZBaseEntity;
import com.zensatra.statistics.sdk.core.ChannelCode;
import com.zensatra.statistics.sdk.http.AsyncHttpClient;
import com.zensatra.statistics.sdk.http.JsonObjectResponseHandler;
import com.zensatra.statistics.sdk.model.CacheKey;
import com.zensatra.statistics.sdk.util.AppUtil;
import com.zensatra.statistics.sdk.util.HWTrackUtil;
import com.zensatra.statistics.sdk.util.PollingUtil;
import com.zensatra.statistics.sdk.util.SpUtil;
import com.zensatra.statistics.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JZStatisticsHelper {
    /**
     * Volatile so that the double-checked locking in getInstance does not publish a partly built
     * object.
     */
    public static volatile JZStatisticsHelper instance;
    /**
     * Built with a main-looper handler; initStatistics hands it the runnable that drains the
     * queue.
     */
    public final PollingUtil pollingUtil = new PollingUtil(new Handler(Looper.getMainLooper()));
    public Context context;
    public String channelId;
    public String appId;
    public String gameId;
    public String device;
    public String trackId;
    /**
     * Starts empty rather than null; getOaId caches a valid id from JAdManagerHelper here, and
     * setOaId overwrites it.
     */
    public String oaId = "";

    public JZStatisticsHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Used by getInstance; context stays null until initStatistics, AddEvent or setContext sets
     * it.
     */
    public JZStatisticsHelper() {
    }

    public static JZStatisticsHelper getInstance() {
        if (instance == null) {
            synchronized (JZStatisticsHelper.class) {
                if (instance == null) {
                    instance = new JZStatisticsHelper();
                }
            }
        }
        return instance;
    }

    public void initStatistics(Context context, String gameId) {
        // A repeat call is ignored only when both a context and a device id are present; device is
        // filled by AddEvent, so before the first event this check does not stop a second call.
        if (this.context != null && Utils.isNotBlank(device)) {
            Utils.logD("请勿多次初始化");
            return;
        }
        this.context = context.getApplicationContext();
        this.gameId = gameId;
        this.appId = Utils.getAppId(this.context, gameId);
        Runnable runnable = getRunnable();
        // Until something is queued, each run finds nothing to send; a run takes at most one item.
        pollingUtil.startPolling(runnable, 1000L, false);
    }

    private Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                //出队
                Object o = MarkHelper.getInstance().deQueue();
                // deQueue returns null on an empty queue, so such a run does nothing.
                if (o != null) {
                    // Dispatch is by exact class name. Subclasses and any other type are dequeued
                    // and dropped.
                    if ("org.json.JSONObject".equals(o.getClass().getName())) {
                        //通用事件接口
                        JSONObject jsonObject = (JSONObject) o;
                        sendStatus(jsonObject);
                    }
                    if ("com.zensatra.statistics.bean.JZBaseEntity".equals(o.getClass().getName())) {
                        //广告事件接口
                        JZBaseEntity jzBaseEntity = (JZBaseEntity) o;
                        sendAdLog(jzBaseEntity);
                    }
                }

            }
        };
    }

    /**
     * Returns null when the class is absent or cannot be instantiated. The class is created
     * through its no-argument constructor and must implement IJZOaidManager, because a failed cast
     * is not caught here.
     */
    private IJZOaidManager loadSysClass(Context context, String className) {
        IJZOaidManager oaidManager = null;
        Class<?> cls = null;
        try {
            cls = context.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            Utils.logD("msaOaid-plugin not exist");
        }
        if (cls != null) {
            Utils.logD("msaOaid-plugin exist");
            try {
                oaidManager = (IJZOaidManager) cls.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return oaidManager;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Unlike the one-argument overload, this reads with the given context. Both return an empty
     * string, not null, for a blank key, a missing context or a blank config value.
     */
    public String getAssetsConfigValue(Context context, String key) {
        if (Utils.isBlank(key)) {
            return "";
        }
        if (context == null) {
            return "";
        }
        String value = AppUtil.getAssetsConfig(context, key);
        if (Utils.isNotBlank(value)) {
            return value;
        }
        return "";
    }

    public String getAssetsConfigValue(String key) {
        if (Utils.isBlank(key)) {
            return "";
        }
        if (context == null) {
            return "";
        }
        String value = AppUtil.getAssetsConfig(context, key);
        if (Utils.isNotBlank(value)) {
            return value;
        }
        return "";
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getOaid() {
        return getOaId();
    }

    /**
     * 自传oaid
     */
    public void setOaId(String oaId) {
        // Also saved under CacheKey.OAID so that getOaId's SharedPreferences fallback can return
        // it when the field holds no valid id.
        this.oaId = oaId;
        SpUtil.saveString(CacheKey.OAID, oaId);
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public void setAppKey(String appKey) {
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getBuild() {
        return Build.ID;
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getos() {
        return "android";
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getOs_version() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getDevice_type() {
        return Build.MODEL;
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getAndroidId() {
        // getAndroidId, getSnCode, getMac and getImei return the fixed text unknown and read no
        // hardware ids.
        return "unknown";
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getSnCode() {
        return "unknown";
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getUniqueId(Context context) {
        return Utils.getUniqueId(context);
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getUniqueId() {
        // Returns an empty string before any context is stored instead of passing null to
        // Utils.getUniqueId.
        if (context == null) {
            return "";
        }
        return Utils.getUniqueId(context);
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getMac() {
        return "unknown";

    }

    /**
     * 兼老版本
     */
    @Deprecated
    public String getImei() {
        return "unknown";
    }

    /**
     * Tries three sources in order, and each is accepted only if Utils.checkOaid passes: the
     * stored field, then JAdManagerHelper's id, which is copied into the field so later calls stop
     * at the first step, then the value saved under CacheKey.OAID, which is returned without
     * caching. If none passes, the result is an empty string.
     */
    public String getOaId() {
        //1
        if (Utils.checkOaid(oaId)) {
            return oaId;
        }
        //2.1
        String oaid = JAdManagerHelper.getInstance().getOaId();
        if (Utils.checkOaid(oaid)) {
            this.oaId = oaid;
            return oaid;
        }
        //2.2
        String saveOaid = SpUtil.getString(CacheKey.OAID);
        if (Utils.checkOaid(saveOaid)) {
            return saveOaid;
        }
        return "";
    }

    /**
     * Returns null for null or empty params or when encoding fails. The TreeMap sorts keys, and
     * blank values are left out of both strings; the query carries URL-encoded values while the
     * MD5 sign text uses raw ones and ends with a key field. Example: a=1, b="x y" and c="" give
     * a=1&b=x+y&sign= followed by the MD5 of a=1&b=x y&key= plus the sign key, with c omitted.
     */
    public String getConversionParams(JSONObject params) {
        if (params == null || params.length() == 0) {
            return null;
        }

        Map<String, String> map = new TreeMap<>();
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // getString turns numbers and booleans into text; a key that throws is logged and
                // skipped.
                String value = params.getString(key);
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StringBuilder result = new StringBuilder();
        StringBuilder signText = new StringBuilder();
        //用于转化为字符串
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (Utils.isNotBlank(entry.getValue())) {
                try {
                    result.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
                signText.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }


        // The sign is always appended, so params whose values are all blank still yield a string
        // holding only sign=...
        String sign = Utils.stringToMd5(signText.append("key=").append("YOUR_SIGN_KEY").toString());
        result.append("sign=").append(sign);
        return result.toString();

    }

    /**
     * Mutates params: oaid is filled in and, after a failed send, times is added, so a retried
     * event is signed with both. params must be non-null.
     */
    public void sendStatus(final JSONObject params) {
        if (!params.has("event_type")) {
            return;
        }
        String result = "";
        String eventType = null;
        try {
            eventType = params.getString("event_type");
            // A missing or blank oaid is replaced with getOaId(), which may itself be empty; blank
            // values are then dropped from the query.
            if (!params.has("oaid")) {
                params.put("oaid", getOaId());
            } else {
                String oaid = params.getString("oaid");
                if (Utils.isBlank(oaid)) {
                    params.put("oaid", getOaId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = getConversionParams(params);
        if (Utils.isBlank(result)) {
            Utils.logD("无请求参数，请检查");
            return;
        }
        String url = "";
        // active, login and pay go to the conversion URL with the event type appended to it; every
        // other type goes to the common log URL.
        if ("active".equals(eventType) || "login".equals(eventType) || "pay".equals(eventType)) {
            url = Utils.getConversionUrl() + eventType + "?" + result;
        } else {
            url = Utils.getCommonLogUrl() + "?" + result;
        }

        new AsyncHttpClient().get(url, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Utils.logD("conversion-success:" + response);
            }

            @Override
            public void onFailure(Throwable error) {
                try {
                    if ("active".equals(params.getString("event_type")) ||
                            "login".equals(params.getString("event_type")) ||
                            "pay".equals(params.getString("event_type"))) {
                        // The first failure sets times to 1 and requeues. Requeuing continues
                        // while times stays below 5, so an event is sent at most five times (times
                        // absent, then 1, 2, 3 and 4) before it is dropped. Other event types are
                        // not retried.
                        int times = params.has("times") ? params.getInt("times") + 1 : 1;
                        if (times < 5) {
                            params.put("times", times);
                            // Added at the tail, so items already waiting are sent before the
                            // retry.
                            MarkHelper.getInstance().enQueue(params);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null entity is ignored. Failures are only logged, never requeued. ad_channel carries the
     * entity's media (the config's ad channel) and channel its channel.
     */
    public void sendAdLog(final JZBaseEntity entity) {
        if (entity != null) {
            Map<String, String> stringMap = new HashMap<String, String>();
            stringMap.put("ad_channel", entity.getMedia());
            stringMap.put("event", entity.getEvent());
            stringMap.put("value", entity.getValue());
            stringMap.put("device", entity.getDevice());
            stringMap.put("appid", entity.getAppid());
            stringMap.put("format_value", entity.getFormat_value());
            stringMap.put("pay_result", entity.getPay_result());
            stringMap.put("oaid", entity.getOaid());
            stringMap.put("imei", entity.getImei());
            stringMap.put("game_id", entity.getGame_id());
            stringMap.put("channel", entity.getChannel());
            stringMap.put("check_uid", entity.getCheck_uid());

            AsyncHttpClient client = new AsyncHttpClient();
            // POSTs the field map to the ad plugin log URL and, unlike sendStatus, adds no sign.
            client.post(Utils.getAdPluginLogUrl(), stringMap, new JsonObjectResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Utils.logD("ad-plugin-event-name:" + entity.getEvent());
                }

                @Override
                public void onFailure(Throwable error) {
                    Utils.logD("plugin-log-error");
                }
            });
        }
    }


    /**
     * 通用事件接口(自传入数据)
     *
     * @param context 上下文
     * @param value   事件name
     * @param params  扩展参数
     */

    public void AddEvent(Context context, String value, JSONObject params) {
        // The first stored context is kept, and later ones are ignored. params must be non-null,
        // because has is called on it.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (Utils.isBlank(device)) {
            setDevice(Utils.getUniqueId(this.context));
        }

        // A channel in params overwrites the stored channel id for this and later events; without
        // one, the previous id stays.
        if (params.has("channel")) {
            setChannelId(params.optString("channel"));
        }
        // For this channel code, HWTrackUtil is asked only while no track id is stored, so the
        // first non-blank id found is kept.
        if (ChannelCode.HUAWEI.equals(getChannelId()) && Utils.isBlank(getTrackId())) {
            String trackId = HWTrackUtil.getTrackId(this.context);
            if (Utils.isNotBlank(trackId)) {
                setTrackId(trackId);
            }
        }

        // For this channel code, JAdManagerHelper's track id replaces the stored one on each event
        // whenever it is not blank.
        if (ChannelCode.VIVO.equals(getChannelId())) {
            String trackId = JAdManagerHelper.getInstance().getTrackId();
            if (Utils.isNotBlank(trackId)) {
                setTrackId(trackId);
            }
        }
        Utils.logD("通用事件：" + value);

        try {
            params.put("event_type", value);
            // JSONObject.put with a null value removes the key, so events added before any track
            // id is known carry no track_id.
            params.put("track_id", getTrackId());
            // Queued rather than sent: the poller started by initStatistics sends it, so events
            // added before initialisation wait in the queue.
            MarkHelper.getInstance().enQueue(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 初始化函数(预埋接口，暂无实现)
     */
    public void initBunEntry(Context context) {
    }

    /**
     * 兼老版本
     */
    @Deprecated
    public void AddEvent(Context context, String value, Map<String, String> params) {
        // The map is copied into a new JSONObject, so the fields AddEvent adds do not change the
        // caller's map.
        AddEvent(context, value, new JSONObject(params));
    }

    /**
     * 加载msa插件并初始化oaid
     */
    public void msaOaid(Context context) {
        // Does nothing when the class cannot be loaded or created; otherwise the loaded manager's
        // msaOaid receives the caller's context.
        IJZOaidManager oaidManager = loadSysClass(context, "com.zensatra.sdk.msa.JZOAManager");
        if (oaidManager != null) {
            Utils.logD("初始化通讯院oaid");
            oaidManager.msaOaid(context);
        }
    }

}
