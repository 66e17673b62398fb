/*
 * Reads the device's IMEI and IMSI from the telephony service each time they are asked for,
 * turning both a null answer and any runtime exception into "-".
 */
package com.taobao.statistic.core;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * IMEI and IMSI of the device; "-" where the system doesn't give them (no telephony, or the app
 * may not read them).
 */
public class DeviceInfo {
    private Context context = null;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    private TelephonyManager getTelephony() {
        return (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getImei() {
        try {
            String imei = getTelephony().getDeviceId();
            return imei == null ? "-" : imei;
        } catch (RuntimeException e) {
            return "-";
        }
    }

    public String getImsi() {
        try {
            String imsi = getTelephony().getSubscriberId();
            return imsi == null ? "-" : imsi;
        } catch (RuntimeException e) {
            return "-";
        }
    }
}
