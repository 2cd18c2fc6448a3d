/*
 * Holds the reporting configuration that JZAdSendService.pay reads, either as the remote config or
 * as the local conf bean. It combines three integer lists of payment amounts that filter reporting
 * with a nested RulesBean whose numbers choose how a permitted amount is scaled, sampled, capped
 * or cut off. The lists start empty, which pay treats as no restriction.
 */
package com.zensatra.statistics.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RuleConfBean {

    /**
     * Copied into each log record's media field when this object is the local conf bean.
     */
    public String ad_channel;
    public String config;
    public RulesBean rules;
    /**
     * If non-empty, only listed amounts are reported; it is checked only for amounts that
     * only_deny did not refuse.
     */
    public List<Integer> only_allow=new ArrayList<>();
    /**
     * Listed amounts are never reported, even if only_allow also lists them.
     */
    public List<Integer> only_deny=new ArrayList<>();
    /**
     * Listed amounts go through the mode rules; any other amount is reported unchanged rather than
     * refused.
     */
    public List<Integer> only_effects=new ArrayList<>();
    public List<Integer> products=new ArrayList<>();

    public String getAd_channel() {
        return ad_channel;
    }

    public void setAd_channel(String ad_channel) {
        this.ad_channel = ad_channel;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public List<Integer> getOnly_allow() {
        return only_allow;
    }

    public void setOnly_allow(List<Integer> only_allow) {
        this.only_allow = only_allow;
    }

    public List<Integer> getOnly_deny() {
        return only_deny;
    }

    public void setOnly_deny(List<Integer> only_deny) {
        this.only_deny = only_deny;
    }

    public List<Integer> getOnly_effects() {
        return only_effects;
    }

    public void setOnly_effects(List<Integer> only_effects) {
        this.only_effects = only_effects;
    }

    public List<Integer> getProducts() {
        return products;
    }

    public void setProducts(List<Integer> products) {
        this.products = products;
    }

    public RulesBean getRules() {
        return rules;
    }

    public void setRules(RulesBean rules) {
        this.rules = rules;
    }

    @Override
    public String toString() {
        return "RuleConfBean{" +
                "ad_channel='" + ad_channel + '\'' +
                ", config='" + config + '\'' +
                ", rules=" + rules +
                ", only_allow=" + only_allow +
                ", only_deny=" + only_deny +
                ", only_effects=" + only_effects +
                ", products=" + products +
                '}';
    }

    /**
     * The defaults report every payment at its full value, because mode 0 with percent 100 leaves
     * the amount unchanged, and a 648 payment then already ends in the default suffix 8.
     */
    public static class RulesBean implements Serializable {
        /**
         * 0 scales by percent; 1 reports every rate-th payment of the same amount, unscaled; 2
         * does the same but scaled; 3 scales and is capped by times.
         */
        public int mode=0;
        /**
         * Whole-number percentage; pay floors amount times percent divided by 100.
         */
        public int percent=100;
        /**
         * Sampling interval per amount in modes 1 and 2: 1 reports every payment and 0 reports
         * none.
         */
        public int rate=1;
        /**
         * Total cap shared across all amounts in mode 3; 0 reports none.
         */
        public int times=0;
        public int expires_time=0;
        /**
         * Days after first install, or after activation when the install time reads as 0, after
         * which nothing is reported; 0 disables the cutoff.
         */
        public int stop_time=0;
        /**
         * Digit forced onto the end of the derived value for max_amount payments; blank or "0"
         * turns the rewrite off.
         */
        public String suffix="8";
        /**
         * The only raw payment amount whose derived value gets the suffix rewrite, matched by
         * equality.
         */
        public int max_amount=648;

        public int getExpires_time() {
            return expires_time;
        }

        public void setExpires_time(int expires_time) {
            this.expires_time = expires_time;
        }

        public int getStop_time() {
            return stop_time;
        }

        public void setStop_time(int stop_time) {
            this.stop_time = stop_time;
        }

        public int getMax_amount() {
            return max_amount;
        }

        public void setMax_amount(int max_amount) {
            this.max_amount = max_amount;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        @Override
        public String toString() {
            return "RulesBean{" +
                    "mode=" + mode +
                    ", percent=" + percent +
                    ", rate=" + rate +
                    ", expires_time=" + expires_time +
                    ", stop_time=" + stop_time +
                    ", suffix='" + suffix + '\'' +
                    ", max_amount=" + max_amount +
                    '}';
        }
    }
}
