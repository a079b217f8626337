/*
 * Asks the user to grant a permission through the system settings screen. Allow stores this
 * dialog's requestCode and raises the awaiting flag in PermissionUtils, opens settings through
 * PermissionHelper, and closes the dialog; Cancel only closes it.
 */
package com.tools.clone.dual.accounts.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.core.permission.helper.PermissionHelper;
import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.common.helper.PermissionUtils;

public class TipDialog extends Dialog {

    private Activity activity;
    private int requestCode;



    public TipDialog(@NonNull Activity activity, int requestCode) {
        super(activity, R.style.Dialog_Style);
        this.activity = activity;
        this.requestCode = requestCode;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onAllowClick(View view) {
        // Both values are set before the app leaves for the settings screen, so the pending
        // request code is already stored when the user comes back.
        PermissionUtils.awaitingPermissionResult = true;
        PermissionUtils.savedRequestCode = requestCode;
        PermissionHelper.openSettings(activity);
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips_try_again);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.tv_ok).setOnClickListener(this::onAllowClick);
    }
}
