/*
 * Drives the add-clone dialog through MainActivity. Each test installs launcher apps, may store
 * earlier clones with store, opens the dialog by starting the activity and taps an entry with
 * pick. The assertions then read the clone table, the virtual engine and the hot-app set. tearDown
 * destroys the activity, which unregisters its RxBus subscription, and closes the database.
 */
package com.tools.clone.dual.accounts.common.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.kw.rxbus.RxBus;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.os.VUserManager;
import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.bean.rxbus.CloneUpdateBean;
import com.tools.clone.dual.accounts.common.db.Clone;
import com.tools.clone.dual.accounts.common.db.DBManager;
import com.tools.clone.dual.accounts.common.helper.AppPreHelper;
import com.tools.clone.dual.accounts.view.core.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.disposables.Disposable;

import static com.tools.clone.dual.accounts.Start.describe;
import static com.tools.clone.dual.accounts.Start.installApp;
import static com.tools.clone.dual.accounts.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowAppDialogTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        main.destroy();
        DBManager.release();
    }

    private ShowAppDialog openDialog() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's onCreate opens the dialog, so the latest dialog is the one under test.
        return (ShowAppDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog dialog, int list, int position) throws InterruptedException {
        RecyclerView recycler = dialog.findViewById(list);
        // The position counts attached rows, so the row must be on screen; the pick is done once
        // the dialog closes.
        recycler.getChildAt(position).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
    }

    /**
     * Stores a clone as an earlier pick would have.
     */
    private static void store(String packageName, String name, int userId, long id) {
        Clone clone = new Clone(packageName, name);
        clone.setUserId(userId);
        clone.setId(id);
        clone.setCreate_at(new Date());
        clone.setUpdate_at(new Date());
        DBManager.insertClone(clone);
    }

    @Test
    public void pickingHotAppStoresCloneAndClosesDialog() throws InterruptedException {
        installApp("com.whatsapp", "WhatsApp");
        AtomicInteger updates = new AtomicInteger();
        Disposable disposable = RxBus.getInstance().register(CloneUpdateBean.class, bean -> updates.incrementAndGet());
        ShowAppDialog dialog = openDialog();
        // The message is the full text, so a failure shows what the dialog printed.
        assertTrue(describe(dialog), describe(dialog).contains("Add an app to Dual Accounts\nHot apps\n"));
        ViewGroup adContainer = dialog.findViewById(R.id.rl_ad);
        // The ad container is expected to be hidden and empty.
        assertEquals(View.GONE, adContainer.getVisibility());
        assertEquals(0, adContainer.getChildCount());

        pick(dialog, R.id.rcv_app, 0);

        List<Clone> clones = DBManager.getClones();
        assertEquals(1, clones.size());
        // The first clone takes the app's label plus " +", user 0 and id 1, which is the max id 0
        // plus one.
        assertEquals("WhatsApp +", clones.get(0).getName());
        assertEquals(0, clones.get(0).getUserId());
        assertEquals(1, clones.get(0).getId());
        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, "com.whatsapp"));
        // Cloning a hot app takes it out of the hot set.
        assertFalse(AppPreHelper.getHotApps().contains("com.whatsapp"));
        // Exactly one update per pick.
        assertEquals(1, updates.get());
        RxBus.getInstance().unregister(disposable);
    }

    @Test
    public void hotPickAfterGapInIdsTakesFreshId() throws InterruptedException {
        installApp("com.whatsapp", "WhatsApp");
        installApp("org.example.notes", "Notes");
        // There is an id 2 but no id 1: a next id taken from the row count would be 2 and clash,
        // while one taken from the max is 3.
        store("org.example.notes", "Notes +", 0, 2);

        pick(openDialog(), R.id.rcv_app, 0);

        // The new clone sorts second in id order.
        assertEquals(3, DBManager.getClones().get(1).getId());
    }

    @Test
    public void pickingClonedAppAddsCopyForNextUser() throws InterruptedException {
        installApp("com.whatsapp", "WhatsApp");
        pick(openDialog(), R.id.rcv_app, 0);
        // Reopening rebuilds the lists, so the cloned app moves from the hot apps to the cloned
        // section.
        main.get().findViewById(R.id.btn_add).performClick();
        ShowAppDialog dialog = (ShowAppDialog) ShadowDialog.getLatestDialog();
        String shown = describe(dialog);
        assertTrue(shown, shown.contains("Cloned apps\nAdd one more copy\n  - WhatsApp +\n"));
        // With its only hot app cloned, the hot section is hidden.
        assertFalse(shown, shown.contains("Hot apps"));

        pick(dialog, R.id.rcv_cloned_app, 0);

        List<Clone> clones = DBManager.getClones();
        assertEquals(2, clones.size());
        // The copy's user is 1, and its name gets a space plus userId + 1, so " 2".
        assertEquals("WhatsApp + 2", clones.get(1).getName());
        assertEquals(1, clones.get(1).getUserId());
        assertEquals(2, clones.get(1).getId());
        // The engine now knows virtual user 1 and has the app installed for it.
        assertNotNull(VUserManager.get().getUserInfo(1));
        assertTrue(VirtualCore.get().isAppInstalledAsUser(1, "com.whatsapp"));
    }

    @Test
    public void userIdsStoredOrInstalledAreSkipped() throws InterruptedException {
        installApp("com.whatsapp", "WhatsApp");
        for (int userId = 0; userId < 2; userId++) {
            // Rows for users 0 and 1, with ids 1 and 2.
            store("com.whatsapp", "WhatsApp " + userId, userId, userId + 1);
        }
        // User 2 holds an install with no row, so both the table and the engine must be checked.
        VirtualCore.get().installPackageAsUser(2, "com.whatsapp");

        pick(openDialog(), R.id.rcv_cloned_app, 0);

        Clone added = DBManager.getClones().get(2);
        // Users 0 and 1 are stored and user 2 is installed, so 3 is the first free user; the name
        // is the picked entry's name plus a space and 3 + 1.
        assertEquals(3, added.getUserId());
        assertEquals("WhatsApp 0 4", added.getName());
    }

    @Test
    public void failedPickRestartsApp() throws InterruptedException {
        installApp("org.example.notes", "Notes");
        ShowAppDialog dialog = openDialog();
        // Notes is not a hot app, so only the other section lists it.
        assertFalse(describe(dialog).contains("Hot apps"));
        assertTrue(describe(dialog).contains("Other apps\n  - Notes\n"));

        // A clone with a null package makes the pick fail.
        dialog.addClone(new Clone(null, "Broken"), true);

        assertTrue(waitFor(() -> ShadowProcess.wasKilled(Process.myPid())));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The failed pick stored nothing.
        assertTrue(DBManager.getClones().isEmpty());
    }
}
