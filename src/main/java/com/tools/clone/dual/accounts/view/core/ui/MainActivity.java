/*
 * Builds the add-clone dialog's three lists from the device's launcher apps and the stored clones,
 * and listens on RxBus for the update that each pick sends. cloneCount holds the number of stored
 * clones at the last rebuild or update. onCloneUpdate compares against it to tell whether a pick
 * actually stored a clone before it offers the shortcut dialog. The subscription made in onCreate
 * lasts until onDestroy disposes it.
 */
package com.tools.clone.dual.accounts.view.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.kw.rxbus.RxBus;
import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.bean.rxbus.CloneUpdateBean;
import com.tools.clone.dual.accounts.common.db.Clone;
import com.tools.clone.dual.accounts.common.db.DBManager;
import com.tools.clone.dual.accounts.common.dialog.AddQuickDialog;
import com.tools.clone.dual.accounts.common.dialog.ShowAppDialog;
import com.tools.clone.dual.accounts.common.helper.AppPreHelper;
import com.tools.clone.dual.accounts.common.helper.PermissionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.Disposable;

/**
 * The launcher screen: it opens the add-clone dialog, and offers a home-screen shortcut for each
 * clone that the dialog adds.
 */
public class MainActivity extends Activity {
    private ShowAppDialog showAppDialog;
    private Disposable cloneUpdate;
    private int cloneCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showAppDialog = new ShowAppDialog(this);
        findViewById(R.id.btn_add).setOnClickListener(v -> showApps());
        cloneUpdate = RxBus.getInstance().register(CloneUpdateBean.class, bean -> onCloneUpdate());
        showApps();
    }

    /**
     * Hot apps are the device's launchable apps whose package is in the hot-app set, other apps
     * the rest; neither holds this app or an app that is already cloned.
     */
    private void showApps() {
        List<Clone> clonedApps = DBManager.getClones();
        cloneCount = clonedApps.size();
        Set<String> listed = new HashSet<>();
        listed.add(getPackageName());
        for (Clone clone : clonedApps) {
            listed.add(clone.getPackageName());
        }
        Set<String> hotApps = AppPreHelper.getHotApps();
        List<Clone> apps = new ArrayList<>();
        List<Clone> otherApps = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // add returns false for a package already seen, so an app with several launcher
            // activities is listed once. For example, with camera cloned and notes not hot, there
            // are no hot apps and the other apps are [notes].
            if (listed.add(packageName)) {
                Clone clone = new Clone(packageName, info.activityInfo.applicationInfo.loadLabel(packageManager).toString());
                (hotApps.contains(packageName) ? apps : otherApps).add(clone);
            }
        }
        showAppDialog.setApps(apps, otherApps, clonedApps);
    }

    /**
     * A clone stored since the lists were built comes last in id order.
     */
    private void onCloneUpdate() {
        List<Clone> clones = DBManager.getClones();
        // A cloneCount of 1 and a new size of 2 means the pick stored a clone; an unchanged size
        // means the pick stored nothing, and no dialog opens.
        if (clones.size() > cloneCount && PermissionUtils.checkShortcutPermission(this)) {
            AddQuickDialog addQuickDialog = new AddQuickDialog(this);
            addQuickDialog.setClone(clones.get(clones.size() - 1));
            addQuickDialog.show();
        }
        // Updated even when no dialog is shown, so the next update compares against the current
        // count.
        cloneCount = clones.size();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning here shows the delayed tip only while PermissionUtils reports a pending
        // permission result.
        if (PermissionUtils.awaitingPermissionResult) {
            PermissionUtils.showTipAfterDelay(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing first keeps updates from reaching an activity that is being torn down.
        RxBus.getInstance().unregister(cloneUpdate);
        super.onDestroy();
    }
}
