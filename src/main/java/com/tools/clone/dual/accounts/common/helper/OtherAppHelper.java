/*
 * Helpers around clone apps. They draw badged icons and request pinned shortcuts for the main app
 * and for clones. They launch clones through OpenActivity or an activity in the companion package
 * "<own package>.arm64", check install and 64-bit state, restart processes and switch launcher
 * components. Each clone launch path passes the package name and user id under "app_packagename"
 * and "app_user_id".
 */
package com.tools.clone.dual.accounts.common.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.core.lib.helper.Helper;
import com.core.lib.helper.ResourceHelper;
import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.app.CloneApp;
import com.tools.clone.dual.accounts.common.db.Clone;
import com.tools.clone.dual.accounts.common.receiver.ShoutCutReceiver;
import com.tools.clone.dual.accounts.view.core.ui.EmptyActivity;
import com.tools.clone.dual.accounts.view.core.ui.MainActivity;
import com.tools.clone.dual.accounts.view.core.ui.OpenActivity;

import java.util.HashMap;
import java.util.Map;

public class OtherAppHelper {
    // 支持64 bit的应用
    private static final Map<String, Boolean> SUPPORTED_PACKAGES = new HashMap<>();

    static {
        // Only the keys are read, through containsKey; a package missing here always fails
        // isArm64Supported.
        SUPPORTED_PACKAGES.put("com.whatsapp", true);
        SUPPORTED_PACKAGES.put("org.telegram.messenger", true);
        SUPPORTED_PACKAGES.put("com.twitter.android", true);
    }

