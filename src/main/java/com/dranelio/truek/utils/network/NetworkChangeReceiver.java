/*
 * On each broadcast it reads the current connectivity status as an int and pushes it to the shared
 * ObservableNetwork instance.
 */
package com.dranelio.truek.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int statusInt = TNetworkUtil.getConnectivityStatusInt(context);
        ObservableNetwork.getInstance().updateValue(statusInt);
    }
}
