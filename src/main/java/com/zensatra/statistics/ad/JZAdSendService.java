/*
 * Forwards SDK lifecycle and game events (init, pay, register, login, role creation, activation)
 * to a pluggable IJZAdManager, and queues a JZBaseEntity log record through MarkHelper for most of
 * them. Callers share one instance obtained with getInstance. load must supply the manager (or
 * setAdManager must be called) before anything else has an effect, because each forwarding method
 * returns early while adManager is null, and init is meant to follow load. pay uses a remote or
 * local RuleConfBean to decide whether to call recharge and with what amount, keeping counters in
 * SpUtil storage. active stores the activation timestamp that pay falls back on when the install
 * time reads as 0.
 */
package com.zensatra.statistics.ad;

import android.app.Activity;
import android.content.Context;

import com.zensatra.statistics.bean.JZBaseEntity;
import com.zensatra.statistics.sdk.MarkHelper;
import com.zensatra.statistics.sdk.util.AppUtil;
import com.zensatra.statistics.sdk.util.DateUtil;
import com.zensatra.statistics.sdk.util.SpUtil;
import com.zensatra.statistics.sdk.util.Utils;

import java.util.Date;
import java.util.HashMap;

public class JZAdSendService {
    /**
     * Lazily created shared instance; volatile so that the double-checked locking in getInstance
     * publishes a fully built object to other threads.
     */
    public static volatile JZAdSendService sendService;
    /**
     * Delegate that receives every forwarded call; it stays null until load or setAdManager sets
     * it, and each forwarding method returns early while it is null.
     */
    public IJZAdManager adManager;
    /**
     * Starts as the application context from the constructor and is replaced by whatever context
     * load receives; it is passed to the manager and used for the IMEI and install-time lookups.
     */
    public Context context;
    /**
     * These flags, with init below, make load and init run once per instance; a second call only
     * logs and returns.
     */
    public boolean load=false;
    public boolean init=false;

    public IJZAdManager getAdManager() {
        return adManager;
    }

    public void setAdManager(IJZAdManager adManager) {
        this.adManager = adManager;
    }


    public JZAdSendService(Context context) {
        this.context=context.getApplicationContext();
    }

    /**
     * Double-checked creation, so the context only matters on the first call; later calls return
     * the existing instance whatever context they pass.
     */
    public static JZAdSendService getInstance(Context context) {
        if (sendService == null) {
            synchronized (JZAdSendService.class) {
                if (sendService == null) {
                    sendService = new JZAdSendService(context);
                }
            }
        }
        return sendService;
    }

