/*
 * Holds one shared instance whose methods pass a clone's package, and for installAsUser also its
 * user id, to the virtual engine and return the engine's success flag.
 */
package com.tools.clone.dual.accounts.common.helper;

import com.lody.virtual.client.core.VirtualCore;
import com.tools.clone.dual.accounts.common.db.Clone;

/**
 * Puts device apps into the virtual space.
 */
public class CloneManager {
    private static final CloneManager INSTANCE = new CloneManager();

    public static CloneManager getInstance() {
        return INSTANCE;
    }

    /**
     * Installs the clone's app for user 0; false when the device has no such app.
     */
    public boolean install(Clone clone) {
        return VirtualCore.get().installPackage(clone.getPackageName());
    }

    /**
     * Installs the clone's app for the clone's user id.
     */
    public boolean installAsUser(Clone clone) {
        // The clone's user id must be set first; a new Clone has 0.
        return VirtualCore.get().installPackageAsUser(clone.getUserId(), clone.getPackageName());
    }
}
