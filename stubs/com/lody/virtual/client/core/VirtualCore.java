/* Stand-in for the virtual-space engine com.lody.virtual (not rebuilt): it runs no app inside this one and keeps its state in memory. */
package com.lody.virtual.client.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.lody.virtual.os.VUserManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Records which device apps are installed for which virtual user, and launches an installed one
 * through the device app's own launch intent.
 */
public class VirtualCore {
    private static final VirtualCore CORE = new VirtualCore();

    public interface VirtualInitializer {
        void onMainProcess();

        void onServerProcess();

        void onVirtualProcess();
    }

    public interface AppRequestListener {
    }

    public interface ComponentDelegate {
    }

    public interface PhoneInfoDelegate {
    }

    public interface TaskDescriptionDelegate {
    }

    private Context context;
    private VUserManager userManager = new VUserManager();
    /** "userId/packageName" of each installed app. */
    private final Set<String> installed = new HashSet<>();
    private final Set<String> visibleOutsidePackages = new HashSet<>();
    private AppRequestListener appRequestListener;
    private ComponentDelegate componentDelegate;
    private PhoneInfoDelegate phoneInfoDelegate;
    private TaskDescriptionDelegate taskDescriptionDelegate;

    public static VirtualCore get() {
        return CORE;
    }

    public synchronized void startup(Context context) {
        this.context = context;
        userManager = new VUserManager();
        installed.clear();
        visibleOutsidePackages.clear();
    }

    public VUserManager getUserManager() {
        return userManager;
    }

    /**
     * The process named as the package is the main one, the package name + ":x" the server; any
     * other is a clone's.
     */
    public void initialize(VirtualInitializer initializer) {
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                processName = info.processName;
            }
        }
        if (context.getPackageName().equals(processName)) {
            initializer.onMainProcess();
        } else if ((context.getPackageName() + ":x").equals(processName)) {
            initializer.onServerProcess();
        } else {
            initializer.onVirtualProcess();
        }
    }

    public void setAppRequestListener(AppRequestListener listener) {
        this.appRequestListener = listener;
    }

    public AppRequestListener getAppRequestListener() {
        return appRequestListener;
    }

    public synchronized void addVisibleOutsidePackage(String packageName) {
        visibleOutsidePackages.add(packageName);
    }

    public void setComponentDelegate(ComponentDelegate delegate) {
        this.componentDelegate = delegate;
    }

    public void setPhoneInfoDelegate(PhoneInfoDelegate delegate) {
        this.phoneInfoDelegate = delegate;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        this.taskDescriptionDelegate = delegate;
    }

    public synchronized boolean isAppInstalledAsUser(int userId, String packageName) {
        return installed.contains(userId + "/" + packageName);
    }

    public boolean installPackage(String packageName) {
        return installPackageAsUser(0, packageName);
    }

    /**
     * False when the device has no such app.
     */
    public synchronized boolean installPackageAsUser(int userId, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        installed.add(userId + "/" + packageName);
        return true;
    }

    /**
     * False when the app is not installed for that user or the device app has no launch intent.
     */
    public boolean launchApp(int userId, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (!isAppInstalledAsUser(userId, packageName) || intent == null) {
            return false;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
