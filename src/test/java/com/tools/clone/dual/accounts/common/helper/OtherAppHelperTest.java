/*
 * Checks the static helpers of OtherAppHelper under Robolectric: which apps go to the arm64
 * companion, the pinned main shortcut, the switches between the launcher components, restart and
 * relaunch, and the installed check. Each test first sets up the device through Start.installApp,
 * the package manager or the process shadow. It then calls one helper and reads back what that
 * helper left: the next started intent, the pinned shortcuts, a component's enabled state or the
 * killed processes. The tests share nothing but the application object.
 */
package com.tools.clone.dual.accounts.common.helper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Process;

import com.tools.clone.dual.accounts.view.core.ui.EmptyActivity;
import com.tools.clone.dual.accounts.view.core.ui.MainActivity;
import com.tools.clone.dual.accounts.view.core.ui.OpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static com.tools.clone.dual.accounts.Start.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherAppHelperTest {
    /**
     * Started activities and pinned shortcuts are recorded on this application, so the assertions
     * read them through its shadow and its ShortcutManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void arm64CompanionOpensListedArm64AppsOnly() {
        // Each library directory ends in its ABI: WhatsApp and the notes app get arm64, Telegram
        // gets x86, and Twitter is never installed.
        installApp("com.whatsapp", "WhatsApp").nativeLibraryDir = "/data/app/com.whatsapp/lib/arm64";
        installApp("org.telegram.messenger", "Telegram").nativeLibraryDir = "/data/app/org.telegram.messenger/lib/x86";
        installApp("org.example.notes", "Notes").nativeLibraryDir = "/data/app/org.example.notes/lib/arm64";
        // Only WhatsApp passes. The notes app shows that an arm64 directory alone is not enough,
        // Telegram fails on x86, and an app that is not installed gives false rather than an
        // exception.
        assertTrue(OtherAppHelper.isArm64Supported("com.whatsapp"));
        assertFalse(OtherAppHelper.isArm64Supported("org.telegram.messenger"));
        assertFalse(OtherAppHelper.isArm64Supported("org.example.notes"));
        assertFalse(OtherAppHelper.isArm64Supported("com.twitter.android"));

        // setup runs the activity through its start-up, so startAppLoading gets a live activity
        // that it can finish.
        Activity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        OtherAppHelper.startAppLoading(activity, "com.whatsapp", 2, true);
        Intent loading = shadowOf(app).getNextStartedActivity();
        // The loading screen is an explicit component in the separate arm64 package, so it opens
        // there and not in this app.
        assertEquals(new ComponentName("com.tools.clone.dual.accounts.arm64", "com.polestar.domultiple.components.ui.AppLoadingActivity"),
                loading.getComponent());
        assertEquals("com.whatsapp", loading.getStringExtra("app_packagename"));
        // The default of -1 tells a missing extra apart from user 0; the user 2 passed in must
        // arrive unchanged.
        assertEquals(2, loading.getIntExtra("app_user_id", -1));
        // After handing off, the calling activity is finished.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainShortcutOpensMainActivity() {
        OtherAppHelper.addMainShortcut(app);
        // Only the first pinned shortcut is read; its id is the plain app name and its intent
        // opens MainActivity.
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Dual Accounts", shortcut.getId());
        assertEquals(MainActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
    }

    /**
     * Sets the component's state, runs the switch that belongs to it and returns the new state.
     */
    private int switchFrom(Class<?> activity, int state) {
        PackageManager packageManager = app.getPackageManager();
        ComponentName component = new ComponentName(app, activity);
        // Forcing the start state first means each switch runs from a known state, whatever the
        // previous assertion left behind.
        packageManager.setComponentEnabledSetting(component, state, 0);
        // Any class other than MainActivity runs enableEmptyActivity, so only these two classes
        // make sense here.
        if (activity == MainActivity.class) {
            OtherAppHelper.enableMainActivity(app);
        } else {
            OtherAppHelper.enableEmptyActivity(app);
        }
        return packageManager.getComponentEnabledSetting(component);
    }

    @Test
    public void iconSwitchFromEachState() {
        int enabled = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        int disabled = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        int byManifest = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        // enableEmptyActivity leaves EmptyActivity disabled from every start state, including one
        // that was explicitly enabled.
        assertEquals(disabled, switchFrom(EmptyActivity.class, byManifest));
        assertEquals(disabled, switchFrom(EmptyActivity.class, enabled));
        assertEquals(disabled, switchFrom(EmptyActivity.class, disabled));
        // enableMainActivity only moves a disabled MainActivity back to the manifest default,
        // while an enabled or default one stays as it was.
        assertEquals(byManifest, switchFrom(MainActivity.class, disabled));
        assertEquals(enabled, switchFrom(MainActivity.class, enabled));
        assertEquals(byManifest, switchFrom(MainActivity.class, byManifest));
    }

    @Test
    public void restartAndRelaunchStartTheirActivityAndEndProcess() {
        OtherAppHelper.restartApp();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The whole flag word is compared, so any further flag on the restart intent fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, restart.getFlags());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the kill list makes the second check prove that relaunchClone kills the process
        // itself, rather than seeing the kill restartApp already left.
        ShadowProcess.clearKilledProcesses();
        OtherAppHelper.relaunchClone("com.whatsapp", 3);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        // Relaunch opens OpenActivity, carrying the package and user 3 as extras.
        assertEquals(OpenActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("com.whatsapp", relaunch.getStringExtra("app_packagename"));
        assertEquals(3, relaunch.getIntExtra("app_user_id", -1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void installedNeedsPackageWithFlags() {
        installApp("com.whatsapp", "WhatsApp");
        // Zero flags on a package that is present make isInstalled false, so the check reads the
        // application flags and not just presence; an unknown package also gives false instead of
        // throwing.
        installApp("org.example.notes", "Notes").flags = 0;
        PackageManager packageManager = app.getPackageManager();
        assertTrue(OtherAppHelper.isInstalled(packageManager, "com.whatsapp"));
        assertFalse(OtherAppHelper.isInstalled(packageManager, "org.example.notes"));
        assertFalse(OtherAppHelper.isInstalled(packageManager, "org.example.missing"));
    }
}
