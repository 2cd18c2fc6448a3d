/*
 * Keeps shared state for an ad and statistics layer and forwards game lifecycle reports to two
 * sinks: JZStatisticsHelper and the per-channel ad manager behind JZAdSendService. Callers run
 * onCreate first, which sets the context and local config, and the three-argument form also sets
 * gameId, channelId, checkUid and appId. Then init with an Activity fills device info, the device
 * id and OAID, and starts the remote config fetch. Most report methods log and return until both
 * context and baseDeviceInfo are set. They then build the common payload from getBaseData, add the
 * caller's parameters, record it with the statistics helper and pass a copy without blank values
 * to the ad service.
 */
package com.zensatra.statistics.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zensatra.statistics.sdk.JZStatisticsHelper;
import com.zensatra.statistics.sdk.http.AsyncHttpClient;
import com.zensatra.statistics.sdk.http.JsonObjectResponseHandler;
import com.zensatra.statistics.sdk.model.CacheKey;
import com.zensatra.statistics.sdk.model.DeviceInfo;
import com.zensatra.statistics.sdk.repackage.woo.oaid.DeviceID;
import com.zensatra.statistics.sdk.repackage.woo.oaid.IGetter;
import com.zensatra.statistics.sdk.util.AppUtil;
import com.zensatra.statistics.sdk.util.SpUtil;
import com.zensatra.statistics.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JAdManagerHelper {
    /**
     * Used with double-checked locking in getInstance. volatile ensures another thread never sees
     * a half-built instance. The singleton is built with the no-argument constructor, so its
     * context stays null until onCreate.
     */
    public static volatile JAdManagerHelper adManagerHelper;
    /**
     * Holds the application context after onCreate. Most public methods treat null here as "not
     * created" and return early.
     */
    public Context context;
    public IJZAdManager jzAdManager;

    /**
     * Filled once by init. baseDeviceInfo is read from it, and a non-null baseDeviceInfo is the
     * guard every report method checks before sending.
     */
    public DeviceInfo deviceInfoObj;
    /** 设备基础信息 {@link DeviceInfo} **/
    public Map<String, Object> baseDeviceInfo;
    /** 游戏唯一标识 **/
    public String gameId;
    /** 渠道id **/
    public String channelId;
    public String userId;
    public String appId;
    public String trackId;
    /** 当前设备唯一ID **/
    public String device;
    /** 检测用户ID **/
    public String checkUid;
    /** 安卓唯一匿名设备标识 **/
    public String oaId = "";
    /** 远程数据 **/
    public RuleConfBean remoteConfig;
    /** 本地数据 {@link AppUtil#getAppConfig(Context)} **/
    public RuleConfBean confBean;
    public JSONObject baseData;

    public JAdManagerHelper() {
    }

    /**
     * Keeps only the application context, so a passed Activity is not retained. getInstance does
     * not use this constructor.
     */
    public JAdManagerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Builds a fresh payload on every call from the current field values, so a channel changed by
     * active shows up in later events. Returns an empty object before onCreate. With Android's
     * JSONObject.put, a null value removes the key, so unset ids such as gameId are left out
     * rather than sent as null. A JSONException stops filling and returns the fields added so far.
     */
    private JSONObject getBaseData() {
        JSONObject json = new JSONObject();

        if (context == null) {
            return json;
        }

        try {
            json.put("log_version", "v2");
            json.put("game_id", gameId);
            json.put("channel", channelId);
            json.put("appid", appId);
            json.put("check_uid", checkUid);
            json.put("device", device);

            json.put("package_name", Utils.getPackageName(context));
            json.put("package_version", Utils.getPackVersion(context));
            json.put("lib_version", "2.1.7");

            json.put("imei", Utils.getDeviceImei(context));
            // Empty string when neither the in-memory nor the cached OAID passes Utils.checkOaid.
            json.put("oaid", getOaId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JAdManagerHelper getInstance() {
        if (adManagerHelper == null) {
            synchronized (JAdManagerHelper.class) {
                if (adManagerHelper == null) {
                    adManagerHelper = new JAdManagerHelper();
                }
            }
        }
        return adManagerHelper;
    }

    /**
     * Reads the local RuleConfBean. When it is missing, only a log line results and jzAdManager
     * stays unset. Otherwise it stores the bean as confBean, which loadRemoteAsync later needs,
     * and looks up the channel class through the app's own class loader (loadType false, no dex
     * copy). The success log is written even when no manager class was found.
     */
    public void onCreate(Context context) {
        this.context = context.getApplicationContext();

        RuleConfBean ruleConfBean = AppUtil.getAppConfig(this.context);

        String text;

        if (ruleConfBean == null) {
            text = "组件配置文件不存在";
        } else {
            setConfBean(ruleConfBean);

            JZAdLoadService adLoadService = new JZAdLoadService(this.context, ruleConfBean.getAd_channel(), false);

            // JZAdSendService gets a manager only when the channel class was found and
            // instantiated.
            if (adLoadService.getAdManager() != null) {
                setJzAdManager(adLoadService.getAdManager());
                JZAdSendService.getInstance(this.context).load(this.context, getJzAdManager());
            }

            text = "ad-plugin-" + ruleConfBean.getAd_channel() + "-succeed";
        }

        Utils.logD(text);
    }

    /**
     * Delegates first so context and confBean exist before the statistics helper starts. appId is
     * derived from gameId; loadRemoteAsync skips the request unless it is numeric and not "0".
     */
    public void onCreate(Context context, String gameId, String channelId) {
        onCreate(context);

        JZStatisticsHelper.getInstance().initStatistics(context, gameId);

        this.gameId = gameId;
        this.channelId = channelId;
        this.checkUid = Utils.getCheckUid(context);
        this.appId = Utils.getAppId(context, gameId);
    }

    /**
     * Needs onCreate to have run. DeviceInfo is fetched only while deviceInfoObj is null, so
     * repeated calls reuse it. A null device-info map stops everything after it: device id, OAID,
     * ad service init and remote config.
     */
    public void init(Activity activity) {
        if (context == null) {
            Utils.logD("context -init- null");

            return;
        }

        if (deviceInfoObj == null) {
            deviceInfoObj = DeviceInfo.getInstance(context);
            setDeviceInfoObj(deviceInfoObj);
            setBaseDeviceInfo(deviceInfoObj.getDeviceInfo());
        }

        if (baseDeviceInfo == null) {
            Utils.logD("请检查接入");
            return;
        }

        // A device id set through setDevice before init is kept, not replaced.
        if (Utils.isBlank(device)) {
            setDevice(Utils.getUniqueId(this.context));
        }

        // The OAID lookup may finish later on its own callback. Nothing below waits for it.
        sysOaid(this.context);

        JZAdSendService.getInstance(this.context).init(activity);

        loadRemoteAsync();
    }

    /**
     * Needs a numeric appId other than "0", a local config and a non-blank ad channel; otherwise
     * remoteConfig keeps its current value (null on a fresh start).
     */
    private void loadRemoteAsync() {
        if (!Utils.checkStrIsNum(appId) || "0".equals(appId)) {
            Utils.logD("remote not found. appid 0");

            return;
        }

        // Reads the singleton's config, which is this object's only when this is the singleton.
        final RuleConfBean localConf = JAdManagerHelper.getInstance().getConfBean();

        if (localConf == null) {

            return;
        }

        String adChannel = localConf.getAd_channel();

        if (Utils.isBlank(adChannel)) {

            return;
        }

        // Key is the MD5 of appId followed by the channel, e.g. appId "1001" and channel "x" hash
        // the string "1001x". It is handed to AppUtil.conversionConfWithStr with the response's
        // data string.
        final String configKey = Utils.stringToMd5(appId + adChannel);

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://status.statsvendor.example/config/adload/" + appId;

        client.setConnectionTimeout(500);

        HashMap<String, String> params = new HashMap<>();

        params.put("channel", channelId);
        params.put("app_id", appId);
        params.put("ad_channel", adChannel);

        // Both callbacks only log or store. A failure leaves remoteConfig unchanged, and local
        // confBean is never overwritten.
        client.post(url, params, new JsonObjectResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                Utils.logD("remote not found");
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    // A response without a "data" key is ignored. A body that is not JSON is
                    // printed and likewise leaves remoteConfig as it was.
                    if (json.has("data")) {
                        RuleConfBean ruleConfBean = AppUtil.conversionConfWithStr(json.getString("data"), configKey);

                        setRemoteConfig(ruleConfBean);

                        Utils.logD("remote config succeed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing before onCreate. Afterwards it forwards the permission result to the ad
     * service.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (context == null) {
            return;
        }

        JZAdSendService.getInstance(context).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ---------------> event报数功能 <-----------------------------------

    public void adEvent(String action, Map<String, String> param) {
        // Goes only to the ad service, not to statistics, and needs onCreate but not init. param
        // must be non-null, since its entries are iterated.
        if (context == null || Utils.isBlank(action)) {
            return;
        }

        HashMap<String, String> sendParams = new HashMap<>();

        // Drops blank values: {"a":"1","b":""} sends only a=1.
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (Utils.isNotBlank(entry.getValue())) {
                sendParams.put(entry.getKey(), entry.getValue());
            }
        }
        JZAdSendService.getInstance(context).event(action, sendParams);
    }

    /**
     * The counterpart of adEvent: records only with the statistics helper and needs init as well
     * as onCreate.
     */
    public void event(String action, Map<String, String> param) {
        if (Utils.isBlank(action)) {
            return;
        }

        if (context == null || baseDeviceInfo == null) {
            Utils.logD("请调用init接口");

            return;
        }

        HashMap<String, String> sendParams = new HashMap<>();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (Utils.isNotBlank(entry.getValue())) {
                sendParams.put(entry.getKey(), entry.getValue());
            }
        }

        JSONObject eventData = getBaseData();

        try {
            JSONObject paramObj = new JSONObject(sendParams);

            // eventData, the object recorded next, is combined with the filtered parameters. Keys
            // collide with base fields such as "device" or "channel" when a caller uses the same
            // name.
            Utils.mergeJSONObject(paramObj, eventData);

            JZStatisticsHelper.getInstance().AddEvent(
                    context, action, eventData
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        if (context == null) {
            Utils.logD("ad组件未初始化-event");
        }

        JZAdSendService.getInstance(context).onResume();
    }


    // ---------------> 推广参数上报 <-----------------------------------

    public void active(Map<String, String> params) {
        if (context == null || baseDeviceInfo == null) {
            Utils.logD("请调用init接口");

            return;
        }

        if (Utils.isBlank(device)) {
            setDevice(Utils.getUniqueId(context));
        }

        // A non-blank "channel" replaces channelId before getBaseData runs, so this record and
        // every later one carry it.
        if (Utils.isNotBlank(params.get("channel"))) {
            setChannelId(params.get("channel"));
        }

        HashMap<String, String> sendParams = new HashMap<>();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (Utils.isNotBlank(entry.getValue())) {
                sendParams.put(entry.getKey(), entry.getValue());
            }
        }

        JSONObject act = getBaseData();

        try {
            JSONObject paramObj = new JSONObject(baseDeviceInfo);

            Utils.mergeJSONObject(paramObj, act);

            JZStatisticsHelper.getInstance().AddEvent(context, "active", act);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JZAdSendService.getInstance(context).active(sendParams);
    }

    /**
     * Each required key is checked with containsKey, so a key present with an empty or null value
     * passes. userId is stored as soon as userid is present, even when a later check returns.
     */
    public void login(Map<String, String> param) {
        if (context == null || baseDeviceInfo == null) {
            Utils.logD("请调用init接口");

            return;
        }

        if (!param.containsKey("userid")) {
            Utils.logD("请传入渠道账号ID:userid");

            return;
        }

        setUserId(param.get("userid"));

        if (!param.containsKey("char_name")) {
            Utils.logD("请传入角色名:char_name");

            return;
        }

        if (!param.containsKey("server_id")) {
            Utils.logD("请传入服务器ID:server_id");

            return;
        }

        if (!param.containsKey("level")) {
            Utils.logD("请传入游戏等级:level");

            return;
        }

        if (!param.containsKey("vip_level")) {
            Utils.logD("请传入:vip_level");

            return;
        }

        if (!param.containsKey("fight")) {
            Utils.logD("请传入战力:fight");

            return;
        }

        if (!param.containsKey("gold")) {
            Utils.logD("请传入游戏货币余额（非付费）:gold");

            return;
        }


        if (!param.containsKey("diamond_amount")) {
            Utils.logD("请传入钻石/元宝余额（付费):diamond_amount");

            return;
        }

        HashMap<String, String> sendParams = new HashMap<>();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (Utils.isNotBlank(entry.getValue())) {
                sendParams.put(entry.getKey(), entry.getValue());
            }
        }

        JSONObject login = getBaseData();

        try {
            // The statistics record uses the unfiltered param plus the device-info map. The ad
            // service gets the blank-filtered sendParams.
            Utils.mergeJSONObject(new JSONObject(param), login);

            Utils.mergeJSONObject(new JSONObject(baseDeviceInfo), login);

            JZStatisticsHelper.getInstance().AddEvent(context, "login", login);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JZAdSendService.getInstance(context).login(sendParams);
    }

    /**
     * Only userid is required. The statistics record carries the base payload and params, without
     * device info.
     */
    public void register(Map<String, String> param) {
        if (context == null || baseDeviceInfo == null) {
            Utils.logD("请调用init接口");

            return;
        }

        if (!param.containsKey("userid")) {
            Utils.logD("请传入userid");

            return;
        }

        HashMap<String, String> sendParams = new HashMap<>();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (Utils.isNotBlank(entry.getValue())) {
                sendParams.put(entry.getKey(), entry.getValue());
            }
        }

        JSONObject reg = getBaseData();

        try {
            Utils.mergeJSONObject(new JSONObject(param), reg);

            JZStatisticsHelper.getInstance().AddEvent(context, "register", reg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JZAdSendService.getInstance(context).register(sendParams);
    }

    /**
     * amount must pass Utils.checkStrIsNum before the role and order keys are checked. The
     * statistics record is written before the amount is converted.
     */
    public void pay(Map<String, String> param) {
        if (context == null || baseDeviceInfo == null) {
            Utils.logD("请调用init接口");

            return;
        }

        if (!param.containsKey("amount")) {
            Utils.logD("请传入上报金额");

            return;
        }

        if (!param.containsKey("userid")) {
            Utils.logD("请传入userid");

            return;
        }
        String amount = param.get("amount");

        if (!Utils.checkStrIsNum(amount)) {
            Utils.logD("上传金额有误");
            return;
        }

        if (!param.containsKey("userid")) {
            Utils.logD("请传入渠道账号ID:userid");

            return;
        }

        if (!param.containsKey("char_name")) {
            Utils.logD("请传入角色名:char_name");

            return;
        }

        if (!param.containsKey("server_id")) {
            Utils.logD("请传入服务器ID:server_id");

            return;
        }

        if (!param.containsKey("level")) {
            Utils.logD("请传入游戏等级:level");

            return;
        }

        if (!param.containsKey("vip_level")) {
            Utils.logD("请传入:vip_level");

            return;
        }

        if (!param.containsKey("product_id")) {
            Utils.logD("请传入购买物品ID:product_id");

            return;
        }

        if (!param.containsKey("cp_order")) {
            Utils.logD("请传入游戏订单号:cp_order");

            return;
        }

        JSONObject order = getBaseData();

        try {
            Utils.mergeJSONObject(new JSONObject(param), order);

            JZStatisticsHelper.getInstance().AddEvent(context, "pay", order);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The ad service receives only this number, e.g. "600" becomes 600, and none of the other
        // fields.
        Integer measure = Integer.parseInt(param.get("amount"));

        JZAdSendService.getInstance(context).pay(measure);
    }

    /**
     * Both char_id and char_name must be present, checked by key only.
     */
    public void createGameRole(Map<String, String> param) {
        if (context == null || baseDeviceInfo == null) {
            Utils.logD("请调用init接口");

            return;
        }

        if (!param.containsKey("char_id") || !param.containsKey("char_name")) {
            Utils.logD("请传入char_id或者char_name");

            return;
        }

        HashMap<String, String> sendParams = new HashMap<>();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (Utils.isNotBlank(entry.getValue())) {
                sendParams.put(entry.getKey(), entry.getValue());
            }
        }

        JSONObject rol = getBaseData();

        try {
            Utils.mergeJSONObject(new JSONObject(param), rol);

            JZStatisticsHelper.getInstance().AddEvent(context, "create_role", rol);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JZAdSendService.getInstance(context).createGameRole(sendParams);
    }


    // ---------------> 信息获取 <-----------------------------------

    /** @deprecated **/
    @Deprecated
    public String getUniqueId(Context context) {
        // Uses the passed context, so it works before onCreate.
        return Utils.getUniqueId(context);
    }

    /** @deprecated **/
    @Deprecated
    public String getUniqueId() {
        // Returns an empty string before onCreate.
        if (context == null) {
            return "";
        }
        return Utils.getUniqueId(context);
    }

    public Map<String, Object> getBaseDeviceInfo() {
        return baseDeviceInfo;
    }

    public DeviceInfo getDeviceInfoObj() {
        return deviceInfoObj;
    }

    /**
     * An empty string before onCreate. After it, null until the three-argument onCreate or
     * setAppId runs.
     */
    public String getAppId() {
        if (this.context == null) {
            Utils.logD("请调用init接口");
            return "";
        }

        return appId;
    }

    /**
     * An empty string until init has filled device info.
     */
    public String getDevice() {
        if (context == null || baseDeviceInfo == null) {
            Utils.logD("请调用init接口");

            return "";
        }
        return device;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCheckUid() {
        return checkUid;
    }

    public String getUserId() {
        return userId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getTrackId() {
        return trackId;
    }

    @Deprecated
    public String getOaid() {
        return getOaId();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Stores the context as given, while onCreate converts to the application context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setDeviceInfoObj(DeviceInfo deviceInfoObj) {
        this.deviceInfoObj = deviceInfoObj;
    }

    public void setBaseDeviceInfo(Map<String, Object> baseDeviceInfo) {
        this.baseDeviceInfo = baseDeviceInfo;
    }

    public void setBaseData(JSONObject baseData) {
        this.baseData = baseData;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setCheckUid(String checkUid) {
        this.checkUid = checkUid;
    }

    /**
     * Also writes the value to SpUtil under CacheKey.OAID, which getOaId falls back to when the
     * in-memory value is invalid.
     */
    public void setOaId(String oaId) {
        this.oaId = oaId;

        /** localStore **/
        SpUtil.saveString(CacheKey.OAID, oaId);
    }

    public RuleConfBean getRemoteConfig() {
        return remoteConfig;
    }

    public void setRemoteConfig(RuleConfBean remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public RuleConfBean getConfBean() {
        return confBean;
    }

    public void setConfBean(RuleConfBean confBean) {
        this.confBean = confBean;
    }

    public IJZAdManager getJzAdManager() {
        return jzAdManager;
    }

    public void setJzAdManager(IJZAdManager jzAdManager) {
        this.jzAdManager = jzAdManager;
    }

    /**
     * Lookup order is the in-memory value, then the cached one. Each must pass Utils.checkOaid,
     * else an empty string results.
     */
    public String getOaId() {
        if (context == null) {
            Utils.logD("请调用init接口");
            return "";
        }

        if (Utils.checkOaid(oaId)) {
            return oaId;
        }

        String localOaId = SpUtil.getString(CacheKey.OAID);

        if (Utils.checkOaid(localOaId)) {
            return localOaId;
        }

        return "";
    }

    /**
     * Fallback used when DeviceID reports an error; the statistics helper does the lookup with the
     * context.
     */
    private void msaOaid() {
        JZStatisticsHelper.getInstance().msaOaid(context);
    }

    /**
     * Without a valid OAID it asks DeviceID asynchronously. On success the raw value goes to this
     * helper (and its cache) and to the statistics helper without a validity check; getOaId
     * filters it later. With a valid one it only logs and writes it back, refreshing the cached
     * copy.
     */
    private void sysOaid(Context context) {
        boolean hasOaid = Utils.checkOaid(getOaId());

        if (!hasOaid) {
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    Utils.logD("jz-statistics: true\n"
                            + "game: " + gameId + "\n"
                            + "app_id: " + appId + "\n"
                            + "device: " + device + "\n"
                            + "check_uid: " + checkUid + "\n"
                            + "oaid: " + oaid + "\n");

                    setOaId(oaid);

                    JZStatisticsHelper.getInstance().setOaId(oaid);
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    msaOaid();
                }
            });
        } else {
            Utils.logD("jz-statistics: true\n"
                    + "game: " + gameId + "\n"
                    + "appId: " + appId + "\n"
                    + "device: " + device + "\n"
                    + "oaid: " + getOaId() + "\n");

            setOaId(getOaId());
        }
    }

    /** 淘汰 **/
    @Deprecated
    public String getSnCode() {
        // Returns a fixed string without reading the device.
        return "unknown";
    }

    @Deprecated
    public String getAndroidId() {
        return "unknown";
    }

    @Deprecated
    public String getImei() {
        return "unknown";
    }

    @Deprecated
    public String getMac() {
        return "unknown";
    }

    @Deprecated
    public String getDevice_type() {
        return "android";
    }

    @Deprecated
    public String getBuild() {
        // Reads Build fields directly, not the stored device info.
        return Build.ID;
    }

    @Deprecated
    public String getos() {
        return "android";
    }

    @Deprecated
    public String getOs_version() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Ignores its argument.
     */
    @Deprecated
    public void setAppKey(String appKey) {

    }
}
