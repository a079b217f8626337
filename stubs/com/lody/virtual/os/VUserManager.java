/* Stand-in for the virtual-space engine com.lody.virtual (not rebuilt): it runs no app inside this one and keeps its state in memory. */
package com.lody.virtual.os;

import android.content.pm.UserInfo;

import com.lody.virtual.client.core.VirtualCore;

import java.util.HashMap;
import java.util.Map;

/**
 * The virtual users; user 0 always exists.
 */
public class VUserManager {
    private final Map<Integer, UserInfo> users = new HashMap<>();

    public VUserManager() {
        users.put(0, new UserInfo(0, "0", 0));
    }

    public static VUserManager get() {
        return VirtualCore.get().getUserManager();
    }

    public synchronized UserInfo getUserInfo(int userId) {
        return users.get(userId);
    }

    /**
     * The new user takes the lowest free id.
     */
    public synchronized UserInfo createUser(String name, int flags) {
        int userId = 0;
        while (users.containsKey(userId)) {
            userId++;
        }
        UserInfo info = new UserInfo(userId, name, flags);
        users.put(userId, info);
        return info;
    }
}
