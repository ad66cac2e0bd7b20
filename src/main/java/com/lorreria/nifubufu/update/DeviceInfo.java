/*
 * Collects device details for update checks: brand, manufacturer, model and OS release straight
 * from Build, plus a UMID and an OAID that are cached in preferences under "device_umid" and
 * "device_oaid". getDeviceId combines the two cached identifiers into one UUID string. The OAID
 * arrives asynchronously, so the first call on a new install may see an empty OAID and only later
 * calls see the stored value.
 */
package com.lorreria.nifubufu.update;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.lorreria.common.PrefsHelper;

import java.util.UUID;

public class DeviceInfo {
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The UUID's high and low halves are the hash codes of the UMID and OAID strings. The id can
     * therefore change once the OAID gets cached after the first run, and "" is returned if
     * anything throws.
     */
    public static String getDeviceId(Context context) {
        try {
            return new UUID(getUmid(context).hashCode(), getOaid(context).hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The cached value wins; otherwise UMConfigure is asked and a non-empty answer is stored. Any
     * Throwable is swallowed, so the caller gets whatever was read so far, possibly "".
     */
    public static String getUmid(Context context) {
        String umid = "";
        try {
            umid = (String) PrefsHelper.getPref(context, "device_umid", "");
            if (TextUtils.isEmpty(umid)) {
                umid = UMConfigure.getUMIDString(context);
                if (!TextUtils.isEmpty(umid))
                    PrefsHelper.putPref(context, "device_umid", umid);
            }
        } catch (Throwable e) {
        }
        return umid;
    }

    // 返回缓存的 OAID；没有缓存时异步获取并保存，本次返回空串
    public static String getOaid(final Context context) {
        String oaid = "";
        try {
            oaid = (String) PrefsHelper.getPref(context, "device_oaid", "");
            if (TextUtils.isEmpty(oaid)) {
                UMConfigure.getOaid(context, new OnGetOaidListener() {
                    @Override
                    public void onGetOaid(String oaid) {
                        // Only a non-empty OAID is stored, so a failed lookup leaves the cache
                        // empty and the next call asks again.
                        if (!TextUtils.isEmpty(oaid))
                            PrefsHelper.putPref(context, "device_oaid", oaid);
                    }
                });
            }
        } catch (Throwable e) {
        }
        return oaid;
    }
}
