/*
 * Turns each received connectivity broadcast into a call on a listener fixed at construction.
 */
package com.zensatra.statistics.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener of each connectivity broadcast it is registered for.
 */
public class NetworkReceiver extends BroadcastReceiver {
    public final ConnectivityListener listener;

    public NetworkReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and its action are not examined, so every delivered broadcast yields one
        // onChanged; a null listener throws here.
        listener.onChanged();
    }

    public interface ConnectivityListener {
        void onChanged();
    }
}
