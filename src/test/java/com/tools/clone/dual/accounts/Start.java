/*
 * Holds the helpers that the other tests import statically. installApp makes an app answer a
 * launcher query, describe turns a dialog's visible view tree into lines of text, and waitFor
 * pumps the main looper for work that finishes later. The start test installs four apps, lets
 * Robolectric run MainActivity through create, start and resume, and prints the latest dialog.
 */
package com.tools.clone.dual.accounts;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.clone.dual.accounts.view.core.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric, the Android host, creates CloneApp from the manifest on a device
 * with a few apps, starts MainActivity and this prints the add-clone dialog that it opens.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        installApp("com.whatsapp", "WhatsApp");
        installApp("org.telegram.messenger", "Telegram");
        installApp("org.example.notes", "Notes");
        installApp("org.example.camera", "Camera");
        // setup drives onCreate, which calls showApps and opens the dialog, so the latest dialog
        // is that one.
        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println(describe(ShadowDialog.getLatestDialog()));
    }

    /**
     * Installs a launchable app in the host's package manager, as a device would have it.
     */
    public static ApplicationInfo installApp(String packageName, String label) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(packageManager).installPackage(packageInfo);
        // The activity class need not exist; only its name and the MAIN and LAUNCHER filter matter
        // to the launcher query in MainActivity.showApps.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addActivityIfNotPresent(main);
        shadowOf(packageManager).addIntentFilterForActivity(main, launcher);
        return applicationInfo;
    }

    /**
     * The shown texts of a dialog, one line each, with a list's entries indented below it.
     */
    public static String describe(Dialog dialog) {
        // Runs pending main-thread work first, so layout passes and posted list updates have
        // filled the views.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        describe(dialog.getWindow().getDecorView(), "", text);
        return text.toString();
    }

    private static void describe(View view, String indent, StringBuilder text) {
        // A hidden view ends the walk for its whole subtree, so a GONE section and its list print
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children of a list get two more spaces and a dash, and nested lists add more, so a
            // top-level list entry prints as "  - Notes".
            String inner = view instanceof RecyclerView ? indent + "  - " : indent;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), inner, text);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds; false after twenty seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pass, so a condition that already holds returns
        // without idling or sleeping.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
