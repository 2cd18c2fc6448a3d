// Stand-in for the MSA OAID plug-in, which JZStatisticsHelper.msaOaid loads by class name.
package com.zensatra.sdk.msa;

import android.content.Context;
import android.util.Log;

import com.zensatra.statistics.ad.IJZOaidManager;
import com.zensatra.statistics.sdk.JZStatisticsHelper;

import java.util.UUID;

/**
 * This host has no MSA OAID service: hands a random UUID to JZStatisticsHelper as the OAID.
 */
public class JZOAManager implements IJZOaidManager {

    @Override
    public void msaOaid(Context context) {
        String oaid = UUID.randomUUID().toString();
        Log.i("msa-plugin", "msaOaid " + oaid);
        JZStatisticsHelper.getInstance().setOaId(oaid);
    }
}
