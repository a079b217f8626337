/*
 * Runs setup for a multi-process Android application that hosts virtual app instances: the virtual
 * engine starts as soon as the base context is attached, and onCreate adds work that depends on
 * the process. Only the process whose name equals the package name binds a notification service,
 * registers screen receivers, and starts attribution and the ad-related SDKs. Every process starts
 * crash reporting, hands per-process-type callbacks to the virtual engine and starts usage
 * analytics. Virtual processes bind a second service, and reportEvent forwards events to it from
 * short-lived threads; trimming memory unbinds the notification service and releases the database.
 */
package com.tools.clone.dual.accounts.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import cn.ads.demo.myadlibrary.AdAgent;
import cn.ads.demo.myadlibrary.internal.dot.DotAdEventsListener;
import cn.ads.demo.myadlibrary.internal.utils.MyLog;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.core.app.base.AppApplication;
import com.core.lib.helper.Helper;
import com.google.android.aio.common.CommonSdk;
import com.google.android.aio.interf.ChargerSdk;
import com.google.android.aio.interf.CleanerSdk;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.notification.AppManagerService;
import com.lody.virtual.client.notification.IAppNotificationManager;
import com.lody.virtual.client.stub.VASettings;
import com.tencent.bugly.crashreport.CrashReport;
import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.common.db.DBManager;
import com.tools.clone.dual.accounts.common.delegate.MyAppRequestListener;
import com.tools.clone.dual.accounts.common.delegate.MyComponentDelegate;
import com.tools.clone.dual.accounts.common.delegate.MyPhoneInfoDelegate;
import com.tools.clone.dual.accounts.common.delegate.MyTaskDescriptionDelegate;
import com.tools.clone.dual.accounts.common.helper.BBLog;
import com.tools.clone.dual.accounts.common.helper.MobclickAgentHelper;
import com.tools.clone.dual.accounts.common.receiver.StateReceiver;
import com.tools.clone.dual.accounts.common.service.AppOpenSuccessService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import manager.IAppOpenSuccessManager;

public class CloneApp extends AppApplication {
    /**
     * Public, mutable and static, so it is shared by every caller in the process; the static block
     * below fills it with a single entry.
     */
    public static final Set<String> trustedPackages = new HashSet<>();
    /**
     * Assigned at the start of onCreate, so getInstance returns null for anything that runs
     * earlier, including attachBaseContext.
     */
    private static CloneApp instance;

    static {
        CloneApp.trustedPackages.add("parallel.app.clone.multiple.space");
    }

    private ServiceConnection openSuccessConnection;
    /**
     * Written by the binder callback and read by the reportEvent threads; volatile makes the write
     * visible to their polling loops. Nothing resets it on disconnect, so it keeps the last
     * interface it received.
     */
    private volatile IAppOpenSuccessManager openSuccessManager;
    private String processName;
    private ServiceConnection notificationConnection;
    private IAppNotificationManager notificationManager;

