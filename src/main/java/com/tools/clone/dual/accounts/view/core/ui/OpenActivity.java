/*
 * Reads the user id and package from the launching intent, using user 0 when the extra is absent,
 * starts the clone and finishes at once without showing a screen.
 */
package com.tools.clone.dual.accounts.view.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lody.virtual.client.core.VirtualCore;

/**
 * Opened by a clone's shortcut or by relaunchClone: starts that clone in the virtual space.
 */
public class OpenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        VirtualCore.get().launchApp(intent.getIntExtra("app_user_id", 0), intent.getStringExtra("app_packagename"));
        finish();
    }
}