    /**
     * Builds a 50dp square icon from the app drawable, stretched to fill the square, with img_icon
     * drawn at its own size in the bottom-right corner. Example: at 150px per 50dp and a 48px
     * badge, the badge covers 102 to 150 on both axes. Returns null for a null drawable or on
     * OutOfMemoryError.
     */
    public static Bitmap createIconBitmap(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {
            // 创建Bitmap
            int bitmapSize = ResourceHelper.dpToPx(50.0F);
            Bitmap output = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // 加载自定义图标
            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_icon);
            // The badge is treated as square, with its width used for both dimensions.
            int iconSize = iconBitmap.getWidth();

            // 绘制原应用图标（保持方形）
            drawable.setBounds(0, 0, bitmapSize, bitmapSize);
            drawable.draw(canvas);

            // 绘制自定义图标（右下角）
            int left = bitmapSize - iconSize;
            int top = bitmapSize - iconSize;
            Rect iconBounds = new Rect(left, top, bitmapSize, bitmapSize);
            canvas.drawBitmap(iconBitmap, new Rect(0, 0, iconSize, iconSize), iconBounds, null);

            // 资源回收
            iconBitmap.recycle();
            return output;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The companion package name is derived from this app's own package plus ".arm64".
     */
    public static String getArm64PackageName() {
        return CloneApp.getInstance().getPackageName() + ".arm64";
    }

    public static void startAppLoading(Activity activity, String packageName, int userId, boolean finish) {
        // Targets an activity by class name in the companion package. If that package is absent,
        // startActivity throws, and nothing here catches it.
        final ComponentName comp = new ComponentName(getArm64PackageName(), "com.polestar.domultiple.components.ui.AppLoadingActivity");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("app_packagename", packageName);
        bundle.putInt("app_user_id", userId);
        intent.putExtras(bundle);
        intent.setComponent(comp);
        activity.startActivity(intent);
        // Finishing after starting removes the caller from the back stack.
        if (finish) {
            activity.finish();
        }
    }

    public static void addMainShortcut(Context context) {
        // On launchers without pin support this does nothing.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
            shortcutIntent.setClass(context, MainActivity.class);
            ShortcutInfoCompat pinShortcutInfo =
                    new ShortcutInfoCompat.Builder(context, ResourceHelper.getString(R.string.app_name))
                            .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                            .setShortLabel(ResourceHelper.getString(R.string.app_name))
                            .setIntent(shortcutIntent)
                            .build();
            // The callback intent has no component or action, unlike the one in addCloneShortcut,
            // which targets ShoutCutReceiver.
            Intent pinnedShortcutCallbackIntent = new Intent();
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo, successCallback.getIntentSender());
            } catch (Exception e) {

            }
        }
    }

    public static void addCloneShortcut(Context context, Clone clone) {
        if (Helper.isNotNull(clone) && ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
            shortcutIntent.setClass(context, OpenActivity.class);
            // NEW_TASK is needed because shortcuts start from outside an activity; MULTIPLE_TASK
            // lets each clone open in its own task.
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            shortcutIntent.putExtra("app_packagename", clone.getPackageName());
            shortcutIntent.putExtra("app_user_id", clone.getUserId());
            Bitmap iconBitmap = OtherAppHelper.createIconBitmap(context, clone.getIconDrawable());
            // If the badged icon cannot be built, no shortcut is requested and nothing is
            // reported.
            if (Helper.isEmpty(iconBitmap)) {
                return;
            }
            // The id comes from the clone name, so two clones with the same name share one
            // shortcut id.
            ShortcutInfoCompat pinShortcutInfo =
                    new ShortcutInfoCompat.Builder(context, ResourceHelper.getFormattedString(R.string.app_name_add, clone.getName()))
                            .setIcon(IconCompat.createWithBitmap(iconBitmap))
                            .setShortLabel(clone.getName())
                            .setIntent(shortcutIntent)
                            .build();
            Intent pinnedShortcutCallbackIntent = new Intent(context, ShoutCutReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update the same
            // PendingIntent.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo, successCallback.getIntentSender());
            } catch (Exception e) {

            }
        }
    }

    // 重启应用
    public static void relaunchClone(String packageName, int userId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(CloneApp.getInstance(), OpenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("app_packagename", packageName);
        intent.putExtra("app_user_id", userId);
        CloneApp.getInstance().startActivity(intent);
        // The process is killed right after the intent goes to the system, so OpenActivity starts
        // in a fresh process.
        Process.killProcess(Process.myPid());
    }

    // 检查是否安装应用
    public static boolean isInstalled(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            // The lookup also finds uninstalled packages that kept their data, so the installed
            // flag decides. A missing package throws and also yields false.
            return appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    // 检查应用是否支持64位
    public static boolean isArm64Supported(String packageName) {
        try {
            // The allowlist is checked first, so packages not in it skip the PackageManager
            // lookup.
            if(!SUPPORTED_PACKAGES.containsKey(packageName)){
                return false;
            }
            PackageManager packageManager = CloneApp.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (Helper.isNotNull(packageInfo)) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // 64-bit support is judged by the native library directory path ending in "arm64".
                // Lookup failures and missing info return false.
                if (Helper.isNotNull(applicationInfo) && Helper.isNotEmpty(applicationInfo.nativeLibraryDir) && applicationInfo.nativeLibraryDir.endsWith("arm64")) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    // 重启自身
    public static void restartApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(CloneApp.getInstance(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        CloneApp.getInstance().startActivity(intent);
        // The same start-then-kill pattern as relaunchClone, but it reopens MainActivity.
        Process.killProcess(Process.myPid());
    }

    /**
     * Despite its name, this sets EmptyActivity to disabled when it is in the default or enabled
     * state. An already disabled component is left alone, and DONT_KILL_APP keeps the process
     * running.
     */
    public static void enableEmptyActivity(final Context ctx) {
        final PackageManager pm = ctx.getPackageManager();
        final ComponentName componentName = new ComponentName(ctx, EmptyActivity.class);
        int state = pm.getComponentEnabledSetting(componentName);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Resets MainActivity to its manifest default only when it was explicitly disabled; otherwise
     * nothing changes.
     */
    public static void enableMainActivity(final Context ctx) {
        final PackageManager pm = ctx.getPackageManager();
        final ComponentName componentName = new ComponentName(ctx, MainActivity.class);
        int state = pm.getComponentEnabledSetting(componentName);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
    }

}
