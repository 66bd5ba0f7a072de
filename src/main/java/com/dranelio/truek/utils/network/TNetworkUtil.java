/*
 * Reduces the system's active network to one of three int codes. isConnected compares against
 * these codes, and the same codes reach the observers of ObservableNetwork, as MainFlowTest
 * checks.
 */
package com.dranelio.truek.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TNetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static boolean isConnected(Context context) {
        return getConnectivityStatusInt(context) != TYPE_NOT_CONNECTED;
    }

    /**
     * TYPE_WIFI or TYPE_MOBILE for the active connected network, else TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatusInt(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Both a missing active network and one that is not yet connected count as disconnected.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        // Any connected network type other than Wi-Fi, such as Ethernet, is reported as
        // TYPE_MOBILE.
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
