/*
 * Carries one ad plug-in event as thirteen public string fields, each starting empty. Setters
 * replace a field and getters read it back, and since the fields are public a caller can also read
 * or write them directly. No value is checked or converted: whatever string is set is what later
 * goes out.
 */
package com.zensatra.statistics.bean;

/**
 * One ad plug-in event as queued in MarkHelper and sent by JZStatisticsHelper.sendAdLog. Fields
 * start as "" because sendAdLog posts every one of them as a form field, and Utils.getParams cannot
 * encode a null.
 */
public class JZBaseEntity {
    /** The config's ad channel. */
    public String media = "";
    public String appid = "";
    public String channel = "";
    public String game_id = "";
    public String oaid = "";
    public String device = "";
    public String check_uid = "";
    public String imei = "";
    public String log_time = "";
    public String event = "";
    public String value = "";
    public String format_value = "";
    public String pay_result = "";

    public String getMedia() {
        return media;
    }

    /**
     * Any setter given null replaces the empty default with null, which the form encoding on the
     * send path cannot take.
     */
    public void setMedia(String media) {
        this.media = media;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getCheck_uid() {
        return check_uid;
    }

    public void setCheck_uid(String check_uid) {
        this.check_uid = check_uid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * log_time has a setter only; read it through the public field.
     */
    public void setLog_time(String log_time) {
        this.log_time = log_time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFormat_value() {
        return format_value;
    }

    public void setFormat_value(String format_value) {
        this.format_value = format_value;
    }

    public String getPay_result() {
        return pay_result;
    }

    /**
     * Like every setter here, it stores the value as given, with no trimming or check.
     */
    public void setPay_result(String pay_result) {
        this.pay_result = pay_result;
    }
}
