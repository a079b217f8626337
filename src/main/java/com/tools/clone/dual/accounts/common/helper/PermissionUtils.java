/*
 * Handles the shortcut permission on restricted ROMs. checkShortcutPermission may send the user to
 * the settings screen and set awaitingPermissionResult. showTipAfterDelay then waits 15 seconds.
 * If resultReceived is still false, it clears the stored shortcut flag and shows TipDialog with
 * the saved request code. The three public static fields are the shared state between these steps
 * and other code.
 */
package com.tools.clone.dual.accounts.common.helper;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.core.permission.helper.PermissionHelper;
import com.core.permission.helper.RomHelper;
import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.common.dialog.TipDialog;

public class PermissionUtils {

    // 是否已收到权限结果
    public static boolean resultReceived = false;
    // 是否在等待权限结果
    public static boolean awaitingPermissionResult = false;
    public static int savedRequestCode;

    /**
     * Returns false only on Android O+ restricted ROMs, after opening settings. It returns true
     * when the stored flag is set, on other ROMs, and on older restricted ROMs after a toast.
     */
    public static boolean checkShortcutPermission(Activity activity) {
        if (AppPreHelper.hasCreateShortcut()) {
            return true;
        }
        if (RomHelper.isFirstRestrictedRom() || RomHelper.isSecondRestrictedRom() || RomHelper.isThirdRestrictedRom()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                awaitingPermissionResult = true;
                PermissionHelper.openPermissionSettings(activity);
                return false;
            }
            Toast.makeText(activity, activity.getString(R.string.create_shortcut_permission, activity.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    public static void showTipAfterDelay(Activity activity) {
        // Both flags are reset first, so only a result arriving during the wait counts.
        resultReceived = false;
        awaitingPermissionResult = false;
        // The code is copied before being reset to -1, so the dialog gets the value saved before
        // this call; a second call made before the first ends gets -1.
        int finalSavedRequestCode = savedRequestCode;
        savedRequestCode = -1;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 15000 ms on a background thread, keeping the UI thread free.
                    sleep(1000 * 15);
                    if (!resultReceived) {
                        // Clearing the flag makes the next checkShortcutPermission call run the
                        // ROM checks again.
                        AppPreHelper.setHasCreateShortcut(false);
                        activity.runOnUiThread(() -> {
                            showTipDialog(activity, finalSavedRequestCode);
                        });
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Any exception while showing is swallowed, e.g. when the activity has already finished.
     */
    private static void showTipDialog(Activity activity, int requestCode) {
        try {
            TipDialog tipDialog = new TipDialog(activity, requestCode);
            // 展示Dialog
            tipDialog.show();
        } catch (Exception e) {

        }
    }

}
