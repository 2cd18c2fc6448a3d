package com.zensatra.statistics.sdk.repackage.woo.oaid;

/**
 * Receives the answer of DeviceID.getOAID: exactly one of the two calls, once.
 */
public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
