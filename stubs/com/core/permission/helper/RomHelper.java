/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.permission.helper;

import android.os.Build;

/**
 * Makers whose systems ask the user before an app may create home-screen shortcuts.
 */
public class RomHelper {

    public static boolean isFirstRestrictedRom() {
        return isMadeBy("xiaomi");
    }

    public static boolean isSecondRestrictedRom() {
        return isMadeBy("huawei", "honor");
    }

    public static boolean isThirdRestrictedRom() {
        return isMadeBy("vivo", "oppo");
    }

    private static boolean isMadeBy(String... makers) {
        for (String maker : makers) {
            if (maker.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }
}
