package com.minovo.ljs.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.minovo.ljs.APPAplication;

/**
 * 其他应用: 是否安装, 启动. utils.AppUtils 是同一个类的另一个名字.
 * (Android 11+ 需要清单里的 &lt;queries&gt; 才能看见别的应用.)
 */
public class AppUtil {

    public static boolean isInstalled(String packageName) {
        try {
            APPAplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app's launcher activity; ActivityNotFoundException when it is not installed (or has none). */
    public static void launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new ActivityNotFoundException("no launchable app: " + packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchApp(Context context, String packageName) {
        launch(context, packageName);
    }
}
