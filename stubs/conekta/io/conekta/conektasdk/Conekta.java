// Stand-in for the Conekta Android SDK (a billing service, not rebuilt here): it keeps the
// settings PaymentActivity gives it and talks to no payment service. See README.md, "Stand-ins".
package io.conekta.conektasdk;

import android.app.Activity;

public class Conekta {

    static String publicKey;
    static String apiVersion;

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public static void setApiVersion(String version) {
        apiVersion = version;
    }

    /** The real SDK fingerprints the device for fraud checks; the stand-in collects nothing. */
    public static void collectDevice(Activity activity) {
    }
}
