/*
 * Device identifiers are read once into a single lazily built instance. Each failed read is logged
 * and leaves the field at its default.
 */
package jy.sdk.common.utils.misc;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device values sent with requests. None is null; the IMEI is read only while READ_PHONE_STATE
 * is granted, and read again on a later call while it is still empty.
 */
public class PhoneInfo {
    public static String brand = "" + Build.BRAND;
    public static String model = "" + Build.MODEL;
    private static PhoneInfo instance;

    public String mac = "";
    public String IMEI = "";
    public String uuidstr = "";
    public String device_UUID = "";
    public String android_Id = "";
    public String androidVersion = "" + Build.VERSION.RELEASE;
    public int androidLevel = Build.VERSION.SDK_INT;

    private PhoneInfo(Context context) {
        try {
            // "" + null gives the text "null", so a missing id becomes "null" rather than empty.
            // device_UUID is then derived from that text.
            android_Id = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null Wi-Fi manager or connection info throws here and leaves mac as "".
            mac = "" + wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
        SharedPreferences sp = context.getSharedPreferences("jy_sdk_data", Context.MODE_PRIVATE);
        // A random UUID is made on first run and stored under "uuid" in "jy_sdk_data", so it stays
        // the same until the app data is cleared.
        uuidstr = sp.getString("uuid", "");
        if (TextUtils.isEmpty(uuidstr)) {
            uuidstr = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuidstr).apply();
        }
        // nameUUIDFromBytes gives a name-based md5 UUID, so the same android id, brand and model
        // always yield the same value. getBytes uses the platform charset.
        device_UUID = UUID.nameUUIDFromBytes((android_Id + brand + model).getBytes()).toString();
    }

    private void readImei(Context context) {
        // Without READ_PHONE_STATE, IMEI stays "" and the next getInstance checks again.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            IMEI = id == null ? "" : id;
        } catch (Exception e) {
            // A SecurityException or any other failure is only logged, and IMEI stays unchanged.
            FLogger.w("jy_sdk", "imei: " + e.getMessage());
        }
    }

    /**
     * synchronized stops two threads from building two instances or reading the IMEI at once. Only
     * the first caller's context builds the instance; later contexts serve only the IMEI read.
     */
    public static synchronized PhoneInfo getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneInfo(context);
        }
        if (TextUtils.isEmpty(instance.IMEI)) {
            instance.readImei(context);
        }
        return instance;
    }
}
