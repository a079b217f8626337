/*
 * Records that a shortcut was pinned by setting the static PermissionUtils.resultReceived flag and
 * the stored AppPreHelper flag; it reads nothing from the context or the intent.
 */
package com.tools.clone.dual.accounts.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tools.clone.dual.accounts.common.helper.AppPreHelper;
import com.tools.clone.dual.accounts.common.helper.PermissionUtils;

/**
 * The launcher reports here that a clone's shortcut was pinned.
 */
public class ShoutCutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PermissionUtils.resultReceived = true;
        AppPreHelper.setHasCreateShortcut(true);
    }
}