    /**
     * Builds the common log record. When JAdManagerHelper has no instance, the entity comes back
     * with no fields set, not even log_time. Media comes from the local conf bean's ad_channel
     * even when pay is using a remote config.
     */
    private JZBaseEntity getLogBeanBase(){
        JZBaseEntity logBeanBaseEntity=new JZBaseEntity();
        if (JAdManagerHelper.getInstance()==null){
            return logBeanBaseEntity;
        }
        logBeanBaseEntity.setMedia(JAdManagerHelper.getInstance().getConfBean().getAd_channel());
        logBeanBaseEntity.setAppid(JAdManagerHelper.getInstance().getAppId());
        logBeanBaseEntity.setChannel(JAdManagerHelper.getInstance().getChannelId());
        logBeanBaseEntity.setGame_id(JAdManagerHelper.getInstance().getGameId());
        logBeanBaseEntity.setOaid(JAdManagerHelper.getInstance().getOaId());
        logBeanBaseEntity.setDevice(JAdManagerHelper.getInstance().getDevice());
        logBeanBaseEntity.setCheck_uid(JAdManagerHelper.getInstance().getCheckUid());
        logBeanBaseEntity.setImei(Utils.getDeviceImei(context));
        logBeanBaseEntity.setLog_time(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
        return logBeanBaseEntity;
    }


    /**
     * Needs a manager from load. The "init" record is queued before the manager's own init runs,
     * and the flag is set only after that call returns, so an exception from the manager leaves
     * init false and a later call runs again.
     */
    public void init(Activity activity) {
        if (adManager==null){
            Utils.logD("ad-plugin does not exist");
            return;
        }
        if (init){
            Utils.logD("请勿重复调用 init");
            return;
        }
        JZBaseEntity logBeanBaseEntity=getLogBeanBase();
        logBeanBaseEntity.setEvent("init");
        MarkHelper.getInstance().enQueue(logBeanBaseEntity);
        adManager.init(activity);
        init=true;
    }

    /**
     * Unlike the other methods, this one does not null-check the manager; it stores it, calls its
     * load, and keeps the given context itself rather than that context's application context.
     */
    public void load(Context context, IJZAdManager adManager) {
        if (load){
            Utils.logD("请勿重复调用 load");
            return;
        }
        this.adManager = adManager;
        this.context=context;
        adManager.load(context);
        load=true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (adManager==null){
            Utils.logD("ad-plugin未初始化"+"-onRequestPermissionsResult");
            return;
        }
        adManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Per-amount counter under "ad_amount_<amount>": each call stores the count plus one and sends
     * when the previous count is a multiple of rate. With rate 3 and amount 30, calls 1, 4 and 7
     * return true and calls 2, 3, 5 and 6 return false. A rate of 0 returns false without touching
     * the counter.
     */
    private  boolean checkAmountSend(Integer amount,int rate){
        if (rate==0)
            return false;
        boolean send;
        String cacheKey = "ad_amount_"+amount;
        String value= SpUtil.getString(cacheKey);
        if (Utils.isBlank(value)){
            value = "1";
            SpUtil.saveString(cacheKey,value);
            send=true;
        }else {
            int num=Integer.parseInt(value);
            value=String.valueOf(num+1);
            SpUtil.saveString(cacheKey,value);
            send=(num % rate) == 0;
        }
        return send;
    }

    /**
     * One counter shared by all amounts. With maxTimes 2 the results are true, true, then false
     * forever, because the counter stops growing at the limit.
     */
    private  boolean checkTimesAmountSend(int maxTimes){
        if (maxTimes==0)
            return false;
        String cacheKey = "ad_amount_times";
        String value= SpUtil.getString(cacheKey);
        if (Utils.isBlank(value)){
            value = "1";
            SpUtil.saveString(cacheKey,value);
            return true;
        }else {
            int num=Integer.parseInt(value);
            if (num >= maxTimes){
                return false;
            }
            value=String.valueOf(num+1);
            SpUtil.saveString(cacheKey,value);
            return true;
        }
    }
    /**
     * Decides whether a payment is reported and with which amount, in this order: rule selection,
     * list filters, the stop_time cutoff, the mode rules, then the suffix rewrite. Once a manager
     * exists, a "pay" record with the raw value, the derived format_value and pay_result is
     * queued, but recharge runs only when isPay is true.
     */
    public void pay(Integer amount){
        if (adManager==null){
            Utils.logD("ad-plugin does not exist");
            return;
        }
        boolean isPermit=false;//是否可以上报
        boolean triggerPass=false;//触发上报条件是否满足
        int formatValue=0;//换算后的金额
        RuleConfBean ruleConfBean;//获取上报规则
        boolean isPay=false;
        // The remote config takes precedence, and the local conf bean is the fallback.
        RuleConfBean remoteConf=JAdManagerHelper.getInstance().getRemoteConfig();
        if (remoteConf!=null) {
            Utils.logD("ad-plugin-conf-remote");
            ruleConfBean=remoteConf;
        }else {
            Utils.logD("ad-plugin-conf-local");
            ruleConfBean=JAdManagerHelper.getInstance().getConfBean();
        }
        if (ruleConfBean==null){
            Utils.logD("请检查广告组件配置文件");
        }else {
            isPermit=true;
            triggerPass=true;
            // Empty lists mean no filtering. The deny list is checked first, and the allow list
            // only narrows an amount that passed it, so an amount in both lists is refused.
            if (ruleConfBean.getOnly_deny().size() > 0) {
                isPermit = !ruleConfBean.getOnly_deny().contains(amount);
            }
            if (isPermit && ruleConfBean.getOnly_allow().size() > 0){
                isPermit =ruleConfBean.getOnly_allow().contains(amount);
            }
            // only_effects does not block reporting: an amount outside it skips the mode rules and
            // is reported unchanged by the else branch below.
            if (ruleConfBean.getOnly_effects().size() > 0){
                triggerPass =ruleConfBean.getOnly_effects().contains(amount);
            }

        }
        if (ruleConfBean!=null){
            // The install time is divided by 1000 into seconds, matching the 86400 per day used
            // below. If it is 0, the "active_time" stored by active is used instead, and if
            // neither gives a numeric string the cutoff is skipped.
            long installTime= AppUtil.getAppFirstInstallTime(context);
            String startTime;
            if (installTime!=0){
                startTime=String.valueOf(installTime/1000);
            }else {
                startTime= SpUtil.getString("active_time");
            }
            if (Utils.checkStrIsNum(startTime)){
                int stopTime=ruleConfBean.getRules().getStop_time();
                int start=Integer.parseInt(startTime);
                int now=DateUtil.dateToStamp(new Date());
                // A stop_time of 0 disables the cutoff; with stop_time 7, reporting stops once
                // 604800 seconds have passed since the start time.
                if (stopTime!=0 && now-start>=86400*stopTime){
                    isPermit=false;
                }
            }

        }
        if (isPermit){
            if (triggerPass){
                // Mode 0 reports percent of the amount, floored, so 648 at percent 50 gives 324.
                // Mode 1 reports the full amount every rate-th payment of that same amount. Mode 2
                // samples the same way but scales by percent. Mode 3 scales every payment but
                // reports only while the shared times counter allows it.
                if (ruleConfBean.getRules().getMode()==0){
                    isPay=true;
                    formatValue=(int)Math.floor((float)amount*ruleConfBean.getRules().getPercent()/100f);
                }else if (ruleConfBean.getRules().getMode()==1){
                    isPay=checkAmountSend(amount,ruleConfBean.getRules().getRate());
                    if (isPay){
                        formatValue=amount;
                    }
                }else if (ruleConfBean.getRules().getMode()==2){
                    isPay=checkAmountSend(amount,ruleConfBean.getRules().getRate());
                    if (isPay){
                        formatValue=(int)Math.floor((float)amount*ruleConfBean.getRules().getPercent()/100f);
                    }
                }else if (ruleConfBean.getRules().getMode()==3){
                    isPay=checkTimesAmountSend(ruleConfBean.getRules().getTimes());
                    // In mode 3 the scaled value is computed even when the cap refuses, so the
                    // queued record carries it with pay_result 0.
                    formatValue=(int)Math.floor((float)amount*ruleConfBean.getRules().getPercent()/100f);
                }else {
                    isPay=true;
                }
                // Applies only to the configured max_amount: the last digit of the derived value
                // is replaced by suffix unless suffix is blank or "0". With amount 648, percent 50
                // and suffix "8", 324 becomes 328.
                if (formatValue>0 && ruleConfBean.getRules().getMax_amount()==amount){
                    if (Utils.isNotBlank(ruleConfBean.getRules().getSuffix()) && !"0".equals(ruleConfBean.getRules().getSuffix())){
                        String valueText = String.valueOf(formatValue);
                        String end=valueText.substring(valueText.length()-1);
                        if (!ruleConfBean.getRules().getSuffix().equals(end)){
                            String rewritten=valueText.substring(0,valueText.length()-1)+ruleConfBean.getRules().getSuffix();
                            formatValue=Integer.parseInt(rewritten);
                        }
                    }
                }
            }else {
                // Amounts left out of a non-empty only_effects list are still reported, at their
                // full value.
                isPay=true;
                formatValue=amount;
            }
        }
        if (adManager==null){
            Utils.logD("ad-plugin does not exist");
            return;
        }
        JZBaseEntity logBeanBaseEntity=getLogBeanBase();
        logBeanBaseEntity.setEvent("pay");
        logBeanBaseEntity.setValue(String.valueOf(amount));
        logBeanBaseEntity.setFormat_value(String.valueOf(formatValue));
        if (isPay){
            logBeanBaseEntity.setPay_result("1");
        }else {
            logBeanBaseEntity.setPay_result("0");
        }
        MarkHelper.getInstance().enQueue(logBeanBaseEntity);
        // A derived value of 0 still triggers recharge: amount 1 at percent 50 floors to 0 and is
        // sent as "0". When isPermit is false, isPay stays false, so only the record with
        // pay_result 0 is queued.
        if (formatValue>=0 && isPay){
            HashMap<String,String> map=new HashMap<>();
            map.put("amount",String.valueOf(formatValue));
            adManager.recharge(context,map);
        }

    }


    /**
     * register, createGameRole and login each queue a record named for the event, then delegate
     * with the stored context and the caller's params.
     */
    public void register(HashMap<String,String> params){
        if (adManager==null){
            Utils.logD("ad-plugin does not exist");
            return;
        }
        JZBaseEntity logBeanBaseEntity=getLogBeanBase();
        logBeanBaseEntity.setEvent("register");
        MarkHelper.getInstance().enQueue(logBeanBaseEntity);
        this.adManager.register(context,params);
    }
    public void createGameRole(HashMap<String,String> params){
        if (adManager==null){
            Utils.logD("ad-plugin does not exist");
            return;
        }
        JZBaseEntity logBeanBaseEntity=getLogBeanBase();
        logBeanBaseEntity.setEvent("create_role");
        MarkHelper.getInstance().enQueue(logBeanBaseEntity);
        this.adManager.createGameRole(context,params);
    }
    public void login(HashMap<String,String> params){
        if (adManager==null){
            Utils.logD("ad-plugin does not exist");
            return;
        }
        JZBaseEntity logBeanBaseEntity=getLogBeanBase();
        logBeanBaseEntity.setEvent("login");
        MarkHelper.getInstance().enQueue(logBeanBaseEntity);
        this.adManager.login(context,params);
    }

    /**
     * Also saves the current stamp as "active_time", which pay uses as the start of the stop_time
     * window when the install time reads as 0.
     */
    public void active(HashMap<String,String> params){
        if (adManager==null){
            Utils.logD("ad-plugin does not exist");
            return;
        }
        JZBaseEntity logBeanBaseEntity=getLogBeanBase();
        logBeanBaseEntity.setEvent("active");
        MarkHelper.getInstance().enQueue(logBeanBaseEntity);
        int timeStamp=DateUtil.dateToStamp(new Date());
        SpUtil.saveString("active_time",String.valueOf(timeStamp));
        this.adManager.active(context,params);
    }
    /**
     * Unlike the other event methods, this one queues no log record and only forwards the call.
     */
    public void event(String eventName, HashMap<String,String> params){
        if (adManager==null){
            Utils.logD("ad-plugin does not exist");
            return;
        }
        this.adManager.event(context,eventName,params);
    }

    public void onResume(){
        if (adManager==null){
            Utils.logD("ad-plugin does not exist");
            return;
        }
        this.adManager.onResume();
    }
}
