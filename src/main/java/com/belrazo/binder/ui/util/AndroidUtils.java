package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Process;
import android.view.View;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.List;

/**
 * Android helpers: whether the SDK runs in its remote-service process, whether that service runs, and the device's
 * screen class.
 */
public class AndroidUtils {

    /** Whether the current process is not the app's main one (a ":remote"-style process). */
    public static boolean isRemoteService(Context context) {
        String processName = currentProcessName(context);
        return processName != null && !processName.equals(context.getPackageName());
    }

    /** Whether a service of this app runs in a process other than the main one. */
    public static boolean isRemoteServiceRunning(Context context) {
        return findRemoteService(context) != null;
    }

    /** The service of this app that runs in a process other than the main one, or null. */
    public static ComponentName findRemoteService(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return null;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningServiceInfo info : services) {
            if (packageName.equals(info.service.getPackageName()) && !packageName.equals(info.process)) {
                return info.service;
            }
        }
        return null;
    }

    /** Whether the device is a tablet: its smallest width is at least 600 dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether screens show master and detail side by side: on a tablet held in landscape. */
    public static boolean isTwoPaneMode(Context context) {
        return isTablet(context)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        UIDevice.hideSoftKeyboard(context, view);
    }

    private static String currentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /** Opens the keyboard on the view, which takes the focus. */
    public static void showSoftKeyboard(Activity activity, View view) {
        if (activity != null && view != null && view.requestFocus()) {
            UIDevice.showSoftKeyboard(activity, view);
        }
    }

    /** The DateUtils flag of the device's clock: 24-hour or 12-hour. */
    public static int getSystemHourFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    /** Opens the app's page in the store. */
    public static void goToMarket(Context context, String packageName) {
        try {
            UIDevice.openURL(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            UIDevice.openURL(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationDelegate.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The drawable drawn into a bitmap of its own size (1 x 1 when it has none). */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** A phone-sized screen, narrower than 600dp. */
    public static boolean isPhone(Activity activity) {
        return activity != null && !isTablet(activity);
    }

    /** Keeps the screen in its current orientation, or lets it turn again. */
    public static void lockScreenRotation(boolean lock, Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /** True when the permission is not granted yet and must be asked for. */
    public static boolean isPermissionMissing(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** A phone call is on. */
    public static boolean isPhoneInUse(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
