/*
 * Shows one clone's icon and name in a styled dialog and, when the create button is tapped, passes
 * the clone to OtherAppHelper.addCloneShortcut before closing. setClone may be called before or
 * after the dialog is created: refresh fills whichever views already exist, and onCreate calls
 * refresh again once the views are looked up, so either order ends with the views filled. Each of
 * the three buttons ends in dismiss.
 */
package com.tools.clone.dual.accounts.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.lib.helper.Helper;
import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.common.db.Clone;
import com.tools.clone.dual.accounts.common.helper.OtherAppHelper;


public class AddQuickDialog extends Dialog {
    private ImageView appIcon;
    private TextView appName;
    private View largeIcon;

    public interface AddQuickInterface {
        void onDismissed();
    }

    private AddQuickDialog.AddQuickInterface listener;
    private boolean installPatch = false;
    private Clone clone;

    public AddQuickDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Style);
    }

    /**
     * Hides the large icon and copies the clone's icon and name into the views. Each view is
     * null-checked because setClone may run before onCreate has looked them up; in that case
     * nothing changes here and onCreate repeats the work.
     */
    private void refresh() {
        if (Helper.isNotNull(clone)) {

            if (Helper.isNotNull(largeIcon)) {
                largeIcon.setVisibility(View.GONE);
            }

            if (Helper.isNotNull(appIcon)) {
                appIcon.setBackground(clone.getIconDrawable());
            }

            if (Helper.isNotNull(appName)) {
                appName.setText(clone.getName());
            }
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onNotReallyClick(View v) {
        dismiss();
    }

    /**
     * The shortcut is only created when a clone has been set; with no clone the tap just closes
     * the dialog.
     */
    private void onCreateClick(View v) {

        if (!installPatch && Helper.isNotNull(clone)) {
            OtherAppHelper.addCloneShortcut(getContext(), clone);
        }
        dismiss();
    }

    public void setClone(Clone clone) {
        this.clone = clone;
        refresh();
    }

    private boolean notified = false;

    @Override
    public void dismiss() {
        super.dismiss();
        if (installPatch && listener != null && notified == false) {
            listener.onDismissed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_quick);
        findViewById(R.id.tv_select_not_really).setOnClickListener(this::onNotReallyClick);
        findViewById(R.id.tv_select_create).setOnClickListener(this::onCreateClick);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        appIcon = findViewById(R.id.iv_app_icon);
        appName = findViewById(R.id.tv_app_name);
        largeIcon = findViewById(R.id.iv_64_icon);


        if (installPatch) {
            setCanceledOnTouchOutside(false);
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(R.string.install_the_latest_bit_patch_download);

            TextView tvNo = findViewById(R.id.tv_select_not_really);
            tvNo.setText(R.string.install_the_latest_bit_patch_no);

            findViewById(R.id.tv_select_not_really).setVisibility(View.GONE);
            findViewById(R.id.tv_select_create).setVisibility(View.GONE);
            findViewById(R.id.iv_64_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_close).setVisibility(View.GONE);
            findViewById(R.id.tv_to_install).setVisibility(View.VISIBLE);

        } else {
            // Fills the views with a clone that was passed to setClone before the dialog was first
            // shown.
            refresh();
        }
    }

    @Override
    public void show() {
        // Any exception from super.show() is swallowed, so a failed show leaves the dialog hidden
        // instead of propagating to the caller.
        try {
            super.show();
            notified = false;
        } catch (Exception ignored) {
        }
    }
}
