package com.zensatra.statistics.ad;

import android.content.Context;

/**
 * The MSA OAID plug-in's interface, loaded by class name in JZStatisticsHelper.msaOaid.
 */
public interface IJZOaidManager {
    void msaOaid(Context context);
}
