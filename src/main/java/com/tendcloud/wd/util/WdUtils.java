/*
 * Helpers for the SDK: the process name, manifest meta-data, version code, banner positions mapped
 * to gravities, today's date, the device's IPv4 address, and a player's ad settings fetched over
 * HTTP into an AdBean. newAdBean ties most of these together. It builds its request from the
 * meta-data address, the player's openId, the version code and the IP, and overwrites only the
 * fields the service returns.
 */
package com.tendcloud.wd.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;

import com.tendcloud.wd.WdManager;
import com.tendcloud.wd.bean.AdBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WdUtils {

    /**
     * The application meta-data that holds the ad settings service's address.
     */
    private static final String AD_SETTINGS_URL = "wd_ad_settings_url";

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Null when the service or the process list is unavailable, or when no running process has
        // that pid.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * An application meta-data value as text, whatever type the manifest parser gave it; "" when
     * the manifest has none.
     */
    public static String getMETA_Data(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle counts the same as a missing key.
            Object value = metaData == null ? null : metaData.get(name);
            if (value != null) {
                // Numbers and booleans from the manifest come back as their text; an integer 5
                // becomes "5".
                return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            WdLog.loge("getMETA_Data", e);
        }
        return "";
    }

    /**
     * The game's banner position code: 1 top, 2 centre, anything else bottom, each centred
     * horizontally.
     */
    public static int getGravity(int position) {
        switch (position) {
            case 1:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.CENTER;
            default:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

    public static String getCurrentDay() {
        // The yyyy-MM-dd day in the device's default time zone; Locale.US keeps the digits Western
        // whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The device's own IPv4 address, "" when it has none but loopback.
     */
    public static String getIp() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are listed.
            // Any exception along the way is logged and gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            WdLog.loge("getIp", e);
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 when the package info can't be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            WdLog.loge("getVersionCode", e);
            return 0;
        }
    }

    /**
     * Fills the bean with the player's limit and free flag from the ad settings service; blocks,
     * so call it off the main thread. The bean is left as it is when the service can't answer.
     */
    public static void newAdBean(AdBean adBean, String openId, int versionCode, String ip) {
        HttpURLConnection connection = null;
        try {
            // Needs WdWrapper.init to have kept the Application. openId and ip are URL-encoded
            // into the query. Any failure in building the URL, connecting or parsing lands in the
            // catch and leaves the bean as it was.
            String url = getMETA_Data(WdManager.$().mContext.get(), AD_SETTINGS_URL)
                    + "?openId=" + URLEncoder.encode(openId, "UTF-8")
                    + "&version=" + versionCode
                    + "&ip=" + URLEncoder.encode(ip, "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Five-second limits on connecting and on each read bound how long the settings thread
            // can block.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads the whole body in 1 KB chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject settings = new JSONObject(body.toString("UTF-8"));
            // Each field falls back to the bean's current value when it is missing or not
            // convertible. Example: a body of {"limit":1} with a game limit of 5 gives limit 1 and
            // leaves free false.
            adBean.setLimit(settings.optInt("limit", adBean.getLimit()));
            adBean.setFree(settings.optBoolean("free", adBean.isFree()));
            // Logged at error level because WdLog has no other level.
            WdLog.loge("newAdBean--openId:" + openId + "--limit:" + adBean.getLimit() + "--free:" + adBean.isFree());
        } catch (Exception e) {
            WdLog.loge("newAdBean--openId:" + openId + "--settings unavailable, kept limit:" + adBean.getLimit(), e);
        } finally {
            // The connection is released on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
