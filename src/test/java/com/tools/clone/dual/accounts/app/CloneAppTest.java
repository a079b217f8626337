/*
 * Checks how CloneApp sets itself up in each kind of process, and the helpers it relies on. The
 * default test application plays the main process. startIn builds a second CloneApp that sees
 * itself under a chosen process name, with ":x" as the server process and ":p0" as a clone
 * process. Other tests cover the analytics map, RxBus delivery, hot-app preferences and the
 * database surviving a memory trim. tearDown closes the database after each test so the next test
 * opens it afresh.
 */
package com.tools.clone.dual.accounts.app;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.ads.demo.myadlibrary.AdAgent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.kw.rxbus.RxBus;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.notification.AppManagerService;
import com.tools.clone.dual.accounts.common.db.Clone;
import com.tools.clone.dual.accounts.common.db.DBManager;
import com.tools.clone.dual.accounts.common.delegate.MyAppRequestListener;
import com.tools.clone.dual.accounts.common.helper.AppPreHelper;
import com.tools.clone.dual.accounts.common.helper.MobclickAgentHelper;
import com.tools.clone.dual.accounts.common.receiver.StateReceiver;
import com.tools.clone.dual.accounts.common.service.AppOpenSuccessService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import manager.IAppOpenSuccessManager;

import static com.tools.clone.dual.accounts.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloneAppTest {
    /**
     * The instance that Robolectric built from the manifest and started before each test.
     */
    private final CloneApp app = (CloneApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DBManager.release();
    }

    /**
     * Scans every service intent the host recorded for the application and matches on the
     * component's class name.
     */
    private boolean bound(Class<?> service) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new CloneApp started as the host would start it in the process of that name.
     */
    private CloneApp startIn(String processName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = processName;
        process.pid = android.os.Process.myPid();
        // The process list holds only this pid under the given name, so anything that maps the
        // current pid to a process name gets this one.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        CloneApp clone = new CloneApp();
        // attachBaseContext runs before onCreate, in the order the host calls them, so onCreate
        // has a working context.
        clone.attachBaseContext(app.getBaseContext());
        clone.onCreate();
        // Runs work that onCreate posted to the main thread before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
        return clone;
    }

    @Test
    public void mainProcessBindsNotificationsAndWatchesScreen() throws InterruptedException {
        // The notification service may be bound after onCreate returns, so the test waits for it.
        assertTrue(waitFor(() -> bound(AppManagerService.class)));
        assertFalse(bound(AppOpenSuccessService.class));
        boolean screenWatched = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Only a StateReceiver whose filter includes screen-off counts.
            screenWatched |= receiver.getBroadcastReceiver() instanceof StateReceiver
                    && receiver.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(screenWatched);
        assertNull(VirtualCore.get().getAppRequestListener());
    }

    @Test
    public void serverProcessSetsRequestListener() {
        // Starting under the server name must set the engine's request listener and must not bind
        // the event service.
        startIn(app.getPackageName() + ":x");
        assertTrue(VirtualCore.get().getAppRequestListener() instanceof MyAppRequestListener);
        assertFalse(bound(AppOpenSuccessService.class));
    }

    @Test
    public void cloneProcessReportsEventsThroughOpenSuccessService() throws InterruptedException {
        // A real AppOpenSuccessService binder, so events reach MobclickAgentHelper as they do in
        // the app.
        IAppOpenSuccessManager service = IAppOpenSuccessManager.Stub.asInterface(
                Robolectric.setupService(AppOpenSuccessService.class).onBind(null));
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        // Any bind to AppOpenSuccessService now gets this stub, which forwards each call to the
        // real binder and records it as "name" or "name=value".
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppOpenSuccessService.class),
                new IAppOpenSuccessManager.Stub() {
                    @Override
                    public void onEvent(String eventName) throws android.os.RemoteException {
                        service.onEvent(eventName);
                        received.add(eventName);
                    }

                    @Override
                    public void onEventWithValue(String eventName, long eventValue) throws android.os.RemoteException {
                        service.onEventWithValue(eventName, eventValue);
                        received.add(eventName + "=" + eventValue);
                    }
                });

        // Under a clone process name, CloneApp binds the event service and leaves the request
        // listener unset.
        CloneApp clone = startIn(app.getPackageName() + ":p0");
        assertTrue(bound(AppOpenSuccessService.class));
        assertNull(VirtualCore.get().getAppRequestListener());
        clone.reportEvent("clone_open");
        clone.reportEvent("clone_time", 7L);
        // Delivery goes through the binding and may arrive later, so the test waits for both
        // entries.
        assertTrue(waitFor(() -> received.size() == 2));
        assertTrue(received.contains("clone_open"));
        assertTrue(received.contains("clone_time=7"));
    }

    @Test
    public void firstLaunchConversionSetsAttributionStatus() throws Exception {
        Field listenerField = null;
        // Finds the AppsFlyerLib static field whose type is the conversion listener; the last
        // match wins.
        for (Field field : AppsFlyerLib.class.getDeclaredFields()) {
            if (field.getType() == AppsFlyerConversionListener.class) {
                listenerField = field;
            }
        }
        listenerField.setAccessible(true);
        Field found = listenerField;
        // Waits until the static field is filled, which CloneApp's start-up does.
        assertTrue(waitFor(() -> {
            try {
                return found.get(null) != null;
            } catch (IllegalAccessException e) {
                return false;
            }
        }));
        AppsFlyerConversionListener listener = (AppsFlyerConversionListener) found.get(null);
        // Clears the status so each later assertion sees only what the listener wrote.
        AdAgent.getInstance().setAttributionStatus(null);
        Map<String, String> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "Example_Src");
        data.put("is_first_launch", "false");
        listener.onInstallConversionDataLoaded(data);
        // A conversion with is_first_launch false changes nothing.
        assertNull(AdAgent.getInstance().getAttributionStatus());
        data.put("is_first_launch", "true");
        listener.onInstallConversionDataLoaded(data);
        // On a first launch the af_status value is stored in lower case, so Non-organic becomes
        // non-organic.
        assertEquals("non-organic", AdAgent.getInstance().getAttributionStatus());
        data.remove("af_status");
        listener.onInstallConversionDataLoaded(data);
        // Without af_status, the stored status stays as it was.
        assertEquals("non-organic", AdAgent.getInstance().getAttributionStatus());
    }

    @Test
    public void analyticsEventGetsDeviceKeys() {
        Map<String, String> map = new HashMap<>();
        map.put("package", "com.whatsapp");
        // The map is filled in place: the caller's entry stays, and sdk, id, model and wifi are
        // added.
        MobclickAgentHelper.sendEvent(map, "show_app_dialog_add");
        assertEquals("com.whatsapp", map.get("package"));
        assertEquals("35", map.get("sdk"));
        assertTrue(map.containsKey("id") && map.containsKey("model"));
        // wifi holds the text of a boolean, true or false.
        assertTrue(map.get("wifi").equals("true") || map.get("wifi").equals("false"));
    }

    @Test
    public void busDeliversByTypeOnChosenThreadUntilUnregistered() {
        List<String> onMain = new ArrayList<>();
        List<String> onSender = new ArrayList<>();
        Disposable main = RxBus.getInstance().register(String.class, onMain::add);
        // Trampoline delivers on the sending thread during send, while the first registration
        // delivers through the main looper.
        Disposable direct = RxBus.getInstance().register(String.class, Schedulers.trampoline(), onSender::add);
        assertTrue(RxBus.getInstance().hasObservers());
        RxBus.getInstance().send("first");
        // An Integer reaches no String subscriber, because delivery goes by type.
        RxBus.getInstance().send(1);
        assertEquals(Collections.singletonList("first"), onSender);
        // The main-thread subscriber has received nothing until the looper runs.
        assertTrue(onMain.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("first"), onMain);

        RxBus.getInstance().unregister(main);
        RxBus.getInstance().unregister(direct);
        // Unregistering the same subscription twice must not throw.
        RxBus.getInstance().unregister(direct);
        RxBus.getInstance().send("second");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("first"), onMain);
        assertEquals(Collections.singletonList("first"), onSender);
        // hasObservers is false once both subscriptions are disposed, and the last send reached
        // nobody.
        assertFalse(RxBus.getInstance().hasObservers());
    }

    @Test
    public void hotAppDefaultsAreRestoredAndHideAddQuickIsOneShot() {
        // The first removal of a default hot app leaves it in the set; only the second removal
        // takes it out.
        AppPreHelper.removeHotApp("com.whatsapp");
        assertTrue(AppPreHelper.getHotApps().contains("com.whatsapp"));
        AppPreHelper.removeHotApp("com.whatsapp");
        assertFalse(AppPreHelper.getHotApps().contains("com.whatsapp"));
        for (String packageName : new ArrayList<>(AppPreHelper.getHotApps())) {
            AppPreHelper.removeHotApp(packageName);
        }
        // Emptying the set is expected to bring back 19 entries instead of leaving it empty.
        assertEquals(19, AppPreHelper.getHotApps().size());

        // Returns true on the first call and false on the second.
        assertTrue(AppPreHelper.takeHideAddQuick());
        assertFalse(AppPreHelper.takeHideAddQuick());
    }

    @Test
    public void trimMemoryWithNothingBoundReleasesDatabase() {
        Clone clone = new Clone("com.whatsapp", "WhatsApp +");
        // Both dates are needed because insertClone reads their times.
        clone.setCreate_at(new Date());
        clone.setUpdate_at(new Date());
        DBManager.insertClone(clone);
        CloneApp server = startIn(app.getPackageName() + ":x");
        // Two trims in a row must both succeed; release tolerates the second call because it
        // checks for a null helper.
        server.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        server.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        // Reading after the trims reopens the database, and the row written before is still there.
        assertEquals("WhatsApp +", DBManager.getClones().get(0).getName());
    }
}