    public CloneApp() {
        // Both connections are built in the constructor so they exist before any bind call. Their
        // callbacks swallow every exception, which leaves the field null or half set up without
        // any sign.
        this.openSuccessConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    CloneApp.this.openSuccessManager = IAppOpenSuccessManager.Stub.asInterface(service);
                } catch (Exception e) {
                }
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        this.notificationConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    CloneApp.this.notificationManager = IAppNotificationManager.Stub.asInterface(service);
                    // The manager is told the host package name right after the binder arrives,
                    // before any other use of it in this class.
                    CloneApp.this.notificationManager.setAppPackageName(CloneApp.this.getPackageName());
                } catch (Exception e) {
                }
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    /**
     * Finds the entry whose pid matches this process. Returns null when the system gives no list
     * or no entry matches, and isMainProcess then treats the process as not the main one.
     */
    private String getProcessName(final Context context) {
        final List<ActivityManager.RunningAppProcessInfo> procList = ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (procList == null) {
            return null;
        }
        for (final ActivityManager.RunningAppProcessInfo item : procList) {
            if (item.pid == android.os.Process.myPid() && item.processName != null) {
                return item.processName;
            }
        }
        return null;
    }

    public static CloneApp getInstance() {
        return CloneApp.instance;
    }

    private boolean isMainProcess() {
        this.initProcessName();
        // Android's default process name for an app is its package name, so a match means the
        // default process. A process started with a suffixed name, such as "pkg:x", fails the
        // test.
        return this.processName != null && this.processName.equals(this.getPackageName());
    }

    private void initProcessName() {
        // The name is looked up once and cached. A null or empty result is looked up again on the
        // next call.
        if (this.processName == null || this.processName.equals("")) {
            this.processName = this.getProcessName(this);
        }
    }

    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        // The receiver is registered in code and never unregistered, so it lives as long as the
        // process.
        this.registerReceiver(new StateReceiver(), filter);
    }

    private void initBugly() {
        CrashReport.initCrashReport(this.getApplicationContext(), this.getString(R.string.bugly_app_id), false);
    }

    /**
     * Empty; onCreate calls it, and calling it has no effect.
     */
    private void initNothing() {
    }

    public void reportEvent(final String eventName) {
        new Thread() {
            public void run() {
                // The wait is per event: each call starts its own thread, so a burst of events
                // before the service binds makes one sleeping thread per event. If the binding
                // never arrives, the event is dropped silently.
                int timeout = 0;
                try {
                    // wait up to five seconds for the service to be bound
                    while (Helper.isNull(CloneApp.this.openSuccessManager) && timeout < 5) {
                        ++timeout;
                        Thread.sleep(1000L);
                    }
                    if (Helper.isNotNull(CloneApp.this.openSuccessManager)) {
                        // Any remote or interrupt exception is swallowed, so a failed report
                        // leaves no trace. In the shown code the service is bound only from
                        // onVirtualProcess, so in other processes these calls wait the full time
                        // and then do nothing.
                        CloneApp.this.openSuccessManager.onEvent(eventName);
                    }
                } catch (Exception ex) {
                }
            }
        }
                .start();
    }

    public void reportEvent(final String event, final long eventValue) {
        new Thread() {
            public void run() {
                int timeout = 0;
                try {
                    // wait up to five seconds for the service to be bound
                    while (Helper.isNull(CloneApp.this.openSuccessManager) && timeout < 5) {
                        ++timeout;
                        Thread.sleep(1000L);
                    }
                    if (Helper.isNotNull(CloneApp.this.openSuccessManager)) {
                        CloneApp.this.openSuccessManager.onEventWithValue(event, eventValue);
                    }
                } catch (Exception ex) {
                }
            }
        }
                .start();
    }

    @Override
    public void attachBaseContext(final Context context) {
        // The virtual engine must start here, before onCreate calls initialize on it, and both
        // settings are set first so startup sees them. Any Throwable is swallowed, so a failed
        // startup shows up only later.
        super.attachBaseContext(context);
        try {
            VASettings.ENABLE_IO_REDIRECT = true;
            VASettings.ENABLE_INNER_SHORTCUT = false;
            VirtualCore.get().startup(context);
        } catch (Throwable ex) {
        }
    }

    public void initAdSdks(final String pushToken) {
        MyLog.debug = false;
        // Each SDK configuration string is a resource value with "13" appended. The same pushToken
        // goes to three SDKs, and onCreate passes an empty string.
        AdAgent.getInstance().init(this, this.getApplicationContext().getString(R.string.admob_app_id),
                this.getApplicationContext().getResources().getString(R.string.config_ad_full) + "13", false,
                "gp", "gp", pushToken, new DotAdEventsListener() {
                    @Override
                    public void onAdEvent(String event, String adType, Long valueInMicros, Map<String, String> params, String providerName) {
                    }
                });
        CommonSdk.setDebug(false);
        CommonSdk.init(this, new CommonSdk.AnalyticsProvider() {});
        CleanerSdk.init(this,
                this.getApplicationContext().getResources().getString(R.string.config_clean_full) + "13", "",
                pushToken, new CleanerSdk.AnalyticsProvider() {});
        // The interval is set only after the cleaner SDK is initialized.
        CleanerSdk.setInterval(10);
        ChargerSdk.init(this,
                this.getApplicationContext().getResources().getString(R.string.config_charge_full) + "13",
                "1004", pushToken, new ChargerSdk.AnalyticsProvider() {});
    }

    public void bindOpenSuccessService() {
        // BIND_AUTO_CREATE starts the service if it is not running; openSuccessManager is filled
        // only when onServiceConnected fires later.
        this.bindService(new Intent(this, AppOpenSuccessService.class), this.openSuccessConnection, BIND_AUTO_CREATE);
    }

    public void initAppsFlyer() {
        final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            public void onInstallConversionFailure(String errorMessage) {
            }

            // Only a first-launch payload sends anything. Example: af_status "Non-organic",
            // media_source "FB_Ads", is_first_launch "true" sends af_status "Non-organic" and
            // media_source "fb_ads", then sets the ad status to "non-organic". With no
            // media_source and af_status "Organic", media_source falls back to "Organic". With
            // both missing, both fields carry the literal "af_status" and no ad status is set.
            public void onInstallConversionDataLoaded(Map<String, String> newAttributions) {
                if (newAttributions != null) {
                    String media_source_old = null;
                    String af_status = null;
                    if (newAttributions.containsKey("af_status")) {
                        af_status = newAttributions.get("af_status");
                    }
                    if (newAttributions.containsKey("media_source")) {
                        media_source_old = newAttributions.get("media_source");
                    }

                    String is_first_launch = null;
                    if (newAttributions.containsKey("is_first_launch")) {
                        is_first_launch = newAttributions.get("is_first_launch");
                    }

                    String media_source;
                    if (!TextUtils.isEmpty(media_source_old)) {
                        media_source = media_source_old.toLowerCase(Locale.getDefault());
                    } else {
                        media_source = media_source_old;
                    }

                    // A null or empty is_first_launch, or any value other than exactly "true",
                    // skips the event, so later launches send nothing.
                    if (!TextUtils.isEmpty(is_first_launch) && is_first_launch.equals("true")) {
                        Map<String, String> newAttributionsToSend = new HashMap<>();
                        newAttributionsToSend.put("af_status", Helper.isEmpty(af_status) ? "af_status" : af_status);
                        newAttributionsToSend.put("media_source", Helper.isEmpty(media_source) ? Helper.isEmpty(af_status) ? "af_status" : af_status : media_source);
                        MobclickAgentHelper.sendEvent(newAttributionsToSend, "appsflyer");
                        if (!Helper.isEmpty(af_status)) {
                            AdAgent.getInstance().setAttributionStatus(af_status.toLowerCase());
                        }
                    }
                }
            }

            public void onAttributionFailure(String errorMessage) {
            }

            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }
        };
        // The listener has to be registered through init before tracking starts, or the first
        // conversion payload may arrive with no one listening.
        AppsFlyerLib.getInstance().init(this.getResources().getString(R.string.AF_DEV_KEY), conversionListener, this);
        AppsFlyerLib.getInstance().startTracking(this, this.getResources().getString(R.string.AF_DEV_KEY));
        AppsFlyerLib.getInstance().setDebugLog(true);
        BBLog.log(MyLog.TAG, "appsflyer初始化----");
    }

    @Override
    public void onCreate() {
        // The instance is published before super.onCreate, so code run by the base class can
        // already reach it through getInstance.
        CloneApp.instance = this;
        super.onCreate();
        if (this.isMainProcess()) {
            // Main-process-only work. Binding, the screen receiver and attribution setup run off the
            // main thread; the ad SDKs start on the calling thread.
            new Thread() {
                public void run() {
                    Intent intent = new Intent(CloneApp.this.getApplicationContext(), AppManagerService.class);
                    CloneApp.this.bindService(intent, CloneApp.this.notificationConnection, BIND_AUTO_CREATE);
                    CloneApp.this.registerScreenReceiver();
                    CloneApp.this.initAppsFlyer();
                }
            }.start();
            // This runs on the calling thread while the thread above may still be working, so the
            // ad SDKs and AppsFlyer start in no fixed order.
            this.initAdSdks("");
            this.initNothing();
        }
        // Everything from here runs in every process, main, server and virtual alike.
        this.initBugly();
        final VirtualCore virtualCore = VirtualCore.get();
        // initialize calls exactly one of these callbacks, depending on the kind of process it is
        // running in. The main-process callback is empty because that work is done above under
        // isMainProcess.
        virtualCore.initialize(new VirtualCore.VirtualInitializer() {
            @Override
            public void onMainProcess() {
            }

            @Override
            public void onServerProcess() {
                virtualCore.setAppRequestListener(new MyAppRequestListener(CloneApp.getInstance()));
                // Eight fixed package names are registered with addVisibleOutsidePackage, and only
                // in the server process.
                virtualCore.addVisibleOutsidePackage("com.tencent.mobileqq");
                virtualCore.addVisibleOutsidePackage("com.tencent.mobileqqi");
                virtualCore.addVisibleOutsidePackage("com.tencent.minihd.qq");
                virtualCore.addVisibleOutsidePackage("com.tencent.qqlite");
                virtualCore.addVisibleOutsidePackage("com.facebook.katana");
                virtualCore.addVisibleOutsidePackage("com.whatsapp");
                virtualCore.addVisibleOutsidePackage("com.tencent.mm");
                virtualCore.addVisibleOutsidePackage("com.immomo.momo");
            }

            @Override
            public void onVirtualProcess() {
                // Binding here is what lets reportEvent in a virtual process reach
                // openSuccessManager. The three delegates are set at the same point, before any
                // virtual app code runs in the process.
                CloneApp.this.bindOpenSuccessService();
                virtualCore.setComponentDelegate(new MyComponentDelegate());
                virtualCore.setPhoneInfoDelegate(new MyPhoneInfoDelegate());
                virtualCore.setTaskDescriptionDelegate(new MyTaskDescriptionDelegate());
            }
        });
        UMConfigure.setLogEnabled(false);
        MobclickAgent.openActivityDurationTrack(false);
        // Analytics is configured last, after logging and activity-duration tracking are switched
        // off, in every process.
        UMConfigure.init(this, this.getString(R.string.umeng_id), "gp", 1, "");
    }

    @Override
    public void onTrimMemory(final int level) {
        try {
            // Every trim level unbinds, including mild ones. Once it has been unbound, later
            // calls, and calls in processes that never bound it, throw from unbindService, and
            // that exception is swallowed. The connection is not bound again anywhere in this
            // class.
            this.unbindService(this.notificationConnection);
        } catch (Exception e) {
        }

        super.onTrimMemory(level);
        // The database is released after the base class handles the trim, on every call whatever
        // the level.
        DBManager.release();
    }
}
