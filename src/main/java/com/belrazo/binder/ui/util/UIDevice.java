package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.ui.common.MXStackActivity;

import java.net.URL;

/**
 * Device helpers: sizes, adaptive screens and the soft keyboard.
 */
public class UIDevice {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Plays the video at the URL in the device's player app. */
    public static void playVideo(Context context, String url) {
        playVideo(context, Uri.parse(url));
    }

    public static void playVideo(Context context, Uri uri) {
        view(context, uri, "video/*");
    }

    /** Plays the audio in the device's player app. */
    public static void playAudio(Context context, Uri uri) {
        view(context, uri, "audio/*");
    }

    /** Opens the content in the device's app for its type, which may read it. */
    public static void view(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Opens the fragment in the activity that hosts it, with its arguments. */
    public static void showAdaptiveUI(Context context, Class<?> activityClass, Class<?> fragmentClass, Bundle args) {
        showAdaptiveUI(context, activityClass, fragmentClass.getName(), args);
    }

    /** Opens the named fragment (null: the activity's own first screen); a phone has no tag or pane to choose. */
    public static void showAdaptiveUI(Activity activity, Class<?> activityClass, String fragmentClass, Bundle args,
                                      String tag, boolean inPane) {
        showAdaptiveUI(activity, activityClass, fragmentClass, args);
    }

    public static void showAdaptiveUI(Activity activity, Class<?> activityClass, String fragmentClass, Bundle args,
                                      String tag) {
        showAdaptiveUI(activity, activityClass, fragmentClass, args);
    }

    public static void showAdaptiveUI(Activity activity, Class<?> activityClass, String fragmentClass, Bundle args,
                                      boolean inPane) {
        showAdaptiveUI(activity, activityClass, fragmentClass, args);
    }

    /** Opens the fragment named by its class name in the activity that hosts it, with its arguments. */
    public static void showAdaptiveUI(Context context, Class<?> activityClass, String fragmentClass, Bundle args) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragmentClass);
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Closes the screen. */
    public static void destroyAdaptiveUI(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /** Shows the fragment, with its arguments, in place of the stack activity's current one. */
    public static void pushFragment(Activity activity, Fragment fragment, Bundle args, boolean addToBackStack) {
        pushFragment(activity, fragment, args, addToBackStack, null);
    }

    public static void pushFragment(Activity activity, Fragment fragment, Bundle args, boolean addToBackStack,
                                    String tag) {
        fragment.setArguments(args);
        if (activity instanceof MXStackActivity) {
            ((MXStackActivity) activity).push(fragment, tag, addToBackStack);
        }
    }

    /** Goes back one screen in the activity, and closes it at its first screen. */
    public static void popFragment(Activity activity) {
        if (activity instanceof FragmentActivity
                && ((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
        } else {
            destroyAdaptiveUI(activity);
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens the address a tapped image in a message carries as its tag in the device's app for it. */
    public static void tapOnBBCodeImage(Context context, ImageView view) {
        Object url = view.getTag();
        if (url == null) {
            return;
        }
        openURL(context, url.toString());
    }

    /** The size of a screen in pixels. */
    public static class ScreenSize {
        public int width;
        public int height;
    }

    public static ScreenSize getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ScreenSize size = new ScreenSize();
        size.width = metrics.widthPixels;
        size.height = metrics.heightPixels;
        return size;
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context != null && view != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
        }
    }

    /** Opens the address in the device's browser. */
    public static void openURL(Context context, URL url) {
        openURL(context, url.toString());
    }

    /** Opens the address in the device's app for it. */
    public static void openURL(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
