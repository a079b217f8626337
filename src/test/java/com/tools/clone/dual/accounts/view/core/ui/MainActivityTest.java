/*
 * Drives MainActivity's add-clone flow under Robolectric. Starting the activity shows a dialog of
 * apps, and picking WhatsApp closes it and creates a clone. After that an AddQuickDialog offers a
 * home-screen shortcut that opens the clone through OpenActivity. On a maker whose system guards
 * shortcuts, the flow instead opens the app's settings screen and shows a TipDialog once the user
 * returns. Static state in DBManager and PermissionUtils carries over between tests, so tearDown
 * resets it, and every test must build main before it ends.
 */
package com.tools.clone.dual.accounts.view.core.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.common.db.Clone;
import com.tools.clone.dual.accounts.common.db.DBManager;
import com.tools.clone.dual.accounts.common.dialog.AddQuickDialog;
import com.tools.clone.dual.accounts.common.dialog.TipDialog;
import com.tools.clone.dual.accounts.common.helper.AppPreHelper;
import com.tools.clone.dual.accounts.common.helper.PermissionUtils;
import com.tools.clone.dual.accounts.common.receiver.ShoutCutReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.tools.clone.dual.accounts.Start.installApp;
import static com.tools.clone.dual.accounts.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test assigns this; tearDown destroys it, so a test that never builds it fails there.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        main.destroy();
        // DBManager and the PermissionUtils flag are static, so without these resets the next test
        // would inherit this test's database state and a pending permission wait.
        DBManager.release();
        PermissionUtils.awaitingPermissionResult = false;
    }

    /**
     * Starts the app and picks its first hot app, WhatsApp, in the add-clone dialog.
     */
    private void addWhatsAppClone() throws InterruptedException {
        // WhatsApp is installed before setup so that it is there when the activity fills the
        // dialog.
        installApp("com.whatsapp", "WhatsApp");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RecyclerView) dialog.findViewById(R.id.rcv_app)).getChildAt(0).performClick();
        // The dialog closes some time after the click, so waitFor polls; a false result means it
        // never closed.
        assertTrue(waitFor(() -> !dialog.isShowing()));
    }

    private List<ShortcutInfo> pinnedShortcuts() {
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    @Test
    public void addedCloneGetsShortcutThatOpensIt() throws InterruptedException {
        addWhatsAppClone();
        // With no restricted maker set, the next dialog after the clone is the shortcut offer.
        AddQuickDialog offer = (AddQuickDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.tv_select_create).performClick();
        assertFalse(offer.isShowing());

        ShortcutInfo shortcut = pinnedShortcuts().get(0);
        // The id is the app name, a space and the label, and the label is the clone's name with "
        // +" appended.
        assertEquals("Dual Accounts WhatsApp +", shortcut.getId());
        assertEquals("WhatsApp +", shortcut.getShortLabel());
        Intent open = shortcut.getIntent();
        assertEquals(OpenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.whatsapp", open.getStringExtra("app_packagename"));
        // The first clone of WhatsApp lives under user 0.
        assertEquals(0, open.getIntExtra("app_user_id", -1));

        // This broadcast plays the launcher's confirmation that the shortcut was pinned. Idling
        // the main looper lets the receiver run before the checks, and the receiver records both
        // the created shortcut and a received result.
        app.sendBroadcast(new Intent(app, ShoutCutReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreHelper.hasCreateShortcut());
        assertTrue(PermissionUtils.resultReceived);

        // Opening the shortcut's intent starts an activity of WhatsApp and finishes OpenActivity
        // at once.
        OpenActivity opened = Robolectric.buildActivity(OpenActivity.class, open).setup().get();
        assertTrue(opened.isFinishing());
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // putExtra changes the same intent to user 1, which has no clone, so nothing is started.
        Robolectric.buildActivity(OpenActivity.class, open.putExtra("app_user_id", 1)).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notReallyAndCloseOnlyDismiss() {
        installApp("com.whatsapp", "WhatsApp");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Both the "not really" button and the close icon only dismiss the dialog; a new dialog is
        // built each time because the previous one is gone.
        for (int button : new int[]{R.id.tv_select_not_really, R.id.iv_close}) {
            AddQuickDialog offer = new AddQuickDialog(main.get());
            offer.setClone(new Clone("com.whatsapp", "WhatsApp +"));
            offer.show();
            offer.findViewById(button).performClick();
            assertFalse(offer.isShowing());
        }
        assertTrue(pinnedShortcuts().isEmpty());
    }

    @Test
    public void restrictedMakerOpensSettingsAndTipFollowsWithoutResult() throws InterruptedException {
        // RomHelper's first restricted maker check ignores case, so this spelling counts as
        // Xiaomi.
        ShadowBuild.setManufacturer("Xiaomi");
        addWhatsAppClone();
        // On such a maker the shortcut offer is skipped; the flow marks a permission wait and
        // opens this app's detail settings.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddQuickDialog);
        assertTrue(PermissionUtils.awaitingPermissionResult);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Pausing and resuming plays the user's return from settings: the wait is cleared and,
        // since no result was received, a TipDialog follows.
        main.pause().resume();
        assertFalse(PermissionUtils.awaitingPermissionResult);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // OK in the tip sends the user to settings again and starts a new wait.
        tip.findViewById(R.id.tv_ok).performClick();
        assertFalse(tip.isShowing());
        assertTrue(PermissionUtils.awaitingPermissionResult);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        main.pause().stop().destroy();
        // A fresh MainActivity shows the tip again while a wait is pending. The base-context check
        // proves the dialog belongs to the new activity and not the destroyed one, and tearDown
        // then destroys this second controller.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertSame(main.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
